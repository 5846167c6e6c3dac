/*
 * When the confirm-password field gains focus while its text is hidden, the gray outline is
 * restored and the active eye icon is shown at its right edge. Losing focus, or gaining it while
 * the text is visible, changes nothing.
 */
package com.evdedex.internal;

import android.view.View;

import com.prilevan.visareward.R;

final class ConfirmPassFocusListener implements View.OnFocusChangeListener {

    final ChangeSecurePasswordFragment fragment;

    ConfirmPassFocusListener(ChangeSecurePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (!fragment.confirmPassVisible) {
                fragment.confirmPassword.setBackground(fragment.getResources().getDrawable(R.drawable.round_corner_gray_active));
                fragment.confirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, fragment.getResources().getDrawable(R.drawable.eye_icon_active), null);
            }
        }
    }
}
