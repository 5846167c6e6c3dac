/*
 * Runs a callback once a brand's socket is ready. execute completes at once, without registering
 * anything, if the store already reports ready; otherwise it registers for the ready broadcast
 * with a listener holding this trigger, then checks again, and complete unregisters and runs the
 * callback at most once.
 */
package com.evdedex.internal;

public class SocketReadyTrigger implements Runnable2 {

    private static final String TAG = "dch";
    private final ClockOffsetStore manager;
    private String key;
    private Runnable callback;
    private ReceiverRegistration receiver;
    private boolean ready = false;

    public SocketReadyTrigger(ClockOffsetStore dataManager, String brandId, Runnable runnable) {
        this.manager = dataManager;
        this.key = brandId;
        this.callback = runnable;
    }

    @Override
    public final void execute() {
        if (this.manager.isSocketReady(this.key)) {
            complete();
            return;
        }

        receiver = new ReceiverRegistration.Builder().addAction("BROADCAST_KEY_SOCKET_READY_ACTION").build(new SocketReadyCompleter(this));

        // This second check covers the socket becoming ready between the first check and the
        // registration.
        checkReady();
    }


    private synchronized void checkReady() {
        if (!ready && manager.isSocketReady(key)) {
            complete();
        }
    }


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
