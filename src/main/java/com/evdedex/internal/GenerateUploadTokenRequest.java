/*
 * Builds the request for upload tokens tied to a secure form, identified by dialog, form and
 * invitation ids. The reply's body.token object is parsed into a token type plus read and write
 * token strings, and the request type here replaces the one from BaseGenerateUrlRequest.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateUploadTokenRequest extends BaseGenerateUrlRequest {
    private static final String TAG = "coi";

    public final static class GenerateUploadTokenResponse extends BaseResponse<GenerateUploadTokenResponse.UploadToken> {
        /**
         * Message type string that response handlers compare against to pick this parser.
         */
        public static String TYPE = ".ams.ms.token.GenerateUploadToken$Response";
        public UploadToken token = new UploadToken();

        public GenerateUploadTokenResponse(JSONObject object) throws JSONException {
            super(object);
            // Each get call throws JSONException when its key is missing, so a reply lacking body,
            // token, type, readOtk or writeOtk fails construction.
            JSONObject tokenObj = object.getJSONObject("body").getJSONObject("token");
            token.tokenType = tokenObj.getString("type");
            token.readToken = tokenObj.getString("readOtk");
            token.writeToken = tokenObj.getString("writeOtk");
        }

        public final static class UploadToken {
            public String tokenType;
            public String readToken;
            public String writeToken;
        }
    }

    private String dialogId;
    private String formId;
    private String invitationId;

    public GenerateUploadTokenRequest(String dialogId, String formId, String invitationId) {
        super();
        this.dialogId = dialogId;
        this.formId = formId;
        this.invitationId = invitationId;
    }

    @Override
    public final void fillBody(JSONObject jsonRequest) throws JSONException {
        JSONObject uploadable = new JSONObject();
        uploadable.put("type", ".ams.ms.token.GenerateUploadToken");
        // A second put on "type" replaces the first, so the sent object carries "SecureForm".
        uploadable.put("type","SecureForm");
        uploadable.put("dialogId", dialogId);
        uploadable.put("formId",formId);
        uploadable.put("invitationId", invitationId);
        // The uploadable object is nested under the inherited body, which is then attached to the
        // request as "body".
        body.put("uploadable", uploadable);

        jsonRequest.put("body", body);
    }

    @Override
    public final String getRequestType() {
        return ".ams.ms.token.GenerateUploadToken";
    }
}
