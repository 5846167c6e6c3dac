/*
 * Abstract mapping from an unsolicited message's type string to a Response2 handler.
 */
package com.evdedex.internal;

/**
 * Gives the handler for a socket message that answers no request, by its type.
 */
public abstract class BaseResponseFactory {
    public abstract Response2 createResponse(String msgType);
}
