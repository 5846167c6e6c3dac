package com.evdedex.internal;

/**
 * Signals the state machine to disconnect.
 */

public final class DisconnectEvent extends BaseEvent {
	
	public DisconnectEvent() {
		super("DisconnectEvent");
	}

	/**
	 * Calls handler
	 */
	@Override
	public final void accept(EventVisitor visitor) {
		// The visitor must be an EventHandler, or this cast throws.
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
}
