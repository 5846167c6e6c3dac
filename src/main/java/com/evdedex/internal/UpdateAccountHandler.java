/*
 * Sends a password change for an account to the auth service and reports the server's code and
 * message. updatePassword stores the account and callback and runs this handler through the shared
 * RequestManager, which calls buildParameters and then onResult. On success the callback gets a
 * SuccessResponse, not the AccountData.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class UpdateAccountHandler extends RequestTemplate{

	private String url = "http://ws.portal.example/AuthWS" ;
	private String action = "UpdateAccountRequest" ;
	/**
	 * Read from the AppSettings config at construction, so that config must already be set.
	 */
	private String namespace = AppSettings.getInstance().getConfig().getAuthSoapUrl() ;
	private String secretKey = AppSettings.getInstance().getConfig().getAuthIdSoapUrl() ;
	private String apiKey = AppSettings.getInstance().getConfig().getChannelId() ;
	private String version = AppSettings.getInstance().getConfig().getAuthTokenSoapUrl() ;
	private ResponseCallback callback;
	private AccountData accountData;
	private Context context;
	private SuccessResponse passwordResult;
	
	public UpdateAccountHandler(Context ctx) {
		super();  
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
		HashMap parameters = new HashMap();
		HashMap body = new HashMap();
		// An empty token also falls back to email here, while GetAccountHandler checks the token
		// only for null.
		if (AppUtils.isNonEmptyString(accountData.authToken)) {
			body.put("authenticationToken", accountData.authToken);
		} else {
			body.put("email", accountData.email);
		}
		body.put("Security", SecurityInfo.buildSecurityMap(this.context));
		// passwordForm must be non-null; its first, second and third values are sent as current,
		// new and confirm.
		HashMap passwordField = new HashMap();
		passwordField.put("current", accountData.passwordForm.first);
		passwordField.put("new", accountData.passwordForm.second);
		passwordField.put("confirm", accountData.passwordForm.third);
		body.put("Password", passwordField);		
		// The status key carries the province value.
		body.put("status", accountData.province);
		// Put unconditionally, so email is sent even when the token was used above.
		body.put("email", accountData.email);
		
		parameters.put(this.bodyName, body);
		return parameters;
	}

    @Override
    @SuppressWarnings("unchecked")
	public final void onResult(HashMap response) {
    	if (response == null || !response.containsKey("status")) {
			TaskResult error = new TaskResult();
			error.status = "400";
			error.message = "unknown error";
			callback.onError(error);
			return;
		}
    	
		Object res = response.get("status");
		if ("success".equals(res)) {
			HashMap key = (HashMap) response.get("response");
			ArrayList al = (ArrayList) key.get("response");
			passwordResult = new SuccessResponse();
			// Code and message are taken from entries that hold both. With several such entries
			// the last one wins, and with none the SuccessResponse keeps its initial fields.
			for (HashMap data: (ArrayList<HashMap>)al) {
				if (data.containsKey("code") && data.containsKey("message")) {
					passwordResult.first = (String) data.get("code");
					passwordResult.second = (String) data.get("message");
					
				}
			}			
			callback.onSuccess(passwordResult);
		} else {
			TaskResult error = new TaskResult();
			// Status and message are cast to String, so a non-string value throws
			// ClassCastException.
			error.status =  (String)response.get("status");
			error.message = (String)response.get("message");
			callback.onError(error);
		}
    }
	@Override
	public final void send(Object parameters, ResponseCallback callback) {
		
	}


	@Override
	public final void onResults(Vector<XmlNode> result) {

	}

	
	/**
	 * Both fields must be set before execute, because buildParameters and onResult read them.
	 */
	public final void updatePassword(Object parameters, ResponseCallback callback) {
		this.accountData = (AccountData) parameters;
        this.callback = callback;
        RequestManager.getInstance();
        RequestManager.getInstance().expectedCode = "200";
        RequestManager.getInstance().execute(this.context, this, showProgress);
    }
}
