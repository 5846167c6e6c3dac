package com.evdedex.internal;

/**
 * This event tells to the stated machine that app moved to background.
 */

public final class BackgroundEvent extends BaseEvent {
	
	public BackgroundEvent() {
		super("BackgroundEvent");
	}

	/**
	 * Calls handler
	 */
	@Override
	public final void accept(EventVisitor visitor) {
		// Throws ClassCastException if the visitor is not an EventHandler.
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
}
