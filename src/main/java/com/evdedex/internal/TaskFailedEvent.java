/*
 * Event reporting a failed task. Its name, type and exception are set once as final fields, and
 * accept passes the event to EventHandler's matching visit overload.
 */
package com.evdedex.internal;

/**
 * event for failed task
 */

public final class TaskFailedEvent extends BaseEvent {
	public final String taskName;
	public final TaskType taskType;
	public final Exception taskException;
	
	public TaskFailedEvent(String taskName, TaskType taskType, Exception e) {
		super("TaskFailedEvent");
		this.taskName = taskName;
		this.taskType = taskType;
		this.taskException = e;
	}

	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
	
}
