package com.evdedex.internal;

import com.evdedex.coapp.BuildConfig;

import java.util.Locale;

/**
 * Log helpers. Every tag must fit in 23 characters, which tagFor ensures for generated tags.
 */
public class CoAppLog {

    private static final String LOG_TAG = "coapp_" + CoAppLog.class.getSimpleName();
    /**
     * Taken from the build type.
     */
    private static final Boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Ensures that a generated log tag is within the maximum supported length
     *
     * @param _class the class that calls the log function
     * @return the tag for the log, the class name trimmed if it is too long
     */
    public static String tagFor(Class _class) {
        // Maximum length for a log tag is 23

        String tag = _class.getSimpleName();
        // That leaves 23 - 6 = 17 characters for the class name. "CallPermissions" (15) gives
        // "coapp_CallPermissions"; longer names are cut to 16 characters.
        int max_body_size = 23 - "coapp_".length();

        if (tag.length() <= max_body_size) {
            return "coapp_" + tag;
        } else {
            return "coapp_" + tag.substring(0, 16);
        }
    }

    /**
     * Ensures that a generated log tag is within the maximum supported length
     *
     * @param _class the _class that calls the log function
     * @return the tag for the log, either the _class name with the method name, or the method name trimmed if needed
     */
    public static String tagFor(Class _class, String methodName) {
        // Maximum length for a log tag is 23
        String tag = _class.getSimpleName();
        // Class and method are used together if they fit. Otherwise the method name is used alone,
        // cut to 16 characters when even that is too long.
        if ("coapp_".length() + tag.length() + methodName.length() <= 23) {
            return "coapp_" + tag + methodName;
        } else if (("coapp_".length() + methodName.length()) <= 23) {
            return "coapp_" + methodName;
        } else {
            return "coapp_" + methodName.substring(0, 16);
        }
    }

    public static void logVerbose(String tag, String message) {
        // Tags over 23 characters end the call here.
        if (tag.length() > 23) {
            String.format(Locale.getDefault(), "Given Tag: %s was to long. Original Message was %s", tag, message);
            return;
        }
        DEBUG.booleanValue();
    }

    public static void logDebug(String tag, String message) {
        // Tags over 23 characters end the call here.
        if (tag.length() > 23) {
            String.format(Locale.getDefault(), "Given Tag: %s was to long. Original Message was %s", tag, message);
            return;
        }
        DEBUG.booleanValue();
    }

    public static void logInfo(String tag, String message) {
        if(tag.length() > 23) {
            String.format(Locale.getDefault(), "Given Tag: %s was to long. Original Message was %s", tag, message);
        }
    }

    public static void logWarning(String tag, String message) {
        if(tag.length() > 23) {
            String.format(Locale.getDefault(), "Given Tag: %s was to long. Original Message was %s", tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if(tag.length() > 23) {
            String.format(Locale.getDefault(), "Given Tag: %s was to long. Original Message was %s", tag, message);
        }
    }

    public static void logNotice(String tag, String message) {
        if(tag.length() > 23) {
            String.format(Locale.getDefault(), "Given Tag: %s was to long. Original Message was %s", tag, message);
        }
    }

    public static void logWtf(String tag, String message) {
        if(tag.length() > 23) {
            String.format(Locale.getDefault(), "Given Tag: %s was to long. Original Message was %s", tag, message);
        }
    }
}
