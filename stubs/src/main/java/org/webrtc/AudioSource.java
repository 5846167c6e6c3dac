/*
 * Stand-in for the WebRTC library class org.webrtc.AudioSource (the WebRTC Android library is not
 * served): keeps the constraints it was made with.
 */
package org.webrtc;

public class AudioSource {

    private final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
