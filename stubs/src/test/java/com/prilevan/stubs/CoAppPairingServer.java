package com.prilevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the co-app pairing service: an agent opens a session and reads its service id to
 * the customer, who types it into the app's service-id dialog; the app then asks
 * GET {server}/api/pair/{id} for the session description. It runs in-process on 127.0.0.1 and a
 * free port and keeps the open sessions in memory.
 *
 * Endpoints: GET api/pair/{id}: 200 and the session description JSON for an open session; 404
 * for an id it does not keep or whose session has expired. Anything else: 404.
 *
 * The app reads the server from the default SharedPreferences key PREFERENCE_KEY.
 */
public class CoAppPairingServer {

    /** Default SharedPreferences key the app reads the co-app server URL from. */
    public static final String PREFERENCE_KEY = "coapp_server_url";

    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private int nextId = 48213;
    private int requests = 0;
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Base URL without a trailing slash, as the app appends "/api/pair/{id}". */
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Opens a session with the given description; returns its service id. */
    public synchronized String openSession(String sessionDescription) {
        String id = String.valueOf(nextId++);
        sessions.put(id, sessionDescription);
        return id;
    }

    /** The session's time ran out: its id pairs no more. */
    public synchronized void expire(String id) {
        sessions.remove(id);
    }

    /** How many pairing requests were made. */
    public synchronized int getRequests() {
        return requests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String description = null;
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/api/pair/")) {
            synchronized (this) {
                requests++;
                description = sessions.get(path.substring("/api/pair/".length()));
            }
        }
        byte[] body = (description != null ? description : "no such session").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", description != null ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(description != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
