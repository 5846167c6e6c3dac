/*
 * Command object that runs one Task and fans its result out to optional callbacks, set through
 * chained setters before execute. executeSynchronously does the work on the calling thread;
 * execute hands that same call to TaskRunner. Callbacks run in a fixed order, and only the UI and
 * secondary ones are posted to the main thread, after all the others.
 */
package com.evdedex.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Asynchronous database command: runs its task on TaskRunner and hands the result to the
 * callbacks set on it. The result callbacks run on the database thread right after the task,
 * the UI and secondary callbacks on the main thread.
 */
public class Callback3<T> {

    public interface Task {
        Object call();
    }

    public interface Callback2<T> {
        void onResult(T data);
    }

    public interface ResultCallback<T> extends Callback2<T> {
    }

    public interface SuccessListener {
        void onSuccess(Object result);
    }

    /**
     * Shared by all instances; posts the UI and secondary callbacks to the main looper.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Task task;
    private Runnable preTask;
    private Callback2<T> backgroundCallback;
    private Callback2<T> resultCallback;
    private Callback2<T> postQueryCallback;
    private Callback2<T> successCallback;
    private Callback2<T> uiCallback;
    private Callback2<T> secondaryCallback;
    private SuccessListener successListener;
    private Runnable postExecute;

    public Callback3(Task task) {
        this.task = task;
    }

    public final Callback3<T> setPreTask(Runnable preTask) {
        this.preTask = preTask;
        return this;
    }

    public final Callback3<T> setCallback(Callback2<T> callback) {
        this.backgroundCallback = callback;
        return this;
    }

    public final Callback3<T> setResultCallback(Callback2<T> callback) {
        this.resultCallback = callback;
        return this;
    }

    public final Callback3<T> setPostQueryOnBackground(Callback2<T> callback) {
        this.postQueryCallback = callback;
        return this;
    }

    public final Callback3<T> setSuccessListener(Callback2<T> callback) {
        this.successCallback = callback;
        return this;
    }

    /**
     * Separate from the Callback2 overload above; both may be set and both run, the Callback2 one
     * first.
     */
    public final Callback3<T> setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
        return this;
    }

    /**
     * Runs on the database thread after the result callbacks.
     */
    public final Callback3<T> setPostExecute(Runnable postExecute) {
        this.postExecute = postExecute;
        return this;
    }

    public final Callback3<T> setPostQueryOnUI(Callback2<T> callback) {
        this.uiCallback = callback;
        return this;
    }

    public final Callback3<T> setSecondaryCallback(Callback2<T> callback) {
        this.secondaryCallback = callback;
        return this;
    }

    /**
     * Returns at once; the result reaches callers only through the callbacks.
     */
    public final void execute() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                executeSynchronously();
            }
        });
    }

    /**
     * Same as executeSynchronously, like get below: blocks the caller until the task and the
     * non-UI callbacks are done.
     */
    public final T executeSync() {
        return executeSynchronously();
    }

    public final T get() {
        return executeSynchronously();
    }

    /**
     * Runs the task on the calling thread and delivers the result to every callback set.
     */
    @SuppressWarnings("unchecked")
    public final T executeSynchronously() {
        if (preTask != null) {
            preTask.run();
        }
        // The cast is unchecked under erasure, so a result of the wrong type fails only where a
        // callback or caller uses it as T.
        final T result = (T) task.call();
        // A callback that throws stops all later callbacks and the return, since nothing here
        // catches.
        if (backgroundCallback != null) {
            backgroundCallback.onResult(result);
        }
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
        if (postQueryCallback != null) {
            postQueryCallback.onResult(result);
        }
        if (successCallback != null) {
            successCallback.onResult(result);
        }
        if (successListener != null) {
            successListener.onSuccess(result);
        }
        if (postExecute != null) {
            postExecute.run();
        }
        // Posting happens only when a main-thread callback is set, and only after postExecute has
        // run.
        if (uiCallback != null || secondaryCallback != null) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // The fields are read when the posted runnable runs, not when it is posted.
                    if (uiCallback != null) {
                        uiCallback.onResult(result);
                    }
                    if (secondaryCallback != null) {
                        secondaryCallback.onResult(result);
                    }
                }
            });
        }
        // Returned without waiting for the posted callbacks, which may still be pending.
        return result;
    }
}
