/*
 * Holds one mutable environment code that defaults to production. The three constants are the
 * intended values, and nothing here checks that a value set is one of them.
 */
package com.evdedex.internal;

/**
 * The SDK session: the environment the SDK talks to.
 */
public class Session {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_PRODUCTION_A = 2;
    public static final int ENVIRONMENT_DEV = 3;

    /**
     * 1-based: 1 production, 2 production-a, 3 development.
     */
    public int environment = ENVIRONMENT_PRODUCTION;
}
