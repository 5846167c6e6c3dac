/*
 * Holds the two values sent when the socket opens, and groups the enums that describe the client:
 * device family, OS, integration type and features. The no-argument constructor sets both values
 * to empty strings.
 */
package com.evdedex.internal;

/**
 * What the SDK tells the messaging server about itself when it opens the socket (query
 * parameters of the socket URL, see AccountRegistry).
 */
public class InitParams {
    public String appId;
    public String integrationVersion;

    public InitParams() {
        this("", "");
    }

    public InitParams(String appId, String integrationVersion) {
        this.appId = appId;
        this.integrationVersion = integrationVersion;
    }

    public enum DeviceFamily {
        MOBILE
    }

    public enum OS {
        ANDROID
    }

    public enum Integration {
        MOBILE_SDK
    }

    public enum Feature {
        PHOTO_SHARING,
        CO_APP,
        RICH_CONTENT,
        SECURE_FORMS,
        AUTO_MESSAGES
    }
}
