package com.visarewards.tatalibrary.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Stand-in for the private tata chat-head library (not served): one axis of a chat head's
 * position. It keeps the library's short member names as the callers use them:
 * a = current SpringMode, a(mode) sets it, b(value) sets the end value, c(velocity) sets the
 * velocity, c() tells whether it is at rest, e() stops it where it is, d.a is the current value.
 * No spring physics: a move to the end value is a plain timed glide.
 */
public class Spring {

    /** Current position (a) and velocity (b). */
    public static class PhysicsState {
        public double a;
        public double b;
    }

    /** Told each time the current value changes. */
    public interface Listener {
        void onSpringUpdate(Spring spring);
    }

    public SpringMode a = SpringMode.SETTLING;
    public final PhysicsState d = new PhysicsState();
    private double endValue;
    private ValueAnimator animator;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void a(SpringMode mode) {
        a = mode;
    }

    /** Moves to the given end value, at once while DRAGGING, else over the mode's duration. */
    public void b(double value) {
        stop();
        endValue = value;
        if (a.duration <= 0 || d.a == value) {
            d.a = value;
            d.b = 0;
            notifyListener();
            return;
        }
        final double start = d.a;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(a.duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                d.a = start + (endValue - start) * animation.getAnimatedFraction();
                notifyListener();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                    d.b = 0;
                }
            }
        });
        animator.start();
    }

    public void c(double velocity) {
        d.b = velocity;
    }

    /** True when not moving and at the end value. */
    public boolean c() {
        return animator == null && d.a == endValue;
    }

    /** Stops where it is: the current value becomes the end value. */
    public void e() {
        stop();
        endValue = d.a;
        d.b = 0;
    }

    private void stop() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onSpringUpdate(this);
        }
    }
}
