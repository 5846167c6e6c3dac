/*
 * Owns one WebSocket per URL and keeps its bookkeeping on handlerThread. OkHttp listener events,
 * send and disconnect are all posted there, so pendingRequests and queuedRequests are only touched
 * from that thread. A request given before the socket opens waits in queuedRequests until onOpened
 * writes it. A written request waits in pendingRequests until a message carrying its id arrives.
 * Every close or failure ends in onClosed, which reports the final state to the SocketManager and
 * fails every waiting request through its handler and callback.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One messaging socket (one URL). Everything runs on its own handler thread: connecting,
 * sending, and routing each reply to the request with the same id.
 */
public class SocketHandler {
    private static final String TAG = "SocketHandler";
    /**
     * Shared by every SocketHandler and built lazily under the class lock. A read timeout of 0
     * tells OkHttp never to time out a read, so an idle socket stays open.
     */
    private static OkHttpClient client;

    public final String url;
    public final SafeHandlerThread handlerThread;
    private final SocketManager manager;
    private volatile SocketStatus.State state = SocketStatus.State.CLOSED;
    private WebSocket webSocket;
    /**
     * Requests sent and not answered yet, by request id.
     */
    private final Map<Long, BaseRequest> pendingRequests = new LinkedHashMap<>();
    /**
     * Requests handed over before the socket was open; they go out once it opens.
     */
    private final List<BaseRequest> queuedRequests = new ArrayList<>();

    SocketHandler(SocketManager manager, String url) {
        this.manager = manager;
        this.url = url;
        this.handlerThread = new SafeHandlerThread(TAG);
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        }
        return client;
    }

    public final SocketStatus.State getState() {
        return state;
    }

    /**
     * Listeners hear of the change on the calling thread. That is the handler thread, except when
     * connect is called directly.
     */
    private void setState(SocketStatus.State newState) {
        state = newState;
        manager.onStateChanged(url, newState);
    }

    /**
     * Opens the socket unless it is already open or opening.
     */
    public final void connect() {
        // A second call while connecting opens no second socket. CLOSING, CLOSED and ERROR all
        // lead to a new one.
        if (state == SocketStatus.State.OPEN || state == SocketStatus.State.CONNECTING) {
            Logger.debug(TAG, "connect: socket already " + state.name());
            return;
        }
        setState(SocketStatus.State.CONNECTING);
        Request request = new Request.Builder().url(url).build();
        // The listener is called on OkHttp's threads and posts every event to handlerThread.
        webSocket = getClient().newWebSocket(request, new SocketListener());
    }

    public final void disconnect() {
        handlerThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no socket open or opening, onClosed runs at once, so queued requests still
                // fail and listeners still see CLOSED.
                if (webSocket != null && (state == SocketStatus.State.OPEN || state == SocketStatus.State.CONNECTING)) {
                    setState(SocketStatus.State.CLOSING);
                    // 1000 is the normal-closure code. The CLOSED state and the failing of pending
                    // requests come later, through the listener's onClosed.
                    webSocket.close(1000, "disconnect");
                } else {
                    onClosed(SocketStatus.State.CLOSED);
                }
            }
        }, 0L);
    }

    public final void send(final BaseRequest request) {
        handlerThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == SocketStatus.State.OPEN) {
                    write(request);
                } else {
                    Logger.debug(TAG, "socket not open, queueing " + request.getLogTag());
                    queuedRequests.add(request);
                }
            }
        }, 0L);
    }

    private void write(BaseRequest request) {
        // webSocket.send returns false when OkHttp will not take the message, for a closing,
        // closed or over-full socket. In that case the pending entry is undone and the request
        // fails at once.
        pendingRequests.put(request.requestId, request);
        String data = request.getData();
        Logger.debug(TAG, "send " + request.getLogTag() + ": " + data);
        if (!webSocket.send(data)) {
            pendingRequests.remove(request.requestId);
            requestLost(request);
        }
    }

    private void onOpened() {
        setState(SocketStatus.State.OPEN);
        // The queue is copied and cleared before writing, so callbacks run from write cannot
        // change the list being walked and nothing is written twice.
        List<BaseRequest> queued = new ArrayList<>(queuedRequests);
        queuedRequests.clear();
        for (BaseRequest request : queued) {
            write(request);
        }
    }

    private void onClosed(SocketStatus.State finalState) {
        // The reference is dropped first, so a later disconnect finds no socket and connect builds
        // a new one.
        webSocket = null;
        // Pending requests fail before queued ones, each group in its own order. The state is
        // reported before any request fails, so their callbacks already see the final state.
        List<BaseRequest> lost = new ArrayList<>(pendingRequests.values());
        lost.addAll(queuedRequests);
        pendingRequests.clear();
        queuedRequests.clear();
        setState(finalState);
        for (BaseRequest request : lost) {
            requestLost(request);
        }
    }

    private void requestLost(BaseRequest request) {
        // A request may have a response handler, a callback, both or neither; each one present
        // hears of the loss.
        Response2 handler = request.getResponseHandler();
        if (handler != null) {
            handler.onRequestLost();
        }
        BaseRequest.ResponseCallback callback = request.getResponseCallback();
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * A reply (with "reqId") goes to its request's handler; any other message to the handler
     * the response factory gives for its type.
     */
    @SuppressWarnings("unchecked")
    private void onMessage(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            Logger.error(TAG, "malformed message: " + text);
            return;
        }
        String type = json.optString(BaseResponse.KEY_TYPE);
        // -1 stands for a message without reqId. A message whose id matches no pending request
        // (say 7 when only 5 waits) is treated like a push and goes to the response factory.
        long requestId = json.optLong(BaseResponse.KEY_REQUEST_ID, -1);
        BaseRequest request = requestId == -1 ? null : pendingRequests.remove(requestId);
        Response2 handler;
        if (request != null) {
            Response2 requestHandler = request.getResponseHandler();
            // The request's handler supplies the one for this message type. If none comes back,
            // the message is dropped below and the callback gets onError.
            handler = requestHandler == null ? null : requestHandler.getHandler(type);
        } else {
            handler = manager.createResponse(type);
        }
        if (handler == null) {
            Logger.warn(TAG, "no handler for message type " + type);
            if (request != null && request.getResponseCallback() != null) {
                request.getResponseCallback().onError();
            }
            return;
        }
        boolean handled = false;
        try {
            // handled stays false when parsing throws, so the callback gets onError. Only a true
            // result from handle gives onSuccess.
            handled = handler.handle(handler.parse(json));
        } catch (JSONException e) {
            Logger.error(TAG, "cannot parse " + type + ": " + e.getMessage());
        }
        if (request != null && request.getResponseCallback() != null) {
            if (handled) {
                request.getResponseCallback().onSuccess();
            } else {
                request.getResponseCallback().onError();
            }
        }
    }

    /**
     * Opens the socket on the handler thread.
     */
    public final class ConnectTask implements Runnable {
        @Override
        public void run() {
            connect();
        }
    }

    /**
     * Runs on OkHttp's threads and only posts work to handlerThread, so events are handled in
     * arrival order on one thread.
     */
    private final class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            handlerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onOpened();
                }
            }, 0L);
        }

        @Override
        public void onMessage(WebSocket socket, final String text) {
            handlerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SocketHandler.this.onMessage(text);
                }
            }, 0L);
        }

        @Override
        public void onClosing(WebSocket socket, final int code, final String reason) {
            // Queued before the answering close: once that is written, onClosed comes on another
            // thread, and the close code must reach the listeners before the closed state does.
            handlerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manager.onDisconnected(url, reason, code);
                }
            }, 0L);
            // Answers the server's close with the normal code; OkHttp then calls onClosed.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            handlerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SocketHandler.this.onClosed(SocketStatus.State.CLOSED);
                }
            }, 0L);
        }

        @Override
        public void onFailure(WebSocket socket, final Throwable t, Response response) {
            handlerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.warn(TAG, "socket failure: " + t);
                    // A failure ends in ERROR rather than CLOSED, with the same failing of waiting
                    // requests.
                    SocketHandler.this.onClosed(SocketStatus.State.ERROR);
                }
            }, 0L);
        }
    }
}
