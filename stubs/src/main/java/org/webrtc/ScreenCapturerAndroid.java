/*
 * Stand-in for the WebRTC library class org.webrtc.ScreenCapturerAndroid (the WebRTC Android
 * library is not served). It starts no MediaProjection: it keeps the projection data, records the
 * capture format and whether it is capturing, and tells the projection callback when it stops.
 */
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {

    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private volatile boolean capturing = false;
    private volatile boolean disposed = false;
    private int width;
    private int height;
    private int framerate;
    private long numCapturedFrames = 0;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
                                 MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (disposed) {
            throw new RuntimeException("capturer is disposed.");
        }
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
    }

    @Override
    public synchronized void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (mediaProjectionCallback != null) {
            mediaProjectionCallback.onStop();
        }
    }

    @Override
    public synchronized void dispose() {
        disposed = true;
        capturing = false;
    }

    /**
     * Called for each captured screen frame.
     */
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
        numCapturedFrames++;
    }
}
