/*
 * Text-only content item: getKind always reports TEXT, and getText and getMessage both return the
 * same text field.
 */
package com.evdedex.internal;

/**
 * A plain text message, received or sent.
 */
public class TextErrorMessage implements ContentItem, MessageContent {
    public String text;

    public TextErrorMessage(String text) {
        this.text = text;
    }

    @Override
    public ContentKind getKind() {
        return ContentKind.TEXT;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Object getMessage() {
        return text;
    }
}
