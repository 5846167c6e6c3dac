/*
 * Completes a CloseConnectionTask once its socket reaches ERROR or CLOSED: it unregisters itself,
 * logs the close timing and reports success. Every other state is ignored.
 */
package com.evdedex.internal;

final class SocketStateListener extends SocketStateCallback {

  final CloseConnectionTask task;
  final String socketUrl;

  SocketStateListener(CloseConnectionTask task, String socketUrl) {
    this.task = task;
    this.socketUrl = socketUrl;
  }

  @Override
  public final void onStateChanged(SocketStatus.State socketState) {
    Logger.d("CloseConnectionTask", "new socket state:" + socketState.name());
    switch (socketState) {
      case ERROR:
      case CLOSED:
        SocketManager.getInstance().unregisterListener(socketUrl, this);

        ConnectionTimings.logCloseConnectionEnd();

        task.listener.onSuccess();
        break;
      default:
        break;
    }
  }

}
