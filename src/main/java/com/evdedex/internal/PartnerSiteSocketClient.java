/*
 * Socket client for the partner-site certificate check in RestCallHandler.execute, holding that
 * handler.
 */
package com.evdedex.internal;

import java.net.URI;

final class PartnerSiteSocketClient extends WebSocketClient
{
    final RestCallHandler outer;
    
    PartnerSiteSocketClient(final RestCallHandler outer, final URI uri) {
        super(uri);
        this.outer = outer;
    }
}
