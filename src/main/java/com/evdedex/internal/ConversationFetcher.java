/*
 * Fetches message history for a brand's conversations and feeds the results to a HistoryFetchTask
 * through a bounded queue. Each conversation is stored according to its state, and its
 * participants are requested with duplicate ids filtered. Those chosen for history query unread
 * messages, queueing the request count and then one -1 per response under their index. The fetch
 * task sums these counts, reports completion and clears requestedIds when it ends.
 * numConversations is shared with that task and is overwritten by each fetch.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ConversationFetcher {

  static final String TAG = "czu";
  protected final ConversationController connection;
  /**
   * Number of conversations the current fetch queued; HistoryFetchTask reads it when it adds
   * resolve messages.
   */
  protected int numConversations;

  /**
   * Used in adding queue function to handle dup participants issues.
   * Some participants might be listed in more than one place
   * preferring adding to the first that appears
   *
   * After the queue is done cleared
   */
  protected HashSet requestedIds = new HashSet();
  protected ConversationEvents fetcher;

  public ConversationFetcher(ConversationController connection) {
    this.connection = connection;
    fetcher = new ConversationEvents(this.connection);
  }

  public final void fetchHistory(final String brandId, List<ConversationInfo> conversations) {
    // An empty list marks the brand connection updated and reports history fetched without any
    // request.
    if (conversations.size() == 0) {
      connection.brandStore.getConnection(brandId).setUpdated(true);
      connection.formManager.onHistoryFetched(brandId, true);
      return;
    }
    Context appContext = SdkCore.instance.appContext;
    int numConversationsToFetch = appContext.getResources().getInteger(AppResources.Integers.idp_num_history_conversation);
    // A negative configured count falls back to 2. With 5 conversations and that fallback, the
    // limit is min(5, 2) = 2, so only indices 0 and 1 are queued.
    if (numConversationsToFetch < 0) {
      numConversationsToFetch = 2;
    }
    int historyRetrievalLimit = Math.min(conversations.size(), numConversationsToFetch);

    // Save number of conversations we need to fetch
    numConversations = historyRetrievalLimit;

    // A zero limit skips history queries entirely. Otherwise the queue capacity equals the number
    // of queued indices, and a put blocks while the queue is full until the fetch task takes an
    // entry.
    if (historyRetrievalLimit > 0) {
      // Used to queue process conversations serially
      BlockingQueue<HistoryRequest> requests =
          new ArrayBlockingQueue<>(historyRetrievalLimit);

      Iterator iterator = conversations.iterator();

      int i = 0;
      while (iterator.hasNext()) {
        final ConversationInfo conversation = (ConversationInfo) iterator.next();
        // Every conversation is stored and gets its participants, but only the first
        // historyRetrievalLimit in list order take part in the history fetch.
        handleConversationState(conversation, i < historyRetrievalLimit, requests, i);
        ++i;
      }
      Logger.d(TAG);
      // The fetch task starts after the loop, so entries queued synchronously wait in the queue
      // until it runs. Passing true asks it to add resolve messages for closed conversations.
      startHistoryFetch(brandId, null, historyRetrievalLimit, requests, true);

    } else {
      int i = 0;
      for (Iterator iterator = conversations.iterator(); iterator.hasNext(); ++i) {
        ConversationInfo conversation = (ConversationInfo) iterator.next();
        handleConversationState(conversation, false, null, i);
      }
      final MessageDao dao = this.connection.formManager;
      // With nothing to fetch, the brand's messages are loaded from storage and the connection is
      // marked updated afterwards.
      new Callback3<>(new MessageDao.LoadBrandMessages(dao, brandId))
          .setPostExecute(new Runnable() {
            @Override
            public final void run() {
              Logger.d(ConversationFetcher.TAG);
              connection.brandStore.getConnection(brandId).setUpdated(true);
            }
          })
          .execute();
    }
  }

  public final void fetchConversation(final ConversationModel conversation) {
    final String brandId = conversation.brandId;
    // A disconnected brand gets a failed history notice for the conversation's target instead of a
    // query.
    if (!connection.brandStore.isConnected(brandId)) {
      Logger.d(TAG, "Brand is not connected. can't fetching conversation for " + conversation.conversationId);
      connection.formManager.onHistoryFetched(conversation.targetId, false);
    } else {
      queryConversation(conversation, false, true);
    }
  }

  public final void fetchLatestMessages(final ConversationModel conversation) {
    // Unlike fetchConversation, this path skips the connection check and asks for no resolve
    // messages.
    queryConversation(conversation, true, false);
  }

  private void queryConversation(ConversationModel conversation, boolean sendToQueue, boolean finish) {
    final String brandId = conversation.brandId;
    // Only one conversation is fetched, at index 0, so the queue holds one entry and the fetch
    // task counts a single index.
    final BlockingQueue<HistoryRequest> requests = new ArrayBlockingQueue<>(1);

    // Update current number of conversations
    numConversations = 1;
    Logger.d(TAG, "Fetching conversation for " + conversation.conversationId + " sending request to query unread messages...");
    final ConversationInfo conversationInfo = new ConversationInfo();

    conversationInfo.conversationId = conversation.conversationId;
    conversationInfo.brandId = brandId;
    conversationInfo.targetId = conversation.targetId;
    conversationInfo.ttrType = TtrType.NORMAL;
    conversationInfo.state = conversation.state;
    conversationInfo.assignedAgentId = conversation.assignedAgentId;
    conversationInfo.requestId = -1;
    conversationInfo.closeReason = conversation.closeReason;
    conversationInfo.closeTime = conversation.closeTime;
    conversationInfo.flags = -1;

    queryMessages(conversationInfo, conversation, requests, 0);
    // The assigned agent is requested directly, outside the requestedIds filter.
    fetcher.addParticipants(conversation.targetId, brandId, new String[]{conversation.assignedAgentId}, ParticipantRole.AGENT, conversation.conversationId, false, sendToQueue);
    startHistoryFetch(brandId, conversation.targetId, 1, requests, finish);
  }

  private void startHistoryFetch(String brandId, String targetId, int numConversations, BlockingQueue<HistoryRequest> requests,
                                 boolean finish) {
    BackgroundExecutor.execute(
        new HistoryFetchTask(this, numConversations,
            requests, finish, brandId, targetId));
  }

  /**
   * Handles a conversation according to its state
   *
   * @param conversation - the conversation received from the server
   * @param sendToQueue  - whether to query its messages and add it to the queue
   */
  private void handleConversationState(final ConversationInfo conversation, final boolean sendToQueue,
                                       final BlockingQueue<HistoryRequest> requests, final int i) {
    // States other than CLOSE and OPEN are neither stored nor queued here.
    switch (conversation.state) {
      case CLOSE:
        // The closed conversation is stored asynchronously. When the callback's model is present
        // it supplies the sequence to query from; a null model queues a count of 0, which marks
        // that index done at once.
        connection.conversationStore.updateClosedConversation(conversation, false).setSuccessListener(new Callback3.SuccessListener() {
          @Override
          public final void onSuccess(Object o) {
            ConversationModel oldConv;
            oldConv = (ConversationModel) o;

            // First add participants
            addParticipants(conversation);
            if (sendToQueue) {
              if (oldConv != null) {
                new StringBuilder("Sending request to query unread messages... newer then sequence: ")
                    .append(oldConv.lastServerSequence);
                Logger.d(ConversationFetcher.TAG);
                queryMessages(conversation, oldConv, requests, i);
              } else {
                enqueueRequest(requests, i, conversation, 0);
              }
            }
          }
        }).execute();
        break;
      case OPEN:
        // Open conversations are stored synchronously and also update the TTR state before their
        // participants are requested.
        ConversationModel newConv = connection.conversationStore.updateOpenConversation(conversation);

        // New current conversation
        fetcher.updateTtr(conversation.ttrType, conversation.lastUpdateTime, conversation.lastEventTime, conversation.brandId);
        new StringBuilder("We have a new Current Conversation! ").append(newConv.conversationId)
            .append(". Sending request to query messages and update assigned agent details");
        Logger.d(ConversationFetcher.TAG);

        // First add participants
        addParticipants(conversation);

        if (sendToQueue) {
          queryMessages(conversation, newConv, requests, i);
        }

        break;
    }
  }

  private void addParticipants(ConversationInfo conversation) {
    // Assigned agents, readers and managers are requested with the AGENT role, and controllers
    // with CONTROLLER. Because of the id filter, an id listed twice keeps the role of the first
    // list it appears in.
    for (String id : conversation.participant.assignedAgents) {
      addParticipant(conversation, id, ParticipantRole.AGENT);
    }

    for (String id : conversation.participant.readers) {
      addParticipant(conversation, id, ParticipantRole.AGENT);
    }

    for (String id : conversation.participant.managers) {
      addParticipant(conversation, id, ParticipantRole.AGENT);
    }

    for (String id : conversation.participant.controllers) {
      addParticipant(conversation, id, ParticipantRole.CONTROLLER);
    }
  }

  private void addParticipant(ConversationInfo conversation, String id, ParticipantRole role) {
    // requestedIds is cleared when a HistoryFetchTask ends, so until then a repeated id is not
    // requested again.
    if (!requestedIds.contains(id)) {
      requestedIds.add(id);
      fetcher.addParticipants(conversation.targetId, conversation.brandId, new String[]{id}, role, null, false, true);
    }
  }

  /**
   * Query messages
   *
   * @param conversationInfo from the server
   * @param newConv          the conversation to query from the server
   */
  private void queryMessages(final ConversationInfo conversationInfo, ConversationModel newConv, final BlockingQueue<HistoryRequest> requests,
                             final int i) {
    final String conversationId = newConv.conversationId;

    // Queries events newer than the model's lastServerSequence, using the conversation info's
    // flags and without updating the UI.
    UnreadMessagesQuery unreadRequest = new UnreadMessagesQuery(connection, conversationInfo.brandId, newConv.targetId, conversationId,
        newConv.lastServerSequence, conversationInfo.flags);
    unreadRequest.updateUI = false;
    unreadRequest.responseListener = new ResponseListener() {

      @Override
      public final void onSuccess() {
        enqueueRequest(requests, i, conversationInfo, -1);
      }

      @Override
      public final void onError(ServiceRequest serviceRequest, Throwable cause) {
        enqueueRequest(requests, i, conversationInfo, -1);
      }
    };

    // The request count is queued before execute, so in this queue it comes before every -1 from
    // the responses. Success and error both count as a response.
    enqueueRequest(requests, i, conversationInfo, unreadRequest.getRequestCount());
    unreadRequest.execute();
  }

  private void enqueueRequest(BlockingQueue<HistoryRequest> requests, int i, ConversationInfo conversation, int numRequest) {
    try {

      new StringBuilder("#").append(i).append(" Adding").append(numRequest).append("to queue");
      Logger.d(TAG);
      requests.put(new HistoryRequest(i, numRequest, conversation));
    } catch (InterruptedException e) {
      Logger.w(TAG, "#" + i + " Problem adding to query messages queue");
      e.printStackTrace();
    }
  }

  /**
   * One queue entry: the conversation index, the count change it carries, and the conversation. An
   * index of -1 is the stop signal.
   */
  final class HistoryRequest {
    int i;
    int numRequest;
    ConversationInfo conversation;

    public HistoryRequest(int i, int numRequest, ConversationInfo conversation) {
      this.i = i;
      this.numRequest = numRequest;
      this.conversation = conversation;
    }
  }
}
