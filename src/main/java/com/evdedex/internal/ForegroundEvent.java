/*
 * Event posted by BrandConnection.onMoveToForeground; accept calls EventHandler's matching visit
 * overload.
 */
package com.evdedex.internal;

public final class ForegroundEvent extends BaseEvent {
	
	public ForegroundEvent() {
		super("ForegroundEvent");
	}

	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}

}
