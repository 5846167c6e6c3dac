/*
 * Builds a request that changes one field of a conversation. fieldName picks which of the
 * instance's values go into conversationField, and each constructor fills the values for one field
 * kind, so it must be paired with the matching name. A fieldName matching no case sends only the
 * field name.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateConversationFieldRequest extends BodyRequest {
    public enum ConversationState {
        CLOSE,
        OPEN
    }

    public String conversationId;
    public String fieldName;
    /**
     * Only set by the TTR constructor; the other constructors leave it 0.
     */
    public int ttrValue;
    public ConversationState conversationState;
    public int csatRate;
    /**
     * Encoded as an int: negative means omit, 1 means true, and any other value means false.
     */
    public int csatResolutionConfirmation;
    public FormFillStatus csatStatus;
    public TtrType ttrType;
    public String participantId;
    public UpdateConversationFieldRequest(String conversationId, String fieldName, ConversationState state) {
        this.conversationId = conversationId;
        this.fieldName = fieldName;
        this.conversationState = state;
    }
    public UpdateConversationFieldRequest(String conversationId, String fieldName, int rate, int confirm, FormFillStatus status) {
        this.conversationId = conversationId;
        this.fieldName = fieldName;
        this.csatRate = rate;
        this.csatResolutionConfirmation = confirm;
        this.csatStatus = status;
    }
    public UpdateConversationFieldRequest(String conversationId, String fieldName, TtrType type, int value) {
        this.conversationId = conversationId;
        this.fieldName = fieldName;
        this.ttrType = type;
        this.ttrValue = value;
    }

    @Override
    public final void fillBody(JSONObject jsonRequest) throws JSONException {
        body.put("conversationId", conversationId);

        JSONObject conversationField = new JSONObject();
        conversationField.put("field", fieldName);
        // A String switch, so a null fieldName throws NullPointerException and names are matched
        // case-sensitively.
        switch (fieldName) {
            case "ConversationStateField":
                // conversationState must be non-null here; it is sent by constant name, such as
                // "CLOSE".
                conversationField.put("conversationState", conversationState.name());
                break;
            case "CSATRate":
                // For example -1 leaves the key out, 1 sends true, and 0 or 2 send false.
                if (this.csatResolutionConfirmation >= 0) {
                    conversationField.put("csatResolutionConfirmation", this.csatResolutionConfirmation == 1);
                }
                // -1 sends an explicit JSON null so the key is still present, while any other
                // value, including 0, is sent as a number.
                if (this.csatRate == -1) {
                    conversationField.put("csatRate", JSONObject.NULL);
                } else {
                    conversationField.put("csatRate", this.csatRate);
                }
                // csatStatus must be non-null for this case, since name() is called on it.
                conversationField.put("status", csatStatus.name());
                break;
            case "TTRField":
                // ttrType goes by constant name and ttrValue as a plain number.
                conversationField.put("ttrType", ttrType.name());
                conversationField.put("value", ttrValue);
                break;
            case "ParticipantsChange":
                conversationField.put("type", participantId);
                conversationField.put("userId", participantId);
                conversationField.put("role", participantId);
                break;
        }
        body.put("conversationField", conversationField);

        jsonRequest.put("body", body);
    }

    @Override
    public final String getRequestType() {
        return ".ams.cm.UpdateConversationField";
    }
}
