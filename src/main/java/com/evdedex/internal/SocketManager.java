/*
 * Maps each URL to one SocketHandler, created on first use, and passes socket events to the
 * callbacks registered for that URL. The single instance comes from getInstance. SocketHandler
 * reports state changes and server closes back through onStateChanged and onDisconnected, and asks
 * createResponse for handlers of pushed messages. sockets is guarded by socketsLock and listeners
 * by its own monitor.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one SocketHandler per socket URL, sends requests on them and tells registered
 * listeners of every state change.
 */
public class SocketManager {
    public static final String TAG = "SocketManager";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built manager.
     */
    private static volatile SocketManager instance;

    public final Object socketsLock = new Object();
    public final Map<String, SocketHandler> sockets = new HashMap<>();
    private final Map<String, List<SocketStateCallback>> listeners = new HashMap<>();

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    public final SocketHandler getSocketHandler(String url) {
        synchronized (socketsLock) {
            SocketHandler handler = sockets.get(url);
            if (handler == null) {
                // The first call for a URL creates its handler; later calls return that same one.
                handler = new SocketHandler(this, url);
                sockets.put(url, handler);
            }
            return handler;
        }
    }

    /**
     * Sends the request on the socket of its URL; it waits there until the socket is open.
     */
    public final void send(BaseRequest request) {
        String url = request.getUrl();
        if (url == null || url.length() == 0) {
            // Nothing is told to the request's handler or callback here; the request is only
            // logged.
            Logger.error(TAG, "Can't send " + request.getLogTag() + " to empty url");
            return;
        }
        getSocketHandler(url).send(request);
    }

    public final SocketStatus.State getState(String url) {
        synchronized (socketsLock) {
            SocketHandler handler = sockets.get(url);
            // A URL never used reads as CLOSED.
            return handler == null ? SocketStatus.State.CLOSED : handler.getState();
        }
    }

    public final void registerListener(String url, SocketStateCallback callback) {
        synchronized (listeners) {
            List<SocketStateCallback> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            // Duplicates are found by equals, so a callback registered twice is still called once
            // per event.
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    public final void unregisterListener(String url, SocketStateCallback callback) {
        synchronized (listeners) {
            List<SocketStateCallback> list = listeners.get(url);
            if (list != null) {
                list.remove(callback);
            }
        }
    }

    final void onStateChanged(String url, SocketStatus.State state) {
        List<SocketStateCallback> copy;
        synchronized (listeners) {
            List<SocketStateCallback> list = listeners.get(url);
            // Callbacks run on a copy and outside the lock, so a callback may register or
            // unregister listeners while it is being called.
            copy = list == null ? new ArrayList<SocketStateCallback>() : new ArrayList<>(list);
        }
        for (SocketStateCallback callback : copy) {
            callback.onStateChanged(state);
        }
    }

    /**
     * The server closed the socket with this code and reason.
     */
    final void onDisconnected(String url, String reason, int code) {
        List<SocketStateCallback> copy;
        synchronized (listeners) {
            List<SocketStateCallback> list = listeners.get(url);
            copy = list == null ? new ArrayList<SocketStateCallback>() : new ArrayList<>(list);
        }
        for (SocketStateCallback callback : copy) {
            callback.onDisconnected(reason, code);
        }
    }

    /**
     * Handler for a message that answers no request (server pushes).
     */
    final Response2 createResponse(String type) {
        BaseResponseFactory factory = ResponseFactoryRegistry.getInstance().factoryHolder.responseFactory;
        // null when no response factory is registered, which makes SocketHandler drop the pushed
        // message.
        return factory == null ? null : factory.createResponse(type);
    }
}
