/*
 * Settings access by string key, plus a user-mode switch, one boolean flag, readiness and validity
 * checks, and bulk saving from a string map.
 */
package com.evdedex.internal;

import java.util.HashMap;

public interface SettingsStore {
    boolean isUserMode();
    void setUserMode(boolean user);
    boolean getFlag();
    void setFlag(boolean value);
    boolean containsKey(String key);
    boolean getBoolean(String key);
    String getString(String key);
    boolean isReady();
    boolean isValid();
    boolean saveSettings(HashMap<String, String> settingsMap);
}
