package com.prilevan.stubs;

/**
 * Stand-in for the agent at the co-app server, the far end of a co-app session. Its methods are
 * implemented in the native stand-ins (stubs/native/CoApp.c and jingle_peerconnection_so.c) that
 * keep the session, so what the agent does reaches the app through the core's own callbacks, and
 * what the app sent to the core is read back from there.
 */
public final class CoAppAgent {
    static {
        System.loadLibrary("CoApp");
        System.loadLibrary("jingle_peerconnection_so");
    }

    private CoAppAgent() {
    }

    /** Offers a call, or an escalation during one: {permissions:"a,b|c", user:{name, avatar}}. False without a session. */
    public static native boolean offer(String callJson);

    /** Taps at relative coordinates; false while the app does not allow remote control. */
    public static native boolean touch(float relX, float relY);

    public static native boolean scroll(float startX, float startY, float scrollX, float scrollY);

    /** Types a key name (e.g. "KEYCODE_A") or a text into the focused view. */
    public static native boolean type(String input);

    /** Hangs up: ends the session on both sides. */
    public static native void endSession();

    public static native boolean sessionRunning();

    /** The last call or escalation offered, until the app declines it (null then). */
    public static native String pendingOffer();

    /** The permissions the app accepted last, comma-separated; null before any. */
    public static native String acceptedPermissions();

    /** The last local touch the app sent during a call, relative x and y. */
    public static native float[] lastTouch();

    /** The signalling messages (answers, ICE candidates) the app sent, oldest first. */
    public static native String[] signals();
}
