/*
 * Reacts to the end of the recovery screen's logo animation by opening the confirmation screen
 * with the typed address.
 */
package com.evdedex.internal;

import androidx.fragment.app.FragmentTransaction;
import android.os.Bundle;
import android.view.animation.Animation;

import com.prilevan.visareward.R;

final class ResetAnimationListener implements Animation.AnimationListener {
    final PasswordRecoveryFragment fragment;

    ResetAnimationListener(PasswordRecoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The text is read when the animation ends, so this is the address in the field at that
        // moment.
        String email = fragment.emailInput.getText().toString();

        RecoveryConfirmationFragment confirmation = new RecoveryConfirmationFragment();

        Bundle args = new Bundle();
        args.putString("emailKey", email);
        confirmation.setArguments(args);

        final FragmentTransaction transaction = fragment.mFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_main, confirmation);
        // Adding the replace to the back stack lets the confirmation screen's cancel and
        // send-again buttons pop back to the recovery screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
