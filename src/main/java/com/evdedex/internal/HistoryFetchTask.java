/*
 * Runs in the background and consumes HistoryRequest entries that ConversationFetcher puts on a
 * shared queue. It sums each index's pending count until every index from 0 to count minus 1
 * reaches zero. When addResolveMessage is set, a finished closed conversation whose close reason
 * is not SYSTEM gets a resolve message through a ResolveMessageCallback. finish runs either here
 * or from the last of those callbacks.
 */
package com.evdedex.internal;

import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

final class HistoryFetchTask implements Runnable {

  final ConversationFetcher conversationFetcher;
  final int count;
  final BlockingQueue queue;
  final boolean addResolveMessage;
  final String brandId;
  final String targetId;
  public ReceiverRegistration receiver;

  HistoryFetchTask(ConversationFetcher conversationFetcher, int count,
                   BlockingQueue queue, boolean addResolveMessage, String brandId, String targetId) {
    this.conversationFetcher = conversationFetcher;
    this.count = count;
    this.queue = queue;
    this.addResolveMessage = addResolveMessage;
    this.brandId = brandId;
    this.targetId = targetId;
  }

  @Override
  public final void run() {
    ArrayList resolveMessageCallbacks = new ArrayList();

    try {
      // Without network, the exception goes straight to the finally block, which still clears the
      // requested ids and calls finish.
      if (!NetworkMonitor.isNetworkAvailable()) {
        Logger.d(ConversationFetcher.TAG);
        throw new IllegalStateException("Can't fetch history from server.  no network.");
      }

      this.receiver = new ReceiverRegistration.Builder()
          .addAction("BROADCAST_KEY_SOCKET_READY_ACTION")
          .build(new SocketReadyReceiver(this));

      // Pending request count per conversation index
      SparseIntArray requestCounts = new SparseIntArray(count);

      for (boolean done = false; !done; ) {
        // Waiting 15 seconds with no entry ends the loop, and so does the -1 sentinel from the
        // socket-ready receiver.
        ConversationFetcher.HistoryRequest request = (ConversationFetcher.HistoryRequest) this.queue.poll(15L, TimeUnit.SECONDS);
        if (request == null || request.i == -1) {
          Logger.w(ConversationFetcher.TAG, "Fetching history thread was interrupted or timeout expired");
          done = true;
          continue;
        }
        // Counts add up per index. queryMessages first queues the request count and each response
        // then queues -1, while a closed conversation with no stored model queues 0. Example: a
        // count of 2 followed by two responses gives 2, then 1, then 0.
        int remaining = requestCounts.get(request.i) + request.numRequest;
        requestCounts.put(request.i, remaining);
        new StringBuilder("query maps requests ").append(requestCounts)
            .append(" new value = 0 addResolveMessage = ").append(this.addResolveMessage);
        Logger.d(ConversationFetcher.TAG);
        if (remaining == 0) {
          ConversationInfo conversation = request.conversation;
          if (this.addResolveMessage && conversation.state == DialogState.CLOSE && conversation.closeReason != CloseReason.SYSTEM) {
            ResolveMessageCallback callback = new ResolveMessageCallback(this, resolveMessageCallbacks, requestCounts);
            resolveMessageCallbacks.add(callback);
            conversation = request.conversation;
            new StringBuilder("Adding resolve message to ").append(conversation.conversationId).append(" index = ")
                .append(request.i).append(" numConversationToUpdateUI = ").append(this.conversationFetcher.numConversations);
            Logger.d(ConversationFetcher.TAG);
            // The last argument is true when this index is at or beyond the fetcher's current
            // numConversations.
            this.conversationFetcher.fetcher.endConversation(conversation.targetId, conversation.conversationId,
                conversation.assignedAgentId, conversation.closeReason, conversation.closeTime,
                request.i >= this.conversationFetcher.numConversations, callback);
          }

          done = this.isFetchDone(requestCounts);
        }
      }

      // Clearing the counts lets ResolveMessageCallback see an empty map, which it requires before
      // it calls finish.
      requestCounts.clear();
    } catch (Exception e) {
      Logger.w(ConversationFetcher.TAG, "Failed fetching messages from history: " + e.getMessage());
    } finally {
      this.conversationFetcher.requestedIds.clear();
      if (this.receiver != null) {
        this.receiver.unregister();
      }
      // While resolve messages are still pending, finish is left to the last
      // ResolveMessageCallback.
      if (!resolveMessageCallbacks.isEmpty()) {
        Logger.d(ConversationFetcher.TAG);
      } else {
        this.finish();
      }

    }

  }

  /**
   * An index with no entry reads as -1, so every index must have been seen and returned to zero.
   * Example: count 2 with {0: 0, 1: 0} is done, but {0: 0} alone is not.
   */
  private boolean isFetchDone(SparseIntArray convToLastMessageIndex) {
    if (convToLastMessageIndex.get(count - 1, -1) != 0) {
      return false;
    }

    for (int i = 0; i < count; i++) {
      if (convToLastMessageIndex.get(i, -1) != 0) {
        return false;
      }

      if (i == count - 1) {
        return true;
      }
    }

    return false;
  }

  protected final void finish() {
    // A connection that was not yet updated is marked updated only if it is still connected, and
    // the notice names targetId when one was given, else the brand. An already updated connection
    // always notifies for the brand.
    if (!conversationFetcher.connection.brandStore.getConnection(brandId).isUpdated) {
      if (conversationFetcher.connection.brandStore.isConnected(brandId)) {
        conversationFetcher.connection.brandStore.getConnection(brandId).setUpdated(true);
      }
      if (!TextUtils.isEmpty(this.targetId)) {
        this.conversationFetcher.connection.formManager.onHistoryFetched(this.targetId, true);
      } else {
        this.conversationFetcher.connection.formManager.onHistoryFetched(this.brandId, true);
      }
    } else {
      this.conversationFetcher.connection.formManager.onHistoryFetched(this.brandId, true);
    }
    Logger.d(ConversationFetcher.TAG);
  }
}
