/*
 * Groups the int ids of the environments that get the host certificate check; they are plain
 * constants, matched by value with the running environment id.
 */
package com.evdedex.internal;

/**
 * Environments whose web-service host RestCallHandler checks for a matching certificate before a
 * request goes out (compared with AppUtils.getEnvironment()). Their ids follow those of
 * AppConfig.Environment; no build environment (AppUtils2.buildEnvironment) uses them, so the
 * check only runs for a build set to one of these sites.
 */
public final class EnvironmentConfig {

    public static final class Environment {
        public static final int PRIMARY_SITE = 8;
        public static final int PARTNER_SITE = 9;
        public static final int PARTNER_DOMAIN = 10;
    }
}
