/*
 * Persists participant profiles in the users table and keeps an in-memory map from brand to
 * consumer id. updateUserProfile encrypts the text fields and writes the row; for a consumer it
 * then triggers updateConsumerId, which reloads the id from the table, caches it and broadcasts
 * when it changed. getConsumerId reads only that cache. fromCursor reverses the write by
 * decrypting with the stored encryption version, and getUserByOriginatorId together with
 * BroadcastParticipantChange let a caller load a profile and rebroadcast it. Profile writes and
 * cache refreshes run on TaskRunner, so their effects appear after the call returns.
 */
package com.evdedex.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;


import java.util.HashMap;

public class UsersTable extends DatabaseTable{
    private static final String TAG = "dbv";

    public UsersTable() {
        super("users");
    }

    /**
     * Mapping consumer ID per brand.
     */
    private HashMap<String, String> consumerIdsByBrand = new HashMap<String, String>();

    /**
     * Reads only the cache filled by updateConsumerId, never the table, so it returns null until
     * that background refresh has run for the brand; an empty cached id is also reported as null.
     */
    public final String getConsumerId(String brandId) {
        "getConsumerId for brand ".concat(String.valueOf(brandId));
        Logger.debug(TAG);
        String consumerId = consumerIdsByBrand.get(brandId);
        if (TextUtils.isEmpty(consumerId)) {
            consumerId = null;
        }
        return consumerId;
    }

    public final void updateUserProfile(final ParticipantEntry profile) {
        TaskRunner.execute(new Runnable() {

            @Override
            public final void run() {
                new StringBuilder("updateUserProfile type:").append(profile.role).append(", id = ").append(profile.originatorId);
                Logger.debug(UsersTable.TAG);
                // The version is written into profile.unreadCount and then read back as the
                // version used for every field below, so the passed profile is changed as a side
                // effect.
                profile.unreadCount = EncryptionVersion.VALUE_TWO;
                ContentValues values = new ContentValues();
                int decryptionVersion = profile.unreadCount;
                // encryptVer holds the version minus one; fromCursor passes the stored number to
                // EncryptionVersion.valueAt to get the version back for decryption.
                values.put("encryptVer", decryptionVersion - 1);
                String firstName = FieldCrypto.encryptIfNeeded(decryptionVersion, profile.firstName);
                String lastName = FieldCrypto.encryptIfNeeded(decryptionVersion, profile.lastName);
                String nickname = FieldCrypto.encryptIfNeeded(decryptionVersion, profile.displayName);
                String profileImage = FieldCrypto.encryptIfNeeded(decryptionVersion, profile.profileImage);
                String description = FieldCrypto.encryptIfNeeded(decryptionVersion, profile.description);
                values.put("firstName", firstName);
                values.put("lastName", lastName);
                values.put("nickname", nickname);
                values.put("profileImage", profileImage);
                values.put("description", description);

                // The email and phone columns are written only when contactInfo is present;
                // otherwise they are left out of the values.
                if(profile.contactInfo != null) {
                    String email = FieldCrypto.encryptIfNeeded(decryptionVersion, profile.contactInfo.email);
                    String phoneNumber =  FieldCrypto.encryptIfNeeded(decryptionVersion, profile.contactInfo.phoneNumber);
                    values.put("email", email);
                    values.put("phoneNumber", phoneNumber);
                }

                values.put("requestId", profile.requestId);
                values.put("originatorId", profile.originatorId);
                // The brandId column is filled from profile.nickname, and the same value is the
                // brand key later passed to updateConsumerId and matched by getConsumerIdFromDb.
                values.put("brandId", profile.nickname);
                if(profile.role != null) {
                    values.put("userType", profile.role.ordinal());
                }
                // SQLiteDatabase.replace inserts the row, deleting any existing row that conflicts
                // with it on a unique constraint of the table.
                data.dbHelper.getWritableDatabase().replace(data.tableName, null, values);
                // Only the CONSUMER role refreshes the consumer id and sends the consumer
                // broadcast; every other role, including a null role, sends the agent broadcast.
                if (profile.role == ParticipantRole.CONSUMER) {
                    updateConsumerId(profile.nickname);
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_KEY_ID", profile.originatorId);
                    bundle.putString("EXTRA_KEY_FULL_NAME", profile.getFullName());
                    Broadcaster.sendBroadcastWithExtras("BROADCAST_CONSUMER_CHANGED", bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_KEY_AGENT_SERVER_ID", profile.originatorId);
                    bundle.putString("EXTRA_KEY_AGENT_FULL_NAME", profile.getFullName());
                    bundle.putString("EXTRA_KEY_AGENT_NICKNAME", profile.displayName);
                    Broadcaster.sendBroadcastWithExtras("BROADCAST_AGENT_CHANGED", bundle);
                }

            }
        });
    }

    /**
     * Example: with no consumer row, the table lookup gives an empty string while the map has
     * nothing, so the two differ, the empty id is cached and a broadcast is sent; a second call
     * then finds them equal and does nothing.
     */
    public final void updateConsumerId(final String brandId) {
        TaskRunner.execute(new Runnable() {
            @Override
            public final void run() {
                String consumerFromDb = getConsumerIdFromDb(brandId);
                String consumerFromMap = consumerIdsByBrand.get(brandId);
                new StringBuilder("Adding consumer Id ").append(consumerFromDb).append(" for brand ").append(brandId);
                Logger.debug(TAG);
                if (TextUtils.equals(consumerFromMap, consumerFromDb))
                    return;
                consumerIdsByBrand.put(brandId, consumerFromDb);
                Bundle bundle = new Bundle();
                bundle.putString("BRAND_ID_EXTRA", brandId);
                Broadcaster.sendBroadcastWithExtras("BROADCAST_CONSUMER_ID_ACTION",bundle);
            }
        });
    }

    /**
     * Uses the same CONSUMER ordinal that updateUserProfile writes into userType; returns the
     * first matching originatorId, an empty string when no row matches, and null only when the
     * cursor is null.
     */
    private String getConsumerIdFromDb(String brandId) {
        Cursor cursor = data.query(
                new String[]{"originatorId"},
                "userType =? AND brandId =? ",
                new String[]{String.valueOf(ParticipantRole.CONSUMER.ordinal()), brandId});
        if (cursor != null) {
            String originatorId;
            try {
                originatorId = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("originatorId")) : "";
            } finally {
                cursor.close();
            }
            return originatorId;
        } else {
            return null;
        }
    }

    /**
     * Expects a row from the users table; every text column is decrypted with the version derived
     * from encryptVer, and userType is read back as a ParticipantRole ordinal.
     */
    public static ParticipantEntry fromCursor(Cursor cursor) {
        String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
        String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        String profileImage = cursor.getString(cursor.getColumnIndex("profileImage"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));

        int encryptionVer = EncryptionVersion.valueAt(cursor.getInt(cursor.getColumnIndex("encryptVer")));

        firstName = FieldCrypto.decryptIfEncrypted(encryptionVer, firstName);
        lastName = FieldCrypto.decryptIfEncrypted(encryptionVer, lastName);
        nickname = FieldCrypto.decryptIfEncrypted(encryptionVer, nickname);
        profileImage = FieldCrypto.decryptIfEncrypted(encryptionVer, profileImage);
        description = FieldCrypto.decryptIfEncrypted(encryptionVer, description);
        email = FieldCrypto.decryptIfEncrypted(encryptionVer, email);
        phoneNumber = FieldCrypto.decryptIfEncrypted(encryptionVer, phoneNumber);

        ParticipantEntry participantEntry = new ParticipantEntry(firstName, lastName, ParticipantRole.values()[cursor.getInt(cursor.getColumnIndex("userType"))]);
        participantEntry.displayName = nickname;
        participantEntry.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        participantEntry.originatorId = cursor.getString(cursor.getColumnIndex("originatorId"));
        participantEntry.setProfileImage(profileImage);
        participantEntry.description = description;
        participantEntry.requestId = cursor.getInt(cursor.getColumnIndex("requestId"));
        participantEntry.setEmail(email);
        participantEntry.contactInfo.phoneNumber = phoneNumber;
        return participantEntry;
    }

    /**
     * The query runs only when the returned Callback3 executes; the first row with that
     * originatorId is returned, or null when none exists.
     */
    public final Callback3<ParticipantEntry> getUserByOriginatorId(final String originatorId){
        return new Callback3<>(new Callback3.Task() {
            @Override
            public Object call() {
                // query for original participant entry
                Cursor cursor = data.query(null, "originatorId=?", new String[]{String.valueOf(originatorId)});
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            return fromCursor(cursor);
                        }
                    } finally {
                        cursor.close();
                    }
                    return null;
                }
                return null;
            }
        });
    }

    /**
     * Rebroadcasts a loaded profile: AGENT sends the agent broadcast with only the id, any other
     * role sends the consumer broadcast with id and full name, and a null result sends nothing.
     * This class tests for AGENT, while updateUserProfile tests for CONSUMER.
     */
    public static final class BroadcastParticipantChange implements Callback3.Callback2 {

        final UsersTable table;

        public BroadcastParticipantChange(UsersTable table) {
            super();
            this.table = table;
        }

        @Override
        public final void onResult(Object obj) {
            Bundle bundle1;
            ParticipantEntry profile = (ParticipantEntry) obj;
            if (profile != null) {
                if (profile.role == ParticipantRole.AGENT) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_KEY_AGENT_SERVER_ID", profile.originatorId);
                    Broadcaster.sendBroadcastWithExtras("BROADCAST_AGENT_CHANGED", bundle);
                } else {
                    bundle1 = new Bundle();
                    bundle1.putString("EXTRA_KEY_ID", profile.originatorId);
                    bundle1.putString("EXTRA_KEY_FULL_NAME", profile.getFullName());
                    Broadcaster.sendBroadcastWithExtras("BROADCAST_CONSUMER_CHANGED", bundle1);
                }
            }
        }

    }
}
