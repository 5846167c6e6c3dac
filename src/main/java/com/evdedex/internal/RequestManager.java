/*
 * Single shared dispatcher that turns a RequestTemplate into a background ServiceTask, or starts a
 * RestCallHandler for the two static REST variants. Callers set directCallback and expectedCode on
 * the instance just before execute, and the new task copies both when it is created.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.HashMap;

public final class RequestManager {

    private static final RequestManager instance = new RequestManager();
    private RequestManager() {}

    public static RequestManager getInstance() {
        return instance;
    }

    public boolean directCallback = false;
    public String expectedCode;

    /**
     * buildParameters runs on the calling thread before the task starts. expectedCode is never
     * cleared here, so it carries over to later requests; if AppUtils.isNonEmptyString rejects it,
     * the task keeps its default "200".
     */
    public final void execute(Context context, RequestTemplate request, boolean showProgress) {
        HashMap param = request.buildParameters();
        ServiceTask webTask = new ServiceTask(request, param, context, showProgress);
        webTask.directCallback = this.directCallback;
        if (AppUtils.isNonEmptyString(expectedCode)){
            webTask.successCode = expectedCode;
        }
        // the direct callback flag only applies to one request
        directCallback = false;
        webTask.execute(new Void[0]);
    }

    public static void startRequest(Context context, RequestTemplate request, String url, HashMap<String,String> params, int method, boolean showProgress) {
        new RestCallHandler(context,url,request,params,method,showProgress).execute();
    }

    public static void startRequestAlt(Context context, RequestTemplate request, String url, HashMap<String,String> params, int method, boolean showProgress) {
        new RestCallHandler(context,url,request,params,method,showProgress, (byte) 0).execute();
    }

}
