package com.evdedex.internal;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles conversation change notifications for one subscription. The first notification of a
 * subscription hands the whole list to a history fetch. Later ones update each conversation and
 * count pending work to detect when the update is done.
 */
public class ConversationNotificationHandler extends Response2 {
    static final String TAG = "dcv";
    private int numOpenConversations = 0;
    private int numCloseConversations = 0;
    private boolean isInitialFetch;
    protected ConversationEvents conversationUpdater;
    private String brandId;
    private String subscriptionId;
    protected final ConversationController connection;
    /**
     * Set to the list size in handle and decremented once per finished conversation. The update
     * counts as done when it drops to zero or below.
     */
    private int numUpdatedConversations = 0;
    /**
     * Unread-message queries still in flight. The connection is marked updated only when this is
     * zero at completion time.
     */
    private int queryMessageRequestCounter = 0;
    /**
     * Instance-wide and never set back to true here, so only the first CLOSE this handler ever
     * processes is passed as first-closed, across all notifications.
     */
    boolean firstClosedConversation = true;

    public ConversationNotificationHandler(ConversationController connection) {
        this.connection = connection;
        conversationUpdater = new ConversationEvents(this.connection);
    }

    @Override
    public final String getMessageType() {
        return ".ams.aam.ExConversationChangeNotification";
    }

    @Override
    public final Object parse(JSONObject json) throws JSONException {
        return parseConversations(json);
    }

    @Override
    public final boolean handle(Object response){
        // parseConversations always returns a list (empty when the payload could not be read), so
        // a parsed response is never null here.
        List<ConversationInfo> all_conversations = (List<ConversationInfo>) response;
        // brandId comes from the last parse. It is null when no parse has set it or the store has
        // no brand for the subscription. Returning true still marks the notification as handled.
        if (brandId == null || connection.brandStore.getConnection(brandId) == null) {
            Logger.warn(TAG, "handle: Cannot get connection for brand " + brandId + ". Exit handle");
            return true;
        }

        // Must be set before any conversation is processed, because queryUnreadMessages may call
        // onHandleConversationCompleted synchronously, which decrements this.
        numUpdatedConversations = all_conversations.size();

        // isInitialFetch was decided in parse from whether this is the subscription's first
        // notification.
        if (isInitialFetch) {
            new StringBuilder("Start FetchConversationManager - Got ").append(numUpdatedConversations).append(" conversations");
            Logger.trace(TAG);
            new ConversationFetcher(connection).fetchHistory(brandId, all_conversations);
            // On the initial fetch the timestamp is saved at once; the completion counters are not
            // used on this path.
            saveLastNotificationUpdate();
        } else {
            new StringBuilder("Start updateConversations - Got ").append(numUpdatedConversations).append(" conversations");
            Logger.trace(TAG);

            // No per-conversation callback will run for an empty list, so completion is triggered
            // once directly. The counter goes 0 -> -1, which still meets the <= 0 check.
            if (numUpdatedConversations == 0) {
                onHandleConversationCompleted();
            }

            for (final ConversationInfo info : all_conversations) {
                switch (info.state) {
                    case OPEN:
                        // An OPEN entry matching the target's active conversation is an update.
                        // Any other OPEN entry is stored and broadcast as a new conversation.
                        ConversationModel lastTwoWayConversation = connection.conversationStore.getActiveConversation(info.targetId);
                        if (lastTwoWayConversation != null && info.conversationId.equals(lastTwoWayConversation.conversationId)) {
                            new StringBuilder("Updating current conversation TTR In DB . conversation id = ").append(info.conversationId);
                            Logger.trace(TAG);
                            // Ends in onHandleConversationCompleted, either immediately or after
                            // the query succeeds, so each OPEN conversation accounts for one
                            // decrement.
                            queryUnreadMessages(info.flags, lastTwoWayConversation);
                            updateAssignedAgent(info, lastTwoWayConversation);
                            connection.conversationStore.updateConversation(info);
                            conversationUpdater.updateTtr(info.ttrType, info.lastUpdateTime, info.lastEventTime, info.targetId);
                        } else { // we received new conversation!
                            Logger.debug(TAG, "New conversation! id = " + info.conversationId + ", time = " + info.startTime);
                            ConversationModel openConversation = connection.conversationStore.addNewConversation(info);
                            new StringBuilder("We have new Current Conversation! ").append(openConversation.conversationId).append(". Sending request to query messages and update assigned agent details");
                            Logger.trace(TAG);
                            conversationUpdater.updateTtr(info.ttrType, info.lastUpdateTime, info.lastEventTime, info.targetId);

                            // Add assigned agent
                            if (!TextUtils.isEmpty(info.assignedAgentId)) {
                                conversationUpdater.addParticipants(info.targetId, info.brandId, new String[]{info.assignedAgentId}, ParticipantRole.AGENT, info.conversationId, true, true);
                            }

                            // request unread messages and broadcast the new conversation
                            queryUnreadMessages(info.flags, openConversation);
                            ConsumerMessage consumerMEsssage = new ConsumerMessage(info.conversationId);
                            // A started conversation carries no close reason.
                            consumerMEsssage.closeReason = null;
                            connection.eventBroadcaster.onMessage(consumerMEsssage);
                        }
                        break;
                    case CLOSE:
                        new StringBuilder("Closing conversation : ").append(info.conversationId).append(", firstClosedConversation = ").append(firstClosedConversation).append(", mNumCloseConversations = ").append(numCloseConversations).append(", mNumOpenConversations = ").append(numOpenConversations);
                        Logger.trace(TAG);
                        // True only for the single call that flips firstClosedConversation.
                        boolean isFirstClosed = false;
                        if (firstClosedConversation) {
                            firstClosedConversation = false;
                            isFirstClosed = true;
                        }
                        // The pre-task reconciles the assigned agent on the stored conversation
                        // when one exists. A null result still calls completion, so every CLOSE
                        // entry accounts for one decrement either way. The secondary callback
                        // broadcasts the close using the close reason from the stored
                        // conversation.
                        connection.conversationStore.closeConversation(info, isFirstClosed).setPreTask(new Runnable() {
                            @Override
                            public void run() {
                                ConversationModel conversation = connection.conversationStore.queryConversation(info.conversationId).executeSync();
                                if (conversation != null) {
                                    updateAssignedAgent(info, conversation);
                                }
                            }
                        }).setResultCallback(new Callback3.ResultCallback() {
                            @Override
                            public void onResult(Object r) {
                                ConversationModel conversation = (ConversationModel) r;
                                if (conversation != null) {
                                    new StringBuilder("Updating closed conversation. ").append(conversation.conversationId);
                                    Logger.trace(TAG);
                                    queryUnreadMessages(info.flags, conversation);

                                    conversationUpdater.endConversation(info.targetId, info.conversationId, info.assignedAgentId, info.closeReason, info.closeTime, true, null);
                                    conversationUpdater.addParticipants(info.targetId, info.brandId, new String[]{info.assignedAgentId}, ParticipantRole.AGENT, info.conversationId, true, false);
                                } else {
                                    onHandleConversationCompleted();
                                }
                            }
                        }).setSecondaryCallback(new Callback3.ResultCallback() {
                            @Override
                            public void onResult(final Object r) {
                                ConversationModel conversation = (ConversationModel) r;
                                if (conversation != null) {
                                    ConsumerMessage closedMessage = new ConsumerMessage(conversation.conversationId);
                                    closedMessage.closeReason = conversation.closeReason;
                                    connection.eventBroadcaster.onMessageRemoved(closedMessage);
                                }
                            }
                        }).execute();
                        break;
                }

                // Add participant
                conversationUpdater.addParticipants(info.targetId, info.brandId, info.participant.assignedAgents, ParticipantRole.AGENT, info.conversationId, true, false);
                conversationUpdater.addParticipants(info.targetId, info.brandId, info.participant.managers, ParticipantRole.AGENT, info.conversationId, true, false);
                conversationUpdater.addParticipants(info.targetId, info.brandId, info.participant.readers, ParticipantRole.AGENT, info.conversationId, true, false);
                conversationUpdater.addParticipants(info.targetId, info.brandId, info.participant.controllers, ParticipantRole.CONTROLLER, info.conversationId, true, false);
            }

            // when the list is empty there is no conversation to wait for
            if (all_conversations.size() == 0) {
                SdkHolder.getInstance().getController().conversationStore.onNoConversations(brandId);
            }
        }

        return true;
    }

    /**
     * If SubscriptionChanges cannot be built, an empty list is returned and subscriptionId,
     * brandId and isInitialFetch keep the values from the previous notification.
     */
    private List<ConversationInfo> parseConversations(JSONObject json) throws JSONException {
        SubscriptionChanges subscriptionChanges = null;
        try {
            subscriptionChanges = new SubscriptionChanges(json);
        } catch (JSONException e) {
            e.getMessage();
            Logger.trace(TAG);
        }
        List<ConversationInfo> conversations = new ArrayList<>();
        if (subscriptionChanges != null) {
            subscriptionId = subscriptionChanges.body.subscriptionId;
            isInitialFetch = connection.brandStore.isFirstNotification(subscriptionId);
            connection.brandStore.setLastUpdateTime(subscriptionChanges.body.subscriptionId, System.currentTimeMillis());
            brandId = connection.brandStore.getBrandId(subscriptionChanges.body.subscriptionId);

            // Only UPSERT changes that carry a state produce entries. Changes without a result,
            // details or conversation id are skipped. Cobrowse broadcasts are still sent for every
            // change with details.
            for (ConversationChange change : subscriptionChanges.body.changes) {
                ConversationDetails conversationDetails = change.result.conversationDetails;
                showCobrowseMessages(conversationDetails);
                ConversationNotification n = change.result;
                if (n == null || n.conversationDetails == null || TextUtils.isEmpty(n.convId)) {
                    continue;
                }

                if (TextUtils.equals("UPSERT", change.type) && n.conversationDetails.state != null) {
                    DialogState state = n.conversationDetails.state;

                    //count open/closed conversation.
                    switch (state) {
                        case OPEN:
                            numOpenConversations++;
                            break;
                        // LOCKED falls through on purpose: it is stored and counted as CLOSE.
                        case LOCKED:
                            state = DialogState.CLOSE;
                        case CLOSE:
                            numCloseConversations++;
                            break;
                    }

                    ConversationInfo info = new ConversationInfo();
                    info.conversationId = n.convId;
                    info.brandId = n.conversationDetails.brandId;
                    // The target id is the brand id.
                    info.targetId = n.conversationDetails.brandId;
                    String[] consumers = n.conversationDetails.participants.consumers;
                    String consumerId;
                    // The first consumer becomes the name; it is an empty string when the list is
                    // empty.
                    if (consumers != null && consumers.length > 0) {
                        consumerId = consumers[0];
                    } else {
                        Logger.error(TAG, "Failed to retrieve the consumer id fo conversation: ".concat(String.valueOf(n)));
                        consumerId = "";
                    }
                    info.name = consumerId;
                    info.ttrType = TtrType.valueOf(n.conversationDetails.ttr != null ? n.conversationDetails.ttr.ttrType : "");
                    info.state = state;
                    // First assigned agent, or an empty string when there is none.
                    info.assignedAgentId = n.conversationDetails.participants != null && n.conversationDetails.participants.assignedAgents.length > 0 ? n.conversationDetails.participants.assignedAgents[0] : "";
                    info.participant = n.conversationDetails.participants != null ? n.conversationDetails.participants : null;
                    info.participantIds = n.conversationDetails.participants != null ? n.conversationDetails.participants.allAgents : null;
                    info.requestId = -1;
                    info.showedCsat = n.conversationDetails.ownerInfo;
                    info.closeReason = n.conversationDetails.closeReason;
                    info.closeTime = n.conversationDetails.endTs;
                    info.startTime = n.conversationDetails.startTs;
                    info.lastUpdateTime = n.effectiveTtr;

                    if (n.conversationDetails.delay != null) {
                        info.lastTtrType = TtrType.valueOf(n.conversationDetails.delay.type);
                        info.lastEventTime = n.conversationDetails.delay.tillWhen;
                    }
                    String sdk_token = info.targetId;
                    sdk_token = connection.resolveToken(sdk_token);
                    // Unread counts are keyed by the consumer token resolved for the target; a
                    // missing key gives 0.
                    info.unreadMsgCount = n.unreadCounts.containsKey(sdk_token) ? n.unreadCounts.get(sdk_token) : 0;

                    // -1 marks "no content event". Because queryUnreadMessages only queries when
                    // this exceeds the stored sequence, -1 never triggers a query against a stored
                    // sequence of -1 or more.
                    if (n.lastContentEvent != null)
                        info.flags = n.lastContentEvent.sequence;
                    else
                        info.flags = -1;
                    conversations.add(info);
                }
            }

            // Uses ConversationInfo's natural ordering, which fixes the order handle processes
            // entries in.
            Collections.sort(conversations);
        }

        return conversations;
    }

    /**
     * Sends one broadcast per cobrowse dialog, with its metadata under "message". This runs at
     * parse time, before handle.
     */
    private static void showCobrowseMessages(ConversationDetails conversationDetails) {
        if (conversationDetails != null) {
            for (BaseDialog dialog : conversationDetails.dialogs) {
                if (BaseDialog.ChannelType.COBROWSE.equals(dialog.channelType)) {
                    CobrowseDialog cobrowseDialog = (CobrowseDialog) dialog;
                    Bundle extras = new Bundle();
                    extras.putString("message", cobrowseDialog.metaData);
                    Broadcaster.sendBroadcastWithExtras("LPMessagingDialog\\COBROWSE", extras);
                }
            }
        }
    }

    /**
     * Called once per finished conversation. Example: two conversations, one needing a query. The
     * first finishes (2 -> 1). The second query raises the query counter to 1; on success it drops
     * to 0 before this call (1 -> 0), so the connection is marked updated.
     */
    final void onHandleConversationCompleted() {
        numUpdatedConversations--;

        new StringBuilder("onHandleConversationCompleted, mNumOfUpdatedConversations = ").append(numUpdatedConversations).append(", queryMessageRequestCounter:").append(queryMessageRequestCounter);
        Logger.trace(TAG);

        if (numUpdatedConversations <= 0) {
            saveLastNotificationUpdate();
            // With queries still outstanding, the last successful query's call performs the reset
            // and notification instead.
            if (queryMessageRequestCounter == 0) {
                connection.brandStore.getConnection(brandId).setUpdated(true);
                MessageDao messageDb = connection.formManager;
                String brandId = this.brandId;
                messageDb.getListener().onReset();
                MessageDao.notifyConversationUpdated(brandId, null);
            }
        }
    }

    private void saveLastNotificationUpdate() {
        new StringBuilder("Saving last notification update for mSubscriptionId:").append(subscriptionId);
        Logger.trace(TAG);
        connection.brandStore.setLastUpdateTime(subscriptionId, System.currentTimeMillis());
    }


    /**
     * Queries the messages newer than the last sequence stored in the db, if the server has any.
     */
    protected final void queryUnreadMessages(int messageServerSequence, ConversationModel conversation) {
        // Only messages after the stored sequence are requested, up to the server's. Example: db
        // 5, server 8 -> query from 5 to 8. Server 5 or lower completes immediately.
        int lastMessageSequenceInDb = conversation.lastServerSequence;
        String conversationId = conversation.conversationId;

        new StringBuilder("There are some unread messages for conversation ").append(conversationId).append(" Current last message sequence in db = ").append(lastMessageSequenceInDb).append(" Current last message sequence in server = ").append(messageServerSequence);
        Logger.trace(TAG);
        if (messageServerSequence > lastMessageSequenceInDb) {
            "Sending request to query unread messages... newer then sequence: ".concat(String.valueOf(lastMessageSequenceInDb));
            Logger.trace(TAG);
            UnreadMessagesQuery unreadMessageQuery = new UnreadMessagesQuery(connection, brandId, conversation.targetId, conversationId, lastMessageSequenceInDb, messageServerSequence);
            // Incremented before execute so the decrement in onSuccess always pairs with it, even
            // if the callback fires synchronously.
            queryMessageRequestCounter++;
            unreadMessageQuery.responseListener = new ResponseListener() {
                @Override
                public void onSuccess() {
                    // Must run before onHandleConversationCompleted, which checks this counter for
                    // zero.
                    queryMessageRequestCounter--;
                    onHandleConversationCompleted();
                }

                @Override
                public void onError(ServiceRequest type, Throwable e) {
                    queryMessageRequestCounter--;
                    onHandleConversationCompleted();
                }
            };
            unreadMessageQuery.execute();
        } else {
            onHandleConversationCompleted();
        }
    }

    /**
     * check if the assigned agent changed, if so add participant
     */
    private void updateAssignedAgent(ConversationInfo info, ConversationModel conversation) {
        // isEmpty treats null and "" alike, so only a set/empty change or two different non-null
        // ids count. The third clause needs both ids non-null because equals is called on the
        // stored one.
        if ((TextUtils.isEmpty(info.assignedAgentId) && !TextUtils.isEmpty(conversation.assignedAgentId)) ||
                (!TextUtils.isEmpty(info.assignedAgentId) && TextUtils.isEmpty(conversation.assignedAgentId)) ||
                (conversation.assignedAgentId != null && info.assignedAgentId != null && !conversation.assignedAgentId.equals(info.assignedAgentId))) {
            String assignedAgent = null;

            if (TextUtils.isEmpty(info.assignedAgentId)) {
                Logger.debug(TAG, "Assigned agent for conversation " + info.conversationId + " was cleared");
            } else {
                Logger.debug(TAG, "new Assigned agent for conversation " + info.conversationId);
                assignedAgent = info.assignedAgentId;
            }

            // When the agent was cleared, the array holds a single null entry.
            conversationUpdater.addParticipants(info.targetId, info.brandId, new String[]{assignedAgent}, ParticipantRole.AGENT, info.conversationId, true, true);
        }
    }
}
