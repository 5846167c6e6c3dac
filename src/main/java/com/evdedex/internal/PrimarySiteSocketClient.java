/*
 * Socket client for the primary-site certificate check in RestCallHandler.execute, holding that
 * handler.
 */
package com.evdedex.internal;

import java.net.URI;

final class PrimarySiteSocketClient extends WebSocketClient
{
    final RestCallHandler outer;
    
    PrimarySiteSocketClient(final RestCallHandler outer, final URI uri) {
        super(uri);
        this.outer = outer;
    }
}
