package com.evdedex.internal;

/**
 * Stand-in for the error of loading the remote Google Play services maps module; errorCode is the
 * Play services connection result code.
 */
public final class MapsLoaderException extends Exception {

    public static final int SERVICE_MISSING = 1;

    public final int errorCode;

    public MapsLoaderException(int errorCode) {
        super("Google Play services maps not available (" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
