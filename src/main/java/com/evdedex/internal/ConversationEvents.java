/*
 * Turns conversation events into local store updates: closing a conversation writes a system
 * resolve message, an unused dialog may get a welcome message, joining participants get
 * placeholder profiles and a details request, and TTR changes go to the conversation store. Server
 * times are shifted by the per-conversation clock difference from the brand store before storing.
 * Most steps are chained asynchronously through Callback3 queries whose results arrive in listener
 * objects.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Date;

public class ConversationEvents {

    static final String TAG = "dby";

    protected final ConversationController session;
    private final DateFormat dateFormat;

    public ConversationEvents(ConversationController session) {
        this.session = session;
        // The date format comes from a localized pattern resource with SHORT style and is reused
        // by every formatEndText call.
        dateFormat = DateHelper.createDateTimeFormat(SdkCore.instance.appContext.getString(AppResources.Strings.lp_date_time_format), DateFormat.SHORT);
    }

    /**
     * The CONSUMER path resolves its own originator id and builds the text at once; SYSTEM closes
     * write nothing, so callback is not called on that path; any other reason first loads the
     * agent's participant entry and builds the text on the UI thread.
     */
    public final void endConversation(final String conversationId, final String originatorId, final String agentId, CloseReason endType, final long closureTime, final boolean updateUnreadCount, final Callback2 callback) {
        final long clockDiff = session.brandStore.getClockDiff(conversationId);
        if (endType == CloseReason.CONSUMER) {
            // create local resolve for consumer
            String endText = SdkCore.instance.appContext.getString(AppResources.Strings.lp_conversation_ended_by_you);
            String consumerId = session.resolveToken(conversationId);
            createResolveMessage(conversationId, clockDiff, originatorId, closureTime, formatEndText(endText, closureTime, null), consumerId, updateUnreadCount, callback);
        }
        else if (endType == CloseReason.SYSTEM) {
            // Closed via system no message
            Logger.debug(TAG);
        }
        else {
            //done after the participant is retreiver from DB

            session.tokenStore.getUserByOriginatorId(agentId).setPostQueryOnUI(new Callback3.Callback2<ParticipantEntry>() {
                @Override
                public void onResult(ParticipantEntry data) {

                    String endedBy;
                    String agentName = null;
                    if (data != null) {
                        agentName = data.displayName;
                    }
                    // An agent without a stored entry or display name gets the template without a
                    // name, which formatEndText then fills with the date only.
                    if (!TextUtils.isEmpty(agentName)) {
                        endedBy = SdkCore.instance.appContext.getString(AppResources.Strings.lp_conversation_ended_by_agent_with_name);
                    }
                    else {
                        endedBy = SdkCore.instance.appContext.getString(AppResources.Strings.lp_conversation_ended_by_agent_no_name);
                    }
                    String endText = formatEndText(endedBy, closureTime, agentName);

                    createResolveMessage(conversationId, clockDiff, originatorId, closureTime, endText, agentId, updateUnreadCount, callback);
                }
            }).execute();
        }
    }

    /**
     * With a name the template receives two arguments, name then date; without one it receives
     * only the date, so each template must match that argument count.
     */
    protected final String formatEndText(String endText, long closeTime, String agentName) {
        String formattedDate = dateFormat.format(new Date(closeTime));
        if (!TextUtils.isEmpty(agentName)) {
            return String.format(endText, agentName, formattedDate);
        }
        return String.format(endText, formattedDate);
    }

    /**
     * The orgId argument becomes the message's conversation id and agentId its originator, while
     * conversationId selects where addMessage stores it.
     */
    private void createResolveMessage(String conversationId, long clockDiff, String orgId, long closeTime, String endText, String agentId, boolean updateUnreadCount, final Callback2 callback) {
        // Shifts the server close time into local time, e.g. closeTime 10000 with clockDiff -250
        // stores 9750.
        long localCloseTime = clockDiff + closeTime;
        new StringBuilder("creating message resolve at time: ").append(closeTime).append(" clock diff: ").append(clockDiff)
                .append(" = ").append(localCloseTime);
        Logger.debug(TAG);
        // The eventId is built from the server close time, so two resolves for the same close time
        // share one id and compareWith treats them as the same message.
        String eventId = closeTime + "_-2";

        ChatMessage2 resolveMessage = new ChatMessage2(
            agentId,
            endText,
            localCloseTime,
            orgId,
            eventId,
            ChatMessage2.MessageType.SYSTEM_RESOLVED,
            ChatMessage2.MessageState.RECEIVED,
            EncryptionVersion.VALUE_ONE
        );
        // serverSequence -2 tags resolve messages, as -4 tags the welcome message.
        resolveMessage.serverSequence = -2;
        session.formManager.addMessage(conversationId, resolveMessage, updateUnreadCount).setPostQueryOnBackground(new Callback3.Callback2() {
            @Override
            public void onResult(Object data) {
                // callback is optional and is only told of success, with null data, after the
                // store's query finishes.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        }).execute();
    }

    /**
     * The dialog id is handed on as the conversation id used for the welcome check and insert.
     */
    public final void handleWelcomeConversation(final String dialogId, final String welcomeText) {

        //See if this dialog was used for welcome message before
        MessageDao messageDao = session.formManager;
        new Callback3<Boolean>(new LoadMessagesTask(messageDao))
          .setPostQueryOnBackground(new WelcomeCheckListener(this, dialogId, welcomeText))
          .execute();
    }

    public final void addParticipants(final String conversationId, String orgId, String[] originators, final ParticipantRole participantRole, final String dialogId, final boolean updateUnread, final boolean updateExisting) {

        // Null or empty entries in originators are skipped; each remaining one is looked up
        // separately and asynchronously.
        for (String originator : originators) {
            if (!TextUtils.isEmpty(originator)) {
                session.tokenStore.getUserByOriginatorId(originator).setPostQueryOnBackground(new Callback3.Callback2<ParticipantEntry>() {
                    @Override
                    public void onResult(ParticipantEntry data) {
                        // A profile is written when none exists, when both names are empty, or
                        // when updateExisting forces it; the stored entry has empty names, the
                        // given role and the originator as pushId.
                        if (data == null || (TextUtils.isEmpty(data.firstName) && TextUtils.isEmpty(data.lastName)) || updateExisting) {
                            ParticipantEntry participantInfo = new ParticipantEntry("", "", participantRole);
                            participantInfo.pushId = originator;
                            session.tokenStore.updateUserProfile(participantInfo);

                            Logger.debug(TAG, "First time bringing information for another participant that joined conversation " + dialogId);
                            if (!TextUtils.isEmpty(originator)) {
                                new AgentDetailsRequest(session, conversationId, originator, dialogId, updateUnread).execute();
                            }
                            else {
                                String conversationTitle = dialogId;
                                if (!TextUtils.isEmpty(conversationTitle)) {
                                    session.conversationStore.getConversationByDialogId(conversationTitle).setPostQueryOnBackground(new ConversationLoadedListener(ConversationEvents.this)).execute();
                                }
                                else {
                                    Logger.debug(TAG);
                                }
                            }
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * The clock difference is looked up here and passed with the TTR values to the conversation
     * store.
     */
    public final void updateTtr(TtrType ttrType, long ttr, long joinAsyncCloseTime, String conversationId) {
        new StringBuilder("update TTR type to - ").append(ttrType).append(". EffectiveTTR = ").append(ttr);
        Logger.debug(TAG);
        long clockDiff = session.brandStore.getClockDiff(conversationId);
        session.conversationStore.updateTtr(conversationId, ttrType, ttr, joinAsyncCloseTime, clockDiff);
    }
}
