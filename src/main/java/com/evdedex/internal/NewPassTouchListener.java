/*
 * Every touch on the new-password field goes to KeyboardUtils.togglePasswordVisibility, whose
 * return value becomes the fragment's newPassVisible flag. Returning false leaves the event to the
 * field's normal handling.
 */
package com.evdedex.internal;

import android.view.MotionEvent;
import android.view.View;

final class NewPassTouchListener implements View.OnTouchListener {

    final ChangeSecurePasswordFragment fragment;

    NewPassTouchListener(ChangeSecurePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        fragment.newPassVisible = KeyboardUtils.togglePasswordVisibility(fragment.newPassword, fragment.newPassVisible, event);
        return false;
    }
}
