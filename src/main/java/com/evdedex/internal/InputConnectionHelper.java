/*
 * A hook for the result of a field's onCreateInputConnection. It returns the same connection
 * unchanged, and only fills outAttrs.hintText from the nearest TextInputLayout ancestor.
 */
package com.evdedex.internal;

import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Gives the keyboard the hint of an enclosing TextInputLayout when the field itself has none.
 */
final class InputConnectionHelper {

    private InputConnectionHelper() {
    }

    static InputConnection createInputConnection(InputConnection connection, EditorInfo outAttrs, View view) {
        // An existing hint is left alone, and so is everything when the connection is null.
        if (connection != null && outAttrs.hintText == null) {
            // The walk stops at the first TextInputLayout, or when a parent is no longer a View,
            // such as the view root. With no such layout, the hint stays null.
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof TextInputLayout) {
                    outAttrs.hintText = ((TextInputLayout) parent).getHint();
                    break;
                }
            }
        }
        return connection;
    }
}
