/*
 * Stand-in for the WebRTC library class org.webrtc.EglBase (the WebRTC Android library is not
 * served): there is no GL context behind it, only a released flag.
 */
package org.webrtc;

public class EglBase {

    private volatile boolean released = false;

    public static EglBase create() {
        return new EglBase();
    }

    public void release() {
        released = true;
    }
}
