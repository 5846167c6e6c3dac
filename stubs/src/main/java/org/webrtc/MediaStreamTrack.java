/*
 * Stand-in for the WebRTC library class org.webrtc.MediaStreamTrack (the WebRTC Android library
 * is not served): a track is an id with an enabled flag.
 */
package org.webrtc;

public class MediaStreamTrack {

    private final String id;
    private volatile boolean enabled = true;
    private volatile boolean disposed = false;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        if (disposed) {
            return false;
        }
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + (enabled ? ", enabled" : ", disabled") + "]";
    }
}
