package com.evdedex.internal;

import android.text.TextUtils;

/**
 * Obtains the account token. A stored non-empty token skips the identity provider request.
 */
public class IdpTask extends ListenableTask {
    private AccountRegistry accountManager;
    private String idpUrl;

    /**
     * Each request gets a fresh callback. On success, the token is stored before the timing ends
     * and the listener is told, so later steps can read it.
     */
    private Callback2<String, Exception> createIdpCallback() {
        return new Callback2<String, Exception>() {
            @Override
            public final void onSuccess(String token) {
                Logger.log("IdpTask");
                // Saving the token
                accountManager.setAccountToken(brandId, token);
                // Here we stop the idp connection time.
                ConnectionTimings.logIdpEnd();
                listener.onSuccess();
            }

            @Override
            public final void onError(Exception e) {
                Logger.log("IdpTask");
                listener.onError(TaskType.IDP, e);
            }
        };
    }

    public IdpTask(AccountRegistry accountManager, String idpUrl) {
        this.idpUrl = idpUrl;
        this.accountManager = accountManager;
    }

    @Override public final String getName() {
        return "IdpTask";
    }

    @Override
    public final void execute() {
        Logger.log(getName());
        // Here we start the idp connection time.
        ConnectionTimings.markIdpStart();

        String token = accountManager.getAccountToken(brandId);

        //check if a token exists!
        if (!TextUtils.isEmpty(token)) {
            "execute - token exists: ".concat(String.valueOf(token));
            Logger.log("IdpTask");
            // Here we stop the idp connection time.
            ConnectionTimings.logIdpEnd();
            listener.onSuccess();
            return;
        }

        //we will fetch the token using identity provider
        String host = accountManager.getAccountValue(brandId, "idp");
        if (TextUtils.isEmpty(host)) {
            //fall back to the async messaging host
            String ampHost = accountManager.getAccountValue(brandId, "asyncMessagingEnt");
            // Example: a host "va.msg.x" becomes "va.idp.x". Only the first "msg" is replaced.
            host = ampHost.replaceFirst("msg", "idp");
        }
        // Checking if brandManager exists.
        ContactInfo manager = null;
        AccountSettings accountSettings = accountManager.getAccount(brandId);
        if (accountSettings != null){
            manager = accountSettings.brandManager;
        }
        // The brand manager, when present, picks the request constructor that carries it.
        if (manager != null) {
            new IdpRequest(host, brandId, manager, idpUrl, createIdpCallback()).execute();
        } else {
            new IdpRequest(host, brandId, idpUrl, createIdpCallback()).execute();
        }

    }
}
