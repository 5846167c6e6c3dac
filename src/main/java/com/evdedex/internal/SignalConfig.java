/*
 * Holds one SQLiteOpenHelper for messaging.db, created from the SDK's app context on the first
 * getInstance call. onCreate runs only when the database is first opened and no file exists, and
 * it creates four tables. At version 1, onUpgrade makes no change, so raising DB_VERSION alone
 * leaves existing tables as they are.
 */
package com.evdedex.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the SDK database. The tables are created on first use; their columns are the ones the
 * tables and models of the SDK read and write.
 */
public final class SignalConfig {

    private static final String DB_NAME = "messaging.db";
    private static final int DB_VERSION = 1;

    private static SignalConfig instance;

    public final SQLiteOpenHelper database;

    private SignalConfig(Context context) {
        database = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // conversationId is UNIQUE, so one row per conversation id. Columns with DEFAULT
                // -1 or 0 hold that default until a model writes them.
                db.execSQL("CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, conversationId TEXT UNIQUE, brandId TEXT, targetId TEXT,"
                        + " state INTEGER, request_id INTEGER, last_server_sequence INTEGER DEFAULT -1, assignedAgentId TEXT, ttr_type INTEGER DEFAULT 0,"
                        + " showed_csat INTEGER DEFAULT -1, close_time INTEGER DEFAULT -1, close_reason INTEGER DEFAULT -1, unread_msg INTEGER DEFAULT 0,"
                        + " start_time INTEGER, updating_in_progress_semaphore INTEGER DEFAULT 0)");
                // eventId is UNIQUE, so every message row, including the masked companion row
                // SendMessageTask adds, needs its own eventId.
                db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, originatorId TEXT, text TEXT, timeStamp INTEGER, type INTEGER,"
                        + " status INTEGER, convID TEXT, eventId TEXT UNIQUE, serverSequence INTEGER DEFAULT -1, message_encryptVer INTEGER DEFAULT 0)");
                // originatorId is UNIQUE, so each participant has at most one row.
                db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, originatorId TEXT UNIQUE, brandId TEXT, firstName TEXT, lastName TEXT,"
                        + " nickname TEXT, profileImage TEXT, description TEXT, email TEXT, phoneNumber TEXT, userType INTEGER, requestId INTEGER,"
                        + " encryptVer INTEGER DEFAULT 0)");
                // A file row points to its message through relatedMessageRowID, which holds a
                // messages _id.
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, preview TEXT, localUrl TEXT, localUrlTimestamp INTEGER, fileType TEXT,"
                        + " loadStatus INTEGER, swiftPath TEXT, relatedMessageRowID INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * synchronized so threads that race on the first call still get a single instance.
     * SdkCore.instance.appContext must be set before this first call.
     */
    public static synchronized SignalConfig getInstance() {
        if (instance == null) {
            instance = new SignalConfig(SdkCore.instance.appContext);
        }
        return instance;
    }
}
