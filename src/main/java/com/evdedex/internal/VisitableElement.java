/*
 * Elements hand their rendering to a StructuredContentVisitor through accept.
 */
package com.evdedex.internal;

/**
 * A structured-content element that a StructuredContentVisitor can render.
 */
public interface VisitableElement {
    void accept(StructuredContentVisitor visitor);
}
