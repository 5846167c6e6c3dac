/*
 * Fetches the user's saved credit cards and stores them as CreditCard3 objects in
 * AccountData.creditCards. The public accountData, callback and context must be set before the
 * request runs. buildParameters sends the email and portal id, using fallbacks when they are
 * empty. Replies arrive either as a parsed map in onResult or as XmlNode children in onResults;
 * both build a card list, assign it to accountData and call onSuccess with the same AccountData,
 * and failures become a TaskResult passed to onError.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class GetCreditCardsHandler extends RequestTemplate {

	private String url = "http://localhost:8080/CreditCard"; 
	private String action = "GetCreditCardsRequest"; 
	/**
	 * Read from AppSettings at construction, so a missing config makes the constructor throw.
	 */
	private String namespace = AppSettings.getInstance().getConfig().getCreditCardUrl() ; 
	private String secretKey = AppSettings.getInstance().getConfig().getCreditCardIdUrl() ; 
	private String apiKey = AppSettings.getInstance().getConfig().getChannelId() ;
	private String version = AppSettings.getInstance().getConfig().getCreditCardTokenUrl() ; 
	private HashMap<String, Object> creditCardMap;
	public ResponseCallback callback;
	/**
	 * Fallback message for a reply with neither status nor message. Parsing a success reply can
	 * replace it with a more specific text.
	 */
	private String errorMessage = "unknown error";
	public AccountData accountData;
	private TaskResult error;
	public Context context;
	private boolean loaded = false;
	
	public GetCreditCardsHandler(Context mContext) {
		super();
		context = mContext;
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
		// The outer map is new on each call, so the returned structure is {bodyName: {email,
		// portalID, security}}.
		creditCardMap = new HashMap<String, Object>();
		HashMap parameters = new HashMap();
		if (AppUtils.isNonEmptyString(this.accountData.email)) {
			parameters.put("email", this.accountData.email);
		} else {
			// An empty or null email or portalId is replaced by a fixed value rather than left
			// out.
			parameters.put("email", "fallback@portal.example");
		}
		
		if (AppUtils.isNonEmptyString(this.accountData.portalId)) {
			parameters.put("portalID", this.accountData.portalId);
		} else {
			parameters.put("portalID", "11");
		}
		parameters.put("security", SecurityInfo.buildSecurityMap(this.context));
		this.creditCardMap.put(bodyName, parameters); 
		return this.creditCardMap;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onResult(HashMap response) {
		// Expected success shape: {status: success, response: {response: [{anyKey: [{billing:
		// [{creditCardID, creditCardBase: [{...}]}]}]}]}}. Only list-valued keys are searched for
		// card entries.
		if (response != null && response.containsKey("status")) {
			if (response.get("status").equals("success")) {
				HashMap creditCardData = (HashMap) response.get("response");
				ArrayList creditCards = (ArrayList) creditCardData.get("response");
				CreditCard3 item = null;
				ArrayList<CreditCard3> cardList = new ArrayList<CreditCard3>();
				// Trace: one billing entry {creditCardID: 7, creditCardBase: [{bin: 123456, ...}]}
				// yields one CreditCard3 with creditCardId "7" and bin "123456", and
				// accountData.bin also becomes "123456".
				for(HashMap array: (ArrayList<HashMap>) creditCards) {
					Object[] keys = array.keySet().toArray();
					for(Object key: keys) {
						if (array.get(key) instanceof ArrayList) {
							ArrayList keyVal = (ArrayList) array.get(key);
							for (HashMap cards: (ArrayList<HashMap>) keyVal) {
								if (cards.containsKey("billing")) {
									ArrayList billingInfo = (ArrayList) cards.get("billing");
									for (HashMap billingData: (ArrayList<HashMap>) billingInfo) {
										if (billingData.containsKey("creditCardBase")) {
											ArrayList list = (ArrayList) billingData.get("creditCardBase");
											// Only the first element of creditCardBase is used.
											HashMap billing = (HashMap) list.get(0);
											// creditCardID and every base field read below must be
											// present, because toString on a missing value throws
											// and this method has no catch.
											String creditCardKey = billingData.get("creditCardID").toString();
											item = new CreditCard3();
											if (AppUtils.isNonEmptyString(creditCardKey)) {
												item.creditCardId = creditCardKey;
											}
											if (billing != null) {
												item.cardImage = billing.get("cardImage").toString();
												item.cardType = billing.get("cardType").toString();
												item.token = billing.get("token").toString();
												item.franchiseId = billing.get("franquiseID").toString();
												item.franchiseName = billing.get("franquiseName").toString();
												item.cardName = billing.get("cardName").toString();
												item.bin = billing.get("bin").toString();
												item.expirationYear = billing.get("expirationYear").toString();
												item.defaultFlag = billing.get("defaultt").toString();
												item.product = billing.get("product").toString();	
												// Every card overwrites this, so after the loops
												// accountData.bin holds the bin of the last card
												// parsed.
												this.accountData.bin = billing.get("bin").toString();											
											} else {
												this.error = new TaskResult();
												this.error.status = "400";
												this.error.message = "Null card data";
												callback.onError(this.error);
											}
											cardList.add(item);
										} else {
											// A billing entry without creditCardBase ends this
											// billing list, and the cards already collected are
											// kept.
											this.errorMessage = new String("Credit Card base data not found") ;
											break;
										}
									}
									// All entries add to the single cardList, so the final value
									// holds cards from every entry in reply order.
									this.accountData.creditCards = cardList;
								} else {
									this.errorMessage = new String("Card data  not found");
								}
							}
						}
						
					}
					
				}
				// This runs even when no card was found, in which case accountData.creditCards
				// keeps its earlier value.
				callback.onSuccess(this.accountData);
				loaded = true;
			} else {
				this.error = new TaskResult();
				// nointernet maps to status 503. Other failures pass the server's code through and
				// need both code and message present.
				if (response.get("status").toString().equals("nointernet")) {
					this.error.status = "503";
					this.error.message = response.get("message").toString();
					callback.onError(this.error);
				} else {
					this.error.status =  response.get("code").toString();
					this.error.message = response.get("message").toString();
					callback.onError(this.error);
				}
			}
		} else {
			this.error = new TaskResult();
			this.error.status = "400";
			// A null reply or one without status gives 400, with the reply's message if present or
			// else errorMessage.
			this.error.message = (response != null && response.get("message") != null) ? response.get("message").toString() : this.errorMessage;
			callback.onError(this.error);
		}
		
    }
    
    /**
     * Parses an XmlNode reply. A node whose code is anything other than "100" stops parsing and
     * reports that code and message; otherwise each XmlNode child of a node is read as one card.
     */
    @Override
	public final void onResults(Vector<XmlNode> result) {
		ArrayList<CreditCard3> list = new ArrayList<CreditCard3>();
		if (result != null && !result.isEmpty()) {
			for (Object dataRaw: result) {
				if (dataRaw instanceof XmlNode) {
					XmlNode data = (XmlNode) dataRaw;
					if (data.hasProperty("code")) {
						if (!data.getPropertyAsString("code").equals("100")) {
							this.error = new TaskResult();
							this.error.status = data.getPropertyAsString("code");
							this.error.message = data.getPropertyAsString("message");
							callback.onError(this.error);
							return;
						}
					}
					for (int i = 0; i < data.getPropertyCount(); i++) {
						Object val = data.getProperty(i);
						if (val instanceof XmlNode) {	
							CreditCard3 item = null;
							// This loop runs once per property of val, rebuilding the card from
							// the same creditCard child each time, so only the last pass decides.
							// If that pass throws, item is null and the card is skipped, and a val
							// with no properties is skipped too.
							for (int k = 0; k < ((XmlNode)val).getPropertyCount(); k++) {
								try {
									item = new CreditCard3();
									XmlNode innerData = (XmlNode)((XmlNode) val).getProperty("creditCard");
									XmlNode cardData = (XmlNode)innerData.getProperty("creditCardBase");
									item.cardImage = cardData.getPropertyText("cardImage");
									item.cardType = cardData.getPropertyText("cardType");
									item.token = cardData.getPropertyText("token");
									item.franchiseId = cardData.getProperty("franquiseID").toString();
									item.franchiseName = cardData.getPropertyText("franquiseName");
									item.cardName = cardData.getPropertyText("cardName");
									item.bin = cardData.getPropertyText("bin");
									item.expirationYear = cardData.getPropertyText("expirationYear");
									item.defaultFlag = cardData.getPropertyText("defaultt");
									item.product = cardData.getPropertyText("product");
									item.creditCardId = innerData.getPropertyText("creditCardID");
									
								} catch (Exception ex) {
									item = null;
								}
							}
							if (item != null) {
								list.add(item);
							}
						}
					}				
				}
			}
			// The list replaces creditCards even when it is empty, e.g. when every card failed to
			// parse.
			this.accountData.creditCards = list;
			callback.onSuccess(this.accountData);
			loaded = true;
		} else {
			// A null or empty vector reports 400 unknown error.
			this.error = new TaskResult();
			this.error.status = "400";
			this.error.message = "unknown error";
			callback.onError(this.error);
		}
	}

	@Override
	public final void send(Object parameters, ResponseCallback callback) {
		
	}
}
