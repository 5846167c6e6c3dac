/*
 * Holds only constants: Environment repeats AppConfig's environment ids, and STAGING and STAGE
 * share the same stage id.
 */
package com.evdedex.internal;

public final class ViewType {

    /**
     * The environment ids of AppConfig.Environment under the names these callers use.
     */
    public static final class Environment {
        public static final int DEVELOPMENT = AppConfig.Environment.DEV;
        public static final int QA = AppConfig.Environment.QA;
        public static final int STAGING = AppConfig.Environment.STAGE;
        /**
         * Same value as STAGING, so either name selects the stage environment.
         */
        public static final int STAGE = AppConfig.Environment.STAGE;
        public static final int PRODUCTION = AppConfig.Environment.PRODUCTION;
        public static final int LOCAL = AppConfig.Environment.LOCAL;
        public static final int PRILEVAN = AppConfig.Environment.PRILEVAN;
    }
}
