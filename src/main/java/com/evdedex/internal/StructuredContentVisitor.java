/*
 * Double-dispatch target: each element's accept calls the visit method for its own kind, as
 * TextElement.accept calls visitText.
 */
package com.evdedex.internal;

/**
 * Visits each kind of structured-content element; StructuredContentRenderer turns them into views.
 */
public interface StructuredContentVisitor {
    void visitBubble(BubbleContent bubble);

    void visitText(TextElement textElement);

    void visitButton(ButtonElement element);

    void visitImage(ImageElement element);

    void visitMap(MapElement element);
}
