/*
 * Click listener whose onClick performs no action, so a view given this listener accepts clicks
 * with no effect.
 */
package com.evdedex.internal;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final ChangeSecurePasswordFragment fragment;

    DismissClickListener(ChangeSecurePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
    }

}
