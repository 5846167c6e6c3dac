/*
 * Plain data holder for one card, with public mutable String fields and no behaviour; every field
 * starts null, and whichever screen or backend reply fills the card sets only the fields it knows.
 */
package com.evdedex.internal;

/**
 * A payment card: the fields the bank backend returns for a stored card, and the fields the card
 * screens fill from the card form before it is tokenized and added.
 */
public final class CreditCard3 {
	/** Card as stored by the backend * */
	public String creditCardId;
	/**
	 * Months, years, flags and the bin are all kept as text, so no range or format is checked
	 * here.
	 */
	public String cardImage;
	public String cardType;
	public String token;
	public String franchiseId;
	public String franchiseName;
	public String cardName;
	public String bin;
	public String expirationMonth;
	public String expirationYear;
	public String defaultFlag;
	public String product;
	public String trace;
	public String primary;
	/** Card as entered in the card form * */
	public String id;
	public String cardId;
	public String fullNumber;
	public String expiryMonth;
	public String expiryYear;
	public String typeCode;
	public String brand;
	public String lastFour;
	public String prefix;
	public String maskedNumber;
	/** Display and owner details * */
	public String imageUrl;
	public String holderName;
	public String ownerName;
	public String logoUrl;
	public String category;
	public String type;
	public String reference;
}
