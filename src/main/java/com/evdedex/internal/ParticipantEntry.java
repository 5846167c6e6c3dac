/*
 * Extends participant info with a nickname and an unread count, and can be built as a copy of an
 * existing participant. The copy takes each listed field from the source, using the setters for
 * profile image and description, while nickname and unreadCount keep their defaults.
 */
package com.evdedex.internal;

public final class ParticipantEntry extends ParticipantInfo
{
    public String nickname;
    int unreadCount;

    public ParticipantEntry(String firstName, String lastName, ParticipantRole role) {
        super(firstName, lastName, role);
    }

    public ParticipantEntry(ParticipantInfo participant) {
        super(participant.firstName, participant.lastName, participant.role);

        computedName = participant.computedName;
        pushId = participant.pushId;
        setProfileImage(participant.profileImage);
        title = participant.title;
        setDescription(participant.description);
        participantAppData = participant.participantAppData;
        status = participant.status;
        readSequence = participant.readSequence;
        id = participant.id;
        originatorId = participant.originatorId;
        displayName = participant.displayName;
        contactInfo = participant.contactInfo;
    }
}
