/*
 * Turns a task's completion into an event for the task host: success and failure are both posted,
 * tagged with the task name, so the state machine handles each outcome as an ordinary event.
 */
package com.evdedex.internal;

final class TaskCallback implements TaskListener {
    protected String taskName;
    private EventReceiver taskHost;

    public TaskCallback(EventReceiver storeExecutor, String taskName) {
        this.taskHost = storeExecutor;
        this.taskName = taskName;
    }

    @Override
    public final void onSuccess() {
        taskHost.postEvent(new TaskSuccessEvent(taskName));
    }

    @Override
    public final void onError(TaskType from, Throwable throwable) {
        // Callers must pass an Exception here; any other Throwable, such as an Error, makes this
        // cast throw ClassCastException.
        Exception e = (Exception)throwable;
        taskHost.postEvent(new TaskFailedEvent(taskName, from, e));
    }
}
