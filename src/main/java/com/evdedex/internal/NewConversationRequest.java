/*
 * Creates a server conversation for a visitor to replace a locally created one identified by
 * localId, then moves the local state over to it. getData sends the creation request. A
 * RequestConversation response replaces the local conversation record with one that carries the
 * server's id, rewrites stored messages to that id, removes the local record and re-sends the
 * messages queued under it. The conversation and its messages are marked as failed in two cases: a
 * string reply with code 400 or above, or a lost socket while the local conversation is still the
 * visitor's active one.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewConversationRequest enable to get new conversation for brandId and visitorId
 */
public class NewConversationRequest extends ApiRequest<RequestConversationRequest.RequestConversationResponse, NewConversationRequest> {
    final static String TAG = "ddg";
    /**
     * Empty by default, and getData sends whatever this field and conversationId hold.
     */
    private String userId = "";
    final ConversationController context;
    final String brandId;
    final String visitorId;
    /**
     * Sent in the create request and copied into the resulting conversation record, so the request
     * and the record agree on the TTR type.
     */
    TtrType participantType = TtrType.NORMAL;
    private String conversationId = "";
    /**
     * Id of the local placeholder conversation that the server conversation replaces; it is also
     * the key used by the failure handling.
     */
    String localId;

    public NewConversationRequest(ConversationController context, String visitorId, String brandId, String localId) {
        super(context.brandRegistry.getSocketUrl(brandId));
        this.context = context;
        this.brandId = brandId;
        this.visitorId = visitorId;
        this.localId = localId;
    }

    @Override
    public final String getData() {
        return new CreateConversationRequest(userId, participantType, brandId, conversationId).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<RequestConversationRequest.RequestConversationResponse, NewConversationRequest> getResponseHandler() {
        return new Response2<RequestConversationRequest.RequestConversationResponse, NewConversationRequest>() {
            @Override
            public boolean handle(RequestConversationRequest.RequestConversationResponse response) {

                // The new record takes the server-issued conversation id, targets the visitor and
                // is stored as OPEN with no flags.
                final ConversationInfo conversationInfo = new ConversationInfo();
                conversationInfo.requestId = response.requestId;
                conversationInfo.conversationId = response.body.conversationId;
                conversationInfo.targetId = visitorId;
                conversationInfo.ttrType = participantType;
                conversationInfo.state = DialogState.OPEN;
                conversationInfo.flags = 0;

                Logger.debug(TAG, "new conversation created. " + conversationInfo.conversationId);
                // The follow-up steps run in the callback of the replace task, which receives the
                // replaced local conversation model.
                context.conversationStore.replaceConversation(localId, conversationInfo).setCallback(new Callback3.Callback2<ConversationModel>() {
                    @Override
                    public void onResult(ConversationModel localConversation) {
                        MessageDao messageDao = context.formManager;
                        final String oldConversationId = localId;
                        final String newConversationId = conversationInfo.conversationId;
                        // Stored messages are moved from the local id to the server id, and then
                        // the local conversation is removed; both tasks run through
                        // executeSynchronously before the loop below re-sends anything.
                        new Callback3<>(new MessageDao.UpdateConversationIdTask(messageDao, newConversationId, oldConversationId)).executeSynchronously();

                        ConversationStore conversationStore = context.conversationStore;
                        final String localConversationId = localId;
                        new Callback3<>(new ConversationStore.RemoveLocalConversationTask(conversationStore, localConversationId)).executeSynchronously();

                        Logger.trace(TAG);
                        // Each message held on the local conversation is pointed at the server id,
                        // sent over the socket and registered in the timeout queue as a LONG
                        // request keyed by its request id and event id. The cast narrows the
                        // request id to int.
                        for (PublishEventRequest2 e : localConversation.details.messages) {
                            e.conversationId = conversationInfo.conversationId;
                            SocketManager.getInstance().send(e);
                            context.formManager.timeoutQueue.enqueueRequest(MessageTimeoutQueue.RequestType.LONG, (int) e.requestId, brandId, conversationInfo.conversationId, e.eventId);
                        }
                    }
                }).execute();

                // A ConsumerMessage for the new id with null data goes to the event broadcaster.
                // This call follows execute() directly and does not wait for the callback above.
                ConsumerMessage subscriptionMessage = new ConsumerMessage(conversationInfo.conversationId);
                subscriptionMessage.data = null;

                context.eventBroadcaster.onMessage(subscriptionMessage);
                return true;
            }

            @Override
            public RequestConversationRequest.RequestConversationResponse parse(JSONObject jso) throws JSONException {
                return new RequestConversationRequest.RequestConversationResponse(jso);
            }

            @Override
            public String getMessageType() {
                return ".ams.cm.types.RequestConversation$Response";
            }

            @Override
            public void onRequestLost() {
                super.onRequestLost();

                // Acts only while the visitor's active conversation still has the local id. If
                // there is no active conversation, or it has a different id, a lost request
                // changes nothing. The active conversation is looked up twice.
                if (context.conversationStore.getActiveConversation(visitorId) != null && context.conversationStore.getActiveConversation(visitorId).conversationId.equals(localId)) {
                    Logger.debug(TAG, requestId + ": Request lost (socket closed) for newConversationRequest, Changing all messages of this conversation to error state");
                    // A record with the local id, brand and visitor is passed to
                    // updateConversation with false, and a background task sets every message of
                    // the local conversation to ERROR.
                    ConversationInfo conversationInfo = new ConversationInfo();
                    conversationInfo.requestId = requestId;
                    conversationInfo.conversationId = localId;
                    conversationInfo.brandId = brandId;
                    conversationInfo.targetId = visitorId;
                    context.conversationStore.updateConversation(conversationInfo, false).execute();
                    MessageDao messageDao = context.formManager;
                    final String visitorId1 = visitorId;
                    final String localId1 = localId;
                    final ChatMessage2.MessageState s = ChatMessage2.MessageState.ERROR;
                    TaskRunner.execute(new MessageDao.UpdateMessagesStateTask(messageDao, s, localId1, visitorId1));
                }
            }

            @Override
            public Response2 getHandler(String className) {
                // Prefers the handler found for the class name and otherwise handles the message
                // with this one.
                Response2 response2 = findHandler(className);
                if (response2 != null) {
                    return response2;
                }
                return this;
            }

            @Override
            public Response2 findHandler(String className) {
                // String replies get a handler that treats codes of 400 and above as failure. For
                // example, 409 runs the same error marking as a lost request (without the
                // active-conversation check) and returns true, while 200 returns false. Any other
                // type uses the inherited lookup.
                if (TextUtils.equals(className, ".ReqBody$StringResp")) {
                    return new Response2<ReqBodyRequest.ReqBodyResponse, NewConversationRequest>() {

                        @Override
                        public boolean handle(ReqBodyRequest.ReqBodyResponse reqBodyResponse) {
                            Logger.debug(TAG, "Received String response (" + reqBodyResponse.code + ").");
                            if (reqBodyResponse.code >= 400) {
                                Logger.error(TAG, "Bad response (" + reqBodyResponse.code + ") for newConversationRequest, Changing all messages of this conversation to error state");
                                ConversationInfo conversationInfo = new ConversationInfo();
                                conversationInfo.requestId = requestId;
                                conversationInfo.conversationId = localId;
                                conversationInfo.brandId = brandId;
                                conversationInfo.targetId = visitorId;
                                context.conversationStore.updateConversation(conversationInfo, false).execute();
                                MessageDao messageDao = context.formManager;
                                final String visitorId1 = visitorId;
                                final String localId1 = localId;
                                TaskRunner.execute(new MessageDao.UpdateMessagesStateTask(messageDao, ChatMessage2.MessageState.ERROR, localId1, visitorId1));
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public ReqBodyRequest.ReqBodyResponse parse(JSONObject jso) throws JSONException {
                            return new ReqBodyRequest.ReqBodyResponse(jso);
                        }

                        @Override
                        public String getMessageType() {
                            return ".ReqBody$StringResp";
                        }
                    };
                } else {
                    return super.findHandler(className);
                }
            }

        };
    }
}
