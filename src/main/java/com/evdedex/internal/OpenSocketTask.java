/*
 * Opens the messaging WebSocket for the brand. The brand's connection registers a socket listener
 * and receives the task listener as its pending callback, so the connection outcome reaches the
 * listener through that object. This method itself never calls the listener. A missing connection
 * or an empty socket URL stops the task after logging. Otherwise a ConnectTask is posted to the
 * socket handler's thread.
 */
package com.evdedex.internal;

import android.text.TextUtils;

public class OpenSocketTask extends ListenableTask {
    private final AccountRegistry accountManager;
    private final ClockOffsetStore brandStore;

    public OpenSocketTask(AccountRegistry accountManager, ClockOffsetStore brandStore) {
        this.accountManager = accountManager;
        this.brandStore = brandStore;
    }

    @Override public final String getName() {
        return "OpenSocketTask";
    }

    @Override
    public final void execute() {
        // Here we start the open socket connection time.
        ConnectionTimings.markOpenSocketStart();
        // The URL includes the account token, so it is logged only through Logger.debug. The
        // private-token form, which puts a fixed word in place of the token, goes to the regular
        // log.
        String socketUrl = accountManager.getSocketUrl(brandId);
        String publicTokenUrl = accountManager.getPrivateTokenUrl(brandId);
        Logger.debug("Running open socket task. url = ".concat(String.valueOf(socketUrl)));
        Logger.log(getName());
        Logger.log(getName(), "Running open socket task. url = " + publicTokenUrl);
        BrandConnection account = brandStore.getAccount(brandId);
        BrandConnection.SocketListener brandConnection = account == null ? null : account.registerSocket();
        if (brandConnection == null) {
            Logger.error(SocketManager.TAG, "No brand connection for open socket task");
            return;
        }
        // This is set before the URL check, so on an empty URL the connection still holds the
        // listener even though no connect is started.
        brandConnection.pendingCallback = listener;
        SocketManager requestQueue = SocketManager.getInstance();
        if (TextUtils.isEmpty(socketUrl)) {
            Logger.error(SocketManager.TAG, "Can't connect to empty url");
            return;
        }
        Logger.log(SocketManager.TAG, "connecting to socket");
        SocketHandler socketHandler = requestQueue.getSocketHandler(socketUrl);
        // A zero delay still moves the connect onto the handler thread instead of running it on
        // the caller's thread.
        socketHandler.handlerThread.postDelayed(socketHandler.new ConnectTask(), 0L);
    }
}
