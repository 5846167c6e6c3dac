/*
 * Callbacks for in-call user actions: hang up, accept by code, toggle capture, camera, mute,
 * speaker, switch views or cameras, messaging, minimize and maximize.
 */
package com.evdedex.internal;

public interface CallEventListener {
    void onHangUp();
    void onAcceptCall(String callCode);
    void onToggleScreenCapturing(boolean on);
    void onToggleLocalCameraStream(boolean on);
    void onMute(boolean mute);
    void onToggleSpeaker(boolean on);
    void onSwitchViews();
    void onSwitchCameras();
    void onOpenMessaging();
    void onMinimizeView();
    void onMaximizeView();
}
