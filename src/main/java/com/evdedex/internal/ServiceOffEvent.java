/*
 * Event posted by BrandConnection.onServiceStopped; accept calls EventHandler's matching visit
 * overload.
 */
package com.evdedex.internal;

public final class ServiceOffEvent extends BaseEvent {
	
	public ServiceOffEvent() {
		super("ServiceOffEvent");
	}

	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
	
}
