/*
 * Stand-in for the WebRTC library class org.webrtc.RtpReceiver (the WebRTC Android library is not
 * served). The app only names the type.
 */
package org.webrtc;

public class RtpReceiver {

    private final MediaStreamTrack track;

    public RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }
}
