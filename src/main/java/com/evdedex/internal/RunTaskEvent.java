/*
 * Event carrying a package-visible task id and a run count; the count is used only in toString.
 */
package com.evdedex.internal;

public final class RunTaskEvent extends BaseEvent {
	
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	int runTaskId = 0;
	private int runTaskCount;
	
	public RunTaskEvent() {
		super("RunTaskEvent");
	}
	
	public RunTaskEvent(int count, int taskID) {
		super("RunTaskEvent");
		runTaskCount = count;
		runTaskId = taskID;
	}

	/**
	 * calls handler
	 */
	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
	
	/**
	 * Appends the run count to the event name.
	 */
	@Override
	public final String toString() {
		// With a count of 3, " #3" is appended to the base text.
		return super.toString() + " #" + runTaskCount;
	}
}
