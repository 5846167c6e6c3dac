package com.evdedex.internal;

import android.text.TextUtils;

/**
 * Requests an agent's details and stores them as a {@link ParticipantEntry} of role {@link ParticipantRole#AGENT}
 * built from {@link AgentProfile}.
 */
public class AgentDetailsRequest implements Runnable2 {

    static final String TAG = "dcn";

    final protected ConversationController conversationController;

    String accountId;
    String consumerId; // The agent login id when requesting agent details.
    String conversationId;
    boolean notifyConversation;

    /**
     * Creates a new agent details request.
     *
     * @param conversationController the controller instance
     * @param accountId              the account ID
     * @param consumerId             the id from which user details are being requested, in this context should always be an agent/bot id.
     * @param conversationId         the ID of the conversation
     * @param notifyConversation     whether the conversation should be notified about a user description update
     */
    public AgentDetailsRequest(ConversationController conversationController, String accountId, String consumerId, String conversationId,
                               boolean notifyConversation) {
        this.accountId = accountId;
        this.consumerId = consumerId;
        this.conversationId = conversationId;
        this.notifyConversation = notifyConversation;

        this.conversationController = conversationController;
    }

    @Override
    public final void execute() {
        String cdnDomain = conversationController.brandRegistry.getAccountValue(accountId, "acCdnDomain");

        if (!TextUtils.isEmpty(cdnDomain)) {

            // The path uses the account id and consumerId, which is the agent id.
            String url = String.format("https://%s/api/account/%s/configuration/le-users/users/%s", cdnDomain, accountId, consumerId);
            "Getting agent details url ".concat(String.valueOf(url));
            Logger.debug(TAG);
            GetRequest request = new GetRequest(url);
            request.timeoutMs = 30000;
            request.setCallback(new Callback2<String, Exception>() {
                @Override
                public void onSuccess(String payload) {
                    // An empty payload stores nothing and leaves the conversation untouched.
                    if (!TextUtils.isEmpty(payload)) {
                        "onSuccess with agent details ".concat(String.valueOf(payload));
                        Logger.debug(TAG);

                        if (!TextUtils.isEmpty(conversationId)) {
                            // The conversation is marked as received before the payload is parsed.
                            conversationController.conversationStore.onAgentDetailsReceived(conversationId);
                        }

                        AgentProfile agentProfile = new AgentProfile(payload);
                        final ParticipantEntry userProfile = new ParticipantEntry(agentProfile.firstName, agentProfile.lastName, ParticipantRole.AGENT);
                        userProfile.displayName = agentProfile.nickname;
                        // nickname holds the account id, while displayName takes the agent's
                        // nickname.
                        userProfile.nickname = accountId;
                        userProfile.employeeId = agentProfile.employeeId;
                        // Uses the id this request was made for, not a value from the payload.
                        userProfile.consumerId = AgentDetailsRequest.this.consumerId;
                        // The users table finds a participant by its originator id.
                        userProfile.originatorId = AgentDetailsRequest.this.consumerId;
                        userProfile.setAvatarUrl(agentProfile.pictureUrl);
                        userProfile.setEmail(agentProfile.email);

                        // Update the agent info in the app
                        conversationController.tokenStore.updateUserProfile(userProfile);

                        // Without a conversation id, only the stored profile is updated.
                        if (TextUtils.isEmpty(conversationId)) {
                            Logger.debug(TAG);
                        } else {
                            conversationController.conversationStore.queryConversation(conversationId).setResultCallback(new Callback3.ResultCallback<ConversationModel>() {
                                @Override
                                public void onResult(ConversationModel conversationModel) {
                                    // The profile reaches the conversation only while that agent
                                    // is still the one assigned. If assignment changed before the
                                    // reply, the conversation keeps its current agent.
                                    if (TextUtils.equals(conversationModel.assignedAgentId, consumerId)) {
                                        Logger.debug(TAG);
                                        // Update the agent details in the conversation object
                                        conversationController.updateAgentProfile(userProfile, conversationModel.isOpen());
                                    }
                                    new StringBuilder("got user details (").append(consumerId).append(") related to conversation: ")
                                            .append(conversationId);
                                    Logger.debug(TAG);

                                    // The form manager is notified whenever the flag is set, even
                                    // if the assignment check above failed.
                                    if (notifyConversation) {
                                        Logger.debug(TAG);
                                        conversationController.formManager.onAgentDetailsUpdated(accountId, conversationId);
                                    }
                                }

                            }).execute();
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    // Errors are only logged: nothing is stored and no received notice is sent.
                    Logger.error(TAG, "JSONException " + error);
                }
            });

            HttpSender.send(request);

            if (!TextUtils.isEmpty(conversationId)) {
                conversationController.conversationStore.onAgentDetailsRequested(conversationId);
            }
        }
    }
}
