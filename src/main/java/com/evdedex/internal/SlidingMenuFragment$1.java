package com.evdedex.internal;

import android.view.animation.Animation;

/**
 * All three callbacks are empty, so registering this listener changes nothing about how an
 * animation starts, repeats or ends.
 */
public final class SlidingMenuFragment$1 implements Animation.AnimationListener {

    final SlidingMenuFragment owner;

    public SlidingMenuFragment$1(SlidingMenuFragment owner) {
        this.owner = owner;
    }

    /**
     * Method called when the animation ends
     * @param animation The animation object
     */
    @Override
    public final void onAnimationEnd(Animation animation) {

    }

    /**
     * Method called when the animation begins
     * @param animation The animation object
     */
    @Override
    public final void onAnimationStart(Animation animation) {

    }

    /**
     * Method called when an animation repeats
     * @param animation The animation object
     */
    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

}
