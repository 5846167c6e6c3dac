package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to send a URL text message
 */

public class UrlMessageTask extends SendMessageTask {

  /**
   * Every field below is written into the JSON built by buildMessageJson.
   */
  private static final String TAG = "czj";

  private String originalUrl;
  private String title;
  private String description;
  private String imageUrl;
  private String siteNameUrl;

  /**
   * Create a message for a given URL.
   *  @param controller   - Our SDK instance
   * @param conversationId - Conversation ID
   * @param brandId        - ID of the brand
   * @param message        - Message to send
   * @param originalUrl    - The original URL to include in the message
   * @param title          - The parsed title from the URL
   * @param description    - The parsed description from the URL
   * @param imageUrl       - The parsed image URL from the URL
   * @param siteNameUrl    - The parsed site name from the URL
   */
  public UrlMessageTask(ConversationController controller, String conversationId, String brandId, MaskedMessage message, String originalUrl, String title, String description,
                        String imageUrl, String siteNameUrl) {
    super(controller, conversationId, brandId, message);
    this.brandId = brandId;
    this.targetId = conversationId;
    this.message = message;
    this.description = description;
    this.title = title;
    this.originalUrl = originalUrl;
    this.imageUrl = imageUrl;
    this.siteNameUrl = siteNameUrl;
  }

  /**
   * Create a message with URL in the format which should be sent to the service
   */
  private JSONObject buildMessageJson(String text) {

    JSONObject data = null;

    try {

      data = new JSONObject();
      JSONObject msgWithUrl = new JSONObject();
      // org.json drops a key when its value is put as null, so any preview field that is null is
      // left out of the payload.
      msgWithUrl.put("title", title);
      msgWithUrl.put("description", description);
      msgWithUrl.put("image_url", imageUrl);
      msgWithUrl.put("original_message", text);
      msgWithUrl.put("original_url_to_parse", originalUrl);
      msgWithUrl.put("site_name_url_to_parse", siteNameUrl);

      data.put("message_with_url", msgWithUrl);
    } catch (JSONException e) {
      Logger.e(TAG, "generateJSON exception: " + e);
      return null;
    }

    return data;
  }

  /**
   * Sends the message if the conversation is open.
   * Otherwise, if the conversation is pending, keeps the request for later
   */
  @Override
  protected final void sendMessageIfConversationOpen() {
    ConversationModel cm = controller.conversationStore.getConversation(targetId);
    new StringBuilder("sendMessageIfConversationOpen: ").append(cm.state);
    Logger.d(TAG);
    // OPEN sends now, using the conversation's own id. PENDING builds the request with a null
    // conversation id and parks it in the conversation details. Any other state sends nothing.
    if (cm.state == DialogState.OPEN) {
      PublishEventRequest2 eventReq = createPublishRequest(controller, eventId, targetId,
          brandId, cm.conversationId);
      sendPublishRequest(cm.conversationId, eventReq);
    } else if (cm.state == DialogState.PENDING) {
      PublishEventRequest2 eventReq = createPublishRequest(controller, eventId, targetId,
          brandId, null);
      cm.details.addMessage(eventReq);
    }
  }

  /**
   * Generate a ChatMessage2 object for the URL message according to MaskedMessage object
   *
   * @param conversationId Conversation ID
   * @param message        MaskedMessage
   */
  @Override
  protected final ChatMessage2 createMessage(String conversationId, MaskedMessage message) {
    // The message type depends only on the masked flag. The timestamp is the local clock, and the
    // message always starts in PENDING state.
    ChatMessage2 chatMessage = new ChatMessage2(
        originatorId,
        message.dbMessage,
        System.currentTimeMillis(),
        conversationId,
        eventId,
        message.masked ? ChatMessage2.MessageType.CONSUMER_URL_MASKED : ChatMessage2.MessageType.CONSUMER_URL,
        ChatMessage2.MessageState.PENDING,
        EncryptionVersion.VALUE_ONE
    );
    return chatMessage;
  }

  @Override
  protected final void addMessageToDBAndSend(final String conversationId, MaskedMessage message) {

    // dbMessage is replaced by the JSON text before createMessage runs, so the stored row holds
    // the JSON payload, not the plain text.
    JSONObject newData = buildMessageJson(message.dbMessage);
    message.dbMessage = newData.toString();
    // A fresh eventId is made before the message is created. The same id is later used by
    // createPublishRequest, which ties the stored row to its publish request.
    eventId = UniqueIdGenerator.randomId();
    Logger.d(TAG, "addMessageWithURLToDBAndSend: mEventId = " + eventId + " conversation id = " + conversationId);

    final ChatMessage2 chatMessage = createMessage(conversationId, message);

    Logger.d(TAG, "addMessageWithURLToDBAndSend: chatMessage.MessageType = " + chatMessage.messageType + " MessageState() = " + chatMessage.messageState);

    // Insert the message to DB and send it (assuming it was added successfully)
    controller.formManager
        .addMessage(targetId, chatMessage, true)
        .setSuccessListener(new Callback3.SuccessListener() {
          @Override
          public final void onSuccess(Object o) {
            Logger.d(TAG, "Send message, time: " + chatMessage.timestamp);
            sendMessageIfConversationOpen();
          }
        })
        .execute();

    // This checks this.message, not the parameter. A masked message adds a local SYSTEM_MASKED row
    // that holds message.label.
    if (this.message.masked) {
      String uuid = UniqueIdGenerator.randomId();
      // Timestamp + 1 puts this row right after the consumer message. For example, 1000 becomes
      // 1001.
      ChatMessage2 maskedMessage = new ChatMessage2(chatMessage.originatorId, message.label, chatMessage.timestamp + 1,
          chatMessage.conversationId, uuid, ChatMessage2.MessageType.SYSTEM_MASKED, ChatMessage2.MessageState.RECEIVED, -3, ContentType.text_plain.mimeType, EncryptionVersion.VALUE_ONE);

      // Insert the message to DB
      controller.formManager.addMessage(targetId, maskedMessage, true).execute();
    }
  }

}
