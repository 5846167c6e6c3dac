/*
 * Builds and sends the SOAP call that closes an account session, then turns ServiceTask's parsed
 * map into a callback. submit stores the AccountData and callback, sets the shared expected code
 * to "200" and passes itself to RequestManager.execute. That call runs buildParameters at once,
 * and onResult runs later on the main thread. The application id, channel id and token are read
 * from AppSettings when the object is built, so later config changes do not reach an existing
 * instance.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

public final class CloseSessionRequest extends RequestTemplate {

    private Context context;
    private String operationName = "CloseAccountSessionRequest";
    private String applicationId = AppSettings.getInstance().getConfig().getApplicationId();
    private String channelId = AppSettings.getInstance().getConfig().getChannelId();
    private String authToken = AppSettings.getInstance().getConfig().getAuthToken();
    private AccountData authRequest;
    private String endpointUrl = "http://ws.service.example/AuthWS";
    private ResponseCallback callback;

    public CloseSessionRequest(Context context) {
        this.context = context;
    }

    @Override
    public final String getUrl() {
        return endpointUrl;
    }

    @Override
    public final String getOperationName() {
        return operationName;
    }

    @Override
    public final String getServiceName() {
        return AppSettings.getInstance().sessionConfig.getServiceUrl();
    }

    @Override
    public final String getAuthToken() {
        return authToken;
    }

    @Override
    public final String getAppId() {
        return applicationId;
    }

    @Override
    public final String getChannelId() {
        return channelId;
    }

    @Override
    public final HashMap buildParameters() {
        HashMap map = new HashMap();
        HashMap<Object, Object> param1 = new HashMap<>();
        param1.put("Security", SecurityInfo.buildSecurityMap(context));
        param1.put("authenticationToken", authRequest.authToken);
        map.put(bodyName, param1);

        return map;
    }

    @Override
    public final void onResult(HashMap data) {
        // Both keys are needed for the success path. For example, the offline map {status:
        // nointernet, message: ...} has no code, so it reaches onError with status "null", because
        // String.valueOf turns a missing value into "null".
        if (data.containsKey("code") && data.containsKey("message")) {
            String code = data.get("code").toString();
            String message = data.get("message").toString();
            if (code.equals("200")) {
                SuccessResponse result = new SuccessResponse();
                result.first = data.get("code").toString();
                result.second = data.get("message").toString();
                callback.onSuccess(result);
            } else {
                TaskResult result = new TaskResult();
                result.status = code;
                result.message = message;
                callback.onError(result);
            }
        } else {
            TaskResult result = new TaskResult();
            result.status = String.valueOf(data.get("code"));
            result.message = String.valueOf(data.get("message"));
            callback.onError(result);
        }
    }

    @Override
    public final void onResults(Vector<XmlNode> data) {

    }

    @Override
    public final void send(Object object, ResponseCallback callback) {
        submit(object, callback);
    }

    public final void submit(Object object, ResponseCallback callback) {
        // An argument that is not an AccountData fails this cast with ClassCastException before
        // any request starts.
        authRequest = (AccountData) object;
        this.callback = callback;
        RequestManager.getInstance().expectedCode = "200";
        // showProgress is the Boolean field from RequestTemplate and is unboxed here, so setting
        // it to null would throw.
        RequestManager.getInstance().execute(context, this, showProgress);
    }
}
