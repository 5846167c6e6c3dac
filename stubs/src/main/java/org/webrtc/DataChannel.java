/*
 * Stand-in for the WebRTC library class org.webrtc.DataChannel (the WebRTC Android library is not
 * served). The app only names the type.
 */
package org.webrtc;

public class DataChannel {

    private final String label;

    public DataChannel(String label) {
        this.label = label;
    }
}
