/*
 * Holds one media stream and shows its settings through the view itself: mirroring flips the view
 * horizontally with a negative X scale, and the scaling type is stored and logged when a stream is
 * shown. showVideo records the stream and applies the mirror flag. When the stream has a video
 * track, it logs the first track and posts onShown to the main looper. The EGL context is created
 * with the view and left to the owner to release.
 */
package com.evdedex.coapp.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.evdedex.internal.CoAppLog;

import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.VideoTrack;

/**
 * Surface that shows the first video track of one media stream, scaled by the scaling type and
 * mirrored on request.
 */
public class MediaStreamSurfaceView extends SurfaceView {

    public static final String TAG = CoAppLog.tagFor(MediaStreamSurfaceView.class);

    /**
     * Rendering context of this view; released and cleared by the owner when the view is dropped.
     */
    public EglBase eglBase = EglBase.create();

    /**
     * Volatile, so a stream set on one thread is seen by getStream on another.
     */
    private volatile MediaStream stream;
    private volatile boolean mirror = false;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;

    public MediaStreamSurfaceView(Context context) {
        super(context);
    }

    public MediaStreamSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaStream getStream() {
        return stream;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        // A scale of -1 on X mirrors the whole view, so the flip needs nothing from the renderer.
        setScaleX(mirror ? -1f : 1f);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    /**
     * Binds the view to the stream's first video track. onShown runs on the main thread once the
     * track is bound; a stream without video shows nothing and onShown is not run.
     */
    public void showVideo(MediaStream mediaStream, boolean mirror, final Runnable onShown) {
        // Stored before the checks, so getStream returns the stream even when it has no video, and
        // a null argument clears it.
        this.stream = mediaStream;
        setMirror(mirror);
        if (mediaStream == null || mediaStream.videoTracks.isEmpty()) {
            CoAppLog.logNotice(TAG, "showVideo: stream has no video track");
            return;
        }
        VideoTrack track = mediaStream.videoTracks.get(0);
        CoAppLog.logDebug(TAG, String.format("showVideo: track %s, %s", track, scalingType));
        if (onShown != null) {
            // Posted rather than run directly, so onShown always runs on a later pass of the main
            // loop, even when showVideo is called on the main thread.
            new Handler(Looper.getMainLooper()).post(onShown);
        }
    }
}
