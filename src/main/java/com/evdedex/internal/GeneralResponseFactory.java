/*
 * Maps an incoming message type string to the handler that will process it, and passes the shared
 * ConversationController to each handler it creates.
 */
package com.evdedex.internal;

public class GeneralResponseFactory extends BaseResponseFactory
{
    private static final String TAG = "cyb";
    private final ConversationController messageContext;

    GeneralResponseFactory(ConversationController messageContext)
    {
        this.messageContext = messageContext;
    }

    @Override
    public final Response2 createResponse(String msgType)
    {
        Response2 generalResponse;
        if (msgType.equals(".ams.aam.ExConversationChangeNotification"))
        {
            Logger.debug("FLOW_RESPONSES_" + TAG);
            generalResponse = new ConversationNotificationHandler(messageContext);
        }
        else if (msgType.equals(".ams.ms.OnlineEventDistribution"))
        {
            Logger.debug("FLOW_RESPONSES_" + TAG);
            generalResponse = new ChatEventHandler(messageContext);

        }
        else
        {
            Logger.warn("FLOW_RESPONSES_" + TAG, "Couldn't find general response for message type :" + msgType);
            generalResponse = null;
        }

        return generalResponse;
    }
}
