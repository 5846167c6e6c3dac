/*
 * Plain mutable record of one user's account that the request handlers fill and read.
 * GetAccountHandler fills identity, contact and bin fields, and GetCreditCardsHandler fills the
 * card list. AddCreditCardHandler sends activeCard with the billing fields and stores the returned
 * card back. UpdateAccountHandler sends passwordForm.
 */
package com.evdedex.internal;

import java.util.ArrayList;

public final class AccountData {

	public String sessionId;
	public String authToken;
	/** Identification for user * */
	public String identificationNumber;
	/** Alternate Identification number field * */
	public String identificationNumberAlt;
	/**
	 * Only its token is sent, as identificationType in the billing map, so it must be non-null
	 * when a card is added.
	 */
	public TokenHolder identificationType;
	/** First account holder's name * */
	public String firstName;
	/** Middle name * */
	public String middleName;
	/** Last name * */
	public String lastName;
	/** Second Last Name * */
	public String secondLastName;
	/** email * */
	public String email;
	/** Phone number * */
	public String phoneNumber;
	/** ISO Country code * */
	public String countryIso;
	/** ISO Country province * */
	public String province;
	/** City * */
	public String city;
	public String locale;
	/** list of user credit cards * */
	public ArrayList<CreditCard3> creditCards;
	/** Active card * */
	public CreditCard3 activeCard;
	/** Address line 1 -- street address * */
	public String streetAddress;
	/** Bin of the user credit card * */
	public String bin;
	/**
	 * GetAccountHandler sets this to an empty string when the server omits it.
	 */
	public String portalId;
	public Boolean isLocked;
	public Boolean isEnabled;
	public Boolean isPrimary;
	/**
	 * first, second and third are sent as the current, new and confirmed password.
	 */
	public StringTriple passwordForm;
	public String idAuthStatus;
	/**
	 * Like the other fields without a modifier, this is package-private, so only code in this
	 * package sets it.
	 */
	String accountNumber;
	public String extraInfo;
	public String accountId;
	public String status;
	String jobTitle;
	String clientId;
	String clientName;
	String cellphoneCode;
	public String cellphoneNumber;
	/** Login values: typed password, "1" password or "2" token hash, enrolment request * */
	public String password;
	public String loginType;
	public boolean useBiometric;
	public String hashedPassword;
	public boolean loginPending;
	/** Token returned by the first login, used for the biometric sign-in hash * */
	public String firstLoginToken;

}
