/*
 * Event reporting a completed task with a string result; unlike TaskFailedEvent's fields,
 * taskResult is mutable after construction.
 */
package com.evdedex.internal;

/**
 * event for successfully completed task
 */

public final class TaskSuccessEvent extends BaseEvent {
	public String taskResult;
	
	public TaskSuccessEvent(String result) {
		super("TaskSuccessEvent");
		taskResult = result;
	}

	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
}
