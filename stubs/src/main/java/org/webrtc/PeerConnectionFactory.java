/*
 * Stand-in for the WebRTC library class org.webrtc.PeerConnectionFactory (the WebRTC Android
 * library is not served). It makes the stand-in connections, streams, sources and tracks; there
 * is no native engine behind them.
 */
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

    public static class Options {
    }

    private static volatile boolean globalsInitialized = false;

    private final Options options;
    private volatile boolean disposed = false;

    /**
     * Nothing native to load: succeeds for any context.
     */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
                                                   boolean initializeVideo, boolean videoHwAcceleration) {
        globalsInitialized = context != null;
        return globalsInitialized;
    }

    public PeerConnectionFactory(Options options) {
        this.options = options;
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        if (disposed) {
            return null;
        }
        return new PeerConnection(iceServers, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id, source);
    }

    public void dispose() {
        disposed = true;
    }
}
