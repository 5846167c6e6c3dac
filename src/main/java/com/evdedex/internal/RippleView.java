/*
 * Draws a filled circle at a point over a window, grows it while fading it out, then removes it.
 * show attaches a new instance to the window's decor view, sets its center and starts a
 * RippleAnimation. Each animation frame writes a new radius into the view and a new alpha into its
 * RippleStyle paint, then invalidates, and onDraw paints the circle from those values. When the
 * animation ends, the listener detaches the view and sets finished.
 */
package com.evdedex.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * <p><pre>
 *     Custom overlay View.
 * </pre></p>
 */
public class RippleView extends View {
    private static final String logTag = CoAppLog.tagFor(RippleView.class);
    
    /**
     * <p>Custom Style Paint for RippleView</p>
     */
    public static final class RippleStyle extends Paint {
        /**
         * Static and mutable: changing defaultColor or defaultAlpha affects styles built
         * afterwards. defaultAlpha is also the start alpha of every RippleAnimation, whatever
         * alpha the style was given.
         */
        public static int defaultColor = Color.BLUE;
        public static int defaultAlpha = 100;
        /**
         * The start and end values below are read once, when a RippleAnimation is constructed, so
         * later changes do not touch a running ripple.
         */
        public int duration = 500; // duration in ms
        public float startRadius = 20f;
        public float endRadius = 80f;
        public int endAlpha = 40;

        public RippleStyle(int color) {
            super();
            setAntiAlias(true);
            setStyle(Paint.Style.FILL);
            setColor(color);
            setAlpha(defaultAlpha);
        }

        public RippleStyle() {
            this(defaultColor);
        }
    }

    private Point center;
    /**
     * show replaces this with the caller's style. The animation writes alpha into it, so a style
     * shared between ripples keeps the last frame's alpha until the next animation starts again
     * from defaultAlpha.
     */
    private RippleStyle style = new RippleStyle();

    public boolean finished = false;

    private float radius = 0f;

    public RippleStyle getStyle() {
        return style;
    }

    public void setStyle(RippleStyle style) {
        this.style = style;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Private, so instances are only created through show.
     */
    private RippleView(Context context) {
        super(context);
    }

    public static RippleView show(Window window, Point point, RippleStyle style) {
        RippleView rippleView = new RippleView(window.getContext());
        rippleView.setStyle(style);

        final ViewGroup decoreViewGroup = (ViewGroup) window.getDecorView();
        decoreViewGroup.addView(rippleView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
                ));

        // onDraw dereferences center, so it is set here, after the view is attached and before the
        // animation starts.
        rippleView.center = point;
        final RippleView rippleViewFinal = rippleView;
        Animation anim = rippleView.new RippleAnimation(rippleView);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips removal when the view has already been detached from its parent.
                if (rippleViewFinal.getParent() != null) {
                    ((ViewGroup) rippleViewFinal.getParent()).removeView(rippleViewFinal);
                }
                rippleViewFinal.finished = true;
            }
        });
        // The final transformation is not kept; the view is removed at the end anyway.
        anim.setFillAfter(false);
        rippleView.startAnimation(anim);

        return rippleView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(center.x, center.y, radius, style);
    }

    /**
     * <p>Overlay animation for rippleView</p>
     */
    public final class RippleAnimation extends Animation {
        private float startRadius;
        private float endRadius;

        private int startAlpha;
        private int endAlpha;
        private RippleView rippleView;

        public RippleAnimation(RippleView view) {
            super();
            RippleStyle style = view.getStyle();

            setDuration(style.duration);

            startRadius = style.startRadius;
            endRadius = style.endRadius;

            startAlpha = RippleStyle.defaultAlpha;
            endAlpha = style.endAlpha;

            rippleView = view;
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend by interpolated time. With the defaults at 0.5, the radius is 20 + 60 *
            // 0.5 = 50 and the alpha is 100 + (40 - 100) * 0.5 = 70.
            float curRadius = startRadius + (endRadius - startRadius) * interpolatedTime;
            float curAlpha = startAlpha + (endAlpha - startAlpha) * interpolatedTime;
            rippleView.setRadius(curRadius);
            rippleView.getStyle().setAlpha((int) curAlpha);
            rippleView.invalidate();
        }
    }
}
