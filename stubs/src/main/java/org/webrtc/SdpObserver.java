/*
 * Stand-in for the WebRTC library interface org.webrtc.SdpObserver (the WebRTC Android library is
 * not served).
 */
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
