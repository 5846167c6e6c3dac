/*
 * Loads a user's account profile from the auth service and copies it into the AccountData the
 * caller passes in. loadAccount stores the account and callback and runs this handler through the
 * shared RequestManager, which calls buildParameters for the request and onResult with the parsed
 * reply. onResult walks the reply's response list, copying identity, name, contact, location and
 * bin fields, and then passes the same AccountData to onSuccess. A non-success status becomes a
 * TaskResult for onError.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class GetAccountHandler extends RequestTemplate {

	private String url = "http://ws.portal.example/AuthWS";
	private String action = "GetAccountRequest";
	/**
	 * These config values are read when the handler is built, so AppSettings must hold a config
	 * first or construction throws.
	 */
	private String namespace = AppSettings.getInstance().getConfig()
			.getAuthSoapUrl();
	private String secretKey = AppSettings.getInstance().getConfig()
			.getAuthIdSoapUrl();
	private String apiKey = AppSettings.getInstance().getConfig()
			.getChannelId();
	private String version = AppSettings.getInstance().getConfig()
			.getAuthTokenSoapUrl();
	private ResponseCallback callback;
	private AccountData accountData;
	private Context context;

	public GetAccountHandler(Context ctx) {

		this.context = ctx;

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

	@Override
	public final HashMap buildParameters() {

		// Body shape: {bodyName: {token or email, Security}}. A non-null authToken is sent even
		// when empty, and email is used only when the token is null.
		HashMap parameters = new HashMap();
		HashMap body = new HashMap();
		if (accountData.authToken != null) {
			body.put("token", accountData.authToken);
		} else {
			body.put("email", accountData.email);
		}
		body.put("Security", SecurityInfo.buildSecurityMap(this.context));
		parameters.put(bodyName, body);
		return parameters;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onResult(HashMap response) {

		// A reply without status reports its own code and message when present. For example,
		// {code: 401} gives status 401 with message unknown error, and a null reply gives 400.
		if (response == null || !response.containsKey("status")) {
			TaskResult error = new TaskResult();
			error.status = response != null && response.get("code") != null ? response.get("code").toString() : "400";
			error.message = response != null && response.get("message") != null ? response.get("message").toString() : "unknown error";
			callback.onError(error);
			return;
		}

		Object res = response.get("status");
		// Only the exact string success counts; any other status value is passed to onError as the
		// error status.
		if ("success".equals(res)) {
			HashMap key = (HashMap) response.get("response");

			ArrayList al = (ArrayList) key.get("response");
			// Entries without GetAccountSummary are skipped. If no entry has it, onSuccess still
			// runs with accountData unchanged.
			for (Iterator resIt = al.iterator(); resIt.hasNext();) {
				HashMap resFields = (HashMap) resIt.next();
				if (resFields.containsKey("GetAccountSummary")) {
					HashMap accountFields = (HashMap) resFields
							.get("GetAccountSummary");
					if (accountFields != null) {
						HashMap identification = (HashMap) accountFields
								.get("Identification");
						if (identification != null) {
							// Both identification fields get the same number.
							accountData.identificationNumber = (String) identification
									.get("number");
							accountData.identificationNumberAlt = (String) identification
									.get("number");
						}
						accountData.firstName = (String) accountFields
								.get("firstName");
						// elements without a text value are parsed as maps
						Object middleName = accountFields.get("middleName");
						if (!(middleName instanceof HashMap)
								&& AppUtils.isNonEmptyString(middleName)) {
							accountData.middleName = (String) accountFields
									.get("middleName");
						}
						// The reply names the two surnames lastName1 and lastName2.
						accountData.lastName = (String) accountFields
								.get("lastName1");
						Object secondLastName = accountFields.get("lastName2");
						if (!(secondLastName instanceof HashMap)
								&& AppUtils.isNonEmptyString(secondLastName)) {
							accountData.secondLastName = secondLastName.toString();
						}
						accountData.email = (String) accountFields
								.get("emailAddress");

						accountData.streetAddress = (String) accountFields
								.get("streetAddress");
						accountData.streetAddress = (String) accountFields
								.get("streetAddress");

						if (accountFields.containsKey("AdditionalInformation")) {
							HashMap additionalInfo = (HashMap) accountFields
									.get("AdditionalInformation");
							// Values that arrive as maps get the placeholder "0", and state gets
							// "1". A missing key yields null, which is not a HashMap, so the field
							// is set to null.
							if (additionalInfo.get("id") instanceof HashMap) {
								accountData.clientId = "0";
							} else {
								accountData.clientId = (String) additionalInfo
										.get("id");
							}
							if (additionalInfo.get("name") instanceof HashMap) {
								accountData.clientName = "0";
							} else {
								accountData.clientName = (String) additionalInfo
										.get("name");
							}
							if (additionalInfo.get("phoneNumber") instanceof HashMap) {
								accountData.phoneNumber = "0";
							} else {
								accountData.phoneNumber = (String) additionalInfo
										.get("phoneNumber");
							}
							if (additionalInfo.get("isoCountry") instanceof HashMap) {
								accountData.countryIso = "0";
							} else {
								accountData.countryIso = (String) additionalInfo
										.get("isoCountry");
							}
							if (additionalInfo.get("cityName") instanceof HashMap) {
								accountData.city = "0";
							} else {
								accountData.city = (String) additionalInfo
										.get("cityName");
							}
							if (additionalInfo.get("state") instanceof HashMap) {
								accountData.province = "1";
							} else {
								accountData.province = (String) additionalInfo
										.get("state");
							}
							// jobTitle and the cellphone fields below change only when the value
							// is a non-empty string, so earlier values survive otherwise.
							Object jobTitle = additionalInfo.get("jobTitle");
							if (!(jobTitle instanceof HashMap)
									&& AppUtils.isNonEmptyString(jobTitle)) {
								accountData.jobTitle = jobTitle.toString();
							}
							if (!(additionalInfo.get("isoCountry") instanceof HashMap)) {
								accountData.countryIso = (String) additionalInfo
										.get("isoCountry");
							}
							Object city = additionalInfo.get("cityName");
							if (!(city instanceof HashMap)
									&& AppUtils.isNonEmptyString(city)) {
								accountData.city = city.toString();
							}
							Object cellphoneCode = additionalInfo.get("cellphoneNumberCode");
							if (!(cellphoneCode instanceof HashMap)
									&& AppUtils.isNonEmptyString(cellphoneCode)) {
								accountData.cellphoneCode = cellphoneCode.toString();
							}
							Object cellphoneNumber = additionalInfo.get("cellphoneNumber");
							if (!(cellphoneNumber instanceof HashMap)
									&& AppUtils.isNonEmptyString(cellphoneNumber)) {
								accountData.cellphoneNumber = cellphoneNumber.toString();
							}
							if (additionalInfo.get("state") instanceof HashMap) {
								accountData.province = "1";
							} else {
								accountData.province = (String) additionalInfo
										.get("state");
							}

						}
						// CreditCard and its BinList must be present. onResult has no catch, so a
						// missing one throws out of this method and no callback runs.
						HashMap creditCardFields = (HashMap) accountFields
								.get("CreditCard");
						HashMap binList = (HashMap) creditCardFields
								.get("BinList");
						accountData.bin = (String) binList.get("bin");
						accountFields.get("VisaRewards");
						accountData.bin = (String) binList.get("bin");
					
						accountData.idAuthStatus = (String) accountFields
								.get("idauthuserstatus");
						accountData.accountNumber = (String) accountFields
								.get("accountNumber");
						// accountId and portalId are read from the outer list entry that holds
						// GetAccountSummary, not from the summary itself.
						if (AppUtils.isNonEmptyString(resFields.get("accountId"))) {
							accountData.accountId = resFields.get("accountId").toString();
						}
						// A missing portalId becomes an empty string, which
						// GetCreditCardsHandler.buildParameters then replaces with its fixed
						// fallback.
						if (resFields.get("portalId") != null) {
							accountData.portalId = resFields.get("portalId").toString();
						}else{
							accountData.portalId = "";
						}

					}
				}
			}

			callback.onSuccess(accountData);
			return;
		} else {
			TaskResult error = new TaskResult();
			// Both values are cast to String, so a non-string status or message throws
			// ClassCastException here.
			error.status = (String) response.get("status");
			error.message = (String) response.get("message");
			callback.onError(error);
			return;
		}

	}

	@Override
	public final void send(Object parameters, ResponseCallback callback) {

	}

	@Override
	public final void onResults(Vector<XmlNode> result) {

	}

	/**
	 * The account to fill and the callback are stored before execute, because buildParameters and
	 * onResult read both.
	 */
	public final void loadAccount(Object parameters, ResponseCallback callback) {

		this.accountData = (AccountData) parameters;
		this.callback = callback;
		RequestManager.getInstance();
		// expectedCode lives on the shared RequestManager singleton and is set just before this
		// handler runs.
		RequestManager.getInstance().expectedCode = "200";
		RequestManager.getInstance().execute(this.context, this, showProgress);
	}
}
