/*
 * Stand-in for the WebRTC library class org.webrtc.RendererCommon (the WebRTC Android library is
 * not served): only the scaling types.
 */
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED}
}
