package com.evdedex.internal;

import android.content.Context;
import android.os.Bundle;

import com.evdedex.coapp.CoApp;
import com.evdedex.coapp.LPCoApp;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler {
    private static final String TAG = CoAppLog.tagFor(PushHandler.class);
    private static boolean pushEnabled = true;

    /**
     * A message counts as CoApp's when its "payload" string contains "channel" anywhere. A missing
     * payload becomes "" and yields false. data must not be null.
     */
    public static boolean isCoAppPush(Bundle data) {
        String payload = data.getString("payload", "");
        boolean isCoAppPush = payload.contains("channel");
        String tmp = "no";

        if (isCoAppPush) {
            tmp = "yes";
        }

        CoAppLog.logVerbose(TAG, "The incoming FCM message is CoApp Notification: "+tmp);
        return isCoAppPush;
    }

    /**
     * Call this method if you are getting push notifications with 'payload' key.
     * Notifications that did not originate from CoApp are ignored.
     *
     * @param context  - default context
     * @param data     - payload bundle
     * @param backStackBuilder  - back stack which is set when the app is in the background
     */
    public static void handlePush2(Context context, Bundle data, BackStackBuilder backStackBuilder) {
        if (isCoAppPush(data)) {
            if (pushEnabled) {
                CoAppLog.logVerbose(TAG, "handlePush()");

                try {
                    String payload = data.getString("payload");
                    CoAppLog.logVerbose(TAG, "Payload is: " + payload);
                    JSONObject jsonPayload = new JSONObject(payload);
                    // This must run before the no-argument getInstance calls below.
                    LPCoApp.getInstance(context.getApplicationContext()); // Initializes LPCoApp with the application context

                    // The back stack is set only when a builder is given and the app is not
                    // visible.
                    if ((backStackBuilder != null) && !LPCoApp.getInstance().appIsVisible()) {
                        CoAppLog.logVerbose(TAG, "Setting back stack since app has been in background");
                        CoApp.getInstance().setBackStack(backStackBuilder);
                    }

                    CoApp.getInstance().initSession(jsonPayload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            CoAppLog.logInfo(TAG, "handlePush() is no CoApp Notification!");
        }
    }

}
