/*
 * Named visitor event with no payload; accept casts the visitor to EventHandler and calls its
 * visit overload.
 */
package com.evdedex.internal;

public final class SecondaryConnectEvent extends BaseEvent {
	
	public SecondaryConnectEvent() {
		super("SecondaryConnectEvent");
	}

	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
}
