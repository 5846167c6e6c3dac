package com.evdedex.internal;

/**
 * Signals the state machine to start connecting.
 */

public final class ConnectEvent extends BaseEvent {
	
	public ConnectEvent() {
		super("ConnectEvent");
	}

	@Override
	public final void accept(EventVisitor visitor) {
		// Throws ClassCastException if the visitor is not an EventHandler.
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
}
