package com.evdedex.internal;

import java.util.ArrayList;

/**
 * The exposed api for working with database entities
 */
public interface ConversationDataSource {

    /**
     * Retrieves a page of chat items for a conversation.
     *
     * @param forward        the paging direction
     * @param conversationId the conversation for which the page is retrieved
     * @param page           Number of items to retrieve
     * @param genericEventId the basis to start retrieving the page from
     * @param protoEventId   the basis to start retrieving the page from
     * @return callback to get the result from
     */
    Callback3<ArrayList<ChatItem>> getMessagesPage(int forward, String conversationId, int page, long genericEventId, long protoEventId);

    /**
     * @param brandId the brand ID of the consumer
     * @return the consumer ID for the given brand
     */
    String getConsumerIdForBrand(String brandId);

    /**
     * Resets this data source.
     */
    void reset();

    /**
     * @return whether this data source is ready
     */
    boolean isReady();

    /**
     * Updates the status of a message's file.
     *
     * @param update    MessageUpdate Update which should be performed
     * @param eventId   int
     * @param swiftPath String
     */
    void updateFileStatus(MessageDao.MessageListener update, int eventId, String swiftPath);
}
