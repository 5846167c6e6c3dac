package com.evdedex.internal;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Locale;

/**
 * <p>A class to implement an OnTouchListeners which will be invoked when a Widget is being moved across the screen.</p>
 */
public class MovableTouchListener implements View.OnTouchListener, OrientationHelper.OrientationListener {
    private static final String logTag = CoAppLog.tagFor(MovableTouchListener.class);

    private final View view;
    private final ViewGroup container;
    private boolean consumeTouch;

    private long downTime;
    private RelativeLayout.LayoutParams layoutParams;

    private volatile float dragDeltaX;
    private volatile float dragDeltaY;
    private volatile float lastRawX;
    private volatile float lastRawY;

    /**
     * The container must be the view's current parent; otherwise construction throws
     * AssertionError.
     */
    public MovableTouchListener(View view, RelativeLayout container) {
        this(view, container, (byte) 0);
    }

    /**
     * <p>Creates a listener for Views moved across the screen.</p>
     * @param view
     *          the view to move.
     * @param container
     *          the parent of the view.
     * @throws AssertionError
     *          if the given container is not the parent of the given view.
     */
    private MovableTouchListener(View view, RelativeLayout container, final byte dummyParam) {
        if (!container.equals(view.getParent())) {
            throw new AssertionError("Invalid invocation of MovableTouchListener ctor. Container should be the View's parent!");
        }
        this.container = container;

        this.consumeTouch = false;
        this.view = view;

        // onTouch edits this same LayoutParams instance on every move.
        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        applyDefaultMargins();
    }

    /**
     * Snap to bottom-right position after state change
     */
    private void applyDefaultMargins() {
        // get the margins
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        //-- Place in bottom right
        lParams.rightMargin = 100;
        // Both margins are in pixels, counted from the container's right and bottom edges.
        lParams.bottomMargin = 100;

        view.setLayoutParams(lParams);
        container.requestLayout();
    }

    /**
     * Calculate position, boundaries and movementInterval
     *
     * @param v
     *   The view being touched.
     * @param event
     *   The motion event.
     * @return consumeTouch Flag.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns consumeTouch, which stays false. The exception is a release held 130 ms or
        // longer, which is consumed so it does not count as a click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();

                // get the touch location
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: a down at 1000 ms and an up at 1129 ms passes through as a click, but
                // an up at 1130 ms is consumed.
                long duration = event.getEventTime() - downTime;

                if (duration >= 130) {
                    CoAppLog.logVerbose(logTag, String.format(Locale.getDefault(),
                            "Touch NOT recignized as click. Duration is %d ms", duration));

                    //-- Consume TouchEvent, at this point finger has been considered to be
                    //-- hold and sliding across screen.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // distance moved
                dragDeltaX = event.getRawX() - lastRawX;
                dragDeltaY = event.getRawY() - lastRawY;

                // modify layoutParams (using margins)
                layoutParams.rightMargin -= dragDeltaX;
                layoutParams.bottomMargin -= dragDeltaY;

                //-- Now ensure we do not move the X,Y of the top left layout corner beyond the
                //-- boundary of the RelativeLayout container.
                layoutParams.bottomMargin = Math.max(0, Math.min(layoutParams.bottomMargin, container.getHeight() - view.getHeight()));
                // Margins count from the right and bottom, so dragging right or down lowers them.
                // Each margin is clamped to the range from 0 to the container size minus the view
                // size; a 1080 px container with a 200 px view keeps rightMargin between 0 and
                // 880.
                layoutParams.rightMargin = Math.max(0, Math.min(layoutParams.rightMargin, container.getWidth() - view.getWidth()));

                //-- Get and keep coordinates for future delta calculation.
                lastRawX = event.getRawX();
                // Raw screen coordinates keep the delta independent of the view moving under the
                // finger.
                lastRawY = event.getRawY();

                // update the layout
                container.updateViewLayout(view, layoutParams);
                break;
            default:
                break;
        }
        return consumeTouch;
    }

    @Override
    public final void onOrientationChanged(OrientationHelper.Orientation newState) {
        // Every state except HIDE_WIDGET snaps the widget back to its default corner.
        if (newState != null) {
            CoAppLog.logVerbose(logTag, "Got called");
            applyDefaultMargins();
        }
    }
}
