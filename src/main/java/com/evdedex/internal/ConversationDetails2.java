/*
 * Immutable-style holder for a conversation participant's names, avatar url and description,
 * copied from a Builder's public fields.
 */
package com.evdedex.internal;

/**
 * Holds the name, nickname, avatar and description details built by {@link Builder}.
 */

public class ConversationDetails2 {
    public String firstName;
    public String lastName;
    public String nickname;
    public String avatarUrl;
    public String description;
    private static final String TAG = "dcl";

    /**
     * The byte argument is unused and only gives this public constructor a different signature
     * from the private one.
     */
    public ConversationDetails2(Builder builder, byte unused) {
        this(builder);
    }

    /**
     * Copies the builder's values once, so later changes to the builder do not reach this object.
     */
    private ConversationDetails2(Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        nickname = builder.nickname;
        avatarUrl = builder.avatarUrl;
        description = builder.description;
    }

    public static final class Builder {
        public String firstName;
        public String lastName;
        public String nickname;
        public String avatarUrl;
        public String description;
    }
}
