/*
 * Drawable for a GIF in a raw resource that shows only the first frame, which the platform bitmap
 * decoder returns. Its Animatable side is a flag and a counter: start() sets running, redraws, and
 * posts a completion to the main thread. The completion clears the flag, counts the loop and calls
 * every listener in order.
 */
package com.evdedex.internal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GIF drawable for a GifImageView, read from a raw resource (in place of the gif library's
 * GifDrawable, whose decoder is native code): it shows the GIF's first frame; start() plays one
 * loop of it and then tells the listeners.
 */
public class AnimatedGifDrawable extends BitmapDrawable implements Animatable {

    public interface AnimationListener {
        void onAnimationCompleted(int loopNumber);
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners inside onAnimationCompleted without
     * breaking the loop that is calling it.
     */
    public final List<AnimationListener> listeners = new CopyOnWriteArrayList<AnimationListener>();
    /**
     * Plain field, read and written on the thread that calls start()/stop() and on the main
     * thread.
     */
    private boolean running;
    /**
     * Counts completed starts on this drawable, so listeners get 1 on the first completion, 2 on
     * the next, and so on.
     */
    private int loopNumber;

    public AnimatedGifDrawable(Resources resources, int rawId) throws IOException {
        // The bitmap must exist before super() runs, so decoding is in a static helper.
        super(resources, decodeFirstFrame(resources, rawId));
    }

    private static Bitmap decodeFirstFrame(Resources resources, int rawId) throws IOException {
        InputStream stream = resources.openRawResource(rawId);
        try {
            // Returns null for data it cannot decode. That null becomes an IOException here, so
            // the drawable never holds a null bitmap.
            Bitmap frame = BitmapFactory.decodeStream(stream);
            if (frame == null) {
                throw new IOException("not a GIF: " + rawId);
            }
            return frame;
        } finally {
            stream.close();
        }
    }

    @Override
    public void start() {
        // A second start() before the posted completion runs is ignored, so one start always gives
        // one callback.
        if (running) {
            return;
        }
        running = true;
        invalidateSelf();
        // Nothing waits between frames: the completion runs on a later main-loop turn right after
        // start().
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                running = false;
                loopNumber++;
                for (AnimationListener listener : listeners) {
                    listener.onAnimationCompleted(loopNumber);
                }
            }
        });
    }

    @Override
    public void stop() {
        // Only the flag is cleared; a completion that is already posted still runs and still
        // notifies the listeners.
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
