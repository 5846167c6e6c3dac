/*
 * Fetches a user profile and records it under the role the request was made for; the user id is
 * empty by default. The handler stamps the role onto the profile and stores it as a participant
 * entry in the token store. For an agent profile it then looks up the conversation. It updates the
 * agent's profile in the conversation when that agent is assigned to it and the conversation is
 * open, and refreshes the conversation when updateConversation is set.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets agent details
 * this message can also get information on some other user using the optional user id in the request.
 */
public final class UserProfileRequest extends ApiRequest<GetUserProfileRequest.GetUserProfileResponse, UserProfileRequest> {
    /**
     * The log tag comes from GetUserProfileRequest's simple class name, not from this class.
     */
    final static String TAG = GetUserProfileRequest.class.getSimpleName();
    String userId = "";
    final ConversationController context;
    final String brandId;
    String conversationId = "";
    ParticipantRole participantType;
    /**
     * When true, an agent profile reply also triggers a conversation refresh through the form
     * manager.
     */
    boolean updateConversation = true;

    public UserProfileRequest(ConversationController context, String brandId, ParticipantRole participantType) {
        super(context.brandRegistry.getSocketUrl(brandId));
        this.context = context;
        this.brandId = brandId;
        this.participantType = participantType;
    }

    @Override
    public final String getData() {
        return new GetUserProfileRequest(userId).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<GetUserProfileRequest.GetUserProfileResponse, UserProfileRequest> getResponseHandler() {
        return new Response2<GetUserProfileRequest.GetUserProfileResponse, UserProfileRequest>() {
            @Override
            public boolean handle(GetUserProfileRequest.GetUserProfileResponse response) {
                // The received profile takes the role this request was made for.
                response.userProfile.role = participantType;

                final ParticipantEntry participantEntry = new ParticipantEntry(response.userProfile);
                // The entry's nickname is set to the brand id before it is stored.
                participantEntry.nickname = brandId;
                context.tokenStore.updateUserProfile(participantEntry);

                // Only agent profiles trigger the conversation lookup; for other roles handling
                // ends after the token store update.
                if (participantType == ParticipantRole.AGENT) {
                    context.conversationStore.findConversation(conversationId).setCallback(new Callback3.Callback2<ConversationModel>() {
                        @Override
                        public void onResult(ConversationModel conversation) {
                            // The agent update needs both a matching assigned agent id and an OPEN
                            // state, while the refresh below depends only on updateConversation.
                            if (TextUtils.equals(conversation.assignedAgentId, userId) && conversation.state == DialogState.OPEN) {
                                // In the case where we got an update for the current agent, simulate an agent update.
                                Logger.trace(TAG);
                                context.updateAgentProfile(participantEntry, conversation.isOpen());
                            }
                            Logger.trace(TAG);
                            if (updateConversation) {
                                context.formManager.refreshConversation(brandId, conversationId);
                            }
                        }
                    }).execute();
                }

                return true;
            }

            @Override
            public GetUserProfileRequest.GetUserProfileResponse parse(JSONObject jso) throws JSONException {
                return new GetUserProfileRequest.GetUserProfileResponse(jso);
            }

            @Override
            public String getMessageType() {
                return ".ams.userprofile.GetUserProfile$Response";
            }
        };
    }

}
