/*
 * Every touch on the current-password field goes to KeyboardUtils.togglePasswordVisibility, whose
 * return value becomes the fragment's currentPassVisible flag. Returning false leaves the event to
 * the field's normal handling.
 */
package com.evdedex.internal;

import android.view.MotionEvent;
import android.view.View;

final class CurrentPassTouchListener implements View.OnTouchListener {

    final ChangeSecurePasswordFragment fragment;

    CurrentPassTouchListener(ChangeSecurePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        fragment.currentPassVisible = KeyboardUtils.togglePasswordVisibility(fragment.currentPassword, fragment.currentPassVisible, event);
        return false;
    }
}
