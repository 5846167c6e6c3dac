/*
 * Tracks one pending resolve message for a HistoryFetchTask. On success it removes itself from the
 * shared list and calls finish once the list is empty and the task has cleared its counts. On
 * error it only logs and stays in the list.
 */
package com.evdedex.internal;

import android.util.SparseIntArray;

import java.util.ArrayList;

final class ResolveMessageCallback implements Callback2 {

  final HistoryFetchTask historyFetchTask;
  final ArrayList resolveCallbacks;
  final SparseIntArray counts;

  ResolveMessageCallback(HistoryFetchTask historyFetchTask, ArrayList resolveCallbacks, SparseIntArray counts) {
    this.historyFetchTask = historyFetchTask;
    this.resolveCallbacks = resolveCallbacks;
    this.counts = counts;
  }

  @Override
  public final void onSuccess(Object result) {
    this.resolveCallbacks.remove(this);
    if (this.resolveCallbacks.isEmpty() && this.counts.size() == 0) {
      historyFetchTask.finish();
    }

  }

  @Override
  public final void onError(Throwable result) {
    Exception exception = (Exception) result;
    Logger.w(ConversationFetcher.TAG, "Failed adding resolve message: " + exception.getMessage());
  }
}
