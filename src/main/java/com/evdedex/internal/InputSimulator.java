package com.evdedex.internal;

import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>Collection of low-level API calls that consume their own TouchEvents, and forward MotionEvents directly to the View Hierarchy.</p>
 * <p>Internal use only.</p>
 */
public class InputSimulator {
    private static final String logTag = CoAppLog.tagFor(InputSimulator.class);
    private static RippleView.RippleStyle overlayStyle = new RippleView.RippleStyle(Color.YELLOW);

    /**
     * Builds one touch event at window pixel coordinates and hands it to the window's view
     * hierarchy. It is synchronized on the class, so only one event is dispatched at a time.
     */
    private static synchronized void dispatchTouch(final float x, final float y, int action, Window window) {
        long downTime = SystemClock.uptimeMillis();
        // The event time is 100 ms after the down time; for example, a down time of 5000 gives an
        // event time of 5100.
        long eventTime = SystemClock.uptimeMillis() + 100;

        CoAppLog.logVerbose(logTag, String.format(Locale.getDefault(), "Triggering event at x: %f\ty: %f\t on View %s", x, y, window.toString()));

        MotionEvent MEvent = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);

        //-- Non-standard source value set on every injected event
        MEvent.setSource(789179);

        window.superDispatchTouchEvent(MEvent);
    }

    /**
     * x and y are fractions of the display size, not pixels. ViewHelper.toScreenPoint converts
     * them.
     */
    public static void tap(Window w, float x, float y) {
        Point abs = ViewHelper.toScreenPoint(w, x, y);

        //-- Tap done with a down and an up event at the same position
        dispatchTouch(abs.x, abs.y, MotionEvent.ACTION_DOWN, w);
        dispatchTouch(abs.x, abs.y, MotionEvent.ACTION_UP, w);

        //-- Create overlay animation
        try {
            // A failure of the ripple overlay is only printed, because the touch events have
            // already been sent.
            RippleView.show(w, abs, overlayStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void swipe(Window w, float x1, float y1, float x2, float y2) {
        float startX, startY, endX, endY;

        Point abs = ViewHelper.toScreenPoint(w, x1, y1);
        startX = abs.x;
        startY = abs.y;
        abs = ViewHelper.toScreenPoint(w, x2, y2);
        endX = abs.x;
        endY = abs.y;

        CoAppLog.logDebug(logTag, String.format(Locale.getDefault(), "View size w: %d\th: %d\t%f %f %f %f", w.getDecorView().getWidth(), w.getDecorView().getHeight(), startX, startY, endX, endY));

        List<MotionEvent> events = new ArrayList<MotionEvent>();

        //-- Scale fling with fixed number of steps
        int count = 5;
        float stepX = -endX / count;
        float stepY = -endY / count;

        // Timing: the DOWN event is at downTime+80, then five MOVE events follow at +160, +240,
        // +320, +400 and +480, and the UP event at +560.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 80;

        //-- Add start of swipe
        events.add(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, startX, startY, 0));

        //-- Add 'mid-swipe' events
        for (int i = 0; i < count; i++) {
            eventTime += 80;
            // Each MOVE is created with the position before stepping, so the first MOVE repeats
            // the start point.
            MotionEvent move = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, startX, startY, 0);
            startX += stepX;
            startY += stepY;
            events.add(move);
        }

        //-- Add end of swipe
        eventTime += 80;
        events.add(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, startX, startY, 0));

        //-- Send event sequence
        for (MotionEvent MEvent : events) {
            MEvent.setSource(789179);
            w.superDispatchTouchEvent(MEvent);
        }
    }


    public static void sendKeyPress(Window w, int keyCode) {
        CoAppLog.logDebug(logTag, "Received key code " + keyCode);
        // Nothing is sent when no view in the window has focus; otherwise a key-down and then a
        // key-up event are dispatched.
        View view = w.getCurrentFocus();
        if (view != null) {
            long timeMS = SystemClock.uptimeMillis();
            KeyEvent kEvent = new KeyEvent(timeMS, timeMS, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE, InputDevice.SOURCE_KEYBOARD);
            view.dispatchKeyEvent(kEvent);
            view.dispatchKeyEvent(KeyEvent.changeAction(kEvent, KeyEvent.ACTION_UP));
        }
    }
}
