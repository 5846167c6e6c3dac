package com.evdedex.internal;

import android.text.TextUtils;

/**
 * Startup step that refreshes the details of the agent assigned to the open conversation. It runs
 * once per account: after the account's updated flag is set, it succeeds at once.
 */
public class GetUpdatedUserTask extends ResponseTask {
    private static final String TAG = "czv";
    private final ConversationController controller;

    public GetUpdatedUserTask(ConversationController controller) {
        this.controller = controller;
    }

    @Override
    public final void execute() {
        BrandConnection account = controller.brandStore.getAccount(brandId);
        if (account.updated) {
            listener.onSuccess();
        } else {
            Logger.log(TAG, "Running get updated user task...");
            // Fetch conversation and get the agentId
            ConversationModel conversation = controller.conversationStore.getConversation(brandId);
            // Check whether the conversation is still open
            if (conversation != null && conversation.isOpen()) {
                String agentId = conversation.assignedAgentId;
                // If there is an assigned agent, fetch the details of that agent
                if (!TextUtils.isEmpty(agentId)) {
                    AgentDetailsRequest agentRequest = new AgentDetailsRequest(controller, conversation.brandId, agentId, conversation.conversationId, false);
                    // Completion does not wait for the agent details request. The account is
                    // marked updated as soon as the request is started.
                    agentRequest.execute();
                    markUpdatedUserDone();
                } else {
                    // No assigned agent, mark the initialization as done
                    markUpdatedUserDone();
                }
            } else {
                // No open conversation, mark the initialization as done
                markUpdatedUserDone();
            }
        }
    }

    /**
     * Sets the account's updated flag, so later runs skip the lookup, then reports success.
     */
    private void markUpdatedUserDone() {
        Logger.log(TAG);
        BrandConnection account = controller.brandStore.getAccount(brandId);
        account.updated = true;
        listener.onSuccess();
    }
}
