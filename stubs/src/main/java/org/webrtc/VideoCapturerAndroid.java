/*
 * Stand-in for the WebRTC library class org.webrtc.VideoCapturerAndroid (the WebRTC Android
 * library is not served). It opens no camera: it records the capture format and whether it is
 * capturing, reports opening/first frame/closing to the events handler, and switches between the
 * front and the back camera name.
 */
package org.webrtc;

public class VideoCapturerAndroid implements CameraVideoCapturer {

    private final CameraEventsHandler eventsHandler;
    private volatile String cameraName;
    private volatile boolean capturing = false;
    private volatile boolean disposed = false;
    private int width;
    private int height;
    private int framerate;

    private VideoCapturerAndroid(String cameraName, CameraEventsHandler eventsHandler) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    /**
     * A null name takes the first camera of the enumeration.
     */
    public static VideoCapturerAndroid create(String name, CameraEventsHandler eventsHandler) {
        if (name == null) {
            String[] names = new Camera1Enumerator().getDeviceNames();
            name = names.length > 0 ? names[0] : null;
        }
        if (name == null) {
            return null;
        }
        return new VideoCapturerAndroid(name, eventsHandler);
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (disposed || capturing) {
            return;
        }
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
            eventsHandler.onFirstFrameAvailable();
        }
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        capturing = false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        Camera1Enumerator enumerator = new Camera1Enumerator();
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        int index = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(cameraName)) {
                index = i;
            }
        }
        cameraName = names[(index + 1) % names.length];
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }
}
