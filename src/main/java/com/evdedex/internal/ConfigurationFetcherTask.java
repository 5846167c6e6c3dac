/*
 * Downloads the remote configuration from the account's CDN domain and applies two settings: the
 * photo-sharing switch, stored in app-level preferences, and the minimum SDK version, stored in
 * the brand's connection state. The task fails only when the version check rejects the running
 * SDK. Empty data, a request error, missing keys and JSON parse errors all end in onSuccess.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFetcherTask extends ListenableTask {

  private final AccountRegistry repository;

  public ConfigurationFetcherTask(AccountRegistry repository) {
    this.repository = repository;
  }

  @Override
  public final void execute() {
    Logger.d("ConfigurationFetcherTask");

    ConnectionTimings.markConfigurationStart();

    String domain = repository.getAccountValue(brandId, "leCdnDomain");

    Callback2 callback = new Callback2() {
      @Override
      public final void onSuccess(Object o) {
        String data = (String) o;
        try {
          if (!TextUtils.isEmpty(data)) {
            JSONObject json = new JSONObject(data);

            // Defaults to enabled when the key is absent. It is written to preferences before the
            // version is read, so it persists even if the rest of the parse fails.
            boolean photoSharingEnabled = true;
            try {
              photoSharingEnabled = json.getBoolean("enablePhotoSharing");
              "onSuccess: configuration enablePhotoSharing is: ".concat(String.valueOf(photoSharingEnabled));
              Logger.d("ConfigurationFetcherTask");
            } catch (JSONException ex) {
              Logger.w("ConfigurationFetcherTask", "getPhotoSharingEnabledConfiguration: photo sharing enabled parameter does not exist in configuration json");
            }
            LpPreferences.getInstance();
            LpPreferences.putBoolean("kill_switch_photo_sharing_enabled_preference_key", "appLevelPreferences", photoSharingEnabled);

            // getString throws JSONException when the key is missing, and the outer catch turns
            // that into success without any version check.
            String sdkVersion = json.getString("android_SDK_min_version");
            Logger.d("ConfigurationFetcherTask");
            repository.getConnectionState(brandId).setMinSdkVersion(sdkVersion);

            // A rejected version reports TaskType.VERSION and returns before the configuration end
            // timing is logged.
            if (!SdkVersionChecker.isSdkVersionValid(sdkVersion)) {
              String message = "Current SDK version is smaller than the one from the server (" + sdkVersion + "). SDK will not connect. Please upgrade SDK. ";

              Exception cause = new Exception(message);
              listener.onError(TaskType.VERSION, cause);
              return;
            }

            Logger.d("ConfigurationFetcherTask");

            ConnectionTimings.logConfigurationEnd();
            listener.onSuccess();
          } else {
            listener.onSuccess();
          }

        } catch (NullPointerException | JSONException e) {
          listener.onSuccess();
        }
      }

      @Override
      public final void onError(Throwable throwable) {
        listener.onSuccess();
      }
    };

    ConfigurationRequest controller = new ConfigurationRequest(domain, callback);
    controller.execute();
  }

  @Override
  public final String getName() {
    return "ConfigurationFetcherTask";
  }

}
