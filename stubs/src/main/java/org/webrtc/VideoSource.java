/*
 * Stand-in for the WebRTC library class org.webrtc.VideoSource (the WebRTC Android library is not
 * served): keeps the capturer that feeds it.
 */
package org.webrtc;

public class VideoSource {

    private final VideoCapturer capturer;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }
}
