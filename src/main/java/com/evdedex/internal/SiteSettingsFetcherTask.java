/*
 * Fetches the brand's site settings from its CDN domain and applies two of them: the photo sharing
 * flag and the minimum SDK version. It reports success in every case except one: a minimum version
 * that the running SDK does not meet, which reports a VERSION error. An empty body, a request
 * failure or unparseable JSON still let the connection continue. The parsed fields persist on the
 * task between runs, which is why minSdkVersion is cleared before each parse.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteSettingsFetcherTask extends ListenableTask {
    private boolean photoSharingEnabled = true;
    /**
     * Stays null when the response has no min-version entry; the onSuccess path treats null as no
     * check.
     */
    private String minSdkVersion; // must always reset this before requesting
    private final AccountRegistry accountManager;

    public SiteSettingsFetcherTask(AccountRegistry accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public final String getName() {
        return "SiteSettingsFetcherTask";
    }

    @Override
    public final void execute() {
        Logger.log(getName());
        // Here we start the site settings connection time.
        ConnectionTimings.markSiteSettingsStart();
        // retrieving the contact info domain for this account
        String contactInfoDomain =
                accountManager.getAccountValue(brandId, "acCdnDomain");
        SiteSettingsRequest request =
                new SiteSettingsRequest(contactInfoDomain, brandId,
                        new Callback2<String, Exception>() {
                            @Override
                            public final void onSuccess(String data) {
                                // An empty response body counts as success, like a failed request.
                                if (!TextUtils.isEmpty(data)) {
                                    // Cleared so a version parsed on an earlier run is not checked
                                    // against this response.
                                    minSdkVersion = null;
                                    if (parseSiteSettings(data)) {
                                        new StringBuilder("onSuccess: Got photo sharing enable value from site settings: ")
                                                .append(photoSharingEnabled);
                                        Logger.log(getName());
                                    } else {
                                        // parseSiteSettings returned false because the JSON failed
                                        // to parse. A min version read before the failure is still
                                        // checked below.
                                        Logger.warn(getName(), "onSuccess: Cannot get photo sharing " +
                                                "enable value from site settings. Use default (true)");
                                    }
                                    if (minSdkVersion != null) {
                                        Logger.log(getName());
                                        final ConnectionState connectionState =
                                                accountManager.getConnectionState(brandId);
                                        // The version is stored on the connection state before it
                                        // is checked, so it is recorded even when the check fails.
                                        connectionState.setMinSdkVersion(minSdkVersion);
                                        if (!SdkVersionChecker.isSdkVersionValid(minSdkVersion)) {
                                            String errorMsg = "Current SDK version is smaller " +
                                                    "than the one from the server (" + minSdkVersion + "). " +
                                                    "SDK will not connect. Please upgrade SDK. ";
                                            // Returns before logSiteSettingsEnd, so a version
                                            // failure does not close the timing.
                                            listener.onError(TaskType.VERSION, new Exception(errorMsg));
                                            return;
                                        }
                                    } else {
                                        Logger.warn(getName(), "onSuccess: did not get min SDK version from " +
                                                "site-settings. Ignore and continue as usual");
                                    }
                                    ConnectionTimings.logSiteSettingsEnd();
                                    listener.onSuccess();
                                } else {
                                    // An empty body skips parsing and the timing end.
                                    listener.onSuccess();
                                }
                            }

                            @Override
                            public final void onError(Exception t) {
                                // A failed request is treated as success, so the site settings
                                // never block connecting. The timing end is skipped here too.
                                listener.onSuccess();
                            }
                        });
        request.execute();
    }

    /**
     * Parses a JSON array of objects, each with an id. Ids are matched case-insensitively against
     * the two known ones, and unknown ids are ignored. For example,
     * [{"id":"messaging.file.sharing.enabled","propertyValue":{"value":"False"}}] sets the photo
     * flag to false and leaves minSdkVersion null. It returns true and saves the flag to
     * preferences only after the whole array is read; any JSONException returns false without
     * saving.
     */
    private boolean parseSiteSettings(String data) {
        // id of the property
        String PHOTO_SHARING_ID = "messaging.file.sharing.enabled";
        String PHOTO_SHARING_VALUE = "value";
        String PHOTO_SHARING_NODE = "propertyValue";
        String SDK_VERSION_ID = "messaging.android.sdk.min.version";
        
        try {
            // Reset to the default of true before reading, so an earlier false does not carry
            // over. Only the exact text false, in any case, disables sharing.
            photoSharingEnabled = true;
            final JSONArray givenSiteSettings = new JSONArray(data);
            for (int i = 0; i < givenSiteSettings.length(); i++) {
                JSONObject cur = givenSiteSettings.getJSONObject(i);
                // getString throws when an entry lacks id, which sends the whole parse to the
                // catch below.
                final String propertyId = cur.getString("id");
                if (propertyId.equalsIgnoreCase(PHOTO_SHARING_ID)) {
                    JSONObject propertyValue = cur.getJSONObject(PHOTO_SHARING_NODE);
                    final String value = propertyValue.getString(PHOTO_SHARING_VALUE);
                    if (value.equalsIgnoreCase("false")) {
                        photoSharingEnabled = false;
                    }
                } else if (propertyId.equalsIgnoreCase(SDK_VERSION_ID)) {
                    // The version entry uses the same propertyValue.value layout as the photo
                    // sharing entry.
                    JSONObject propertyValue = cur.getJSONObject(PHOTO_SHARING_NODE);
                    minSdkVersion = propertyValue.getString(PHOTO_SHARING_VALUE);
                    new StringBuilder("onSuccess: minSdkVersion from site-settings: ").append(minSdkVersion);
                    Logger.log(getName());
                }
            }
            new StringBuilder("onSuccess: site settings enablePhotoSharing is: ").append(photoSharingEnabled);
            Logger.log(getName());
        } catch (JSONException e) {
            Logger.warn(getName(), "parseConfigurationData: " +
                    "error fetching photo sharing enabled from site settings. Use default (true)");
            // Fields set before the failing entry keep their new values; only the preference write
            // is skipped.
            return false;
        }
        // update lp preferences with new values
        LpPreferences.getInstance();
        // The flag is stored under the app-level preferences.
        LpPreferences.putBoolean("site_settings_photo_sharing_enabled_preference_key", "appLevelPreferences", photoSharingEnabled);
        return true;
    }
}
