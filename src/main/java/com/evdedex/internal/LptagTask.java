package com.evdedex.internal;

/**
 * Fetches lptag data. The response can ask for delayed retries. Only a request error fails the
 * task.
 */
public class LptagTask extends ListenableTask {
    private static final String TAG = "LptagTask";
    final AccountRegistry accountManager;
    // Timer used to retry lptag request
    SafeHandlerThread retryTimer;
    // Number of retries done so far
    int retryCount;
    LptagRequest lptagRequest = null;

    public LptagTask(AccountRegistry accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public final String getName() {
        return TAG;
    }

    @Override
    public final void execute() {
        Logger.log(getName());
        // Each run gets a new timer thread and a zero retry count.
        retryTimer = new SafeHandlerThread("Lptag");
        retryCount = 0;
        // Here we start the lptag connection time.
        ConnectionTimings.markTagStart();


        Session session = SdkCore.instance.session;
        String LPTAG_URL_PROD = "lptag.evdedex.net";
        String LPTAG_URL_PRODA = "lptag-a.evdedex.net";
        String LPTAG_URL_DEV = "lptag-dev.dev.lprnd.net";
        String host;
        // Environment values are 1-based (1 production, 2 production-a, 3 dev). Any unmapped
        // case uses the production host.
        switch (session.environment) {
            case 1:
                host = LPTAG_URL_PROD;
                break;
            case 2:
                host = LPTAG_URL_PRODA;
                break;
            case 3:
                host = LPTAG_URL_DEV;
                break;
            default:
                host = LPTAG_URL_PROD;
                break;
        }

        // An lptag_url in the default preferences overrides the environment's host.
        host = android.preference.PreferenceManager.getDefaultSharedPreferences(SdkCore.instance.appContext)
                .getString("lptag_url", host);

        // First, lets create the request to be used.
        lptagRequest = new LptagRequest(host, brandId, new Callback2<StateSnapshot, Exception>() {
            @Override
            public final void onSuccess(StateSnapshot data) {

                if (data != null) {
                    // Check if we have to retry again
                    if (data.index > 0) {
                        if (retryCount < data.index) {
                            new StringBuilder("onSuccess: Need retry. MaxRetries = ").append(data.index)
                                    .append(", current retry = ").append(retryCount).append(", RetryTimeout = ").append(data.count);
                            Logger.log(TAG);

                            retryCount++;
                            retryTimer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The same request object, and so this same callback, is
                                    // reused for every retry.
                                    lptagRequest.execute();
                                }
                            }, data.count);
                            return;
                        } else {
                            Logger.log(TAG);
                            // We have exceeded max retries. Notify listeners about LPTag success and connect.
                            listener.onSuccess();
                            return;
                        }
                    }

                    // Get the connection state of the current account
                    ConnectionState connectionState = accountManager.getConnectionState(brandId);

                    // If we got auto messages feature, we add to the connection state.
                    connectionState.setAutoMessagesEnabled(data.enabled);

                    new StringBuilder("onSuccess: Got AutoMessages feature: ").append(data.enabled);
                    Logger.log(TAG);

                    // Here we stop the lptag connection time.
                    ConnectionTimings.logTagEnd();

                    // Notify Success
                    listener.onSuccess();
                } else {
                    // A null response still counts as success.
                    Logger.log(TAG);

                    // Here we stop the lptag connection time.
                    ConnectionTimings.logTagEnd();

                    // Notify Success
                    listener.onSuccess();
                }
            }

            @Override
            public final void onError(Exception t) {
                // Errors are reported under the CSDS task type.
                listener.onError(TaskType.CSDS, t);
                // Here we stop the lptag connection time.
                ConnectionTimings.logTagEnd();
            }
        });

        // Send the request
        lptagRequest.execute();
    }
}
