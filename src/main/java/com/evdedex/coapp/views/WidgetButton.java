/*
 * Shows a round, movable button that displays either an avatar over a CoAppButton or, once a
 * remote video stream arrives, a framed video surface. As a ResultCallback it receives avatar
 * bitmaps in onBitmapReady, and as a StreamListener it is told when remote streams are added or
 * removed. Both paths run their view work through LPCoApp.runOnMainLooper and create the avatar
 * view, the frame and the surface on first use. setVideoVisible keeps the two groups exclusive:
 * either the surface and frame are shown, or the button and avatar. The constructor passes the
 * default avatar through onBitmapReady so the avatar view exists from the start.
 */
package com.evdedex.coapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdedex.coapp.LPCoApp;
import com.evdedex.coapp.webrtc.MediaStreamSurfaceView;
import com.evdedex.internal.AvatarBitmaps;
import com.evdedex.internal.ColorResources;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.ResultCallback;
import com.evdedex.internal.StreamListener;

import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;

public class WidgetButton extends FrameLayout implements ResultCallback, StreamListener {

    private static final String logTag = CoAppLog.tagFor(WidgetButton.class);
    private CoAppButton button;
    private RoundCornerImageView avatarImage = null;
    /**
     * Created in attachStream on the first remote video stream and replaced for each later one;
     * null until then.
     */
    MediaStreamSurfaceView surfaceView;
    /**
     * Bordered container for surfaceView, added to this view once.
     */
    FrameLayout minimizedFrame;

    public WidgetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // The styled attributes are obtained and recycled without any value being read.
            TypedArray a = getContext().obtainStyledAttributes(attrs, CoAppResources.StyleableResources.EscalationView, 0, 0);
            a.recycle();
        }

        ViewGroup container = (ViewGroup) inflate(getContext(), CoAppResources.LayoutResources.coapp_widget_button, this);

        button = (CoAppButton) container.findViewById(CoAppResources.IdResources.coapp_button);

        // Starts collapsed; setExpanded shows the caption.
        button.setCaptionVisible(false);

        int size = getResources().getDimensionPixelSize(CoAppResources.DimenResources.coapp_round_button_size_movable);
        button.setSize(size);
        button.setHapticFeedbackEnabled(true);
        Bitmap avatar = AvatarBitmaps.decodeResource(getResources(), CoAppResources.DrawableResources.coapp_default_avatar);
        // Sends the default avatar through the same path as later avatars, so avatarImage is
        // created here.
        onBitmapReady(avatar);
    }

    /**
     * An expanded widget shows the button caption; a collapsed one only the round button.
     */
    public final void setExpanded(boolean expanded) {
        button.setCaptionVisible(expanded);
    }

    /**
     * Toggles the visibility between the close video view and the open video view
     * @param visible if the video should be visible or not
     */
    public final void setVideoVisible(boolean visible) {
        // Null views are skipped, so before any stream arrives only the button and avatar change.
        setViewVisible(surfaceView, visible);
        setViewVisible(minimizedFrame, visible);

        setViewVisible(button, !visible);
        setViewVisible(avatarImage, !visible);
    }

    private void setViewVisible(View v, boolean visible) {
        // Logged before the null check, so calls for views not yet created are logged too.
        CoAppLog.logDebug(logTag, String.format("Toggle visibility for view %s -> visible: %s", v, visible?"yes":"no"));
        if (v == null) return;

        int mediaViewVisibility = visible ? VISIBLE : GONE;

        // Returning when nothing changes avoids a needless bringToFront and relayout.
        if (v.getVisibility() == mediaViewVisibility) {
            return;
        }

        v.setVisibility(mediaViewVisibility);
        // Raises the shown view above its siblings in this FrameLayout's drawing order.
        if (visible) v.bringToFront();
        requestLayout();
        invalidate();
    }

    @Override
    public synchronized void onRemoteStreamAvailable(final MediaStream mediaStream) {
        // Synchronized like attachStream, though the view work itself runs later through the main
        // looper.
        attachStream(mediaStream);
    }

    @Override
    public void onLocalStreamAvailable(final MediaStream mediaStream) {
    }

    /**
     * Attaches the media stream to the view
     * @param mediaStream the stream to be attached
     */
    private synchronized void attachStream(final MediaStream mediaStream) {

        // Streams without video tracks change nothing, and the avatar stays shown.
        if(mediaStream.videoTracks.size() == 0) {
            // if there is no video resource in the stream, then do nothing
            return;
        }
        final boolean visible = true;

        LPCoApp.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                // add a media stream view onto this one
                if (minimizedFrame == null) {
                    minimizedFrame = new FrameLayout(getContext());
                    final int borderWidth = getResources().getDimensionPixelOffset(CoAppResources.DimenResources.coapp_minimized_video_border);
                    minimizedFrame.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);

                    minimizedFrame.setBackground(ColorResources.getDrawable(getContext(),
                            CoAppResources.DrawableResources.coapp_frame_border_minimized_video_widget));

                    // Fixed pixel size equal to this view's width and height at the moment the
                    // frame is created.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getWidth(), getHeight());

                    addView(minimizedFrame, params);
                    if (Build.VERSION.SDK_INT >= 21) {
                        minimizedFrame.setElevation(getResources().getDimensionPixelSize(CoAppResources.DimenResources.elevation_low));
                    }

                }

                // re-attach a new media stream view
                if (surfaceView != null) {
                    ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
                    // Each new stream gets a fresh surface: the old one is removed from its parent
                    // first, so the check below always creates a new one.
                    surfaceView = null;
                }

                if (surfaceView == null) {
                    // create and setup a media stream view
                    surfaceView = new MediaStreamSurfaceView(LPCoApp.getInstance().getApplicationContext());
                    // Places this video surface above other media surfaces in the window.
                    surfaceView.setZOrderMediaOverlay(true);
                    surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                    minimizedFrame.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                try {
                    // Visibility switches to video only through this callback, after showVideo has
                    // accepted the stream.
                    surfaceView.showVideo(mediaStream, false, new Runnable() {
                        @Override
                        public void run() {
                            setVideoVisible(visible);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onRemoteStreamRemoved(final MediaStream mediaStream) {
        // Only removing the stream the surface is showing switches back to the avatar; other
        // streams are ignored.
        if (surfaceView != null && mediaStream.equals(surfaceView.getStream())) {
            //reset visibility
            setVideoVisible(false);
        }
    }

    @Override
    public void onTogglesUpdated() {

    }

    public CoAppButton getButton() {
        return button;
    }

    @Override
    public final void onBitmapReady(final Bitmap bitmap) {

        LPCoApp.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                // Created on the first bitmap, filling this view and raised by elevation on API 21
                // and later.
                if (avatarImage == null) {
                    // add an avatar image view onto this one
                    avatarImage = new RoundCornerImageView(getContext());

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(avatarImage, params);
                    if (Build.VERSION.SDK_INT >= 21) {
                        avatarImage.setElevation(getResources().getDimensionPixelSize(CoAppResources.DimenResources.elevation_med));
                    }
                }

                // RoundCornerImageView ignores a null bitmap, so the previous avatar then stays.
                avatarImage.setImage(bitmap);
                // While the video is shown, a new avatar keeps the video shown. Otherwise the
                // button and avatar are shown.
                setVideoVisible(button.getVisibility() != VISIBLE); // do visibility update in button
                requestLayout();

                invalidate();
            }
        });
    }

    @Override
    public final void onStringReady(String string) {

    }
}
