/*
 * Declares the callbacks only. sendConversationRating passes the rating and the resolution
 * confirmation as plain ints.
 */
package com.evdedex.internal;

/**
 * Calls of the conversation's child screens (connection status, feedback) back into the
 * conversation screen.
 */
public interface ConversationActions {

    void setAuthKey();

    void sendConversationRating(int csatRate, int csatResolutionConfirmation);

    void onMessageSent(String conversationId);

    void slideOutFragment();
}
