/*
 * Request body contract: when isText is true, getContent must return a String, and otherwise a
 * byte[], because HttpSender casts it that way.
 */
package com.evdedex.internal;

public interface RequestContent {

    boolean isText();

    String getContentType();

    Object getContent();
}
