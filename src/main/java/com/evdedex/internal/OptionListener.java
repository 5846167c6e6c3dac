/*
 * Receives the chosen option's text, which ActionSheetDialog passes from its button labels.
 */
package com.evdedex.internal;

public interface OptionListener {
    void onOptionSelected(String action);
}
