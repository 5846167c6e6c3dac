/*
 * PermissionSession's token resumes the system request on continueRequest and turns every pending
 * permission into a denial on cancelRequest.
 */
package com.evdedex.internal;

/**
 * Handed to the listener while a rationale may be shown: continue or cancel the request.
 */
public interface PermissionToken {
    void continueRequest();

    void cancelRequest();
}
