/*
 * Plain field bag with no logic. Every value, including flags and dates, is held as a String, so
 * no format or range is enforced here. Whoever builds or reads a request must agree on the
 * formats, and every field stays null until it is set.
 */
package com.evdedex.internal;

/**
 * Card tokenization request and its answer: the card, the billing person and address, and the
 * token and masked number the tokenization returns.
 */
public final class PaymentRequest {
	/** Card * */
	public String cardNumber;
	public String cardType;
	public String expiryMonth;
	public String expiryYear;
	public String expirationDate;
	public String securityCode;
	/** Billing person and address * */
	public String firstName;
	public String lastName;
	public String email;
	public String street;
	public String streetAddress;
	public String city;
	public String state;
	public String province;
	public String postalCode;
	public String country;
	public String countryIso;
	/** Transaction * */
	public String currency;
	public String merchantName;
	public String reference;
	public String transactionType;
	public String profileId;
	public String timestamp;
	public String frequency;
	public String createToken;
	public String tokenize;
	/** Answer * */
	public String token;
	public String maskedNumber;
}
