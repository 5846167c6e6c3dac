/*
 * Stand-in for the WebRTC library class org.webrtc.PeerConnection (the WebRTC Android library is
 * not served). No media flows: it keeps the local streams, descriptions and remote candidates it
 * is given and answers like a connection would, on its own thread: set*Description reports
 * success, createAnswer builds an answer listing the local tracks, and a remote offer that carries
 * audio or video lines announces one remote stream with matching tracks to the observer.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the WebRTC connection with no native engine or network: each signaling call runs
 * in order on one private thread, and its outcome is made up from what the app handed in rather
 * than negotiated with a peer.
 */
public class PeerConnection {

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED}

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    private final List<IceServer> iceServers;
    private final MediaConstraints constraints;
    private final Observer observer;
    private final List<MediaStream> localStreams = Collections.synchronizedList(new ArrayList<MediaStream>());
    private final List<IceCandidate> remoteCandidates = Collections.synchronizedList(new ArrayList<IceCandidate>());
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile MediaStream remoteStream;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile boolean eventLogRunning = true;
    private volatile boolean disposed = false;

    PeerConnection(List<IceServer> iceServers, MediaConstraints constraints, Observer observer) {
        this.iceServers = new ArrayList<>(iceServers);
        this.constraints = constraints;
        this.observer = observer;
    }

    public void stopRtcEventLog() {
        eventLogRunning = false;
    }

    public boolean addStream(MediaStream stream) {
        if (disposed || stream == null || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        return true;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (disposed || remoteDescription == null) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    /**
     * Always reports success for any description, unlike the library, which rejects a description
     * it cannot apply through onSetFailure.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        run(new Runnable() {
            @Override
            public void run() {
                remoteDescription = sdp;
                changeSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
                sdpObserver.onSetSuccess();
                announceRemoteStream(sdp);
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        run(new Runnable() {
            @Override
            public void run() {
                localDescription = sdp;
                changeSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
                sdpObserver.onSetSuccess();
                // Instead of gathering candidates from the ICE servers, an answer yields one fixed
                // host candidate and an immediate CONNECTED state, so the observer sees the whole
                // ICE sequence at once.
                if (sdp.type == SessionDescription.Type.ANSWER) {
                    observer.onIceGatheringChange(IceGatheringState.GATHERING);
                    observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 0.0.0.0 9 typ host"));
                    observer.onIceGatheringChange(IceGatheringState.COMPLETE);
                    observer.onIceConnectionChange(IceConnectionState.CONNECTED);
                }
            }
        });
    }

    /**
     * The constraints argument is ignored here, whereas the library applies it to the answer it
     * builds.
     */
    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        run(new Runnable() {
            @Override
            public void run() {
                if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
                    return;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describeLocalStreams()));
            }
        });
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        signalingThread.shutdownNow();
        localStreams.clear();
        remoteCandidates.clear();
        remoteStream = null;
        signalingState = SignalingState.CLOSED;
    }

    private void run(Runnable task) {
        if (!disposed) {
            signalingThread.execute(task);
        }
    }

    private void changeSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    /**
     * Called with the remote description: one remote stream with an audio track for an "m=audio"
     * line and a video track for an "m=video" line, announced once per connection.
     */
    private void announceRemoteStream(SessionDescription sdp) {
        if (remoteStream != null || sdp.description == null) {
            return;
        }
        boolean audio = sdp.description.contains("m=audio");
        boolean video = sdp.description.contains("m=video");
        if (!audio && !video) {
            return;
        }
        MediaStream stream = new MediaStream("remote");
        if (audio) {
            stream.addTrack(new AudioTrack("remote_audio", new AudioSource(new MediaConstraints())));
        }
        if (video) {
            stream.addTrack(new VideoTrack("remote_video", new VideoSource(null)));
        }
        remoteStream = stream;
        observer.onAddStream(stream);
    }

    /**
     * The answer holds only the session header and one m= line with an msid line per local track,
     * without the ICE credentials, fingerprints or codec attributes the library writes.
     */
    private String describeLocalStreams() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        synchronized (localStreams) {
            for (MediaStream stream : localStreams) {
                for (AudioTrack track : stream.audioTracks) {
                    sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=msid:").append(stream.label()).append(' ').append(track.id()).append("\r\n");
                }
                for (VideoTrack track : stream.videoTracks) {
                    sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:").append(stream.label()).append(' ').append(track.id()).append("\r\n");
                }
            }
        }
        return sdp.toString();
    }
}
