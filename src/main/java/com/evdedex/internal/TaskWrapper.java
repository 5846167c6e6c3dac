/*
 * Runnable placed on the init queue. It runs task.init, marks the SDK initialized, then posts the
 * task's completion, if any, to the main thread.
 */
package com.evdedex.internal;

/**
 * Runs an init task on the SDK task queue. Once it has run, the SDK counts as initialized and
 * the task's completion is told on the main thread.
 */
public class TaskWrapper implements Runnable {
    private static final String TAG = "TaskWrapper";
    private final InitTask task;

    public TaskWrapper(InitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.init();
        // Reached only when init returns normally; an exception from init skips both this and the
        // completion.
        SdkState.setInitialized(true);
        final Completion completion = task.getCompletion();
        if (completion != null) {
            Logger.debug(TAG, "init done");
            SdkCore.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    completion.onComplete();
                }
            });
        }
    }
}
