/*
 * Text message that also carries a URL; all text handling comes unchanged from TextErrorMessage.
 */
package com.evdedex.internal;

/**
 * A text message that contains a URL; url is the first URL of the text.
 */
public class TextMessage extends TextErrorMessage {
    public String url;

    public TextMessage(String text, String url) {
        super(text);
        this.url = url;
    }
}
