/*
 * Loads a page of a conversation's messages from the server and stores them, while the
 * conversation store records the query as pending. getData registers the pending query and sends
 * the request. Each completion path handled here clears that registration and, if a listener is
 * set, reports success or an error. On a non-empty reply the handler records the last sequence and
 * asks the store whether the returned range is as expected; only then does it save the messages
 * and send read acknowledgements. Callers may set startSequence, lastSequence, forward and
 * listener before sending, and each non-empty reply overwrites lastSequence.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QueryMessagesRequest - Use to get the messages of a conversation
 */
public class QueryMessagesRequest2 extends ApiRequest<QueryMessagesRequest.QueryMessagesResponse, QueryMessagesRequest2> {
    final static String TAG = "ddh";
    final ConversationController context;
    final String brandId;
    String sessionId, conversationId;
    /**
     * -1 means "not set"; in the empty-reply path a lastSequence of -1 triggers the initial range
     * check.
     */
    public int startSequence = -1, lastSequence = -1;
    int count;
    /**
     * Passed to the range check and used as the newOnTop flag of the save task.
     */
    public boolean forward = true;
    public ResponseListener listener;

    public QueryMessagesRequest2(ConversationController context, String brandId, String sessionId, String conversationId,
                                 int count) {
        super(context.brandRegistry.getSocketUrl(brandId));
        this.context = context;
        this.brandId = brandId;
        this.sessionId = sessionId;
        this.conversationId = conversationId;
        this.count = count;
    }

    @Override
    public final String getData() {
        // The pending mark is set when the payload is built, so each completion path has to clear
        // it again through clearPendingQuery.
        context.conversationStore.setPendingQuery(conversationId);
        // Asks for one message more than count, so a count of 20 requests 21, and uses
        // lastSequence and startSequence as the bounds.
        QueryMessagesRequest req = new QueryMessagesRequest(conversationId, count + 1, lastSequence, startSequence);
        return req.toJsonString(requestId);
    }

    final void clearPendingQuery() {
        context.conversationStore.removePendingQuery(conversationId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<QueryMessagesRequest.QueryMessagesResponse, QueryMessagesRequest2> getResponseHandler() {
        return new Response2<QueryMessagesRequest.QueryMessagesResponse, QueryMessagesRequest2>() {

            @Override
            public boolean handle(QueryMessagesRequest.QueryMessagesResponse queryMessagesResponse) {
                Logger.trace(TAG);

                // The token and the brand timestamp are read now and captured for the asynchronous
                // save below.
                final String token = context.resolveToken(sessionId);
                final long timestamp = context.brandStore.getTimestamp(brandId);
                if (queryMessagesResponse.messages.length == 0) {
                    Logger.trace(TAG);

                    // With no messages and no earlier reply, the store checks the range 0 to 1 in
                    // the current direction. Success is reported without waiting for that check's
                    // result.
                    if (lastSequence == -1) {
                        Callback3<Boolean> queryResultCheck = context.conversationStore.checkQueriedRange(conversationId, 0, 1, forward);
                        if (queryResultCheck != null) {
                            queryResultCheck.execute();
                        }
                    }
                    clearPendingQuery();
                    ResponseListener listener = QueryMessagesRequest2.this.listener;
                    if (listener != null) {
                        listener.onSuccess();
                    }

                } else {
                    // The last element's sequence becomes lastSequence, so a later request
                    // continues from it; a null last element leaves the old value.
                    LastContentEvent lastElement = queryMessagesResponse.messages[queryMessagesResponse.messages.length - 1];
                    if (lastElement != null) {
                        lastSequence = lastElement.sequence;
                    }
                    final QueryMessagesRequest.QueryMessagesResponse response = queryMessagesResponse;

                    Logger.trace(TAG);
                    // Checks the range from lastSequence down by count; a last sequence of 57 with
                    // a count of 20 checks 57 to 37.
                    Callback3<Boolean> queryResultCheck = context.conversationStore.checkQueriedRange(conversationId, lastSequence, lastSequence - count,
                        forward);

                    // A null check task means the store cannot validate this reply, which is
                    // reported as an unexpected-reply error.
                    if (queryResultCheck == null) {
                        Logger.trace(TAG);
                        clearPendingQuery();
                        ResponseListener listener = QueryMessagesRequest2.this.listener;
                        if (listener != null) {
                            listener.onError(ServiceRequest.QUERY_MESSAGES, new Exception("unexpected QueryMessages"));
                        }
                        return true;
                    }

                    queryResultCheck.setCallback(new Callback3.Callback2<Boolean>() {
                        @Override
                        public void onResult(Boolean queriedRangeCorrect) {
                            if (queriedRangeCorrect) {
                                MessageDao messageDao = context.formManager;
                                QueryMessagesRequest.QueryMessagesResponse queryMessagesResponse = response;
                                String tokenId = token;
                                final String brandId = QueryMessagesRequest2.this.brandId;
                                final String sessionId = QueryMessagesRequest2.this.sessionId;
                                final String conversationId = QueryMessagesRequest2.this.conversationId;
                                long messageTimeStamp = timestamp;
                                final boolean newOnTop = QueryMessagesRequest2.this.forward;
                                // The save task runs with the captured response, token and
                                // timestamp, and its callback clears the pending query and reports
                                // success.
                                new Callback3<Boolean>(new MessageDao.SaveQueriedMessagesTask(messageDao, queryMessagesResponse, conversationId, tokenId, newOnTop, sessionId, brandId,
                                    messageTimeStamp)).setCallback(new Callback3.Callback2<Boolean>() {
                                    @Override
                                    public void onResult(Boolean aBoolean) {
                                        clearPendingQuery();
                                        ResponseListener listener = QueryMessagesRequest2.this.listener;
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    }
                                }).execute();

                                // Read acknowledgements are requested right after the save starts,
                                // without waiting for it to finish.
                                context.formManager.sendReadAcks(brandId, sessionId, token);
                            } else {
                                // A range that fails the check is reported as an unexpected reply,
                                // and nothing is saved.
                                Logger.trace(TAG);
                                clearPendingQuery();
                                ResponseListener listener = QueryMessagesRequest2.this.listener;
                                if (listener != null) {
                                    listener.onError(ServiceRequest.QUERY_MESSAGES, new Exception("unexpected QueryMessages"));
                                }
                            }
                        }
                    });
                    queryResultCheck.execute();
                }
                return true;
            }

            @Override
            public QueryMessagesRequest.QueryMessagesResponse parse(JSONObject jso) throws JSONException {
                return new QueryMessagesRequest.QueryMessagesResponse(jso);
            }

            @Override
            public String getMessageType() {
                return ".ams.ms.QueryMessages$Response";
            }

            @Override
            public Response2 getHandler(String className) {
                Response2 response2 = findHandler(className);
                if (response2 != null) {
                    return response2;
                }
                return this;
            }

            @Override
            public Response2 findHandler(String className) {
                if (TextUtils.equals(className, ".ReqBody$StringResp")) {
                    return new Response2<ReqBodyRequest.ReqBodyResponse, QueryMessagesRequest2>() {
                        @Override
                        public boolean handle(ReqBodyRequest.ReqBodyResponse reqBodyResponse) {
                            Logger.trace(TAG);
                            // Codes above 201 count as failures. For example, 404 clears the
                            // pending query, passes the response to onError and returns true,
                            // while 200 or 201 return false.
                            if (reqBodyResponse.code > 201) {
                                Logger.error(TAG, "Received bad query response (" + reqBodyResponse.code + ").");
                                clearPendingQuery();
                                if (listener != null) {
                                    listener.onError(ServiceRequest.QUERY_MESSAGES, new Exception("response = " + reqBodyResponse));
                                }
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
                }
                return super.findHandler(className);
            }

            @Override
            public void onRequestLost() {
                // After the inherited handling, the pending query is cleared and the listener
                // receives a "CloseSocket" error.
                super.onRequestLost();
                Logger.debug(TAG, requestId + ": Request lost (socket closed) for query request.");
                clearPendingQuery();
                if (listener != null) {
                    listener.onError(ServiceRequest.QUERY_MESSAGES, new Exception("CloseSocket"));
                }
            }
        };
    }
}
