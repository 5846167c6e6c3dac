/*
 * fillBody copies six fields of the given profile into the inherited body object and attaches it
 * under "body" of the request JSON; getRequestType names the request.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the consumer's own profile: body {"firstName","lastName","nickname","avatarUrl",
 * "phoneNumber","consumerId"}.
 */
public class SetUserProfileBody extends BodyRequest {
    private final ParticipantEntry profile;

    public SetUserProfileBody(ParticipantEntry profile) {
        this.profile = profile;
    }

    @Override
    public final void fillBody(JSONObject jsonRequest) throws JSONException {
        // With org.json, put with a null value removes the key, so null profile fields are left
        // out of the body rather than sent as null.
        body.put("firstName", profile.firstName);
        body.put("lastName", profile.lastName);
        body.put("nickname", profile.nickname);
        body.put("avatarUrl", profile.avatarUrl);
        body.put("phoneNumber", profile.phoneNumber);
        body.put("consumerId", profile.consumerId);
        jsonRequest.put("body", body);
    }

    @Override
    public final String getRequestType() {
        return ".ams.userprofile.SetUserProfile";
    }
}
