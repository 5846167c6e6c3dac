/*
 * Declares an interface with no members, usable only as a type marker.
 */
package com.evdedex.internal;

public interface EmptyMarker
{
}
