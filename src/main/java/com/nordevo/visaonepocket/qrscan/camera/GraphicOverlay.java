/*
 * Draws a set of graphics over the camera preview. Detector threads add, remove or clear graphics
 * and set the preview size under lock, and each change posts a redraw. onDraw recomputes the scale
 * factors from the view and preview sizes, then draws every graphic under the same lock. Graphics
 * turn detector coordinates into view coordinates with the last computed factors.
 */
package com.nordevo.visaonepocket.qrscan.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view drawn over the camera preview that shows one graphic per detected item. Graphics are
 * added and removed while holding lock; their coordinates come from the detector and are scaled
 * to this view by translateX / translateY.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    public final Object lock = new Object();
    public final Set<T> graphics = new HashSet<T>();
    private int previewWidth;
    private int previewHeight;
    private float widthScaleFactor = 1.0f;
    /**
     * The factors stay 1 until a nonzero preview size is set, so coordinates pass through unscaled
     * until then.
     */
    private float heightScaleFactor = 1.0f;

    /**
     * One item drawn on the overlay.
     */
    public static abstract class Graphic {
        public GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            return x * overlay.widthScaleFactor;
        }

        public float translateY(float y) {
            return y * overlay.heightScaleFactor;
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // postInvalidate works from any thread, so changes made on detector threads reach the UI
        // thread this way.
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Size of the frames the detector sees, used to scale graphics to this view.
     */
    public void setPreviewSize(int width, int height) {
        synchronized (lock) {
            previewWidth = width;
            previewHeight = height;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                // A 1080-pixel-wide view over a 720-pixel-wide preview gives 1.5, so a detector x
                // of 100 draws at 150.
                widthScaleFactor = (float) getWidth() / (float) previewWidth;
                heightScaleFactor = (float) getHeight() / (float) previewHeight;
            }
            // Iterating under lock keeps add or remove on another thread from changing the set in
            // the middle of a draw.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
