/*
 * Shows the call screen over the lock screen, can keep it awake, and drives a CallView from CoApp
 * call state and the RTC client. onCreate builds the view and wires its events to CoApp, the RTC
 * client and a local listener that stores camera and view-swap flags in the state cache. Each
 * onResume reads caller data from the current intent and either restores the in-call UI or shows
 * an invitation. Between onStart and onStop the activity receives new-message broadcasts and
 * forwards stream and toggle callbacks to the view. onDestroy releases the wake lock.
 */
package com.evdedex.coapp.callview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.evdedex.coapp.CoApp;
import com.evdedex.coapp.LPCoApp;
import com.evdedex.coapp.webrtc.CoAppRTCClient;
import com.evdedex.internal.AvatarBitmaps;
import com.evdedex.internal.CallEventListener;
import com.evdedex.internal.CallPermissions;
import com.evdedex.internal.CoAppHelper;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.StreamListener;
import com.evdedex.internal.ViewHelper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;

/**
 * Activity that hosts the CallView.
 */
public class CallActivity extends StatusBarAwareActivity implements StreamListener {

    private static final String TAG = CoAppLog.tagFor(CallActivity.class);

    private CallView callView;

    /**
     * Registered in onStart and unregistered in onStop, so it runs only while the activity is
     * started; callView is assigned in onCreate, before onStart, so it is non-null here.
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            CoAppLog.logVerbose(TAG, "Received newMessage event!");
            // Each broadcast sets the flag, so the indicator stays set.
            callView.hasNewMessage = true;
            callView.conversationButton.swapIcon(callView.hasNewMessage);
        }
    };

    /**
     * Set only when the coapp_enable_wakelock resource is true; it stays null if that resource is
     * missing.
     */
    private volatile PowerManager.WakeLock wakeLock = null;

    private CoAppRTCClient rtcClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing boolean resource throws NotFoundException, which is logged, and the
            // activity goes on without a wake lock.
            if (getResources().getBoolean(CoAppResources.bool.coapp_enable_wakelock)) {

                // Create and acquire a wakelock
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on rather than only keep
                // it on; the lock is acquired without a timeout and is held until onDestroy.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                wakeLock.acquire();
            }
        } catch (Resources.NotFoundException e) {
            CoAppLog.logWtf(TAG, "Unable to obtain res for wakelock value");
        }

        // Adjust window flags, in order to display
        // above the lock-screen and keep the screen on.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestFeature must run before setContentView, which is why it comes ahead of the
        // setContentView call below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().hide();
        }

        // The activity's context, so the quick-reply sheet (a dialog) has a window to show in.
        callView = new CallView(this);

        // Register the call view as listener to user changes.
        CoApp.getInstance().addUserChangeListener(callView);

        rtcClient = CoAppRTCClient.getInstance();

        setContentView(callView);

        // Three listeners receive call view events: CoApp, the RTC client, and the local one
        // below, which handles the activity-side effects.
        callView.addListener(CoApp.getInstance());
        callView.addListener(CoAppRTCClient.getInstance());

        callView.addListener(new CallEventListener() {
            @Override
            public void onToggleLocalCameraStream(boolean on) {

            }

            @Override
            public void onSwitchCameras() {
                // The camera-facing and view-swap flags go into the state cache so that
                // applyCallInfo can restore them on a later resume, even in a recreated activity.
                LPCoApp.getInstance().CoAppStateCache.setFlag("KEY_CALLVIEW_IS_BACKFACING", callView.getIsBackfacing());
            }

            @Override
            public void onSwitchViews() {
                LPCoApp.getInstance().CoAppStateCache.setFlag("KEY_CALLVIEW_IS_VIEWS_SWITCHED", callView.getIsViewsSwitched());
            }

            @Override
            public void onMute(boolean mutedNow) {

            }

            @Override
            public void onToggleSpeaker(boolean on) {

            }

            @Override
            public void onToggleScreenCapturing(boolean screenCaptureEnabled) {

            }

            @Override
            public void onAcceptCall(String permissionType) {
                // Records the granted permission type first, then reruns applyCallInfo with null
                // info on the UI thread. If CoApp now reports a call, the in-call branch refreshes
                // permissions and toggles. With null info the avatar is not reloaded.
                CallPermissions.getInstance().setGranted(permissionType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyCallInfo(null);
                    }
                });
            }

            @Override
            public void onOpenMessaging() {
                // Sends the same action newMessageReceiver is registered for, so while the
                // activity is started this also reaches that receiver and sets the new-message
                // indicator.
                sendBroadcast(new Intent(getString(CoAppResources.string.coapp_broadcast_intent_key)));
            }

            @Override
            public void onMinimizeView() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onMaximizeView() {

            }

            @Override
            public void onHangUp() {
                CoAppLog.logInfo(TAG, "onHangup()");
                // Hang-up goes through onBackPressed, so the activity closes and, if CoApp no
                // longer reports a call, CoApp.onHangUp is called.
                LPCoApp.runOnMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // By default super finishes the activity; a call in progress is not ended here.
        super.onBackPressed();
        if (!CoApp.getInstance().isInCall()) {
            CoApp.getInstance().onHangUp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (CoApp.CallState.NO_CALL.equals(CoApp.getInstance().getCallState())) {
            CoAppLog.logWarning(TAG, "Skipping auto cancel of CallActivity due to enabled TEST_ENV");
        }

        // Added on every resume and removed in onPause, so the view gets time ticks only while it
        // is in the foreground.
        CoApp.getInstance().addTimeTickListener(callView);
        // onNewIntent calls setIntent, so this reads the latest intent, including a notification
        // action sent to a running activity.
        ViewHelper.CallerInfo info = parseCallInfo(getIntent());
        applyCallInfo(info);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callView != null) {
            CoApp.getInstance().removeTimeTickListener(callView);
        }
    }

    private ViewHelper.CallerInfo parseCallInfo(Intent intent) {
        // Notification actions are read from the activity's current intent; from onResume this is
        // the same intent as the parameter.
        final Intent uiIntent = getIntent();

        if (uiIntent != null && "coapp_action".equals(uiIntent.getAction())) {

            String action = uiIntent.getStringExtra("coapp_action");

            CoAppLog.logDebug(TAG, String.format("CoApp action from notification: %s", action));

            if ("hangup".equals(action)) {
                // Ends the call too: the back key alone hangs up only a call not yet accepted.
                CoApp.getInstance().onHangUp();
                finish();
                return null;
            }
        }

        // Returned when there is no data extra or its JSON fails to parse: a null avatar and empty
        // strings, which still let applyCallInfo show an invitation.
        ViewHelper.CallerInfo info = new ViewHelper.CallerInfo(null, "", "", "");

        try {
            if (intent != null && intent.hasExtra("data")) {
                String json = intent.getStringExtra("data");
                CoAppLog.logDebug(TAG, String.format("Unpacking json:\n%s", json));
                final JSONObject obj = new JSONObject(intent.getStringExtra("data"));

                info = CallPermissions.withAudio(ViewHelper.parseCallerInfo(CallActivity.this, obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private void applyCallInfo(ViewHelper.CallerInfo info) {
        // In a call, the UI is rebuilt from CallPermissions, the RTC device toggles and the cached
        // flags. Otherwise a non-null info shows the invitation with an animated avatar. A null
        // info, from the hangup action or the accept callback, skips both the invitation and the
        // avatar.
        if (CoApp.getInstance().isInCall()) {
            CoAppLog.logInfo(TAG, CoAppHelper.dumpPermissions(CallPermissions.getInstance()));
            CoAppLog.logInfo(TAG, String.valueOf(Arrays.asList(CoAppRTCClient.getInstance().getDeviceToggles())));

            callView.viewsSwitched = LPCoApp.getInstance().CoAppStateCache.getFlag("KEY_CALLVIEW_IS_VIEWS_SWITCHED");
            callView.isBackFacing = LPCoApp.getInstance().CoAppStateCache.getFlag("KEY_CALLVIEW_IS_BACKFACING");
            callView.updatePermissions(CallPermissions.getInstance().granted,
                    CallPermissions.getInstance().offered,
                    CoAppRTCClient.getInstance().getDeviceToggles());
            callView.stopAvatarAnimation();
        } else if (info != null) {
            callView.showInvitation(info);
            callView.startAvatarAnimation();
        }

        if (info != null) {
            callView.onBitmapReady(AvatarBitmaps.getAvatar(info.avatar));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register notification receivers
        registerReceiver(
                newMessageReceiver,
                new IntentFilter(getString(CoAppResources.string.coapp_broadcast_intent_key)));

        if (rtcClient != null) {
            // Subscribes this activity to stream and toggle callbacks, which it passes on to the
            // call view; onStop removes the subscription.
            rtcClient.addRTCEventListener(this, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (rtcClient != null) {
            rtcClient.removeRTCEventListener(this);
        }

        // Pairs with startAvatarAnimation in applyCallInfo, so the animation does not run while
        // the activity is hidden.
        callView.stopAvatarAnimation();
        unregisterReceiver(newMessageReceiver);
    }

    @Override
    public void onDestroy() {
        // Released only if held, then cleared so that a later call cannot release it twice.
        if (wakeLock != null && wakeLock.isHeld()) {
            CoAppLog.logVerbose(TAG, "Releasing wakelock...");
            wakeLock.release();
            wakeLock = null;
        }
        // Added in onCreate; a recreated activity registers its own new view.
        CoApp.getInstance().removeUserChangeListener(callView);

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Without setIntent, getIntent would keep returning the launching intent, and the onResume
        // that follows would parse stale caller data.
        setIntent(newIntent);
    }

    /**
     * Called when a remote MediaStream was added.
     */
    @Override
    public void onRemoteStreamAvailable(MediaStream stream) {
        callView.onRemoteStreamAvailable(stream);
    }

    /**
     * Called when a local MediaStream has been created
     * and is ready to be used.
     */
    @Override
    public void onLocalStreamAvailable(MediaStream stream) {
        callView.onLocalStreamAvailable(stream);
    }

    /**
     * Called when a remote MediaStream was removed.
     */
    @Override
    public void onRemoteStreamRemoved(MediaStream stream) {
        callView.onRemoteStreamRemoved(stream);
    }

    /**
     * Called when the device toggles have been updated.
     */
    @Override
    public void onTogglesUpdated() {
        callView.onTogglesUpdated();
    }
}
