/*
 * Event posted by BrandConnection.onSocketProblem after socket errors, closes, unhandled
 * disconnect codes or failed update fetches.
 */
package com.evdedex.internal;

public final class SocketProblemEvent extends BaseEvent {

	public SocketProblemEvent() {
		super("SocketProblemEvent");
	}

	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
	
}
