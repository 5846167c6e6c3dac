/*
 * Callback carrying an enabled flag; EnterMessageView implements it to set its send and attach
 * controls.
 */
package com.evdedex.internal;

public interface InputStateListener {

    void updateEnabledState(boolean enabled);
}
