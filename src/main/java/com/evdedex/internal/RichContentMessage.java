/*
 * A content item of kind STRUCTURED_CONTENT. The public, mutable content field is returned as it
 * is by getText.
 */
package com.evdedex.internal;

/**
 * Structured (rich) content: the JSON text of the content element tree.
 */
public class RichContentMessage implements ContentItem {
    public String content;

    public RichContentMessage(String content) {
        this.content = content;
    }

    @Override
    public ContentKind getKind() {
        return ContentKind.STRUCTURED_CONTENT;
    }

    @Override
    public String getText() {
        return content;
    }
}
