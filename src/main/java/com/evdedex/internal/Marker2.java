package com.evdedex.internal;

/**
 * Holds only the empty MarkerType interface, used as a tag type without methods.
 */
public class Marker2 {

    /**
     * The Marker Type
     */
    public interface MarkerType { }

}
