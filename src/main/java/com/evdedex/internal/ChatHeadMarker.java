/*
 * Empty generic marker interface that declares no methods.
 */
package com.evdedex.internal;

public interface ChatHeadMarker<T> {
  // marker
}
