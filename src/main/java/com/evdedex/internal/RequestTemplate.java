/*
 * Base contract for SOAP requests: subclasses supply the endpoint, operation, header values and a
 * body map. They receive the outcome either as raw nodes in onResults or as a parsed status map in
 * onResult.
 */
package com.evdedex.internal;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

public abstract class RequestTemplate {
    /**
     * Outer key that buildParameters implementations use for their field map; ServiceTask reads
     * only the values under it.
     */
    public String bodyName = "Body";
    public String headerName = "Header";
    public Boolean showProgress = true;

    public abstract String getUrl();
    public abstract String getOperationName();
    public abstract String getServiceName();
    public abstract String getAuthToken();
    public abstract String getAppId();
    public abstract String getChannelId();
    public abstract HashMap buildParameters();

    public abstract void send(final Object object, final ResponseCallback response) throws UnsupportedEncodingException;
    public abstract void onResults(Vector<XmlNode> response);
    public abstract void onResult(HashMap response);
}
