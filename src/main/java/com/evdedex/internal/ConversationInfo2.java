/*
 * Plain holder for user details: the constructor copies a Builder's five fields into public
 * fields, and LpSdk.setConversationInfo reads them.
 */
package com.evdedex.internal;

public class ConversationInfo2 {

    private static final String TAG = "ddq";

    public String userName;
    public String userEmail;
    public String userPhone;
    public String userCompany;
    public String userRole;

    /**
     * The byte argument is ignored; this public constructor only forwards to the private one.
     */
    public ConversationInfo2(Builder builder, byte unused) {
        this(builder);
    }

    private ConversationInfo2(Builder builder) {
        this.userName = builder.userName;
        this.userEmail = builder.userEmail;
        this.userPhone = builder.userPhone;
        this.userCompany = builder.userCompany;
        this.userRole = builder.userRole;
    }

    public static final class Builder {

        public String userName;
        public String userEmail;
        public String userPhone;
        /**
         * userCompany and userRole are package-private, so only code in this package can set them
         * on a Builder.
         */
        String userCompany;
        String userRole;
    }
}
