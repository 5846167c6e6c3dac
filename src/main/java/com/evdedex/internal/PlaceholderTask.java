/*
 * An empty subclass of Marker2 that adds nothing to it.
 */
package com.evdedex.internal;

public class PlaceholderTask extends Marker2 {
}
