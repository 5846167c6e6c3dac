/*
 * Lists four task kinds; ActionBroadcaster.onUpload sends the ordinal as an int extra.
 */
package com.evdedex.internal;

public enum TaskType {
    CSDS,
    IDP,
    VERSION,
    OPEN_SOCKET
}
