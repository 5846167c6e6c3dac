/*
 * Base for binary request bodies: isText is fixed to false, so HttpSender casts getContent, which
 * returns getBytes, to byte[].
 */
package com.evdedex.internal;

public abstract class ByteRequestContent implements RequestContent {

    @Override
    public final boolean isText() {
        return false;
    }

    @Override
    public Object getContent() {
        return getBytes();
    }

    public abstract byte[] getBytes();
}
