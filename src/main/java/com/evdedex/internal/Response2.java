/*
 * Base of a handler for one socket message type. parse turns the JSON into DATA, handle acts on it
 * and reports whether it did, and getMessageType names the type it answers. getHandler lets a
 * handler pass a reply of another type to a more specific handler found by findHandler.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one message type received on the socket: parses the JSON into DATA and acts on it.
 */
public abstract class Response2<DATA, REQUEST> {

    public abstract DATA parse(JSONObject json) throws JSONException;

    /**
     * Returns true when the message was handled.
     */
    public abstract boolean handle(DATA data);

    public abstract String getMessageType();

    /**
     * Called when the socket closed before the reply came.
     */
    public void onRequestLost() {
    }

    /**
     * The handler for a reply of the given type: a special handler if findHandler has one,
     * otherwise this one.
     */
    public Response2 getHandler(String type) {
        Response2 handler = findHandler(type);
        if (handler != null) {
            return handler;
        }
        return this;
    }

    /**
     * The default has no special handlers, so getHandler returns this; subclasses override it to
     * route other reply types.
     */
    public Response2 findHandler(String type) {
        return null;
    }
}
