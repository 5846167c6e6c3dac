/*
 * Sends a user-profile update built from the given participant entry. After a 200 response, it
 * writes the new nickname into that entry and saves it to the users table. getData serializes the
 * entry as it is at send time, because updatedValue is applied to it only after success.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecordRequest extends ApiRequest<ReqBodyRequest.ReqBodyResponse, UpdateRecordRequest> {

    private final ParticipantEntry userProfile;
    private final String updatedValue;
    private final UsersTable database;
    public static final String TAG = "ddm";

    public UpdateRecordRequest(UsersTable usersTable, String fullUrl, String updatedValue, ParticipantEntry userProfile) {
        super(fullUrl);
        this.updatedValue = updatedValue;
        this.userProfile = userProfile;
        this.database = usersTable;
    }

    @Override
    public final Response2<ReqBodyRequest.ReqBodyResponse, UpdateRecordRequest> getResponseHandler() {
        return new Response2<ReqBodyRequest.ReqBodyResponse, UpdateRecordRequest>() {
            @Override
            public final boolean handle(ReqBodyRequest.ReqBodyResponse response) {
                Logger.trace(TAG);
                if (response.code == 200) {
                    // The nickname is set in memory and then the whole entry is saved. A non-200
                    // code leaves both the entry and the table unchanged.
                    userProfile.nickname = updatedValue;
                    database.updateUserProfile(userProfile);
                } else {
                    Logger.warn(TAG, "Received response code other than 200 ("  + response.code + "). Did not update DB");
                }
                return true;
            }

            @Override
            public final ReqBodyRequest.ReqBodyResponse parse(JSONObject jSON) throws JSONException {
                return new ReqBodyRequest.ReqBodyResponse(jSON);
            }

            @Override
            public final String getMessageType() {
                return ".ReqBody$StringResp";
            }
        };
    }

    @Override
    public final String getData() {
        return (new SetUserProfileBody(userProfile)).toJson(requestId);
    }

    @Override
    public final String getRequestName() {
        return TAG;
    }
}
