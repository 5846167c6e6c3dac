/*
 * Listens to the confirmation screen's layout animation. All three callbacks are empty, so
 * attaching this listener adds no behavior.
 */
package com.evdedex.internal;

import android.view.animation.Animation;

final class ConfirmAnimationListener implements Animation.AnimationListener {
    final RecoveryConfirmationFragment fragment;

    ConfirmAnimationListener(RecoveryConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
