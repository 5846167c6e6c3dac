/*
 * Gives an event's content a kind and a text. ContentKind names the five kinds an item can report.
 */
package com.evdedex.internal;

/**
 * The content carried by an incoming event.
 */
public interface ContentItem {

    ContentKind getKind();

    String getText();

    enum ContentKind {
        TEXT,
        STRUCTURED_CONTENT,
        HOSTED_FILE,
        FORM,
        FORM_SUBMISSION
    }
}
