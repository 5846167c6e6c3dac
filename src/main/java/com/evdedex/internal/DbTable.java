/*
 * Thin wrapper that runs inserts, updates, deletes and queries on the table named by tableName
 * through the shared SQLiteOpenHelper. Each call asks the helper for a writable or readable
 * database, which the helper opens on first use and then reuses. tableName has no default and must
 * be set before any call except rawQuery, which ignores it.
 */
package com.evdedex.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Access to one table of the SDK database.
 */
public final class DbTable {
    public String tableName;
    public final SQLiteOpenHelper dbHelper;

    public DbTable(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public final long insert(ContentValues values) {
        return dbHelper.getWritableDatabase().insert(tableName, null, values);
    }

    public final int update(ContentValues values, String where, String[] whereArgs) {
        return dbHelper.getWritableDatabase().update(tableName, values, where, whereArgs);
    }

    public final int delete(String where, String[] whereArgs) {
        return dbHelper.getWritableDatabase().delete(tableName, where, whereArgs);
    }

    public final Cursor rawQuery(String sql, String... args) {
        return dbHelper.getReadableDatabase().rawQuery(sql, args);
    }

    /**
     * The caller owns every returned cursor and must close it; no ordering is passed, so the row
     * order is unspecified.
     */
    public final Cursor query(String[] columns, String where, String[] whereArgs) {
        return dbHelper.getReadableDatabase().query(tableName, columns, where, whereArgs, null, null, null);
    }
}
