/*
 * On each touch of the email field, switches the field to the active background. Returning false
 * leaves the event unconsumed, so the field still handles the touch itself.
 */
package com.evdedex.internal;

import android.view.MotionEvent;
import android.view.View;

import com.prilevan.visareward.R;

final class EmailTouchListener implements View.OnTouchListener {
    final PasswordRecoveryFragment fragment;

    EmailTouchListener(PasswordRecoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        fragment.emailInput.setBackground(fragment.c.getResources().getDrawable(R.drawable.round_corner_gray_active));
        return false;
    }
}
