/*
 * Nameless event, creatable only within this package, that dispatches itself to EventHandler's
 * matching visit overload.
 */
package com.evdedex.internal;

/**
 * Event without a name.
 */

public final class EmptyEvent extends BaseEvent {
	
	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
	
	protected EmptyEvent() {
		super(null);
	}
}
