/*
 * Event naming the ListenableTask that timed out. It also declares NoOpTaskCallback, a
 * TaskListener that ignores every success and error it receives.
 */
package com.evdedex.internal;

/**
 * event for task timeout
 */

public final class TaskTimeOutEvent extends BaseEvent {
	public final ListenableTask task;
    
	public TaskTimeOutEvent(ListenableTask task) {
		super("TaskTimeOutEvent");
		this.task = task;
	}

	@Override
	public final void accept(EventVisitor visitor) {
		EventHandler handler = (EventHandler) visitor;
		handler.visit(this);
	}
	
	/**
	 * Task callback that does nothing.
	 */
	public final class NoOpTaskCallback implements TaskListener {
        /**
         * NoOpTaskCallback is a non-static inner class, so each instance needs an enclosing
         * TaskTimeOutEvent.
         */
        @Override
        public final void onSuccess() {}
        @Override
        public final void onError(TaskType taskType, Throwable t) {}
    }
}
