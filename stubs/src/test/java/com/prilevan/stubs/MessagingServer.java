/*
 * Runs an in-process HTTPS server on MockWebServer whose one dispatcher routes each request by
 * path: discovery, configuration, IDP, agent-detail, log, file and page routes get fixed or stored
 * answers, and an /ws_api/account/ path carrying a valid, unexpired token is upgraded to a
 * WebSocket served by a Connection. Conversations and profiles live in maps guarded by this
 * object's monitor, and the connection list is copy-on-write so pushes can walk it without that
 * lock. Socket requests go through handle. New events reach all of the consumer's open sockets
 * through addEvent, and conversation changes reach only the consumer's subscribed sockets through
 * notifyChange.
 */
package com.prilevan.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the messaging service the chat SDK (com.evdedex.internal) talks to. It runs
 * in-process on 127.0.0.1 and a free port, over TLS with a certificate made at start, and serves
 * every host the SDK asks for: domain discovery (CSDS), lptag, the SDK configuration, the site
 * settings, the IDP (signup/authenticate, giving a JWT), agent details, logs, file upload and
 * download, and the messaging WebSocket. It keeps consumers, conversations and their messages in
 * memory and answers a consumer's message as an agent would: it accepts and reads it, then
 * replies with the text prefixed by {@link #AGENT_PREFIX}, through the same server pushes a real
 * agent's messages take.
 *
 * <pre>
 * MessagingServer messaging = new MessagingServer();
 * messaging.start();
 * messaging.trustCertificate();   // JVM trust store setting: the SDK's https/wss calls accept it
 * PreferenceManager.getDefaultSharedPreferences(app).edit()
 *         .putString(MessagingServer.CSDS_PREFERENCE_KEY, messaging.getHost())
 *         .putString(MessagingServer.LPTAG_PREFERENCE_KEY, messaging.getHost()).commit();
 * ...
 * messaging.pushAgentMessage(conversationId, "hello");   // the agent writes
 * messaging.stop();
 * </pre>
 *
 * Socket envelope: request {"id":n,"type":t,"body":{..}}, reply {"reqId":n,"code":c,"type":t+"$Response"
 * (or ".ReqBody$StringResp"),"body":..}, push {"type":t,"body":..}.
 */
public class MessagingServer {

    /** Default SharedPreferences key the SDK reads its CSDS host from (beside the csds_url resource). */
    public static final String CSDS_PREFERENCE_KEY = "csds_url";
    /** Default SharedPreferences key the SDK reads its lptag host from. */
    public static final String LPTAG_PREFERENCE_KEY = "lptag_url";
    public static final String AGENT_PREFIX = "Agent: ";
    public static final String AGENT_ID = "agent-1";

    private final MockWebServer server = new MockWebServer();
    /** One certificate for every instance: a JVM loads its trust store once. */
    private static final HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
    private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    private final Map<String, JsonObject> profiles = new LinkedHashMap<String, JsonObject>();
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final Set<String> silentTypes = Collections.synchronizedSet(new java.util.HashSet<String>());
    private volatile boolean refuseIdp;
    private volatile boolean settingsPublished = true;
    private volatile boolean agentAnswers = true;
    private int consumerCount;
    private int conversationCount;
    private int subscriptionCount;

    public MessagingServer() {
        HandshakeCertificates tls = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        server.useHttps(tls.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public int start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.getPort();
    }

    public void stop() {
        closeSockets(1001);
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** host:port, the value of every domain the discovery answer gives. */
    public String getHost() {
        return "localhost:" + server.getPort();
    }

    /**
     * Makes this JVM trust the stand-in's certificate (the javax.net.ssl.trustStore setting), so
     * the SDK's https and wss calls reach it.
     */
    public void trustCertificate() throws Exception {
        if (System.getProperty("javax.net.ssl.trustStore", "").contains("messaging-trust")) {
            return;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("messaging-stand-in", certificate.certificate());
        File file = File.createTempFile("messaging-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "stand-in".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    // ---- what a test changes or reads ----

    /** While set, the IDP refuses signup and authentication (401). */
    public void setRefuseIdp(boolean refuse) {
        refuseIdp = refuse;
    }

    /** While set false, the SDK configuration and the account's settings have no content (204). */
    public void setSettingsPublished(boolean published) {
        settingsPublished = published;
    }

    /** While set false, the agent does not answer consumer messages. */
    public void setAgentAnswers(boolean answers) {
        agentAnswers = answers;
    }

    /** Socket requests of this type get no answer at all (to let the client time out). */
    public void setSilent(String requestType, boolean silent) {
        if (silent) {
            silentTypes.add(requestType);
        } else {
            silentTypes.remove(requestType);
        }
    }

    /** Every HTTP request line and socket request type seen, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public synchronized List<String> getConversationIds() {
        return new ArrayList<String>(conversations.keySet());
    }

    /** OPEN, CLOSE, or null for an unknown conversation. */
    public synchronized String getConversationState(String conversationId) {
        Conversation conversation = conversations.get(conversationId);
        return conversation == null ? null : conversation.state;
    }

    /** The texts of the conversation's content events, in sequence order. */
    public synchronized List<String> getMessages(String conversationId) {
        return contents(conversationId, false);
    }

    /** The conversation's content events as "text|sequence", in sequence order. */
    public synchronized List<String> getSequencedMessages(String conversationId) {
        return contents(conversationId, true);
    }

    private List<String> contents(String conversationId, boolean sequenced) {
        List<String> texts = new ArrayList<String>();
        Conversation conversation = conversations.get(conversationId);
        if (conversation != null) {
            for (JsonObject event : conversation.events) {
                JsonObject body = event.getAsJsonObject("event");
                if ("ContentEvent".equals(body.get("type").getAsString())) {
                    texts.add(text(body) + (sequenced ? "|" + event.get("sequence") : ""));
                }
            }
        }
        return texts;
    }

    /** The consumer's last chat state in the conversation (e.g. COMPOSING), or null. */
    public synchronized String getChatState(String conversationId) {
        Conversation conversation = conversations.get(conversationId);
        return conversation == null ? null : conversation.chatState;
    }

    /** The last value the consumer set for a conversation field (e.g. "CSATRate"), or null. */
    public synchronized JsonObject getField(String conversationId, String field) {
        Conversation conversation = conversations.get(conversationId);
        return conversation == null ? null : conversation.fields.get(field);
    }

    /** Profiles the consumers set, by consumer id. */
    public synchronized JsonObject getProfile(String consumerId) {
        return profiles.get(consumerId);
    }

    /** Files uploaded, by path. */
    public Map<String, byte[]> getFiles() {
        synchronized (files) {
            return new LinkedHashMap<String, byte[]>(files);
        }
    }

    public int getOpenSocketCount() {
        return connections.size();
    }

    /** The agent writes a message into an open conversation. */
    public void pushAgentMessage(String conversationId, String text) {
        JsonObject event = new JsonObject();
        event.addProperty("type", "ContentEvent");
        event.addProperty("contentType", "text/plain");
        event.addProperty("message", text);
        addEvent(conversationId, AGENT_ID, "ASSIGNED_AGENT", event, null);
    }

    /** The agent closes the conversation. */
    public void closeByAgent(String conversationId) {
        close(conversationId, "AGENT");
    }

    /**
     * The time by which an agent is expected to answer (effectiveTTR, ms) and, when
     * delayTillWhen is above 0, the end of the brand's off hours (delay.tillWhen); both reach the
     * consumer as a conversation change.
     */
    public void setResponseTime(String conversationId, long effectiveTtr, long delayTillWhen) {
        Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(conversationId);
            conversation.effectiveTtr = effectiveTtr;
            conversation.delayTillWhen = delayTillWhen;
        }
        notifyChange(conversation);
    }

    /** Drops every open socket, as a server failure would (close code 1011). */
    public void dropSockets() {
        closeSockets(1011);
    }

    /** Closes every open socket with the given close code (4401: token expired). */
    public void closeSockets(int code) {
        for (Connection connection : connections) {
            connection.socket.close(code, "closed by server");
        }
    }

    // ---- HTTP ----

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        requests.add(request.getMethod() + " " + path);
        String route = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        String[] parts = route.split("/");
        if (route.startsWith("/ws_api/account/") && parts.length == 7) {
            String consumerId = consumerOf(parts[6]);
            if (consumerId == null) {
                return new MockResponse().setResponseCode(401).setBody("invalid token");
            }
            return new MockResponse().withWebSocketUpgrade(new Connection(parts[3], consumerId));
        }
        if (route.endsWith("/service/baseURI")) {
            JsonObject domains = new JsonObject();
            for (String service : new String[] { "asyncMessagingEnt", "idp", "acCdnDomain", "leCdnDomain",
                    "loggos", "swift", "tokenizer" }) {
                domains.addProperty(service, getHost());
            }
            return json(200, domains);
        }
        if (!settingsPublished && (route.equals("/configuration/sdk/android.json")
                || route.endsWith("/configuration/setting/accountproperties"))) {
            return new MockResponse().setResponseCode(204);
        }
        if (route.endsWith("/configuration/setting/lptag")) {
            return json(200, new JsonObject());
        }
        if (route.equals("/configuration/sdk/android.json")) {
            JsonObject config = new JsonObject();
            config.addProperty("enablePhotoSharing", true);
            config.addProperty("android_SDK_min_version", "2.0");
            return json(200, config);
        }
        if (route.endsWith("/configuration/setting/accountproperties")) {
            JsonArray settings = new JsonArray();
            settings.add(setting("messaging.file.sharing.enabled", "true"));
            settings.add(setting("messaging.android.sdk.min.version", "2.0"));
            return json(200, settings);
        }
        if (route.endsWith("/signup") || route.endsWith("/app/default/authenticate")) {
            if (refuseIdp) {
                return new MockResponse().setResponseCode(401).setBody("{\"error\":\"refused\"}");
            }
            boolean signup = route.endsWith("/signup");
            String consumerId;
            if (signup) {
                consumerId = newConsumer();
            } else {
                JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                String code = body.has("code") ? body.get("code").getAsString() : body.get("id_token").getAsString();
                consumerId = "consumer-" + code.replaceAll("[^A-Za-z0-9]", "");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty(signup ? "jwt" : "token", jwt(consumerId));
            return json(200, answer);
        }
        if (route.contains("/configuration/le-users/users/")) {
            JsonObject agent = new JsonObject();
            agent.addProperty("pictureUrl", "");
            agent.addProperty("nickname", "Agent");
            agent.addProperty("fullName", "Agent One");
            agent.addProperty("employeeId", "1");
            agent.addProperty("email", "agent@example.com");
            return json(200, agent);
        }
        if (route.equals("/api/loggos/log/")) {
            return new MockResponse().setBody("ok");
        }
        if (route.startsWith("/files/")) {
            if ("PUT".equals(request.getMethod())) {
                files.put(route, request.getBody().readByteArray());
                return new MockResponse().setResponseCode(201);
            }
            byte[] file = files.get(route);
            if (file == null) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setBody(new Buffer().write(file));
        }
        if (route.startsWith("/pages/")) {
            return page(route);
        }
        return new MockResponse().setResponseCode(404).setBody("no such service");
    }

    private static JsonObject setting(String id, String value) {
        JsonObject setting = new JsonObject();
        setting.addProperty("id", id);
        JsonObject property = new JsonObject();
        property.addProperty("value", value);
        setting.add("propertyValue", property);
        return setting;
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }

    private synchronized String newConsumer() {
        return "consumer-" + (++consumerCount);
    }

    /** A JWT whose payload names the consumer; its base64 is chosen to be the same in both alphabets. */
    private static String jwt(String consumerId) {
        Base64.Encoder encoder = Base64.getEncoder();
        String header = encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8));
        long now = System.currentTimeMillis() / 1000;
        for (int nonce = 0;; nonce++) {
            String payload = encoder.encodeToString(("{\"sub\":\"" + consumerId + "\",\"iat\":" + now + ",\"exp\":"
                    + (now + 3600) + ",\"n\":" + nonce + "}").getBytes(StandardCharsets.UTF_8));
            if (!payload.matches(".*[+/=].*") && !header.matches(".*[+/].*")) {
                return header.replace("=", "") + "." + payload + ".stand-in";
            }
        }
    }

    private static String consumerOf(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            JsonObject payload = JsonParser.parseString(new String(Base64.getDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (payload.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) {
                return null;
            }
            return payload.get("sub").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- conversation UI ----

    private final Map<String, String> pages = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** The agent sends a structured-content card: a RichContentEvent whose content is the card. */
    public void pushAgentCard(String conversationId, JsonObject card) {
        JsonObject event = new JsonObject();
        event.addProperty("type", "RichContentEvent");
        event.add("content", card);
        addEvent(conversationId, AGENT_ID, "ASSIGNED_AGENT", event, null);
    }

    /** The agent invites the consumer to fill in a secure form. */
    public void pushFormInvitation(String conversationId, String formId, String invitationId, String title) {
        JsonObject form = new JsonObject();
        form.addProperty("formId", formId);
        form.addProperty("invitationId", invitationId);
        form.addProperty("title", title);
        JsonObject event = new JsonObject();
        event.addProperty("type", "ContentEvent");
        event.addProperty("contentType", "forms/secure-invitation");
        event.add("message", form);
        addEvent(conversationId, AGENT_ID, "ASSIGNED_AGENT", event, null);
    }

    /**
     * The agent invites the consumer to a co-app session: a COBROWSE dialog whose metadata is the
     * session's joins the conversation, and its change goes out.
     */
    public void pushCobrowseInvitation(String conversationId, JsonObject session) {
        Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(conversationId);
            JsonObject dialog = new JsonObject();
            dialog.addProperty("dialogId", conversationId + "-cobrowse-" + conversation.dialogs.size());
            dialog.addProperty("channelType", "COBROWSE");
            dialog.addProperty("dialogType", "OTHER");
            dialog.addProperty("open", true);
            dialog.add("metaData", session);
            conversation.dialogs.add(dialog);
        }
        notifyChange(conversation);
    }

    /** The consumer's events of one type (e.g. "ChatStateEvent", "AcceptStatusEvent"), in order. */
    public synchronized List<JsonObject> getConsumerEvents(String conversationId, String eventType) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        Conversation conversation = conversations.get(conversationId);
        if (conversation != null) {
            for (JsonObject event : conversation.events) {
                if (!AGENT_ID.equals(event.get("originatorId").getAsString())
                        && eventType.equals(event.getAsJsonObject("event").get("type").getAsString())) {
                    found.add(event.getAsJsonObject("event"));
                }
            }
        }
        return found;
    }

    /** Serves a web page with Open Graph title and description; gives its https URL. */
    public String addPage(String name, String title, String description) {
        pages.put("/pages/" + name, "<html><head><meta property=\"og:title\" content=\"" + title + "\"/>"
                + "<meta property=\"og:description\" content=\"" + description + "\"/></head><body>" + title
                + "</body></html>");
        return "https://" + getHost() + "/pages/" + name;
    }

    private MockResponse page(String route) {
        String page = pages.get(route);
        if (page == null) {
            return new MockResponse().setResponseCode(404).setBody("no such page");
        }
        return new MockResponse().setHeader("Content-Type", "text/html").setBody(page);
    }

    // ---- socket ----

    private static final class Conversation {
        final String id;
        final String consumerId;
        final String brandId;
        String state = "OPEN";
        String closeReason;
        String chatState;
        final long startTs = System.currentTimeMillis();
        long endTs = -1;
        long effectiveTtr = -1;
        long delayTillWhen = -1;
        final List<JsonObject> events = new ArrayList<JsonObject>();
        final Map<String, JsonObject> fields = new LinkedHashMap<String, JsonObject>();
        final JsonArray dialogs = new JsonArray();

        Conversation(String id, String consumerId, String brandId) {
            this.id = id;
            this.consumerId = consumerId;
            this.brandId = brandId;
        }
    }

    private final class Connection extends WebSocketListener {
        final String brandId;
        final String consumerId;
        WebSocket socket;
        volatile String subscriptionId;

        Connection(String brandId, String consumerId) {
            this.brandId = brandId;
            this.consumerId = consumerId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            connections.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            String type = request.get("type").getAsString();
            requests.add("WS " + type);
            if (silentTypes.contains(type)) {
                return;
            }
            long id = request.get("id").getAsLong();
            JsonObject body = request.has("body") && request.get("body").isJsonObject()
                    ? request.getAsJsonObject("body") : new JsonObject();
            handle(this, id, type, body);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            connections.remove(this);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            connections.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connections.remove(this);
        }

        void send(JsonObject message) {
            socket.send(message.toString());
        }
    }

    private static JsonObject reply(long id, int code, String type, JsonElement body) {
        JsonObject message = new JsonObject();
        message.addProperty("reqId", id);
        message.addProperty("code", code);
        message.addProperty("type", type);
        message.add("body", body);
        return message;
    }

    private static JsonObject stringReply(long id, int code, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("reqId", id);
        message.addProperty("code", code);
        message.addProperty("type", ".ReqBody$StringResp");
        message.addProperty("body", text);
        return message;
    }

    private void handle(Connection connection, long id, String type, JsonObject body) {
        if (".GetClock".equals(type)) {
            JsonObject clock = new JsonObject();
            clock.addProperty("currentTime", System.currentTimeMillis());
            connection.send(reply(id, 200, ".GetClock$Response", clock));
        } else if (".ams.userprofile.GetUserProfile".equals(type)) {
            String userId = body.has("userId") ? body.get("userId").getAsString() : "";
            connection.send(reply(id, 200, ".ams.userprofile.GetUserProfile$Response", profile(
                    userId.isEmpty() ? connection.consumerId : userId)));
        } else if (".ams.userprofile.SetUserProfile".equals(type)) {
            synchronized (this) {
                profiles.put(connection.consumerId, body);
            }
            connection.send(stringReply(id, 200, "OK"));
        } else if (".ams.aam.SubscribeExConversations".equals(type)) {
            String subscriptionId;
            synchronized (this) {
                subscriptionId = "subscription-" + (++subscriptionCount);
            }
            connection.subscriptionId = subscriptionId;
            JsonObject answer = new JsonObject();
            answer.addProperty("subscriptionId", subscriptionId);
            connection.send(reply(id, 200, ".ams.aam.SubscribeExConversations$Response", answer));
            List<Conversation> own = new ArrayList<Conversation>();
            synchronized (this) {
                for (Conversation conversation : conversations.values()) {
                    if (conversation.consumerId.equals(connection.consumerId)) {
                        own.add(conversation);
                    }
                }
            }
            // The first notification lists every conversation of the consumer, none included.
            connection.send(changeNotification(subscriptionId, own.toArray(new Conversation[0])));
        } else if (".ams.aam.UnsubscribeExConversations".equals(type)) {
            connection.subscriptionId = null;
            connection.send(stringReply(id, 200, "OK"));
        } else if (".ams.cm.ConsumerRequestConversation".equals(type)) {
            Conversation conversation;
            synchronized (this) {
                for (Conversation open : conversations.values()) {
                    if (open.consumerId.equals(connection.consumerId) && "OPEN".equals(open.state)) {
                        connection.send(stringReply(id, 400, "consumer already has an open conversation"));
                        return;
                    }
                }
                conversation = new Conversation("conversation-" + (++conversationCount), connection.consumerId,
                        connection.brandId);
                conversations.put(conversation.id, conversation);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("conversationId", conversation.id);
            connection.send(reply(id, 200, ".ams.cm.types.RequestConversation$Response", answer));
            notifyChange(conversation);
        } else if (".ams.ms.PublishEvent".equals(type)) {
            publish(connection, id, body);
        } else if (".ams.ms.QueryMessages".equals(type)) {
            connection.send(reply(id, 200, ".ams.ms.QueryMessages$Response", query(body)));
        } else if (".ams.cm.UpdateConversationField".equals(type)) {
            updateField(connection, id, body);
        } else if (".ams.ms.token.GenerateUploadToken".equals(type)) {
            JsonObject token = new JsonObject();
            token.addProperty("type", "upload");
            token.addProperty("readOtk", "read-" + id);
            token.addProperty("writeOtk", "write-" + id);
            JsonObject answer = new JsonObject();
            answer.add("token", token);
            connection.send(reply(id, 200, ".ams.ms.token.GenerateUploadToken$Response", answer));
        } else if (".ams.ms.GenerateURLForUploadFile".equals(type) || ".ams.ms.GenerateURLForDownloadFile".equals(type)
                || ".ams.ms.BaseGenerateURL".equals(type)) {
            String relativePath = body.has("relativePath") ? body.get("relativePath").getAsString()
                    : "/files/" + connection.brandId + "/" + id + "." + (body.has("fileType")
                            ? body.get("fileType").getAsString().toLowerCase() : "bin");
            JsonObject query = new JsonObject();
            query.addProperty("temp_url_sig", "sig-" + id);
            query.addProperty("temp_url_expires", String.valueOf(System.currentTimeMillis() / 1000 + 600));
            JsonObject answer = new JsonObject();
            answer.addProperty("relativePath", relativePath);
            answer.add("queryParams", query);
            connection.send(reply(id, 200, type + "$Response", answer));
        } else {
            connection.send(stringReply(id, 400, "unknown request type " + type));
        }
    }

    private synchronized JsonObject profile(String userId) {
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", userId);
        if (AGENT_ID.equals(userId)) {
            profile.addProperty("firstName", "Agent");
            profile.addProperty("lastName", "One");
            profile.addProperty("nickname", "Agent");
        } else {
            JsonObject set = profiles.get(userId);
            for (String key : new String[] { "firstName", "lastName", "nickname", "avatarUrl", "phoneNumber" }) {
                profile.addProperty(key, set != null && set.has(key) && !set.get(key).isJsonNull()
                        ? set.get(key).getAsString() : "");
            }
        }
        return profile;
    }

    private void publish(Connection connection, long id, JsonObject body) {
        String conversationId = body.has("dialogId") ? body.get("dialogId").getAsString() : "";
        JsonObject event = body.getAsJsonObject("event");
        String eventType = event == null ? "" : event.get("type").getAsString();
        Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(conversationId);
        }
        if (conversation == null || !conversation.consumerId.equals(connection.consumerId)) {
            connection.send(stringReply(id, 400, "no such conversation " + conversationId));
            return;
        }
        if (!"OPEN".equals(conversation.state) && !"AcceptStatusEvent".equals(eventType)) {
            connection.send(stringReply(id, 400, "conversation closed"));
            return;
        }
        if ("ChatStateEvent".equals(eventType)) {
            synchronized (this) {
                conversation.chatState = event.get("chatState").getAsString();
            }
            connection.send(reply(id, 200, ".ams.ms.PublishEvent$Response", new JsonObject()));
            return;
        }
        String eventId = body.has("eventId") ? body.get("eventId").getAsString() : null;
        int sequence = addEvent(conversationId, connection.consumerId, "CONSUMER", event, eventId);
        JsonObject answer = new JsonObject();
        answer.addProperty("sequence", sequence);
        connection.send(reply(id, 200, ".ams.ms.PublishEvent$Response", answer));
        if ("ContentEvent".equals(eventType) && agentAnswers) {
            JsonObject accept = new JsonObject();
            accept.addProperty("type", "AcceptStatusEvent");
            accept.addProperty("status", "ACCEPT");
            JsonArray sequences = new JsonArray();
            sequences.add(sequence);
            accept.add("sequenceList", sequences);
            addEvent(conversationId, AGENT_ID, "ASSIGNED_AGENT", accept, null);
            JsonObject read = accept.deepCopy();
            read.addProperty("status", "READ");
            addEvent(conversationId, AGENT_ID, "ASSIGNED_AGENT", read, null);
            pushAgentMessage(conversationId, AGENT_PREFIX + text(event));
        }
    }

    /** A content event's text; for a file (hosted/file) its relative path, else the message's JSON. */
    private static String text(JsonObject event) {
        JsonElement message = event.get("message");
        if (message.isJsonPrimitive()) {
            return message.getAsString();
        }
        JsonElement path = message.getAsJsonObject().get("relativePath");
        return path != null ? path.getAsString() : message.toString();
    }

    /** Stores the event under the next sequence and pushes it to the consumer's open sockets. */
    private int addEvent(String conversationId, String originatorId, String role, JsonObject event, String eventId) {
        Conversation conversation;
        JsonObject message = new JsonObject();
        synchronized (this) {
            conversation = conversations.get(conversationId);
            if (conversation == null) {
                throw new IllegalArgumentException("no such conversation " + conversationId);
            }
            int sequence = conversation.events.size();
            message.addProperty("sequence", sequence);
            message.addProperty("originatorId", originatorId);
            message.addProperty("serverTimestamp", System.currentTimeMillis());
            message.addProperty("dialogId", conversationId);
            message.addProperty("eventId", eventId == null ? java.util.UUID.randomUUID().toString() : eventId);
            message.add("event", event);
            JsonObject originator = new JsonObject();
            originator.addProperty("id", originatorId);
            originator.addProperty("role", role);
            message.add("originatorMetadata", originator);
            conversation.events.add(message);
        }
        JsonObject push = new JsonObject();
        push.addProperty("type", ".ams.ms.OnlineEventDistribution");
        push.add("body", message);
        for (Connection connection : connections) {
            if (connection.consumerId.equals(conversation.consumerId)) {
                connection.send(push);
            }
        }
        return message.get("sequence").getAsInt();
    }

    private synchronized JsonArray query(JsonObject body) {
        JsonArray events = new JsonArray();
        Conversation conversation = conversations.get(body.has("dialogId") ? body.get("dialogId").getAsString() : "");
        if (conversation == null) {
            return events;
        }
        int newer = body.has("newerThanSequence") ? body.get("newerThanSequence").getAsInt() : -1;
        int older = body.has("olderThanSequence") ? body.get("olderThanSequence").getAsInt() : Integer.MAX_VALUE;
        int max = body.has("maxQuantity") ? body.get("maxQuantity").getAsInt() : Integer.MAX_VALUE;
        for (JsonObject event : conversation.events) {
            int sequence = event.get("sequence").getAsInt();
            if (sequence > newer && sequence < older && events.size() < max) {
                events.add(event);
            }
        }
        return events;
    }

    private void updateField(Connection connection, long id, JsonObject body) {
        String conversationId = body.get("conversationId").getAsString();
        JsonObject field = body.getAsJsonObject("conversationField");
        Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(conversationId);
            if (conversation != null) {
                conversation.fields.put(field.get("field").getAsString(), field);
            }
        }
        if (conversation == null) {
            connection.send(stringReply(id, 400, "no such conversation " + conversationId));
            return;
        }
        connection.send(stringReply(id, 200, "OK"));
        String name = field.get("field").getAsString();
        if ("ConversationStateField".equals(name) && "CLOSE".equals(field.get("conversationState").getAsString())) {
            close(conversationId, "CONSUMER");
        } else if ("TTRField".equals(name)) {
            notifyChange(conversation);
        }
    }

    private void close(String conversationId, String reason) {
        Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(conversationId);
            if (conversation == null || !"OPEN".equals(conversation.state)) {
                return;
            }
            conversation.state = "CLOSE";
            conversation.closeReason = reason;
            conversation.endTs = System.currentTimeMillis();
        }
        notifyChange(conversation);
    }

    private void notifyChange(Conversation conversation) {
        for (Connection connection : connections) {
            if (connection.subscriptionId != null && connection.consumerId.equals(conversation.consumerId)) {
                connection.send(changeNotification(connection.subscriptionId, conversation));
            }
        }
    }

    private synchronized JsonObject changeNotification(String subscriptionId, Conversation... changed) {
        JsonArray changes = new JsonArray();
        for (Conversation conversation : changed) {
            changes.add(change(conversation));
        }
        JsonObject body = new JsonObject();
        body.addProperty("subscriptionId", subscriptionId);
        body.add("changes", changes);
        JsonObject push = new JsonObject();
        push.addProperty("type", ".ams.aam.ExConversationChangeNotification");
        push.add("body", body);
        return push;
    }

    private JsonObject change(Conversation conversation) {
        JsonObject details = new JsonObject();
        details.addProperty("convId", conversation.id);
        details.addProperty("brandId", conversation.brandId);
        details.addProperty("skillId", "-1");
        details.addProperty("state", conversation.state);
        if (conversation.closeReason != null) {
            details.addProperty("closeReason", conversation.closeReason);
        }
        details.addProperty("startTs", conversation.startTs);
        details.addProperty("endTs", conversation.endTs);
        JsonObject participants = new JsonObject();
        JsonArray consumers = new JsonArray();
        consumers.add(conversation.consumerId);
        participants.add("CONSUMER", consumers);
        JsonArray agents = new JsonArray();
        agents.add(AGENT_ID);
        participants.add("ASSIGNED_AGENT", agents);
        details.add("participants", participants);
        details.add("dialogs", conversation.dialogs.deepCopy());
        JsonObject ttr = conversation.fields.get("TTRField");
        JsonObject ttrValue = new JsonObject();
        ttrValue.addProperty("ttrType", ttr == null ? "NORMAL" : ttr.get("ttrType").getAsString());
        ttrValue.addProperty("value", ttr == null ? 600 : ttr.get("value").getAsInt());
        details.add("ttr", ttrValue);
        if (conversation.delayTillWhen > 0) {
            JsonObject delay = new JsonObject();
            delay.addProperty("type", ttrValue.get("ttrType").getAsString());
            delay.addProperty("tillWhen", conversation.delayTillWhen);
            details.add("delay", delay);
        }

        JsonObject result = new JsonObject();
        result.addProperty("convId", conversation.id);
        result.addProperty("effectiveTTR", conversation.effectiveTtr);
        result.add("conversationDetails", details);
        for (int i = conversation.events.size() - 1; i >= 0; i--) {
            JsonObject event = conversation.events.get(i);
            if ("ContentEvent".equals(event.getAsJsonObject("event").get("type").getAsString())) {
                result.add("lastContentEventNotification", event);
                break;
            }
        }
        result.addProperty("lastUpdateTime", System.currentTimeMillis());
        JsonObject change = new JsonObject();
        change.addProperty("type", "UPSERT");
        change.add("result", result);
        return change;
    }
}
