/*
 * Base for text request bodies: isText is fixed to true, so HttpSender casts getContent, which
 * returns getText, to String.
 */
package com.evdedex.internal;

public abstract class StringRequestContent implements RequestContent {
    
    @Override
    public final boolean isText() {
        return true;
    }

    @Override
    public Object getContent() {
        return getText();
    }

    public abstract String getText();
}
