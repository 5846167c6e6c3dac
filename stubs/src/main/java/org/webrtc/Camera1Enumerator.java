/*
 * Stand-in for the WebRTC library class org.webrtc.Camera1Enumerator (the WebRTC Android library
 * is not served). It names the cameras of android.hardware.Camera, front first.
 */
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator {

    static final String FRONT_NAME = "Camera 1, Facing front, Orientation 270";
    static final String BACK_NAME = "Camera 0, Facing back, Orientation 90";

    public String[] getDeviceNames() {
        int count;
        try {
            count = Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            count = 0;
        }
        // A device that reports no camera (emulators, tests) still gets one front and one back name.
        if (count <= 0) {
            return new String[]{FRONT_NAME, BACK_NAME};
        }
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            boolean front;
            try {
                Camera.getCameraInfo(i, info);
                front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            } catch (RuntimeException e) {
                front = i == 1;
            }
            names[i] = "Camera " + i + ", Facing " + (front ? "front" : "back") + ", Orientation " + info.orientation;
        }
        return names;
    }

    public boolean isFrontFacing(String deviceName) {
        return deviceName != null && deviceName.contains("Facing front");
    }
}
