/*
 * Parses a single event according to its "type". Content events become a ContentItem chosen by
 * content type, and chat state events set chatState. Accept status events set status and the
 * sequence numbers. Rich content events store the raw content only when structured content is
 * enabled on the SDK controller. Fields the chosen type does not use stay null, and a null
 * argument is logged and leaves every field null, including type.
 */
package com.evdedex.internal;

import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private static final String TAG = "cnx";

    public EventType type;
    public String contentType;
    public ContentItem content;
    public ChatState chatState;
    public MessageEventType status;
    public int[] sequenceList;

    private static String[] extractUrls(String input) {

        input = input.replaceAll("\\u200B", "").replaceAll("\\u200C", "").replaceAll("\\u200D", "")
                .replaceAll("\\uFEFF", "").trim().replaceAll("\n", "");

        List<String> result = new ArrayList<>();
        String[] words = input.split("\\s+");
        for (int i = 0; i < words.length; i++) {
            if (URLUtil.isValidUrl(words[i])) {
                result.add(words[i]);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    public Event(JSONObject json) throws JSONException {
        if (json == null) {
            Logger.error(TAG, "No EVENT content!");
            return;
        }

        // "type" is required, and valueOf throws IllegalArgumentException for a name EventType
        // lacks.
        type = EventType.valueOf(json.getString("type"));

        switch (type) {
            case ContentEvent:
                contentType = json.optString("contentType");
                ContentType ct = ContentType.fromString(contentType);
                // For hosted file, secure invitation and secure submission content, "message" must
                // be an object; if it is absent, the switch breaks with content still null.
                if (ct == ContentType.hosted_file) {
                    JSONObject message = json.optJSONObject("message");
                    if (message == null) {
                        break;
                    }
                    Logger.debug(TAG);
                    this.content = new HostedFileMessage(message);
                } else if (ct == ContentType.text_plain) {
                    String messageText = json.optString("message");
                    // Plain text with at least one URL becomes a TextMessage carrying the first
                    // URL; text without any URL becomes a TextErrorMessage holding the same text.
                    String[] urls = extractUrls(messageText);
                    // check if we have an URL so we can treat it as HF message

                    if (urls.length > 0) {
                        Logger.debug(TAG);
                        this.content = new TextMessage(messageText, urls[0]);
                    } else {
                        this.content = new TextErrorMessage(json.optString("message"));
                    }
                } else if (ct == ContentType.forms_secure_invitation) {
                    JSONObject message = json.optJSONObject("message");
                    if (message == null) {
                        break;
                    }
                    Logger.debug(TAG);
                    this.content = new ButtonContent(message);

                } else if (ct == ContentType.forms_secure_submission) {
                    JSONObject message = json.optJSONObject("message");
                    if (message == null) {
                        break;
                    }
                    Logger.debug(TAG);
                    this.content = new FormSubmitContent(message);
                } else {
                    // Unsupported content types get a TextErrorMessage placeholder instead of null
                    // content.
                    Logger.error(TAG, "Event: received an unsupported message type");
                    this.content = new TextErrorMessage("Message Type Not supported");
                    break;
                }
                break;
            case ChatStateEvent:
                // A missing chatState defaults to GONE before valueOf.
                String chatState = json.optString("chatState", "GONE");
                this.chatState = ChatState.valueOf(chatState);
                break;
            case AcceptStatusEvent:
                // status is required here, while a missing sequenceList becomes an empty array.
                String status = json.getString("status");
                this.status = MessageEventType.valueOf(status);
                JSONArray sequenceList = json.optJSONArray("sequenceList");
                if (sequenceList == null) {
                    sequenceList = new JSONArray();
                }

                this.sequenceList = new int[sequenceList.length()];
                for (int i = 0; i < sequenceList.length(); i++) {
                    this.sequenceList[i] = sequenceList.getInt(i);
                }
                break;
            case RichContentEvent:
                // Reads the flag from the SdkHolder singleton on each rich content event; when it
                // is off, content stays null.
                boolean allowRich = SdkHolder.getInstance().getController().structuredContentEnabled;
                if (allowRich) {
                    Logger.debug(TAG);
                    String richMessage = json.optString("content");
                    this.content = new RichContentMessage(richMessage);
                } else {
                    Logger.debug(TAG);
                }
                break;
        }
    }

    public enum EventType {
        AcceptStatusEvent,
        ChatStateEvent,
        ContentEvent,
        RichContentEvent
    }
}
