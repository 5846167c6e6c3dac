/*
 * Closes a brand's socket and tells the task listener when it is done. For a connecting or open
 * socket it registers a SocketStateListener and asks the socket to disconnect, leaving the success
 * report to that listener; any other state reports success at once.
 */
package com.evdedex.internal;

public class CloseConnectionTask extends ListenableTask {

  private AccountRegistry repository;

  public CloseConnectionTask(AccountRegistry repository) {
    this.repository = repository;
  }

  @Override
  public final void execute() {
    Logger.d("CloseConnectionTask");

    ConnectionTimings.markCloseConnectionStart();

    String socketUrl = repository.getSocketUrl(brandId);
    SocketStatus.State socketState = SocketManager.getInstance().getState(socketUrl);
    Logger.d("CloseConnectionTask", "Current socket state: " + socketState);
    switch (socketState) {
      case CONNECTING:
      case OPEN: {
        // Wait for the socket to close before notifying the listener
        SocketManager.getInstance().registerListener(socketUrl, new SocketStateListener(this, socketUrl));
        // The listener is registered before the disconnect so that the close or error transition
        // the disconnect causes reaches it. A URL that is absent from the sockets map gets no
        // disconnect call.
        SocketManager socketManager = SocketManager.getInstance();
        "disconnect ".concat(String.valueOf(socketUrl));
        Logger.d(SocketManager.TAG);
        synchronized (socketManager.socketsLock) {
          SocketHandler socket = socketManager.sockets.get(socketUrl);
          if (socket == null) {
            return;
          }
          socket.disconnect();
          return;
        }
      }
      default:
        listener.onSuccess();
    }
  }

  @Override
  public final String getName() {
    return "CloseConnectionTask";
  }

}
