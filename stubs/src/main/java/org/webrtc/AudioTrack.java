/*
 * Stand-in for the WebRTC library class org.webrtc.AudioTrack (the WebRTC Android library is not
 * served): an audio track fed by one audio source.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    private final AudioSource source;

    public AudioTrack(String id, AudioSource source) {
        super(id);
        this.source = source;
    }
}
