/*
 * Fetches the service domain map for a brand from the account host and merges it into the stored
 * account domains. Success is reported when nothing changed or no account exists. onError with
 * TaskType.CSDS is reported both when the request fails and when the merge changed stored values.
 */
package com.evdedex.internal;

import java.util.HashMap;

public class CsdsTask extends ListenableTask {

  private final AccountRegistry repository;

  public CsdsTask(AccountRegistry repository) {
    this.repository = repository;
  }

  @Override
  public final void execute() {
    Logger.d("CsdsTask");

    ConnectionTimings.markCsdsStart();

    AccountSettings settings = repository.getAccount(brandId);
    // A missing account gives a null domain, which is passed to the request as is.
    String domain = settings == null ? null : settings.host;

    Callback2 callback = new Callback2() {
      @Override
      public final void onSuccess(Object o) {

        boolean wasUpdated;
        HashMap map = (HashMap) o;
        AccountRegistry repository = CsdsTask.this.repository;
        String brandId = CsdsTask.this.brandId;
        AccountSettings accountSettings = repository.getAccount(brandId);
        if (accountSettings == null) {
          wasUpdated = false;
        } else {
          // Besides the merge, the uploader is pointed at the brand and its logging domain, and
          // both values are saved under the default brand preferences.
          wasUpdated = accountSettings.domains.update(map);
          String loggosDomain = repository.getAccountValue(brandId, "loggos");
          LoggosUploader uploader = SdkCore.instance.loggosUploader;
          uploader.targetId = brandId;
          uploader.domain = loggosDomain;
          new StringBuilder("init: save domain: ").append(uploader.domain).append(", targetId: ").append(uploader.targetId)
              .append(" to prefs");
          Logger.d(LoggosUploader.TAG);
          LpPreferences.getInstance();
          LpPreferences.putString("prefs_key_loggos_domain", "default_brand", uploader.domain);
          LpPreferences.getInstance();
          LpPreferences.putString("prefs_key_loggos_targetid", "default_brand", uploader.targetId);
        }

        // Changed domains are reported as an error with a fixed message, so a caller can tell a
        // changed configuration from an unchanged one.
        if (wasUpdated) {
          Logger.d("CsdsTask");

          ConnectionTimings.logCsdsEnd();

          Exception cause = new Exception("New CSDS values were set.");
          listener.onError(TaskType.CSDS, cause);

        } else {
          ConnectionTimings.logCsdsEnd();
          listener.onSuccess();
        }
      }

      @Override
      public final void onError(Throwable throwable) {
        Exception cause = (Exception) throwable;
        listener.onError(TaskType.CSDS, cause);
      }
    };

    CsdsRequest controller = new CsdsRequest(domain, brandId, callback);
    controller.execute();
  }

  @Override
  public final String getName() {
    return "CsdsTask";
  }

}
