/*
 * Stand-in for the WebRTC library class org.webrtc.VideoTrack (the WebRTC Android library is not
 * served): a video track fed by one video source.
 */
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {

    private final VideoSource source;

    public VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
    }
}
