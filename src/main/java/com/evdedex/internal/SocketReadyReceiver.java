/*
 * Listens for socket-ready broadcasts during a history fetch. A broadcast whose ready extra is
 * false or absent unregisters the receiver and stops the HistoryFetchTask loop.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;

final class SocketReadyReceiver implements ReceiverRegistration.ReceiverListener {

  final HistoryFetchTask historyFetchTask;

  SocketReadyReceiver(HistoryFetchTask historyFetchTask) {
    this.historyFetchTask = historyFetchTask;
  }

  @Override
  public final void onReceive2(Context context, Intent intent) {
    intent.getStringExtra("BROADCAST_KEY_BRAND_ID");
    // Ready broadcasts are ignored, so the fetch keeps waiting on its queue.
    if (!intent.getBooleanExtra("BROADCAST_KEY_SOCKET_READY_EXTRA", false)) {
      this.historyFetchTask.receiver.receiver.unregister();
      // An index of -1 stops the fetch loop
      this.historyFetchTask.queue.add(historyFetchTask.conversationFetcher.new HistoryRequest(-1, -1, null));
    }

  }
}
