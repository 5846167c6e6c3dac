/*
 * Sends one add-card request built from an AccountData and turns the reply into either an updated
 * active card or a TaskResult error. addCreditCard stores the account and callback, then hands
 * this handler to the shared RequestManager, which calls buildParameters for the request body and
 * onResult with the parsed reply. Endpoint names and keys come from the AppSettings config read
 * when the object is created. On success the callback receives the same AccountData instance, with
 * activeCard filled in.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class AddCreditCardHandler extends RequestTemplate{

	/**
	 * getUrl returns this fixed value, while the fields below are read from the config.
	 */
	private String url = "http://localhost:8080/CreditCard";
	private String action = "AddCreditCardRequest";
	/**
	 * These initializers run at construction, so AppSettings must already hold a config; otherwise
	 * getConfig() returns null and the constructor throws.
	 */
	private String namespace = AppSettings.getInstance().getConfig().getCreditCardUrl() ;
	/**
	 * getAppId returns this value from getCreditCardIdUrl, and getAuthToken returns version from
	 * getCreditCardTokenUrl, so neither carries the user's authToken.
	 */
	private String secretKey = AppSettings.getInstance().getConfig().getCreditCardIdUrl() ; 	
	private String apiKey = AppSettings.getInstance().getConfig().getChannelId() ;
	private String version = AppSettings.getInstance().getConfig().getCreditCardTokenUrl() ; 
	private ResponseCallback callback;
	private AccountData accountData;
	private TaskResult error;
	private Context context;
	private HashMap<String, Object> billingMap;
	private HashMap<String, Object> cardMap;

	public AddCreditCardHandler(Context mContext) {
		super();  
		this.context = mContext;
		
	}

	@Override
	public final String getUrl() {
        return this.url;
	}
	@Override
	public final String getOperationName() {
		return this.action;
	}
	@Override
	public final String getServiceName() {
		return this.namespace;
	}
	@Override
	public final String getAuthToken() {
		return this.version;
	}
	@Override
	public final String getAppId() {
    	return this.secretKey;
	}
	@Override
	public final String getChannelId() {
		return this.apiKey;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final HashMap buildParameters() {
		
		// parameterRaw is the body, and parameters wraps it under the inherited bodyName, giving
		// {bodyName: {billing, creditCard, portalID, security, and authenticationToken or email}}.
		HashMap parameterRaw = new HashMap();
		HashMap parameters = new HashMap();
		// Rebuilt on every call. accountData must have been set by addCreditCard, and its
		// identificationType and activeCard must be non-null, or the dereferences below throw.
		billingMap = new HashMap<String, Object>();
		cardMap  = new HashMap<String, Object>();
		
		//Billing data
		billingMap.put("identification", AppUtils.emptyIfNull(accountData.identificationNumber));
		billingMap.put("identificationType", AppUtils.emptyIfNull(accountData.identificationType.token));
		billingMap.put("firstName", AppUtils.emptyIfNull( accountData.firstName));
		billingMap.put("lastName", AppUtils.emptyIfNull(accountData.lastName));
		billingMap.put("phoneNumber", AppUtils.emptyIfNull(accountData.phoneNumber));
		billingMap.put("countryISO", AppUtils.emptyIfNull(accountData.countryIso));
		billingMap.put("city", AppUtils.emptyIfNull(accountData.city));
		billingMap.put("province", AppUtils.emptyIfNull(accountData.province));
		billingMap.put("email", AppUtils.emptyIfNull( accountData.email));
		// The second address line is always sent empty.
		billingMap.put("streetAddress2", AppUtils.emptyIfNull( ""));
		billingMap.put("streetAddress", AppUtils.emptyIfNull( accountData.streetAddress));
		
		
		
		//Credit card data
		cardMap.put("cardType", AppUtils.emptyIfNull(accountData.activeCard.cardType));	
		cardMap.put("product", AppUtils.emptyIfNull(accountData.activeCard.product));	
		cardMap.put("defaultt", AppUtils.emptyIfNull(accountData.activeCard.defaultFlag));
		cardMap.put("cardName", AppUtils.emptyIfNull(accountData.activeCard.cardName));
		cardMap.put("franquiseID", AppUtils.emptyIfNull(accountData.activeCard.franchiseId));	
		cardMap.put("cardImage", AppUtils.emptyIfNull(accountData.activeCard.cardImage));	
		cardMap.put("bin", AppUtils.emptyIfNull(accountData.activeCard.bin));	
		cardMap.put("token", AppUtils.emptyIfNull(accountData.activeCard.token));	
		cardMap.put("expirationMonth", AppUtils.emptyIfNull(accountData.activeCard.expirationMonth));
		cardMap.put("expirationYear", AppUtils.emptyIfNull(accountData.activeCard.expirationYear));
		// This replaces the defaultt value put above, so the request always marks the card as
		// default.
		cardMap.put("defaultt", "true");
		cardMap.put("trace", AppUtils.emptyIfNull(accountData.activeCard.trace));	
		
		
		// A null token sends the email instead, but an empty non-null token is still sent as
		// authenticationToken.
		if (accountData.authToken != null) {
			parameterRaw.put("authenticationToken", AppUtils.emptyIfNull(accountData.authToken));
		} else {
			parameterRaw.put("email", AppUtils.emptyIfNull(accountData.email));
		}
		parameterRaw.put("billing", billingMap);
		parameterRaw.put("creditCard", cardMap);
		// Sent without emptyIfNull, so a null portalId stays null in the body.
		parameterRaw.put("portalID", accountData.portalId);
		parameterRaw.put("security", SecurityInfo.buildSecurityMap(this.context));
		
		
		parameters.put(bodyName, parameterRaw);
		return parameters;
	}

    @Override
    @SuppressWarnings("unchecked")
	public final void onResult(HashMap response) {
		CreditCard3 card = null;
		try {
			// Expected success shape: {status: success, response: {response: [..., {creditCard:
			// {creditCardID, creditCardBase: {...}}}]}}.
			if (response != null && response.containsKey("status")) {
				if (response.get("status").equals("success")) {
					try{
						HashMap parse = (HashMap) response.get("response");
						ArrayList resp = (ArrayList) parse.get("response");
						for (HashMap data: (ArrayList<HashMap>)resp) {
							data.get("response");
							// Each pass reads element 1 of the list, so a list of fewer than two
							// entries throws IndexOutOfBoundsException, and the inner catch
							// reports it as unknown error.
							HashMap itemData = (HashMap) resp.get(1);
							if (itemData.containsKey("creditCard")){
								HashMap innerData = (HashMap) itemData.get("creditCard");
								// When an activeCard exists it is filled in place, so the caller's
								// object changes; otherwise a new CreditCard3 is made.
								card = accountData.activeCard == null ? new CreditCard3() : accountData.activeCard;
								// If a key below is missing, get returns null and toString throws,
								// which the inner catch turns into a 400 unknown error.
								card.creditCardId = innerData.get("creditCardID").toString();
								if (innerData.containsKey("creditCardBase")) {
									HashMap cardData = (HashMap) innerData.get("creditCardBase");
									card.cardImage = cardData.get("cardImage").toString();
									card.cardType = cardData.get("cardType").toString();
									card.token = cardData.get("token").toString();
									card.expirationMonth = cardData.get("expirationMonth").toString();
									card.expirationYear = cardData.get("expirationYear").toString();
									card.franchiseId = cardData.get("franquiseID").toString();
									card.cardName = cardData.get("cardName").toString();
									card.bin = cardData.get("bin").toString();
									card.defaultFlag = cardData.get("defaultt").toString();
									card.product = cardData.get("product").toString();	
									// The first usable entry ends the method, so later entries are
									// never read.
									accountData.activeCard = card;
									callback.onSuccess(accountData);
									return;
								} else {
									this.error = new TaskResult();
									this.error.status = "400";
									this.error.message = response.get("message").toString();
									callback.onError(this.error);
								}
							} else {
								this.error = new TaskResult();
								this.error.status = "400";
								this.error.message = response.get("message").toString();
								callback.onError(this.error);
							}
							
						}
					} catch (Exception ex) {
						// Any cast or lookup failure while reading a success payload ends here as
						// a 400 error.
						this.error = new TaskResult();
						this.error.status = "400";
						this.error.message = "unknown error";
						callback.onError(this.error);
					}
				} else {
					// On a failed status the server's code becomes the error status, e.g. {status:
					// fail, code: 500, message: "x"} gives TaskResult 500 with message "x".
					if (response.containsKey("code") && response.containsKey("message")) {
						this.error = new TaskResult();
						this.error.status = response.get("code").toString();
						this.error.message = response.get("message").toString();
						callback.onError(this.error);
					} else {
						this.error = new TaskResult();
						this.error.status = "400";
						this.error.message = "Unknown error" ;
						callback.onError(this.error);
					}
				}
				
			} else {
				this.error = new TaskResult();
				if (response.get("status").toString().equals("nointernet")) {
					this.error.status = "503";
					this.error.message = response.get("message").toString();
					callback.onError(this.error);
				} else {
					this.error = new TaskResult();
					this.error.status = "400";
					this.error.message = response.get("message").toString();
					callback.onError(this.error);
				}
			}
		} catch (Exception ex) {
			// This catches failures from the whole method, such as a null response or a missing
			// message, and reports 400 Unknown error.
			this.error = new TaskResult();
			this.error.status = "400";
			this.error.message = "Unknown error";
			callback.onError(this.error);
		}
    }
    
	@Override
	public final void send(Object parameters, ResponseCallback callback) {
		
	}


	@Override
	public final void onResults(Vector<XmlNode> result) {

	}


    /**
     * accountData and callback must be assigned before execute, because buildParameters and
     * onResult read them.
     */
    public final void addCreditCard(Object parameters, ResponseCallback callback) {
    	this.accountData = (AccountData) parameters;
        this.callback = callback;
        // expectedCode is a field of the RequestManager singleton shared by all handlers, and each
        // handler sets it to "200" just before execute.
        RequestManager.getInstance().expectedCode = "200";
        RequestManager.getInstance().execute(this.context, this, showProgress);
    }
}
