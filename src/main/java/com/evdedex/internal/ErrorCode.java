/*
 * Pairs each error case with a numeric code and a text, which are combined only in toString.
 */
package com.evdedex.internal;

public enum ErrorCode {
    INVALID_PROFILE_INFO(600, "An internal error occurred"),
    INVALID_USER(601, "Invalid User"),
    INVALID_SETTING(602, "Setting is unavailable"),
    INVALID_CHAT(603, "Chat is unavailable"),
    INVALID_ENVIRONMENT(604, "Environment is wrong"),
    INVALID_PURCHASE_ID(605, "Invalid Purchase Id"),
    INVALID_U_PROPERTIES(606, "Invalid U Properties"),
    INVALID_USER_TOKEN(607, "Invalid User Token"),
    INVALID_CREDIT_CARD_INFO(608, "Invalid Credit Card"),
    INVALID_BANK_INFO(609, "Invalid Bank Info"),
    BACKEND_SUCKS(666, "Remote service problem occured");

    private final String description;
    private final int code;

    ErrorCode(final int code, final String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Joins the code and the text, so INVALID_USER prints as "601: Invalid User".
     */
    @Override
    public final String toString() {
        return this.code + ": " + this.description;
    }
}
