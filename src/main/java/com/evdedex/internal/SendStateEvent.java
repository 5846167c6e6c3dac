/*
 * Event with no payload; accept casts the visitor to EventHandler and calls its matching visit
 * overload.
 */
package com.evdedex.internal;

public final class SendStateEvent extends BaseEvent {
	
	public SendStateEvent() {
		super("SendStateEvent");
	}

	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
}
