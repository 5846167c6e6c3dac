/*
 * Base of the socket requests. Each instance takes a new id from UniqueIdGenerator when built.
 * execute() hands the request to the SocketManager singleton. The reply with the same id goes to
 * the handler from getResponseHandler(). Setting the callback is optional; it stays null until
 * setResponseCallback() is called.
 */
package com.evdedex.internal;

/**
 * A request sent over the messaging socket. Each request gets its own id; the reply carrying
 * that id is routed to the handler from getResponseHandler().
 */
public abstract class BaseRequest<DATA, REQUEST extends BaseRequest> {
    /**
     * Public and non-final; changing it after execute() sends the request under one id and matches
     * the reply by the new one.
     */
    public long requestId;
    private ResponseCallback<DATA> responseCallback;

    public BaseRequest() {
        requestId = UniqueIdGenerator.nextId();
    }

    /**
     * The socket URL this request goes out on.
     */
    public abstract String getUrl();

    /**
     * The request as sent on the socket (the JSON envelope).
     */
    public abstract String getData();

    public String getLogTag() {
        // Defaults to the class's simple name.
        return getRequestName();
    }

    public String getRequestName() {
        return getClass().getSimpleName();
    }

    public abstract Response2<DATA, REQUEST> getResponseHandler();

    public void setResponseCallback(ResponseCallback<DATA> callback) {
        responseCallback = callback;
    }

    public ResponseCallback<DATA> getResponseCallback() {
        return responseCallback;
    }

    public void execute() {
        // Sends this same object, so its id and callback must already be set before the call.
        SocketManager.getInstance().send(this);
    }

    /**
     * Told whether the reply to a request was handled.
     */
    public interface ResponseCallback<T> {
        void onSuccess();

        void onError();
    }
}
