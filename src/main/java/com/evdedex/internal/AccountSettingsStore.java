/*
 * Connection state of one account. Most values live in the SDK preferences, keyed by the constant
 * name together with the account id, so each account has its own entries. Only the two flags held
 * in fields reset with each new instance. A successful connection is written through, so
 * hasConnectedBefore() and isActive() still report it after a restart.
 */
package com.evdedex.internal;

/**
 * The connection state of one account, kept in the SDK preferences under the account id so that
 * it outlives the process.
 */
public class AccountSettingsStore implements ConnectionState {
    private static final String KEY_CONNECTED_BEFORE = "connected_before";
    private static final String KEY_MIN_SDK_VERSION = "min_sdk_version";
    private static final String KEY_AUTO_MESSAGES = "auto_messages_enabled";

    private final String accountId;
    /**
     * Nothing in this class sets it to true, so hasCloseRequest() returns false unless a subclass
     * changes that.
     */
    private boolean closeRequest = false;
    /**
     * Kept only in memory, so a new instance starts not failed even if the last attempt in an
     * earlier process failed.
     */
    private boolean connectionFailed = false;

    public AccountSettingsStore(String accountId) {
        this.accountId = accountId;
        LpPreferences.getInstance();
    }

    @Override
    public boolean hasCloseRequest() {
        return closeRequest;
    }

    /**
     * Active once a connection flow has finished and the last one did not fail.
     */
    @Override
    public boolean isActive() {
        // Example: connected once earlier (flag stored), then the current attempt fails: true &&
        // !true gives false. After setConnectionFailed(false), it is active again.
        return hasConnectedBefore() && !connectionFailed;
    }

    @Override
    public void setConnectionFailed(boolean failed) {
        connectionFailed = failed;
        // Only success is persisted. A failure never clears the stored flag, so
        // hasConnectedBefore() stays true once any connection has succeeded.
        if (!failed) {
            LpPreferences.putBoolean(KEY_CONNECTED_BEFORE, accountId, true);
        }
    }

    @Override
    public boolean isConnectionFailed() {
        return connectionFailed;
    }

    @Override
    public boolean hasConnectedBefore() {
        return LpPreferences.getBoolean(KEY_CONNECTED_BEFORE, accountId, false);
    }

    @Override
    public void setMinSdkVersion(String minSdkVersion) {
        LpPreferences.putString(KEY_MIN_SDK_VERSION, accountId, minSdkVersion);
    }

    public String getMinSdkVersion() {
        // null until setMinSdkVersion has stored a value for this account.
        return LpPreferences.getString(KEY_MIN_SDK_VERSION, accountId, null);
    }

    @Override
    public void setAutoMessagesEnabled(boolean enabled) {
        LpPreferences.putBoolean(KEY_AUTO_MESSAGES, accountId, enabled);
    }

    public boolean isAutoMessagesEnabled() {
        return LpPreferences.getBoolean(KEY_AUTO_MESSAGES, accountId, false);
    }
}
