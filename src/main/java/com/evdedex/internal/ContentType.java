/*
 * Maps each socket contentType string to a constant. In every constant the MIME type is the same
 * string as the value.
 */
package com.evdedex.internal;

/**
 * Content types of a ContentEvent. value is the contentType sent and received on the socket.
 */
public enum ContentType {
    text_plain("text/plain", "text/plain"),
    hosted_file("hosted/file", "hosted/file"),
    forms_secure_invitation("forms/secure-invitation", "forms/secure-invitation"),
    forms_secure_submission("forms/secure-submission", "forms/secure-submission"),
    text_structured_content("text/structured-content", "text/structured-content"),
    unknown("unknown", "unknown");

    public final String value;
    public final String mimeType;

    ContentType(String value, String mimeType) {
        this.value = value;
        this.mimeType = mimeType;
    }

    /**
     * A type this SDK does not know gives unknown.
     */
    public static ContentType fromString(String value) {
        // Matches value with equals, so case and spacing must be exact. A null value matches no
        // constant and also gives unknown.
        for (ContentType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return unknown;
    }
}
