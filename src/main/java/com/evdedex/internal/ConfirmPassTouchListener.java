/*
 * Every touch on the confirm-password field goes to KeyboardUtils.togglePasswordVisibility, whose
 * return value becomes the fragment's confirmPassVisible flag. Returning false leaves the event to
 * the field's normal handling.
 */
package com.evdedex.internal;

import android.view.MotionEvent;
import android.view.View;

final class ConfirmPassTouchListener implements View.OnTouchListener {

    final ChangeSecurePasswordFragment fragment;

    ConfirmPassTouchListener(ChangeSecurePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        fragment.confirmPassVisible = KeyboardUtils.togglePasswordVisibility(fragment.confirmPassword, fragment.confirmPassVisible, event);
        return false;
    }
}
