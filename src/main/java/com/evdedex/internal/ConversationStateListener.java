/*
 * Callback for conversation state changes and errors, keyed by account id.
 */
package com.evdedex.internal;

public interface ConversationStateListener {
  void onConversationStateChanged(String accountId);
  void onConversationError(String accountId, String clientMsgId, String conversationId);
}
