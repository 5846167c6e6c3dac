/*
 * Supplies a piece of text on demand through a single getter.
 */
package com.evdedex.internal;

public interface TextProvider
{
    CharSequence getText();
}
