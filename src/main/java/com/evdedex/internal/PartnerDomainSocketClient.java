/*
 * Socket client for the partner-domain certificate check in RestCallHandler.execute, holding that
 * handler.
 */
package com.evdedex.internal;

import java.net.URI;

final class PartnerDomainSocketClient extends WebSocketClient
{
    final RestCallHandler outer;
    
    PartnerDomainSocketClient(final RestCallHandler outer, final URI uri) {
        super(uri);
        this.outer = outer;
    }
}
