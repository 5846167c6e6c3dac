/*
 * Waits for a brand's connection to be reported before running a callback. execute registers for
 * the update broadcast and then checks the current state, and whichever path sees the connection
 * first calls complete, which unregisters the registration and runs the callback.
 */
package com.evdedex.internal;

public class AmsConnectionTrigger implements Runnable2 {

    static final String TAG = "dci";
    private final ClockOffsetStore manager;
    private String key;
    private Runnable callback;
    private ReceiverRegistration receiver;
    private boolean ready = false;

    public AmsConnectionTrigger(ClockOffsetStore dataManager, String brandId, Runnable runnable) {
        this.manager = dataManager;
        this.key = brandId;
        this.callback = runnable;
    }

    @Override
    public final void execute() {

        // Registering before the check means a connection that comes up between the two steps is
        // still caught, either by the check or by the broadcast.
        receiver = new ReceiverRegistration.Builder().addAction("BROADCAST_AMS_CONNECTION_UPDATE_ACTION").build(new AmsConnectionReceiver(this));

        checkConnection();
    }

    private synchronized void checkConnection() {
        if (!ready && manager.isConnected(key)) {
            complete();
        }
    }

    /**
     * The ready flag under this lock makes the callback run at most once, even when both the
     * broadcast and the check succeed.
     */
    final synchronized void complete() {
        if (ready) {
            // already ran
            return;
        }
        if (receiver != null) {
            receiver.receiver.unregister();
        }

        ready = true;
        callback.run();
    }
}
