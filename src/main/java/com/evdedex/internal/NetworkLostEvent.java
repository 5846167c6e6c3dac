/*
 * Event posted by BrandConnection.onNetworkLost; accept casts the visitor to EventHandler and
 * calls visit.
 */
package com.evdedex.internal;

public final class NetworkLostEvent extends BaseEvent {

	public NetworkLostEvent() {
		super("NetworkLostEvent");
	}

	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
	
}
