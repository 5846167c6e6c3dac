/*
 * Gives AppUtils2 the name its callers use and adds environment ids taken from
 * AppConfig.Environment.
 */
package com.evdedex.internal;

/**
 * AppUtils2 under the name these callers use (buildEnvironment, setVersionLabel, showText,
 * hideText), with the environment ids of AppConfig.Environment.
 */
public final class AppState extends AppUtils2 {

    public static final class Environment {
        public static final int DEV_PROD = AppConfig.Environment.DEV_PROD;
        /**
         * DEV_QA is the same value as DEV, not QA.
         */
        public static final int DEV_QA = AppConfig.Environment.DEV;
        public static final int QA = AppConfig.Environment.QA;
        public static final int PROD = AppConfig.Environment.PRODUCTION;
    }
}
