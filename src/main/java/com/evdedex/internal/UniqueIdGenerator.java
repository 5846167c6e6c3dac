/*
 * Hands out increasing long IDs from a process-wide counter that is seeded from preferences, and
 * also produces random UUID strings.
 */
package com.evdedex.internal;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides monotonically increasing (+1 on each call) identifier.<br/>
 * The last value is persisted in the preferences.<br/>
 */
public class UniqueIdGenerator
{
    private static final String TAG = "cxy";
    private static volatile AtomicLong counter;
    private static LpPreferences store = LpPreferences.getInstance();

    public UniqueIdGenerator()
    {
        // Do nothing
    }

    public static long nextId()
    {
        if (counter == null)
        {
            synchronized (UniqueIdGenerator.class)
            {
                if (counter == null)
                {
                    long value = LpPreferences.getLong("unique_key", TAG, 0L);
                    counter = new AtomicLong(value);
                }
            }
        }

        long value = counter.incrementAndGet();
        LpPreferences.putLong("unique_key", TAG, value);
        return value;
    }

    public static String randomId()
    {
        // Independent of the counter, this returns a random version 4 UUID string.
        return java.util.UUID.randomUUID().toString();
    }

}
