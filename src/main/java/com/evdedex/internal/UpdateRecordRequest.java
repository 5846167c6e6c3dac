package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecordRequest extends ApiRequest<ReqBody.ReqBodyResponse, UpdateRecordRequest> {

    private final UserProfile userProfile;
    private final String updatedValue;
    private final UsersTable database;
    public static final String TAG = "ddm";

    public UpdateRecordRequest(UsersTable usersTable, String fullUrl, String updatedValue, UserProfile userProfile) {
        super(fullUrl);
        this.updatedValue = updatedValue;
        this.userProfile = userProfile;
        this.database = usersTable;
    }

    @Override
    public final Response2<ReqBody.ReqBodyResponse, UpdateRecordRequest> getResponseHandler() {
        return new Response2<ReqBody.ReqBodyResponse, UpdateRecordRequest>() {
            @Override
            public final boolean onResponse(ReqBody.ReqBodyResponse response) {
                Logger.trace(TAG);
                // Only a 200 writes updatedValue into the profile and persists it; any other code
                // leaves the stored nickname as it was.
                if (response.code == 200) {
                    userProfile.nickname = updatedValue;
                    database.update(userProfile);
                } else {
                    Logger.warn(TAG, "Received response code other than 200 ("  + response.code + "). Did not update DB");
                }
                // Returns true for every code, including failures.
                return true;
            }

            @Override
            public final ReqBody.ReqBodyResponse parse(JSONObject jSON) throws JSONException {
                return new ReqBody.ReqBodyResponse(jSON);
            }

            @Override
            public final String getResponseType() {
                // Must match the reply's type name for routing.
                return ".ReqBody$StringResp";
            }
        };
    }

    @Override
    public final String getData() {
        // Serialises the profile as it stands; updatedValue is applied locally only after the
        // reply.
        return (new SetUserProfileBody(userProfile)).toJson(requestId);
    }

    @Override
    public final String getRequestName() {
        return TAG;
    }
}
