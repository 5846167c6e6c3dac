/*
 * Mutable record of one conversation participant. Most fields are public and set directly; the
 * constructor sets only the two name parts and the role. Contact details and extras stay null
 * until filled. setEmail creates ContactDetails on demand, and getFullName derives a display
 * string from the name parts.
 */
package com.evdedex.internal;

/**
 * A participant of a conversation (consumer, agent, ...) as stored in the users table and sent
 * in profile requests.
 */
public class ParticipantInfo {
    public String id;
    public String originatorId;
    public String consumerId;
    public String firstName;
    public String lastName;
    public String displayName;
    public String computedName;
    public ParticipantRole role;
    public String pushId;
    public String profileImage;
    public String avatarUrl;
    public String employeeId;
    public String title;
    public String description;
    public String participantAppData;
    public String status;
    public String phoneNumber;
    public int readSequence;
    public long requestId;
    public long rowId;
    /**
     * Null until setEmail or a direct assignment creates it.
     */
    public ContactDetails contactInfo;
    public Extras extras;

    public ParticipantInfo(String firstName, String lastName, ParticipantRole role) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.role = role;
    }

    public final void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final void setEmail(String email) {
        // Created only on first need, so a participant without contact data keeps contactInfo
        // null. Later calls reuse the same object and keep its phoneNumber.
        if (contactInfo == null) {
            contactInfo = new ContactDetails();
        }
        contactInfo.email = email;
    }

    /**
     * First and last name joined by a space; either may be missing.
     */
    public final String getFullName() {
        StringBuilder sb = new StringBuilder();
        // Empty strings count as missing, so they add no stray separator.
        if (firstName != null && firstName.length() > 0) {
            sb.append(firstName);
        }
        if (lastName != null && lastName.length() > 0) {
            // The space goes in only when a first name was written. First "Ann" and last "Lee"
            // give "Ann Lee"; first null and last "Lee" give "Lee"; both missing give an empty
            // string, never null.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(lastName);
        }
        return sb.toString();
    }

    public static final class ContactDetails {
        public String email;
        public String phoneNumber;
    }

    /**
     * Free values kept with a consumer profile.
     */
    public static final class Extras {
        public final String first;
        public final String second;

        public Extras(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }
}
