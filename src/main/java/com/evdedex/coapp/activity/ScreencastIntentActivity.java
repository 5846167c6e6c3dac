/*
 * Asks the user for screen-capture permission and reports the answer to the rest of the app
 * through a local broadcast. onCreate opens the system consent dialog on API 21 and later. The
 * answer comes back through onActivityResult, and sendResultBroadcast packs it into a
 * SCREENCAST_ACTION intent with a success flag and, on success only, the projection data.
 */
package com.evdedex.coapp.activity;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.evdedex.internal.CoAppLog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.evdedex.internal.ScreencastReceiver;
import com.evdedex.internal.StatusBarAwareActivity;

public class ScreencastIntentActivity extends StatusBarAwareActivity {

    private static final String TAG = CoAppLog.tagFor(ScreencastIntentActivity.class);

    /**
     * Tags the consent request so onActivityResult can check it; a mismatch only logs a warning,
     * and the result is still broadcast.
     */
    private final int requestCode = 18193;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(
                            Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(
                    mediaProjectionManager.createScreenCaptureIntent(),
                    requestCode);
        } else {
            // MediaProjection needs API 21, so older devices get a failure broadcast at once and
            // no dialog is shown.
            sendResultBroadcast(false, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CoAppLog.logVerbose(TAG, "onActivityResult");
        if (requestCode != this.requestCode) {
            CoAppLog.logWarning(TAG, "Unknown request code: " + requestCode);
        }

        // Any result other than RESULT_OK counts as denied, including RESULT_CANCELED from a
        // dismissed dialog.
        boolean screencastPermissionGranted = false;
        if (resultCode == RESULT_OK) {
            screencastPermissionGranted = true;
        }

        CoAppLog.logVerbose(TAG,
                String.format("Screencast permission granted: %s", screencastPermissionGranted ? "yes" : "no")
        );

        sendResultBroadcast(screencastPermissionGranted, data);

        // Close this activity once we are done.
        finish();
    }

    private void sendResultBroadcast(boolean success, Intent mediaProjectionData) {
        Intent intent = new Intent(ScreencastReceiver.SCREENCAST_ACTION);

        intent.putExtra("success", success);

        if (success) {
            // The projection data is attached only on success, so a receiver finds no data extra
            // when success is false.
            intent.putExtra("data", mediaProjectionData);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Handle hardware back-button and trigger onActivityResult with
     * an unknown request code.
     */
    @Override
    public void onBackPressed() {
        // A back press becomes a denial: request code -1 logs the warning, RESULT_CANCELED gives
        // success false, and the activity then finishes.
        onActivityResult(-1, RESULT_CANCELED, null);
    }
}
