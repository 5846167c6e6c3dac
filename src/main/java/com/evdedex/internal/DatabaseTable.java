package com.evdedex.internal;

/**
 * Base class for a database table with the given name.
 */
public abstract class DatabaseTable {
    public final DbTable data;

    /**
     * SignalConfig's database must be initialized before any table is constructed.
     */
    public DatabaseTable(String tableName) {
        data = new DbTable(SignalConfig.getInstance().database);
        data.tableName = tableName;
    }
}
