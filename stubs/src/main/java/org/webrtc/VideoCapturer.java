/*
 * Stand-in for the WebRTC library interface org.webrtc.VideoCapturer (the WebRTC Android library
 * is not served).
 */
package org.webrtc;

public interface VideoCapturer {

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
