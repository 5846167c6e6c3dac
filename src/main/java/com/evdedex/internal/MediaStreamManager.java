/*
 * Manages the local and remote WebRTC media of a call. Local streams are created once per label
 * and added to a peer connection. Camera, screen and audio tracks are built and cached once per
 * device, and capturers are started on background threads. Remote streams are recorded under a
 * device label inferred from their tracks. Call events such as mute, camera switch, screen or
 * camera toggle and speaker act on local streams looked up by getDeviceLabel, so they do nothing
 * until a stream under that label exists. RequestPermissionsAndAddTracks runs a permission
 * request, adds tracks for granted devices, then requests screen sharing, and hardTimeout makes it
 * hang up instead.
 */
package com.evdedex.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Looper;

import com.evdedex.coapp.CoApp;
import com.evdedex.coapp.LPCoApp;
import com.evdedex.coapp.webrtc.CoAppRTCClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class MediaStreamManager implements CallEventListener, PeerObserver.RemoteStreamListener {

    public static final String TAG = CoAppLog.tagFor(MediaStreamManager.class);
    private final boolean enabled = false;

    /**
     * Static, so it is shared by all instances. requestScreenShare sets it and
     * onScreenShareFinished clears it; while it is set, further screen share requests return at
     * once.
     */
    private static volatile boolean screenShareRequested = false;

    /**
     * Checked by the permission callbacks in RequestPermissionsAndAddTracks, which hang up instead
     * of adding tracks while it is set. It stays set until clearHardTimeout is called.
     */
    static volatile boolean hardTimeout = false;

    public static void enableHardTimeout() {
        hardTimeout = true;
    }

    public static void clearHardTimeout() {
        MediaStreamManager.hardTimeout = false;
    }

    /**
     * localStreams is keyed by the label given to getOrCreateLocalStream. remoteStreams is keyed
     * by getDeviceLabel of the inferred device, so a second remote stream of the same kind
     * replaces the first, and a stream with no inferred device goes under "undefined".
     */
    public ConcurrentHashMap<String, MediaStream> localStreams = new ConcurrentHashMap<String, MediaStream>();
    public ConcurrentHashMap<String, MediaStream> remoteStreams = new ConcurrentHashMap<String, MediaStream>();

    /**
     * At most one track per device; later requests for the same device reuse the cached track.
     */
    private HashMap<CoAppRTCClient.MediaDevice, VideoTrack> videoTracks = new HashMap<>();
    private HashMap<CoAppRTCClient.MediaDevice, AudioTrack> audioTracks = new HashMap<>();

    private HashMap<CoAppRTCClient.MediaDevice, MediaConstraints> deviceConstraints = new HashMap<>();

    /**
     * One capturer per video device. setScreenCapturing casts the SCREEN entry to
     * ScreenCapturerAndroid and onSwitchCameras casts the CAMERA entry to VideoCapturerAndroid;
     * release stops and disposes every entry.
     */
    private Map<CoAppRTCClient.MediaDevice, VideoCapturer> capturers = new HashMap<>();

    private List<VideoSource> videoSources = new ArrayList<>();
    private List<AudioSource> audioSources = new ArrayList<>();

    private final PeerConnectionFactory factory;

    public StreamListener listener = null;
    /**
     * Set by startCapturer2 just before screen capture starts and cleared by
     * setScreenCapturing(false); it keeps screen capture from being started twice.
     */
    private volatile boolean screenCapturing = false;

    /**
     * Maps a device to its Android manifest permission. If no case matches, the result is an empty
     * string; a null device throws NullPointerException at the switch.
     */
    public static String getPermission(final CoAppRTCClient.MediaDevice device) {
        String result = "";

        switch (device) {
            case CAMERA:
                result = Manifest.permission.CAMERA;
                break;
            case AUDIO:
                result = Manifest.permission.RECORD_AUDIO;
                break;
            case SCREEN:
                result = Manifest.permission.CAPTURE_VIDEO_OUTPUT;
                break;
        }

        return result;
    }

    /**
     * The label is the key for local and remote streams and the prefix of track ids, so CAMERA
     * gives the track id "camera_video" and AUDIO gives "microphone_audio". A null device yields
     * "undefined".
     */
    public static String getDeviceLabel(final CoAppRTCClient.MediaDevice device) {
        String result = "undefined";
        if (device == null) {
            return result;
        }

        switch (device) {
            case CAMERA:
                result = "camera";
                break;
            case AUDIO:
                result = "microphone";
                break;
            case SCREEN:
                result = "screencast";
                break;
        }

        return result;
    }

    /**
     * Infers the device from track counts. Exactly one video track gives CAMERA, whatever the
     * audio. Otherwise exactly one audio track with no video gives AUDIO, and anything else gives
     * null. Example: one video plus one audio track gives CAMERA, while two video tracks give
     * null, which maps to the label "undefined". SCREEN is never inferred.
     */
    private static CoAppRTCClient.MediaDevice getDeviceFromStream(MediaStream stream) {
        CoAppRTCClient.MediaDevice result = null;

        CoAppLog.logDebug(TAG, String.format("Trying to get device from stream labeled '%s'", stream.label()));

        if (stream.videoTracks.size() == 1) {
            result = CoAppRTCClient.MediaDevice.CAMERA;
        } else {
            if (stream.audioTracks.size() == 1 && stream.videoTracks.size() == 0) {
                result = CoAppRTCClient.MediaDevice.AUDIO;
            }
        }

        return result;
    }

    private final RingtonePlayer audioRouter;

    public MediaStreamManager(final PeerConnectionFactory factory) {
        this.factory = factory;
        CoAppLog.logDebug(TAG, "Creating new mInstance");
        // Uses the application context of LPCoApp, so LPCoApp must be initialized before a manager
        // is constructed.
        this.audioRouter = RingtonePlayer.getInstance(LPCoApp.getInstance().getApplicationContext());
    }

    /**
     * Returns the cached stream for the label. A new stream is built only when createStream is
     * true and none is cached; it is then added to the connection and cached. Callers that pass
     * false and null only look up, and they may get null back. connection1 must be non-null
     * whenever a stream will be created.
     */
    public final MediaStream getOrCreateLocalStream(final String label,
                                       final boolean createStream,
                                       final PeerConnection connection1) {
        MediaStream mediaStream = localStreams.get(label);
        if (createStream && mediaStream == null) {
            assert connection1 != null;
            mediaStream = factory.createLocalMediaStream(label);
            connection1.addStream(mediaStream);
            localStreams.put(label, mediaStream);
        }

        return mediaStream;
    }

    /**
     * AUDIO gets the cached audio track. Every other device is handled as video, and only in that
     * case is the listener told that a local stream is available. A missing video track, as when
     * the factory returns no video source, ends in a RuntimeException.
     */
    public final void addLocalTrack(final CoAppRTCClient.MediaDevice device, MediaStream mediaStream) {
        CoAppLog.logDebug(TAG, String.format("Adding track for device '%s' to local stream", device));

        if (CoAppRTCClient.MediaDevice.AUDIO.equals(device)) {
            mediaStream.addTrack(this.getAudioTrack(device));
        } else {
            final VideoTrack localVideoTrack = createVideoTrack(device);
            if (localVideoTrack != null) {
                mediaStream.addTrack(localVideoTrack);
                if (this.listener != null) {
                    this.listener.onLocalStreamAvailable(mediaStream);
                }
            } else {
                throw new RuntimeException("VideoTrack should not be null!!!!");
            }
        }
    }

    /**
     * Synchronized so that two concurrent calls for one device cannot both build a capturer. On
     * the first call for a device it builds the capturer, video source and track, caches them and
     * starts capture on a new thread so the caller does not block. Later calls return the cached
     * track.
     */
    @SuppressLint("NewApi")
    private synchronized VideoTrack createVideoTrack(final CoAppRTCClient.MediaDevice device) {
        VideoTrack videoTrack = null;

        if (!this.videoTracks.containsKey(device)) {

            VideoCapturer localVideoCapturer = null;
            if (CoAppRTCClient.MediaDevice.SCREEN.equals(device)) {
                // MediaProjection requires API 21. On older versions, or without share data, no
                // screen capturer is created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaProjection.Callback mediaProjectionCallback = new MediaProjection.Callback() {
                        @Override
                        public void onStop() {
                            CoAppLog.logWarning(TAG, "onStop() MediaProjection");
                            super.onStop();
                        }
                    };
                    // The projection result Intent is held by LPCoApp; the screen share permission
                    // flow started in requestScreenShare is what grants it.
                    Intent screenShareData = LPCoApp.getInstance().getScreenShareData();
                    if (screenShareData != null) {
                        localVideoCapturer = new ScreenCapturerAndroid(screenShareData, mediaProjectionCallback) {

                            @Override
                            public void onTextureFrameAvailable(
                                    int oesTextureId, float[] transformMatrix, long timestampNs) {
                                // View bounds are recomputed on every screen frame before the
                                // frame is passed on.
                                ViewHelper.calculateViewBounds();

                                super.onTextureFrameAvailable(oesTextureId, transformMatrix, timestampNs);
                            }
                        };
                    } else {
                        CoAppLog.logNotice(TAG, "SCREENSHARE DATA SHOULD NOT BE NULL!");
                    }
                }
            } else {
                // The camera event callbacks only log.
                localVideoCapturer = VideoCapturerAndroid.create(CameraUtils.findFrontCameraName(device), new CameraVideoCapturer.CameraEventsHandler() {
                    @Override
                    public void onCameraError(String error) {
                        CoAppLog.logWarning(TAG, String.format("Unimplemented method onCameraError(%s) called!", error));
                    }

                    /**
                     * Callback invoked when camera is disconnected.
                     */
                    @Override
                    public void onCameraDisconnected() {
                        CoAppLog.logWarning(TAG, "Unimplemented method onCameraDisconnected() called!");
                    }

                    /**
                     * Callback invoked when camera freezed.
                     */
                    @Override
                    public void onCameraFreezed(String error) {
                        CoAppLog.logWarning(TAG, String.format("Unimplemented method onCameraFreezed(%s) called!", error));
                    }

                    @Override
                    public void onFirstFrameAvailable() {
                        CoAppLog.logWarning(TAG, "Unimplemented method onFirstFrameAvailable() called!");
                    }

                    @Override
                    public void onCameraOpening(String message) {
                        CoAppLog.logWarning(TAG, String.format("Unimplemented method onCameraOpening(%s) called!", message));
                    }

                    @Override
                    public void onCameraClosed() {
                        CoAppLog.logWarning(TAG, "Unimplemented method onCameraClosed() called!");
                    }
                }
                );
            }
            assert localVideoCapturer != null;
            // The capturer is stored before the source is created, so later toggles and release
            // can find it.
            this.capturers.put(device, localVideoCapturer);

            // Not sure if we shall use a constraints object here
            final VideoCapturer activeCapturer = localVideoCapturer;
            final VideoSource videoSource = factory.createVideoSource(localVideoCapturer);
            this.videoSources.add(videoSource);

            // If the source is null, no track is cached; the lookup below then returns null and
            // addLocalTrack throws.
            if (videoSource != null) {
                videoTrack =
                        factory.createVideoTrack(
                                getDeviceLabel(device) + "_video",
                                videoSource);
                CoAppLog.logDebug(TAG, String.format("Adding video track for device '%s'", device));
                this.videoTracks.put(device, videoTrack);

                // Start capturing on a separate thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startCapturer2(device, activeCapturer);
                    }
                }).start();
            } else {
                CoAppLog.logWarning(TAG, "VideoSource mInstance is NULL. Problem during creation?");
            }
        }

        // Reads the cache both after a fresh build and on a later call for a device already
        // cached.
        videoTrack = this.videoTracks.get(device);
        return videoTrack;
    }

    /**
     * Takes the capture size and frame rate from CameraUtils. For SCREEN it returns early if the
     * screen is already capturing or if no screen share data is available; otherwise it sets
     * screenCapturing before starting, so a concurrent call skips. After starting, it reports to
     * CoAppRTCClient on another thread that the screen or camera is now on.
     */
    private void startCapturer2(final CoAppRTCClient.MediaDevice device, final VideoCapturer localVideoCapturer) {

        CoAppLog.logDebug(TAG, "startCapturer called for device " + device);

        Point size = CameraUtils.getCaptureSize(device, ViewHelper.getDisplaySize());
        int fps = CameraUtils.getFramerate(device);

        CoAppLog.logVerbose(TAG, String
                .format(Locale.US, "Starting capturer for device '%s' on w: %d h: %d fps: %d", device, size.x, size.y, fps));

        if (CoAppRTCClient.MediaDevice.SCREEN.equals(device)) {
            if (this.screenCapturing) {
                CoAppLog.logVerbose(TAG, "Screen already capturing! Skip startCapturer()");
                return;
            } else {
                // only capture the screen while screen share data is available
                if (LPCoApp.isInitialized() && LPCoApp.getInstance().hasScreenShareData())
                    this.screenCapturing = true;
                else {
                    return;
                }
            }
        }

        localVideoCapturer.startCapture(size.x, size.y, fps);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CoAppRTCClient.MediaDevice.SCREEN.equals(device)) {
                    CoAppRTCClient.getInstance().onToggleScreenCapturing(true);
                } else {
                    CoAppRTCClient.getInstance().onToggleLocalCameraStream(true);
                }
            }
        }).start();
    }

    /**
     * Builds one audio source and track per device, using getMediaConstraints(device), which is
     * empty for AUDIO.
     */
    private AudioTrack getAudioTrack(final CoAppRTCClient.MediaDevice device) {
        if (!this.audioTracks.containsKey(device)) {
            final AudioSource localAudioSource =
                    factory.createAudioSource(
                            this.getMediaConstraints(device));
            this.audioSources.add(localAudioSource);
            final AudioTrack localAudioTrack =
                    factory.createAudioTrack(
                            getDeviceLabel(device) + "_audio",
                            localAudioSource);
            this.audioTracks.put(device, localAudioTrack);
        }

        return this.audioTracks.get(device);
    }

    /**
     * Constraints are cached per device. AUDIO gets none. CAMERA and SCREEN are capped at 600 wide
     * by 400 high, at 15 to 25 fps. The default branch logs and caches empty constraints. A null
     * device passes containsKey but throws NullPointerException at the switch.
     */
    private MediaConstraints getMediaConstraints(final CoAppRTCClient.MediaDevice device) {
        if (!this.deviceConstraints.containsKey(device)) {
            MediaConstraints constraints = new MediaConstraints();

            switch (device) {
                case AUDIO:
                    break;
                case CAMERA:
                case SCREEN:
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight",
                            Integer.toString(400)));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth",
                            Integer.toString(600)));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate",
                            Integer.toString(25)));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate",
                            Integer.toString(15)));
                    break;
                default:
                    CoAppLog.logWarning(TAG, String.format("Device '%s' has no special MediaConstraints set. Using default (empty) MediaConstraints.", device));
            }
            this.deviceConstraints.put(device, constraints);
        }

        return this.deviceConstraints.get(device);
    }

    /**
     * Only one request may be pending, across all instances. A call made while one is pending
     * returns, and its thread and onDenied are never started. If granted, the SCREEN track is
     * added to the stream; if denied, onDenied runs on a new thread. In both cases
     * onScreenShareFinished then starts thread and clears the pending flag.
     */
    public final void requestScreenShare(final MediaStream stream, final Thread thread, final Runnable onDenied) {

        if (MediaStreamManager.screenShareRequested) {
            CoAppLog.logNotice(TAG, "SCREENSHARING_REQUEST_PENDING");
            return;
        }

        screenShareRequested = true;

        CoAppLog.logDebug(TAG, "Requesting ScreenSharing permission");

        LPCoApp.getInstance().requestScreenSharePermission(new Runnable() {
            @Override
            public void run() {
                CoAppLog.logInfo(TAG, "Screensharing request granted!");
                addLocalTrack(CoAppRTCClient.MediaDevice.SCREEN, stream);
                onScreenShareFinished(thread);
            }
        }, new Runnable() {
            @Override
            public void run() {
                CoAppLog.logInfo(TAG, "Screensharing request denied!");
                if (onDenied != null) {
                    new Thread(onDenied).start();
                }
                onScreenShareFinished(thread);
            }
        });
    }

    /**
     * Starts the given thread unless it is running, then clears the pending flag so that a new
     * request is accepted.
     */
    private synchronized void onScreenShareFinished(Thread thread) {
        if (thread != null && !thread.isAlive()) {
            thread.start();
        }
        screenShareRequested = false;
    }

    @Override
    public final void onStreamRemoved(final MediaStream stream) {
        CoAppLog.logVerbose(TAG, String.format("removeRemoteStream(%s)", stream.toString()));
        assert stream != null;

        // The key is recomputed from the stream's current tracks. The two-argument remove deletes
        // the entry only if that key still maps to this same stream object.
        final String tag = getDeviceLabel(getDeviceFromStream(stream));
        final boolean disposeStream = this.remoteStreams.containsKey(tag);
        // Disposal depends on whether the key was present. With a listener, disposal happens on
        // the same background thread after the listener has been told, so the listener sees the
        // stream before it is disposed.
        if (disposeStream) {
            boolean successful = this.remoteStreams.remove(tag, stream);
            CoAppLog.logVerbose(TAG, String.format("removeRemoteStream(%s) %ssuccesful!", stream.label(), successful ? "" : "NOT "));
        }

        if (this.listener != null && stream != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaStreamManager.this.listener.onRemoteStreamRemoved(stream);
                    if (disposeStream) {
                        stream.dispose();
                    }
                }
            }).start();
        } else if (disposeStream) {
            stream.dispose();
        }
    }

    @Override
    public final void onStreamAdded(final MediaStream stream) {
        // The listener is told only about remote streams that have video, on a new thread. Every
        // stream is still stored below.
        if (stream.videoTracks.size() > 0 && this.listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaStreamManager.this.listener.onRemoteStreamAvailable(stream);
                }
            }).start();
        }

        // An audio-only stream is stored under "microphone" and a stream with one video track
        // under "camera", replacing any earlier stream under that key.
        this.remoteStreams.put(getDeviceLabel(getDeviceFromStream(stream)), stream);
    }

    @Override
    public void onToggleScreenCapturing(final boolean shallCapture) {
        this.setScreenCapturing(shallCapture);
    }

    /**
     * First enables or disables the first video track of the "screencast" local stream, looked up
     * without being created. It then acts on the capturer only when the state changes. Turning
     * capture on while not capturing starts it, if share data exists. Turning it off while
     * capturing clears the flag and stops capture. Every other combination leaves the capturer
     * alone.
     */
    public final void setScreenCapturing(final boolean shallCapture) {

        final MediaStream mediaStream = this.getOrCreateLocalStream(getDeviceLabel(CoAppRTCClient.MediaDevice.SCREEN), false, null);
        if (mediaStream != null && mediaStream.videoTracks.size() > 0) {
            mediaStream.videoTracks.get(0).setEnabled(shallCapture);
        }

        if (this.capturers.containsKey(CoAppRTCClient.MediaDevice.SCREEN) && this.capturers.get(CoAppRTCClient.MediaDevice.SCREEN) != null) {

            // The cast holds because createVideoTrack stores a ScreenCapturerAndroid for SCREEN.
            final ScreenCapturerAndroid capturer = (ScreenCapturerAndroid) capturers.get(CoAppRTCClient.MediaDevice.SCREEN);

            if (shallCapture && !this.screenCapturing) {
                if (LPCoApp.getInstance().hasScreenShareData()) {
                    this.startCapturer2(CoAppRTCClient.MediaDevice.SCREEN, capturer);
                } else {
                    CoAppLog.logWarning(TAG, "MediaProjection has not been initialized! Skipping startCapturer for now");
                }
            } else if (!shallCapture && this.screenCapturing) {
                this.screenCapturing = false;
                CoAppLog.logInfo(TAG, "Stopping ScreenCapturer");
                capturer.stopCapture();
            }
        }
    }


    @Override
    public void onMinimizeView() {
    }

    @Override
    public void onMaximizeView() {
    }

    @Override
    public void onSwitchViews() {
    }

    /**
     * Sets every audio track of the "microphone" local stream to the opposite of mute. Nothing
     * happens if that stream has not been created.
     */
    @Override
    public void onMute(final boolean mute) {
        final MediaStream mediaStream = this.getOrCreateLocalStream(getDeviceLabel(CoAppRTCClient.MediaDevice.AUDIO), false, null);
        if (mediaStream != null) {
            for (AudioTrack audioTrack : mediaStream.audioTracks) {
                audioTrack.setEnabled(!mute);
                CoAppLog.logVerbose(TAG, String.format("onMute() for AudioTrack '%s' set to %s", audioTrack.toString(), mute ? "MUTE" : "UNMUTE"));
            }
        }
    }

    @Override
    public void onHangUp() {

    }

    @Override
    public void onAcceptCall(String status) {

    }

    /**
     * Acts only if a camera capturer exists, and the switch result is only logged. The cast
     * requires the CAMERA capturer to be a VideoCapturerAndroid, which createVideoTrack creates
     * for it.
     */
    @Override
    public void onSwitchCameras() {
        if (this.capturers.containsKey(CoAppRTCClient.MediaDevice.CAMERA)) {
            VideoCapturerAndroid capturer = (VideoCapturerAndroid) this.capturers.get(CoAppRTCClient.MediaDevice.CAMERA);
            capturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean b) {
                    CoAppLog.logDebug(TAG, "onCameraSwitchDone is " + b);
                }

                @Override
                public void onCameraSwitchError(String s) {
                    CoAppLog.logDebug(TAG, "onCameraSwitchError is " + s);
                }
            });
        }
    }

    @Override
    public void onOpenMessaging() {

    }

    /**
     * Empties both stream maps without disposing the streams, then stops and disposes each
     * capturer and empties the capturer map. The track, source and constraint caches are left as
     * they are.
     */
    @Deprecated
    public final synchronized void release() {
        this.clearStreams();

        for (VideoCapturer capturer : this.capturers.values()) {
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                // An interrupted stop is only logged; the capturer is still disposed.
                e.printStackTrace();
            }
            capturer.dispose();
        }

        this.capturers.clear();
    }

    /**
     * Drops the map references only. Streams are neither disposed nor removed from any peer
     * connection.
     */
    public final void clearStreams() {
        remoteStreams.clear();
        localStreams.clear();
    }

    @Override
    public void onToggleLocalCameraStream(final boolean shallEnable) {
        this.setLocalCameraEnabled(shallEnable);
    }

    /**
     * Speaker routing is delegated to RingtonePlayer; a failure is only logged, not thrown.
     */
    @Override
    public void onToggleSpeaker(final boolean shallEnable) {
        // We need to use the audioManager
        boolean successfullyToggled = this.audioRouter.toggleExternalSpeaker(shallEnable);
        if (!successfullyToggled) {
            ViewHelper.log(String.format("Speaker could not be %s", shallEnable ? "enabled" : "disabled"));
        }
    }

    /**
     * Enables or disables the first video track of the "camera" local stream, if that stream
     * exists. The listener is told only when the track is enabled.
     */
    public final void setLocalCameraEnabled(final boolean shallEnable) {
        final MediaStream mediaStream = this.getOrCreateLocalStream(getDeviceLabel(CoAppRTCClient.MediaDevice.CAMERA), false, null);
        if (mediaStream != null && mediaStream.videoTracks.size() > 0) {
            mediaStream.videoTracks.get(0).setEnabled(shallEnable);
            if (shallEnable && this.listener != null) {
                this.listener.onLocalStreamAvailable(mediaStream);
            }
        }
    }

    /**
     * Requests permissions for the devices, then adds their tracks. deviceMap maps permission
     * names to devices and streamMap maps the same names to target streams. task runs once
     * permissions are settled, and screenTask runs once the screen share request has finished.
     */
    public static final class RequestPermissionsAndAddTracks implements Runnable {
        final MediaStreamManager manager;
        final HashMap deviceMap;
        final HashMap streamMap;
        final FutureTask task;
        final List devices;
        final PeerConnection connection;
        final java.util.concurrent.FutureTask screenTask;
        final Runnable onDenied;

        public RequestPermissionsAndAddTracks(MediaStreamManager manager, HashMap deviceMap, HashMap streamMap, FutureTask task, List devices, PeerConnection connection, java.util.concurrent.FutureTask screenTask,
                Runnable onDenied) {
            this.manager = manager;
            this.deviceMap = deviceMap;
            this.streamMap = streamMap;
            this.task = task;
            this.devices = devices;
            this.connection = connection;
            this.screenTask = screenTask;
            this.onDenied = onDenied;
        }

        @Override
        public final void run() {
            PermissionsListener listener = new PermissionsListener() {
                @Override
                public final void onPermissionsChecked(PermissionsReport report) {
                    // With a hard timeout, the call is hung up and no track is added.
                    if (MediaStreamManager.hardTimeout) {
                        CoAppLog.logNotice(MediaStreamManager.TAG, "Timeout hit hard! Skipping!");
                        CoApp.getInstance().onHangUp();
                        return;
                    }
                    // Each granted permission name is looked up in both maps to find the device
                    // and the stream for addLocalTrack.
                    for (GrantedResponse response : report.grantedResponses) {
                        CoAppLog.logInfo(MediaStreamManager.TAG, "Permission granted by dexter for " + response.request.name);
                        String deviceName = response.request.name;
                        RequestPermissionsAndAddTracks.this.manager.addLocalTrack((CoAppRTCClient.MediaDevice) RequestPermissionsAndAddTracks.this.deviceMap.get(deviceName), (MediaStream) RequestPermissionsAndAddTracks.this.streamMap.get(deviceName));
                    }
                    for (DeniedResponse denied : report.deniedResponses) {
                        CoAppLog.logNotice(MediaStreamManager.TAG, String.format("Permission for device '%s' has not been granted!", denied.request.name));
                    }
                    // task starts after all granted tracks are added, whatever was denied.
                    new Thread(RequestPermissionsAndAddTracks.this.task).start();
                    if (RequestPermissionsAndAddTracks.this.devices.contains(CoAppRTCClient.MediaDevice.SCREEN)) {
                        // Creates the screencast stream on the connection if needed. If no
                        // permission at all was granted, the denial handler hangs up; otherwise it
                        // is the supplied onDenied. Example: microphone denied and screen share
                        // then refused ends the call.
                        RequestPermissionsAndAddTracks.this.manager.requestScreenShare(RequestPermissionsAndAddTracks.this.manager.getOrCreateLocalStream(MediaStreamManager.getDeviceLabel(CoAppRTCClient.MediaDevice.SCREEN), true, RequestPermissionsAndAddTracks.this.connection), new Thread(RequestPermissionsAndAddTracks.this.screenTask), report.grantedResponses.size() == 0 ? new Runnable() {
                            @Override
                            public final void run() {
                                CoApp.getInstance().onHangUp();
                            }
                        } : RequestPermissionsAndAddTracks.this.onDenied);
                    }
                }

                @Override
                public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> requests, PermissionToken token) {
                    // On a hard timeout, hangs up and cancels the request; otherwise it continues
                    // without showing a rationale.
                    if (MediaStreamManager.hardTimeout) {
                        CoAppLog.logNotice(MediaStreamManager.TAG, "Timeout hit hard! Skipping!");
                        CoApp.getInstance().onHangUp();
                        token.cancelRequest();
                        return;
                    }
                    CoAppLog.logWarning(MediaStreamManager.TAG, "onPermissionRationaleShouldBeShown for " + Arrays.asList(new List[]{requests}));
                    token.continueRequest();
                }
            };
            String[] permissionNames = (String[]) this.deviceMap.keySet().toArray(new String[this.deviceMap.keySet().size()]);
            PermissionChecker.initialize();
            PermissionSession requester = PermissionChecker.instance;
            List<String> permissions = Arrays.asList(permissionNames);
            PermissionThread controller;
            // The controller is chosen by whether this runs on the main thread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                controller = new MainPermissionThread();
            } else {
                controller = new WorkerPermissionThread();
            }
            // getAndSet is atomic, so a second request that overlaps a running one throws instead
            // of corrupting the shared session.
            if (requester.requestInProgress.getAndSet(true)) {
                throw new IllegalStateException("Only one Dexter request at a time is allowed");
            }
            PermissionSession.validatePermissions(permissions);
            // Resets the shared session's permissions and report so that responses from an earlier
            // request do not mix with this one.
            requester.permissions.clear();
            requester.permissions.addAll(permissions);
            PermissionsReport report = requester.report;
            report.grantedResponses.clear();
            report.deniedResponses.clear();
            // The listener is wrapped with the controller, which then handles how its callbacks
            // are delivered.
            requester.listener = new ThreadedPermissionsListener(listener, controller);
            Intent intent = new Intent(requester.context, DexterActivity.class);
            intent.addFlags(268435456);
            requester.context.startActivity(intent);
            // Called last, once the session, listener and activity are in place.
            controller.loop();
        }

    }

    /**
     * Callable that only logs that the screencast wait is done and returns null.
     */
    public static final class LogScreencastWaitDone implements Callable {
        final MediaStreamManager manager;

        public LogScreencastWaitDone(MediaStreamManager manager) {
            this.manager = manager;
        }

        @Override
        public final Object call() throws Exception {
            CoAppLog.logDebug(MediaStreamManager.TAG, "ScreencastSemaphore done!");
            return null;
        }
    }

    /**
     * Callable that only logs that the permission wait is done and returns null.
     */
    public static final class LogDexterWaitDone implements Callable {
        final MediaStreamManager manager;

        public LogDexterWaitDone(MediaStreamManager manager) {
            this.manager = manager;
        }

        @Override
        public final Object call() throws Exception {
            CoAppLog.logDebug(MediaStreamManager.TAG, "DexterSemaphore done!");
            return null;
        }


    }

    public static final class AcceptWithoutScreenShare implements Runnable {
        final MediaStreamManager manager;

        public AcceptWithoutScreenShare(MediaStreamManager manager) {
            this.manager = manager;
        }

        /**
         * Takes "screen" and "control" out of the granted set and accepts the call with the rest,
         * so the call goes ahead without screen sharing. The set is CallPermissions' own field, so
         * the removal changes the shared set as well. Example: {audio, screen, control} is
         * accepted as the join of {audio}.
         */
        @Override
        public final void run() {
            CoAppLog.logDebug(MediaStreamManager.TAG, "Screencast MediaProjection permission was declined. Escalating down!");
            Set<String> toBeDeclined = CallPermissions.getInstance().granted;
            if (toBeDeclined.contains("screen")) {
                toBeDeclined.remove("screen");
            }
            if (toBeDeclined.contains("control")) {
                toBeDeclined.remove("control");
            }
            CoApp.getInstance().onAcceptCall(CallPermissions.joinSet(toBeDeclined));
        }
    }

    public static final class HangUpOnDecline implements Runnable {
        final MediaStreamManager manager;

        public HangUpOnDecline(MediaStreamManager manager) {
            this.manager = manager;
        }

        /**
         * Hangs up the current call.
         */
        @Override
        public final void run() {
            CoApp.getInstance().onHangUp();
        }
    }
}
