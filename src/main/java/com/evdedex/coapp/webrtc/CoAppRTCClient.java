/*
 * A singleton that receives WebRTC signalling as JSON from native code through the private static
 * entry points and applies it to one default peer connection. An SDP offer first tears down any
 * existing connection, factory and stream manager and builds new ones. It then attaches local
 * tracks for the devices from the last permission update and waits on two FutureTask gates, each
 * up to a resource-defined timeout. Only after that does it apply the remote description and
 * create an answer. Call events from the UI record device toggles in a concurrent map and are
 * forwarded to the current MediaStreamManager when one exists, while stream and toggle events from
 * that manager are passed on to every registered StreamListener.
 */
package com.evdedex.coapp.webrtc;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.evdedex.coapp.BuildConfig;
import com.evdedex.coapp.LPCoApp;
import com.evdedex.internal.CallEventListener;
import com.evdedex.internal.CallPermissions;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.PermissionChecker;
import com.evdedex.internal.IceDataConfig;
import com.evdedex.internal.IceServersConfig;
import com.evdedex.internal.MediaStreamManager;
import com.evdedex.internal.PeerObserver;
import com.evdedex.internal.SdpAnswerObserver;
import com.evdedex.internal.SdpDataConfig;
import com.evdedex.internal.Signal;
import com.evdedex.internal.StreamListener;
import com.evdedex.internal.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

/**
 * Singleton WebRTC client that handles remote peer signals and manages the
 * peer connection and its media streams.
 */
public class CoAppRTCClient implements CallEventListener, StreamListener {

    /**
     * Key under which the peer connection is stored in mPeerConnections; every store in this class
     * uses it, so the map holds at most one entry.
     */
    private static final String DEFAULT_PEER_CONN = "DEFAULT_PEER_CONN";

    private static final String TAG = CoAppLog.tagFor(CoAppRTCClient.class);
    /**
     * Written only inside the synchronized getInstance; volatile so that isInitialized, which
     * reads it without the lock, sees the published instance.
     */
    private static volatile CoAppRTCClient mInstance = null;
    private volatile boolean _loopback;
    /**
     * Static but assigned by the instance constructor from an integer resource, so it stays 0
     * until the singleton is first created; each semaphore wait in the SDP path allows this many
     * milliseconds.
     */
    private static int SEMAPHORE_TIMOUT_MS;


    /**
     * Created together with mStreamManager in initPeerConnection and set back to null by
     * deletePeerConnection; a null mStreamManager means no call is set up, and most event handlers
     * check it before forwarding.
     */
    private PeerConnectionFactory mFactory;
    private MediaStreamManager mStreamManager;
    /**
     * Listeners for stream and toggle events; additions and removals lock on the list itself.
     */
    private final List<StreamListener> mRTCListener = new ArrayList<>();
    /**
     * Last value set for each toggle; a concurrent map because it is read through getDeviceToggle
     * and getDeviceToggles while call events may be writing it.
     */
    private final ConcurrentHashMap<DeviceToggle, Boolean> mDeviceToggles = new ConcurrentHashMap<>();

    private HashMap<String, PeerConnection> mPeerConnections = new HashMap<>();
    /**
     * One SDP observer shared by every connection this client creates. createPeerConnection points
     * its peerConnection field at the newest connection, and it receives the results of both
     * setRemoteDescription and createAnswer.
     */
    private SdpAnswerObserver mSDPObserver = new SdpAnswerObserver("defaultObserver");
    /**
     * Shared connection observer; initPeerConnection points its listener at each new
     * MediaStreamManager.
     */
    private PeerObserver mPCObserver = new PeerObserver("defaultPCObserver");
    /**
     * Devices from the most recent permission update, in the order AUDIO, SCREEN, CAMERA; it is
     * null until onNewGrantedPermissions runs, and getGrantedDevices turns that null into an empty
     * list.
     */
    private List<MediaDevice> mGrantedDevices;
    /**
     * Starts with one default STUN server added by the constructor, and ICE_SERVERS signals append
     * to it. It is passed to the factory only when a connection is created, so servers received
     * later apply only to the next connection.
     */
    private List<PeerConnection.IceServer> mICEServers = new ArrayList<>();

    public enum DeviceToggle {
        SPEAKER,
        COAPP,
        VIDEO,
        MICROPHONE_MUTE
    }

    public enum MediaDevice {
        SCREEN, CAMERA, AUDIO
    }

    static {
        // Loads the native library when the class is initialised, before any instance exists, so
        // sendSignal and the native callers of the static methods below can bind; a missing
        // library makes class initialisation fail with UnsatisfiedLinkError.
        System.loadLibrary("jingle_peerconnection_so");
    }

    private CoAppRTCClient() {
        mICEServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
        // Reads the timeout through LPCoApp's application context, which must already be available
        // when the singleton is first built.
        SEMAPHORE_TIMOUT_MS = LPCoApp.getInstance().getApplicationContext().getResources().getInteger(CoAppResources.IntegerResources.coapp_runtimeperm_semaphore_timeout_ms);
    }

    /**
     * Lazily creates the singleton under the class lock; among the static JNI entry points only
     * _configure creates it on demand.
     */
    public static synchronized CoAppRTCClient getInstance() {
        if (mInstance == null) {
            CoAppLog.logVerbose(TAG, "Initializing CoAppRTCClient instance");
            mInstance = new CoAppRTCClient();
        }
        return mInstance;
    }

    // Native function, implemented in native code.
    public native void sendSignal(String jsonRawData);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Static methods that are used from JNI
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static void _configure(String json) {
        // Malformed JSON is printed and dropped with no change to state.
        try {
            getInstance()._configure(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Signals that arrive before any instance exists are dropped rather than creating one.
     */
    private static void _handleRemotePeerSignal(String string) {
        if (isInitialized()) {
            getInstance()._handleRemotePeerSignal(Signal.fromString(string));
        }
    }

    /**
     * A native disconnect request does nothing on the Java side.
     */
    private static void _disconnect() {
    }

    private static void _staticCallbackTest() {
        CoAppLog.logInfo(TAG, "Native call to staticCallbackTest successful. JNI is all setup and running");
    }

    /**
     * @return true if |mInstance| is not null
     *
     * @category Static internal method
     */
    public static boolean isInitialized() {
        CoAppLog.logInfo(TAG, String.format("CoAppRTCClient is initialized: %s", mInstance != null ? "yes" : "no"));
        return mInstance != null;
    }

    /**
     * Adds the listener once (an equal entry already in the list is skipped). When
     * forceEventCallback is set and a call is active, it replays every existing local and remote
     * stream to this listener only. Each replay runs on its own new thread, so replays have no
     * fixed order among themselves or relative to the caller.
     */
    public void addRTCEventListener(final StreamListener listener, boolean forceEventCallback) {
        if (!mRTCListener.contains(listener)) {
            synchronized (mRTCListener) {
                mRTCListener.add(listener);
            }
        }

        if (forceEventCallback && mStreamManager != null) {
            // if events callback forced and current mediaStream is not null, then send immediate callbacks to listener

            for (final MediaStream localStream : mStreamManager.localStreams.values()) {
                new Thread(new Runnable() {
                    public void run() {
                        listener.onLocalStreamAvailable(localStream);
                    }
                }).start();
            }
            for (final MediaStream remoteStream : mStreamManager.remoteStreams.values()) {
                new Thread(new Runnable() {
                    public void run() {
                        listener.onRemoteStreamAvailable(remoteStream);
                    }
                }).start();
            }
        }
    }

    public void removeRTCEventListener(StreamListener listener) {
        synchronized (mRTCListener) {
            mRTCListener.remove(listener);
        }
    }


    private PeerConnection _getPeerConnection(String key) {
        return mPeerConnections.get(key);
    }

    private void _setPeerConnection(String key, PeerConnection peerConn) {
        mPeerConnections.put(key, peerConn);
    }

    /**
     * Handles a remote peer signal according to its type.
     *
     * @param signal
     */
    private void _handleRemotePeerSignal(Signal signal) {

        // A null signal is logged and ignored before any connection state is touched.
        if (signal == null) {
            CoAppLog.logNotice(TAG, "RemotePeerSignalWrapper is null. Skipping...");
            return;
        }

        // An incoming offer always starts from scratch: the old connection, stream manager and
        // factory are disposed, so the lookup below finds nothing and builds a fresh set.
        // Candidates and ICE-server updates reuse the current connection.
        if (Signal.SignalType.SDP_DATA.equals(signal.getType()) && "offer".equals(((SdpDataConfig) signal).getString("type"))) {
            // destroy existing PeerConn to create another one and accept calls
            deletePeerConnection();
        }

        // A connection is created here for every signal type if none exists, so an ICE_SERVERS
        // signal also sets up a factory and a connection. That connection uses the server list as
        // it stood before the signal's entries are appended.
        PeerConnection peerConn = _getPeerConnection(DEFAULT_PEER_CONN);
        if (peerConn == null) {
            peerConn = initPeerConnection();
            // On failure everything that was partly built is torn down and the signal is dropped.
            if (peerConn == null) {
                deletePeerConnection();
                CoAppLog.logNotice(TAG, "Failed to initialize our PeerConnection instance");
                return;
            }
        }

        switch (signal.getType()) {
            case SDP_DATA:
                // Holds the instance lock for the whole negotiation, including the semaphore waits
                // below. deletePeerConnection takes the same lock, so a hang-up from another
                // thread blocks until this block returns or times out.
                synchronized (CoAppRTCClient.this) {
                    SdpDataConfig rpSignal = (SdpDataConfig) signal;
                    // "offer-loopback" only sets the loopback flag and checks that the connection
                    // from above is still present; the same type string is then passed on
                    // unchanged.
                    if ("offer-loopback".equals(rpSignal.getString("type"))) {
                        boolean initialized = reinitializePeerConnectionForLoopback();

                        if (!initialized) {
                            CoAppLog.logDebug(TAG, "Offer-loopback received. Failed to initialize our PeerConnection instance");
                            deletePeerConnection();
                            return;
                        }
                    }

                    // Maps the JSON type string to a SessionDescription type; "offer" becomes
                    // Type.OFFER, which triggers createAnswer at the end of this case.
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(rpSignal.getString("type")),
                            rpSignal.getString("sdp"));

                    CoAppLog.logDebug(TAG, "Received session description!");

                    // A connection with no stream manager cannot attach tracks, so the signal is
                    // dropped in that case.
                    if (mStreamManager == null) {
                        CoAppLog.logNotice(TAG, "StreamManager should not be null! InitPeerConnection called?");
                        return;
                    }

                    // Resets the hard-timeout state before this negotiation's waits;
                    // enableHardTimeout below sets it again only if a wait times out.
                    MediaStreamManager.clearHardTimeout();

                    MediaStreamManager streamManager = mStreamManager;

                    // Devices come from the last permission update. With none the list is empty,
                    // no tracks are added and both gates are started below, so the remote
                    // description is applied almost at once.
                    List<MediaDevice> neededDevices = getGrantedDevices();
                    CoAppLog.logVerbose(MediaStreamManager.TAG, "Requesting grant for devices: " + Arrays.toString(neededDevices.toArray()));

                    // The negotiation waits on two gates, and a gate completes once its FutureTask
                    // has run. audioSemaphore runs directly or through the screen-share or
                    // permission path, while videoSemaphore runs directly or through the
                    // permission path. Their Integer results are never read; only completion
                    // matters.
                    FutureTask<Integer> audioSemaphore = new FutureTask<>(new MediaStreamManager.LogScreencastWaitDone(streamManager));
                    FutureTask<Integer> videoSemaphore = new FutureTask<>(new MediaStreamManager.LogDexterWaitDone(streamManager));

                    FutureTask<Integer>[] futures = new FutureTask[]{
                            audioSemaphore,
                            videoSemaphore
                    };

                    // Both maps are keyed by permission string and hold the ungranted devices and
                    // their already-created streams, which are handed together to the permission
                    // request so the tracks can be added later.
                    HashMap<String, MediaDevice> ungrantedPermissions = new HashMap<>();
                    HashMap<String, MediaStream> streamsToInitLater = new HashMap<>();
                    for (MediaDevice device : neededDevices) {
                        // Every needed device gets a local stream created or reused here,
                        // including SCREEN, whose track is not attached in this loop.
                        MediaStream stream = streamManager.getOrCreateLocalStream(MediaStreamManager.getDeviceLabel(device), true, peerConn);
                        if (!device.equals(MediaDevice.SCREEN)) { // If we ask for SCREEN permissions, no need to open Dexter

                            String permission = MediaStreamManager.getPermission(device);
                            // In debug builds an empty permission string for a non-screen device
                            // aborts with AssertionError; release builds go on and check it as it
                            // is.
                            if (BuildConfig.DEBUG && permission.equals("")) {
                                throw new AssertionError("Key should not be empty String");
                            }

                            // Granted devices have their track attached now; ungranted ones are
                            // queued for the permission request below.
                            if (!ViewHelper.isPermissionGranted(permission)) {

                                // is not granted
                                streamsToInitLater.put(permission, stream);
                                ungrantedPermissions.put(permission, device);

                            } else {
                                CoAppLog.logVerbose(MediaStreamManager.TAG, String.format("Adding stream for device '%s' immediately!", device));
                                streamManager.addLocalTrack(device, stream);
                            }
                        }
                    }

                    // Without screen sharing, start the audio semaphore right away
                    if (!neededDevices.contains(MediaDevice.SCREEN)) {
                        // Without SCREEN nothing else gates audio, so the gate completes at once;
                        // with SCREEN it is left to the screen-share or permission path.
                        new Thread(audioSemaphore).start();
                    }

                    // Callback shared by the screen-share and permission paths; it is used instead
                    // of HangUpOnDecline when devices other than SCREEN were also granted.
                    Runnable onceAttachedCallback = new MediaStreamManager.AcceptWithoutScreenShare(streamManager);

                    // Every non-screen permission is already held, so the video gate completes at
                    // once.
                    if (ungrantedPermissions.isEmpty()) {
                        new Thread(videoSemaphore).start();

                        if (neededDevices.contains(MediaDevice.SCREEN)) {
                            // Screen sharing was granted: request it and hand over the audio semaphore
                            MediaStream screenStream = streamManager.getOrCreateLocalStream(MediaStreamManager.getDeviceLabel(MediaDevice.SCREEN), true, peerConn);
                            // A SCREEN-only device list (size 1) uses HangUpOnDecline, while
                            // [AUDIO, SCREEN] has size 2 and uses onceAttachedCallback. The audio
                            // gate is handed over as a Thread rather than started here.
                            streamManager.requestScreenShare(screenStream, new Thread(audioSemaphore),
                                    neededDevices.size() == 1 ?
                                    new MediaStreamManager.HangUpOnDecline(streamManager)
                                    : onceAttachedCallback);
                        }

                    } else {

                        // The checker must be initialised before its instance and
                        // requestInProgress flag are read below.
                        PermissionChecker.initialize();

                        // A new request starts only when none is running, and its thread receives
                        // both gates, both device maps, the connection and the callback.
                        if (!PermissionChecker.instance.requestInProgress.get()) {
                            CoAppLog.logDebug(MediaStreamManager.TAG, "attachLocalStreams using dexter for: " + Arrays.toString(ungrantedPermissions.keySet().toArray()));
                            // Ask for the missing permissions, then attach the remaining streams
                            new Thread(
                                    new MediaStreamManager.RequestPermissionsAndAddTracks(streamManager, ungrantedPermissions, streamsToInitLater, videoSemaphore, neededDevices, peerConn, audioSemaphore, onceAttachedCallback)
                            ).start();
                        } else {
                            // While another request is running, only the video gate is completed
                            // and the missing permissions are not requested.
                            new Thread(videoSemaphore).start();
                            CoAppLog.logWarning(MediaStreamManager.TAG, "OnGoing Dexter request! Doing nothing!");
                        }
                    }

                    // The gates are awaited in order, each with its own full timeout, so a timeout
                    // of 5000 ms allows up to about 10000 ms in total. An interrupted or failed
                    // gate is logged and treated as done, while a timeout sets the hard timeout
                    // and abandons the signal without applying the remote description.
                    for (FutureTask<Integer> future : futures) {
                        try {
                            future.get(SEMAPHORE_TIMOUT_MS, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException | ExecutionException e) {
                            CoAppLog.logWtf(TAG, "Exception while waiting for semaphores.");
                        } catch (TimeoutException e) {
                            MediaStreamManager.enableHardTimeout();
                            CoAppLog.logWtf(TAG, String.format("Semaphores timed out after %d ms. Hanging up.", SEMAPHORE_TIMOUT_MS));
                            return;
                        }
                    }
                    CoAppLog.logDebug(TAG, "All tracks attached! All semaphores joined!");

                    // Applied only after the gates complete, so local tracks are attached before
                    // the answer is created.
                    peerConn.setRemoteDescription(mSDPObserver, sdp);

                    // Only offers get a reply, created with empty constraints and delivered to the
                    // shared observer; an answer just completes negotiation on this side.
                    if (sdp.type.equals(SessionDescription.Type.OFFER)) {
                        MediaConstraints constraints = new MediaConstraints();
                        peerConn.createAnswer(mSDPObserver, constraints);
                    }
                }
                break;
            case ICE_DATA:
                // create an ICE candidate from the JSONObject and add it to the peer connection
                CoAppLog.logDebug(TAG, "ICE Data received: " + signal.getJson().toString());
                // Candidate fields arrive as strings, and sdpMLineIndex goes through
                // Integer.parseInt, so a non-numeric value throws NumberFormatException out of
                // this handler.
                IceDataConfig internalRPSignal = (IceDataConfig) signal;
                String sdpMid = internalRPSignal.getString("sdpMid");
                Integer sdpMLineIndex = Integer.parseInt(internalRPSignal.getString("sdpMLineIndex"));
                String sdp = internalRPSignal.getString("candidate");

                // Candidates with an empty mid or empty text are skipped.
                if (sdpMid.isEmpty() || sdp.isEmpty()) {
                    CoAppLog.logWarning(TAG, "SPDMid or Candidate is empty. Skipping...");
                    return;
                }

                IceCandidate candidate = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
                CoAppLog.logDebug(TAG, "Adding ice candidate to peer connection " + candidate.toString());
                // Looks the connection up again by the default key; it is the same one obtained
                // above.
                _getPeerConnection(DEFAULT_PEER_CONN).addIceCandidate(candidate);
                break;
            case ICE_SERVERS:
                CoAppLog.logDebug(TAG, "ICE Servers received: " + signal.getJson().toString());
                IceServersConfig iceConfig = (IceServersConfig) signal;
                CoAppLog.logDebug(TAG, "Got RPSignal for ICE_SERVERS: " + iceConfig.toString());
                // Each server's urls, username and credential are appended as given, without
                // filtering duplicates. The connection for this signal already exists, so these
                // servers take effect only on the next connection.
                for (IceServersConfig.IceServer s : iceConfig.iceServers) {
                    PeerConnection.IceServer f = new PeerConnection.IceServer(s.urls, s.username, s.credential);
                    mICEServers.add(f);
                    CoAppLog.logVerbose(TAG, String.format("Added ICE Server:\t%s", f));
                }
                break;
            default:
                CoAppLog.logWarning(TAG, "Unable to determine message format for JSON: " + signal.getJson().toString());
        }
    }

    /**
     * Rebuilds nothing: it sets the loopback flag and reports whether a default connection exists.
     */
    private boolean reinitializePeerConnectionForLoopback() {
        _loopback = true;
        return _getPeerConnection(DEFAULT_PEER_CONN) != null;
    }

    private PeerConnection initPeerConnection() {
        // Global initialisation with audio and video enabled; the hardware-acceleration argument
        // comes from allowsHWAcceleration.
        boolean initialized = PeerConnectionFactory.initializeAndroidGlobals(LPCoApp.getInstance().getApplicationContext(), true, true, allowsHWAcceleration());
        if (!initialized) {
            CoAppLog.logNotice(TAG, "Could not initialize PeerConnectionFactory");
            return null;
        }

        // Wires events both ways: the stream manager reports streams and toggles to this client,
        // and the connection observer reports to the stream manager.
        mFactory = new PeerConnectionFactory(null);
        mStreamManager = new MediaStreamManager(mFactory);
        mStreamManager.listener = this;
        mPCObserver.listener = mStreamManager;

        // creates the default PeerConnection from the factory
        PeerConnection pc = createPeerConnection(true);
        if (pc == null) {
            CoAppLog.logNotice(TAG, "createPeerConnection failed");
            deletePeerConnection();
        }
        // The result is stored even when it is null, after the cleanup above; callers treat a null
        // return as failure.
        _setPeerConnection(CoAppRTCClient.DEFAULT_PEER_CONN, pc);
        return pc;
    }

    /**
     * Only logs the codec names (on API 21 and later, where getCodecInfos exists) and marks those
     * not starting with "OMX.google." as hardware. It returns false in every case, so WebRTC
     * always starts without hardware acceleration.
     */
    private boolean allowsHWAcceleration() {
        CoAppLog.logVerbose(TAG, "Printing available MediaCodecs:");
        if (Build.VERSION.SDK_INT >= 21) {
            MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
            MediaCodecInfo[] codecInfos = list.getCodecInfos();
            for (MediaCodecInfo codecInfo : codecInfos) {
                CoAppLog.logVerbose(TAG, codecInfo.getName());
                if (!codecInfo.getName().startsWith("OMX.google.")) {
                    CoAppLog.logVerbose(TAG, "Found HW encoder: " + codecInfo.getName());
                }
            }
        }
        CoAppLog.logWarning(TAG, "Found no HW encoder. Initializing WebRTC without HW acceleration!");
        return false;
    }

    private PeerConnection createPeerConnection(boolean videoCallEnabled) {
        // Returns null when there is no factory or a default connection already exists, so at most
        // one connection is made per factory.
        if (mFactory == null || _getPeerConnection(CoAppRTCClient.DEFAULT_PEER_CONN) != null) {
            return null;
        }

        MediaConstraints peerConnectionConstraints = new MediaConstraints();
        // The flag only switches DTLS-SRTP key agreement; receiving audio and video is always
        // requested.
        peerConnectionConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", videoCallEnabled ? "true" : "false"));
        peerConnectionConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        peerConnectionConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

        // Uses the ICE server list as it stands now; servers added later do not reach this
        // connection.
        PeerConnection peerConn = mFactory.createPeerConnection(mICEServers, peerConnectionConstraints, mPCObserver);
        peerConn.stopRtcEventLog();
        mSDPObserver.peerConnection = peerConn;
        return peerConn;
    }

    /**
     * Configuration JSON is acted on only when it carries ICE servers; anything else is logged and
     * ignored.
     */
    private void _configure(JSONObject jsonObject) {
        CoAppLog.logDebug(TAG, String.format("Received a new configuration: \n%s", jsonObject));

        if (IceServersConfig.hasIceServers(jsonObject)) {
            _handleRemotePeerSignal(Signal.fromJson(jsonObject));
        }
    }

    @Override
    public void onHangUp() {
        // Clears the stored call permissions, then tears down the connection, factory and stream
        // manager.
        CallPermissions.getInstance().reset();
        deletePeerConnection();
    }

    @Override
    public void onToggleScreenCapturing(final boolean capturing) {
        CoAppLog.logVerbose(TAG, String.format("onToggleScreenCapturing(%b)", capturing));
        // The toggle is recorded at once, and the stream manager is updated on a new thread so the
        // caller does not wait for capture to change.
        setDeviceToggle(DeviceToggle.COAPP, capturing);
        new Thread(new Runnable() {
            public void run() {
                if (mStreamManager != null) {
                    // When deletePeerConnection calls this after clearing the manager, the thread
                    // finds no manager and does nothing beyond the toggle already recorded.
                    MediaStreamManager streamManager = mStreamManager;
                    _getPeerConnection(DEFAULT_PEER_CONN);
                    streamManager.setScreenCapturing(capturing);
                }
            }
        }).start();
    }

    @Override
    public void onMute(boolean muted) {
        // Mute and speaker changes run on the caller's thread, unlike camera and screen toggles.
        setDeviceToggle(DeviceToggle.MICROPHONE_MUTE, muted);
        if (mStreamManager != null)
            mStreamManager.onMute(muted);
    }

    @Override
    public void onSwitchCameras() {
        if (mStreamManager != null) {
            mStreamManager.onSwitchCameras();
        }
    }

    @Override
    public void onToggleLocalCameraStream(final boolean enabled) {
        CoAppLog.logVerbose(TAG, String.format("onToggleLocalCameraStream(%b)", enabled));
        setDeviceToggle(DeviceToggle.VIDEO, enabled);
        new Thread(new Runnable() {
            public void run() {
                if (mStreamManager != null) {
                    MediaStreamManager streamManager = mStreamManager;
                    _getPeerConnection(DEFAULT_PEER_CONN);
                    streamManager.setLocalCameraEnabled(enabled);
                }
            }
        }).start();
    }

    /**
     * @param enabled
     */
    @Override
    public void onToggleSpeaker(boolean enabled) {
        setDeviceToggle(DeviceToggle.SPEAKER, enabled);
        if (mStreamManager != null)
            mStreamManager.onToggleSpeaker(enabled);
    }

    /**
     * These call events need no action in this client.
     */
    @Override
    public void onAcceptCall(String startCall) {
    }

    @Override
    public void onMaximizeView() {
    }

    @Override
    public void onMinimizeView() {
    }

    @Override
    public void onOpenMessaging() {
    }

    public void onBackgroundClicked() {
    }

    @Override
    public void onSwitchViews() {
    }

    /**
     * Synchronized on the instance, the same lock as the SDP block; Java locks are reentrant, so
     * calls from inside that block run directly. The stream manager is released first, then each
     * connection is disposed, then the factory that made them. A failing connection dispose is
     * logged and the rest still run.
     */
    private synchronized void deletePeerConnection() {
        CoAppLog.logDebug(TAG, "deletePeerConnection()");

        if (mStreamManager != null) {
            mStreamManager.release();
            mStreamManager = null;
        }

        for (PeerConnection peerConn : mPeerConnections.values()) {
            if (peerConn != null) {
                try {
                    peerConn.dispose();
                } catch (Exception e) {
                    CoAppLog.logError(TAG, "Exception on peerConn dispose.");
                }
            }
        }
        mPeerConnections.clear();

        if(mFactory != null) {
            mFactory.dispose();
            mFactory = null;
        }

        // Reset camera state and screencapturing state.
        onToggleLocalCameraStream(false);
        onToggleScreenCapturing(false);
    }

    /**
     * @category Public internal method
     */
    public HashMap<DeviceToggle, Boolean> getDeviceToggles() {
        // Returns a snapshot copy, so callers cannot change the stored toggles.
        return new HashMap<>(mDeviceToggles);
    }

    /**
     * Falls back to defaultValue, with a warning, when the key was never set. A ConcurrentHashMap
     * holds no null values, so the null check only covers a removal between the two reads.
     */
    public Boolean getDeviceToggle(DeviceToggle key, Boolean defaultValue) {
        if (mDeviceToggles.containsKey(key)) {
            Boolean result = mDeviceToggles.get(key);
            if (result != null) {
                return result;
            }
        }
        CoAppLog.logWarning(TAG, String.format("Overriding device toggle! Value for '%s' is %s, returning '%s'", key, mDeviceToggles.containsKey(key) ? mDeviceToggles.get(key) : "not set", defaultValue));
        return defaultValue;
    }

    /**
     * @param permValue
     * @category Private internal method
     */
    private void setDeviceToggle(DeviceToggle key, boolean permValue) {
        mDeviceToggles.put(key, permValue);
    }

    /**
     * Clears existing streams, then maps permissions to devices: "audio" to AUDIO (with a warning
     * if absent), "control" or "screen" to SCREEN, and "camera" to CAMERA. For example
     * {"audio","camera"} gives [AUDIO, CAMERA], and {"audio","control","screen"} gives [AUDIO,
     * SCREEN] with a single SCREEN entry. The list replaces mGrantedDevices and is read by the
     * next offer.
     */
    public void onNewGrantedPermissions(Set<String> grantedPermissions) {
        if (mStreamManager != null) {
            mStreamManager.clearStreams();
        }
        List<MediaDevice> grantedDevices = new ArrayList<>();
        if (grantedPermissions.contains("audio")) {
            grantedDevices.add(MediaDevice.AUDIO);
        } else {
            CoAppLog.logWarning(TAG, "Permissions should always contain AUDIO");
        }
        if (grantedPermissions.contains("control") || grantedPermissions.contains("screen")) {
            grantedDevices.add(MediaDevice.SCREEN);
        }
        if (grantedPermissions.contains("camera")) {
            grantedDevices.add(MediaDevice.CAMERA);
        }
        mGrantedDevices = grantedDevices;

        // Toggles follow the new permissions at once, and listeners are then notified.
        adjustToggles(grantedPermissions);
    }


    public void onPermissionsChanged() {
        onNewGrantedPermissions(CallPermissions.getInstance().granted);
    }

    /**
     * Replaces null with an empty list, so the offer path always gets a list.
     */
    private List<MediaDevice> getGrantedDevices() {
        if (mGrantedDevices == null) {
            mGrantedDevices = new ArrayList<>();
        }
        return mGrantedDevices;
    }

    /**
     * Camera and screen toggles are set to whether the matching permission is present, so a
     * removed permission turns its toggle off. The speaker is only ever switched on here, when
     * video or screen is granted and the resource flag allows it. Listeners are notified last.
     */
    private void adjustToggles(Set<String> grantedPermissions) {
        CoAppLog.logVerbose(TAG, String.format("adjustToggles(%s)", CallPermissions.joinSet(grantedPermissions)));
        boolean cameraPermission = grantedPermissions.contains("camera");
        onToggleLocalCameraStream(cameraPermission);

        boolean screenCapturing = grantedPermissions.contains("control") || grantedPermissions.contains("screen");
        onToggleScreenCapturing(screenCapturing);

        if ((cameraPermission || screenCapturing) && enableSpeakersOnVideo(LPCoApp.getInstance().getApplicationContext())) {
            CoAppLog.logInfo(TAG, "Enabling speaker automatically on video/screen");
            onToggleSpeaker(true);
        } else {
            CoAppLog.logVerbose(TAG, "Speaker toggle not automatically enabled");
        }
        onTogglesUpdated();
    }

    /**
     * A NullPointerException while reading the flag is logged and treated as false; other resource
     * errors are not caught here.
     */
    private boolean enableSpeakersOnVideo(Context context) {
        try {
            return context.getResources().getBoolean(CoAppResources.BoolResources.coapp_speakers_on_video);
        } catch (NullPointerException npe) {
            CoAppLog.logWtf(TAG, "Unable to get resource enableSpeakersOnVideo");
            return false;
        }
    }

    @Override
    public void onRemoteStreamAvailable(final MediaStream stream) {
        // Each listener is called on its own new thread, so delivery order across listeners is not
        // fixed and this method returns before any listener runs; the other dispatch methods below
        // work the same way.
        for (final StreamListener listener : mRTCListener) {
            new Thread(new Runnable() {
                public void run() {
                    listener.onRemoteStreamAvailable(stream);
                }
            }).start();
        }
    }

    @Override
    public void onLocalStreamAvailable(final MediaStream stream) {
        for (final StreamListener listener : mRTCListener) {
            new Thread(new Runnable() {
                public void run() {
                    listener.onLocalStreamAvailable(stream);
                }
            }).start();
        }
    }

    @Override
    public void onRemoteStreamRemoved(final MediaStream stream) {
        for (final StreamListener listener : mRTCListener) {
            new Thread(new Runnable() {
                public void run() {
                    listener.onRemoteStreamRemoved(stream);
                }
            }).start();
        }
    }


    @Override
    public void onTogglesUpdated() {
        for (final StreamListener listener : mRTCListener) {
            new Thread(new Runnable() {
                public void run() {
                    listener.onTogglesUpdated();
                }
            }).start();
        }
    }


    /**
     * Returns a copy, which is empty when no call is set up; getLocalStreams does the same for
     * local streams.
     */
    public List<MediaStream> getRemoteStreams() {
        CoAppLog.logVerbose(TAG, "getRemoteStreams() called");
        if (mStreamManager != null) {
            return new ArrayList<>(mStreamManager.remoteStreams.values());
        } else {
            return new ArrayList<>();

        }
    }

    public List<MediaStream> getLocalStreams() {
        CoAppLog.logVerbose(TAG, "getLocalStreams() called");
        if (mStreamManager != null) {
            return new ArrayList<>(mStreamManager.localStreams.values());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Clears every recorded toggle, after which getDeviceToggle returns each caller's default.
     */
    public void clearDeviceToggles() {
        if (mDeviceToggles != null)
            mDeviceToggles.clear();
    }
}
