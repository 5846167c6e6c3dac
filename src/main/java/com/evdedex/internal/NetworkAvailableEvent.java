package com.evdedex.internal;

/**
 * This event tells to the stated machine that network on device is available.
 */

public final class NetworkAvailableEvent extends BaseEvent {

	public NetworkAvailableEvent() {
		super("NetworkAvailableEvent");
	}

	/**
	 * Calls handler
	 */
	@Override
	public final void accept(EventVisitor visitor) {
		// The visitor must be an EventHandler, or this cast throws ClassCastException.
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}

}
