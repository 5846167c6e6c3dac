/*
 * Implemented by the parent fragment of the secure form, which PciFormFragment finds through
 * getParentFragment.
 */
package com.evdedex.internal;

/**
 * Calls of the secure form screen back into the conversation screen.
 */
public interface PciFormCallbacks {

    void setSecureMode(String fragmentId);

    void popToConversation();
}
