/*
 * Builds the GetUserProfile request and parses its reply into a ParticipantInfo. fillBody puts the
 * user id into the inherited body object and nests that object under "body". getRequestType names
 * the kind of request.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the profile of one user: body {"userId":...}.
 */
public class GetUserProfileRequest extends BodyRequest {
    private final String userId;

    public GetUserProfileRequest(String userId) {
        this.userId = userId;
    }

    @Override
    public final void fillBody(JSONObject jsonRequest) throws JSONException {
        body.put("userId", userId);
        jsonRequest.put("body", body);
    }

    @Override
    public final String getRequestType() {
        return ".ams.userprofile.GetUserProfile";
    }

    /**
     * Reply body: {"userId","firstName","lastName","nickname","avatarUrl","description","email",
     * "phoneNumber"}; only userId is required.
     */
    public static final class GetUserProfileResponse extends BaseResponse<ParticipantInfo> {
        public ParticipantInfo userProfile;

        public GetUserProfileResponse(JSONObject json) throws JSONException {
            super(json);
            // getJSONObject here and getString below throw JSONException when "body" or "userId"
            // is missing. Every other field falls back to an empty string through optString.
            JSONObject profile = json.getJSONObject("body");
            userProfile = new ParticipantInfo(profile.optString("firstName"), profile.optString("lastName"), null);
            userProfile.originatorId = profile.getString("userId");
            // id and originatorId both hold the userId from the reply.
            userProfile.id = userProfile.originatorId;
            userProfile.displayName = profile.optString("nickname");
            userProfile.setAvatarUrl(profile.optString("avatarUrl"));
            userProfile.setProfileImage(userProfile.avatarUrl);
            userProfile.setDescription(profile.optString("description"));
            userProfile.setEmail(profile.optString("email"));
            userProfile.contactInfo.phoneNumber = profile.optString("phoneNumber");
            // The phone number is kept both in contactInfo and in the profile's own field.
            userProfile.phoneNumber = userProfile.contactInfo.phoneNumber;
        }
    }
}
