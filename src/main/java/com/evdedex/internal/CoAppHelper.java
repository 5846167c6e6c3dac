/*
 * Static helpers for the CoApp library: a debug-only permission dump, a cached app version string
 * and a dialog that joins a session by service ID. The dialog takes a numeric service ID and an
 * optional server URL. connectWithServiceId then requests a pairing response on the AsyncTask
 * thread pool and hands the JSON to CoApp.initSession. An empty response counts as an expired
 * session and, on the main looper, shows an alert if the app's process is listed as running.
 */
package com.evdedex.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedex.coapp.BuildConfig;
import com.evdedex.coapp.CoApp;
import com.evdedex.coapp.LPCoApp;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for CoApp functions which are needed somewhere else.
 */
public class CoAppHelper {
    /**
     * Release builds get an empty string, so no permission details reach the log. Debug builds
     * list granted capabilities and offered permissions on two tab-separated lines.
     */
    public static String dumpPermissions(CallPermissions perms) {
        if (BuildConfig.DEBUG) {
            return "Permission dump:\n" +
                    "granted:\t" + CallPermissions.CapabilitySets.join(perms.granted) + "\n" +
                    "offered:\t" + CallPermissions.joinSet(perms.offered);
        }

        return "";
    }

    @Deprecated
    public static void logVersionBanner() {
        // Writes the separator, the version line and a second separator as one log entry, with no
        // newlines between them.
        String msg = "++-------- Running Evdedex CoApp [ver." + CoApp.libVersion() + "]";
        CoAppLog.logInfo(CoApp.TAG, "++----------------------------------------------------------++" +
                msg + "++----------------------------------------------------------++");
    }

    private static final String TAG = CoAppLog.tagFor(CoAppHelper.class);
    /**
     * Computed once per process by getVersionString and reused afterwards, including the N/A
     * fallback when the package lookup fails.
     */
    private static String versionInfo = null;

    public static String getVersionString(Context ctx) {
        if (versionInfo == null) {
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                // The result is the version name, a space and the version code, for example 2.1 21
                // for name 2.1 and code 21.
                versionInfo = String.format(Locale.getDefault(), "%s %d", pInfo.versionName, pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionInfo = "N/A";
            }
        }

        return versionInfo;
    }

    /**
     * Requests serverURL + /api/pair/ + serviceId, so server s and ID 12345 give s/api/pair/12345.
     * The callback receives the response body as a string.
     */
    private static void connectWithServiceId(final CoApp coApp, String serviceId, String serverURL) {
        CoAppLog.logDebug(TAG, "connectWithServiceId");

        HttpRequestTask requestTask = new HttpRequestTask();
        requestTask.callback = new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(String value) {
                // An empty body is treated as an expired session; the alert is built on the main
                // looper because it touches UI.
                if (value.isEmpty()) {
                    CoAppLog.logWarning(TAG, "Session expired!");

                    LPCoApp.runOnMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            Context ctx = LPCoApp.getInstance().getActiveActivity();

                            if (ctx != null) {
                                ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                                boolean showDialog = false;

                                // Check if our app is still running
                                for(ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                                    if(ctx.getPackageName().equalsIgnoreCase(procInfo.processName)) {
                                        showDialog = true;
                                        break;
                                    }
                                }

                                if (showDialog) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                                            .setTitle("Expired")
                                            .setMessage("Session seems to be expired")
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                                }
                            }
                        }
                    });

                    return;
                }

                try {
                    JSONObject responseJson = new JSONObject(value);
                    // A body that is not valid JSON is logged and ignored, and no session is
                    // started.
                    coApp.initSession(responseJson);
                } catch (JSONException e) {
                    CoAppLog.logNotice(TAG, e.getLocalizedMessage());
                }
            }
        };

        String pairServletURL = serverURL + "/api/pair/" + serviceId;
        // THREAD_POOL_EXECUTOR lets the request run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor. The cast passes the array as the varargs
        // array itself.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new String[]{pairServletURL});
    }

    @SuppressLint("SetTextI18n")
    public static void showServiceIdDialog(final Context ctx, Activity targetActivity, final CoApp coApp) {
        // Set up the input
        LinearLayout l = new LinearLayout(ctx);
        l.setOrientation(LinearLayout.VERTICAL);

        TextView msg1 = new TextView(ctx);
        msg1.setText("Enter ServiceID:");
        TextView msg2 = new TextView(ctx);
        msg2.setText("ServerID:");
        final EditText input = new EditText(targetActivity);
        input.setHint("12345");
        final EditText serverUrlInput = new EditText(targetActivity);
        try {
            // The hint shows the configured server; if the config has no server key, the field is
            // left without a hint.
            serverUrlInput.setHint(coApp.getConfig().getString("server"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        l.addView(msg1);
        l.addView(input);
        l.addView(msg2);
        l.addView(serverUrlInput);

        // setRawInputType brings up a numeric keyboard but leaves the text unfiltered, so
        // non-digits can still be typed.
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        input.setContentDescription("app_textfield_account");

        final AlertDialog.Builder builder = new AlertDialog.Builder(targetActivity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(CoAppResources.StringResources.coapp_useralert_serviceId)
                    .setView(l)
                    .setPositiveButton(CoAppResources.StringResources.coapp_useralert_join, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String serviceId = input.getText().toString().trim();
                            String serverID = serverUrlInput.getText().toString().trim();

                            // An empty service ID only produces a debug toast; the dialog still
                            // closes and the keyboard is still hidden.
                            if (serviceId.isEmpty()) {
                                ViewHelper.logToastIfDebug("Please provide a valid number!");
                            } else {
                                try {
                                    // A typed server value takes precedence over the configured
                                    // one; with neither, no request is made.
                                    if (!serverID.isEmpty()) {
                                        // User input server url for connection
                                        connectWithServiceId(coApp, serviceId, serverID);
                                    } else {
                                        String serverURL = null;

                                        try {
                                            serverURL = coApp.getConfig().getString("server");
                                        } catch (JSONException e) {
                                            CoAppLog.logNotice(TAG, "CoApp server URL is missing");
                                        }

                                        if (serverURL != null) {
                                            connectWithServiceId(coApp, serviceId, serverURL);
                                        }
                                    }
                                } catch (Exception ex) {
                                    CoAppLog.logNotice(TAG, ex.getMessage());
                                }
                            }

                            // Hide keyboard from View
                            InputMethodManager imm = (InputMethodManager)ctx.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            // Both buttons hide the keyboard because the dialog forces it visible
                            // when shown.
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    })
                    .setNegativeButton(CoAppResources.StringResources.coapp_useralert_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hide keyboard from View
                            InputMethodManager imm = (InputMethodManager)ctx.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    });

        // The dialog is created and shown on the main looper, so this method may be called from
        // any thread.
        LPCoApp.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = builder.create();
                alert.show();

                if (alert.getWindow() != null) {
                    // Let the input fields take focus and keep the soft keyboard visible
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }
}
