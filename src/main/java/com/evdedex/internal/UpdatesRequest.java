/*
 * Runs three response tasks in a fixed order, each started only after the previous one reports
 * success. execute takes the task at next and gives it the brand and a listener that calls execute
 * again. The counter next is the only state, so a call to execute after the end just reports
 * success again.
 */
package com.evdedex.internal;

/**
 * Brings the brand's data up to date once its socket is open: syncs the clock, loads the
 * consumer's profile and subscribes to the consumer's conversations, one after the other. The
 * callback gets onSuccess when all three have answered, or onError at the first failure.
 */
public class UpdatesRequest {
    private static final String TAG = "UpdatesRequest";
    private final String brandId;
    private final Callback2 callback;
    private final ResponseTask[] tasks;
    private int next = 0;

    public UpdatesRequest(ConversationController controller, String brandId, Callback2 callback) {
        this.brandId = brandId;
        this.callback = callback;
        this.tasks = new ResponseTask[] {
                new GetClockTask(controller),
                new GetUserTask(controller),
                new SubscribeExConversationTask(controller)
        };
    }

    public final void execute() {
        if (next >= tasks.length) {
            Logger.debug(TAG, "updates done for brand " + brandId);
            callback.onSuccess(null);
            return;
        }
        // next moves on before the task starts, so the execute called from onSuccess picks the
        // following task.
        ResponseTask task = tasks[next++];
        task.setBrandId(brandId);
        task.setListener(new ResponseListener<Throwable>() {
            @Override
            public void onSuccess() {
                execute();
            }

            @Override
            public void onError(ServiceRequest serviceRequest, Throwable cause) {
                Logger.warn(TAG, serviceRequest + " failed for brand " + brandId);
                // After a failure the remaining tasks are never started.
                callback.onError(cause);
            }
        });
        task.execute();
    }
}
