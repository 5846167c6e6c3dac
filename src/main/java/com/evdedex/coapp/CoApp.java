/*
 * Bridges a native session library to the Android UI through a lazily created singleton. The
 * static block loads the library; the static lib* methods then turn session and call events into
 * state changes and screens, and only act when an instance exists. Remote touch, scroll and key
 * input are replayed on the main looper into the touch window unless a dialog is showing.
 * initSession opens a session, and OnCallChanged turns an offer into a ringing screen, an
 * escalation dialog or a silent accept. onAcceptCall moves to IN_CALL and starts the call timer,
 * while endSession and OnSessionEnded tear everything down. Call state, the shutdown and
 * active-session flags, the cached caller and the listener lists are shared between background
 * threads, the main looper and callers.
 */
package com.evdedex.coapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.evdedex.coapp.views.DialogActivity;
import com.evdedex.coapp.views.EscalationView;
import com.evdedex.coapp.webrtc.CoAppRTCClient;
import com.evdedex.internal.AvatarBitmaps;
import com.evdedex.internal.BackStackBuilder;
import com.evdedex.internal.CallEventListener;
import com.evdedex.internal.CallNotification;
import com.evdedex.internal.CallPermissions;
import com.evdedex.internal.CoAppHelper;
import com.evdedex.internal.CoAppHookManager;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.InputSimulator;
import com.evdedex.internal.ListenerTimer;
import com.evdedex.internal.ResultCallback;
import com.evdedex.internal.RingtonePlayer;
import com.evdedex.internal.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CoApp implements EscalationView.EscalationListener, CallEventListener, ListenerTimer.TickListener {

    public static final String TAG = CoAppLog.tagFor(CoApp.class);

    /**
     * Caches a reference to the singleton instance
     */
    private static CoApp mInstance = null;

    /**
     * Lazily created by getConfig() and reused, so callers holding the returned object see later
     * server updates.
     */
    private JSONObject mConfig;

    /**
     * Receives elapsed call seconds once per timer tick; additions and removals lock on the list
     * itself.
     */
    private final List<ListenerTimer.TickListener> mTimeTickListeners = new ArrayList<>();

    /**
     * Wall-clock millis of the call start; 0 means tracking never started, and
     * getCurrentTimeTickDiff() then reports 0.
     */
    private long mStartTrackingAt;

    /**
     * Receives every user call action after CoApp has done its own bookkeeping; by default it
     * opens or rebuilds the call screen.
     */
    private CallEventListener mCallActionListener = new DefaultCallActionListener();

    /**
     * Last valid caller seen by OnCallChanged, replayed to user-change listeners that register
     * later.
     */
    private ViewHelper.CallerInfo mCacheIncomingCall = null;

    private List<ResultCallback> mUserChangeListeners = new ArrayList<>();

    /**
     * Created eagerly with this as its tick listener, so startTimeTracking() normally only
     * restarts it.
     */
    private ListenerTimer mTimeTicker = new ListenerTimer(this);

    static {
        // Runs once when the class loads, so the native library and libInit() are ready before any
        // instance or native call exists.
        System.loadLibrary("CoApp");
        libInit();
        CoAppHelper.logVersionBanner();
    }

    /**
     * Chooses the default server URL in getConfig(); it can be switched through the
     * toggleSimulationServer debug action.
     */
    private boolean mIsSimulator = true;

    /**
     * Volatile because it is written from session callbacks and debug actions and read by UI code
     * on other threads.
     */
    private volatile CallState mCallState = CallState.NO_CALL;

    @Deprecated
    private boolean mIsShuttingDown = false;

    /**
     * True between OnSessionStarted() and OnSessionEnded(); initSession() uses it to decide
     * whether a new handshake is needed.
     */
    private volatile boolean _activeSession = false;

    /**
     * Last value of the frame debug toggle, which also drives mCallState and the frame hook in
     * debugBridge().
     */
    private boolean mDebugFlagScreenshare = false;

    /**
     * One-shot back stack consumed by DefaultCallActionListener on the next accepted call, then
     * set back to null.
     */
    private volatile BackStackBuilder mBackStack = null;

    private CoApp() {
        // Clears any granted permissions left from an earlier instance so a new singleton starts
        // without grants.
        CallPermissions.getInstance().reset();
    }

    /**
     * Returns the singleton instance if already initialized, creates it otherwise.
     *
     * @param initActivityContext must not be null when the instance is created
     * @return CoApp singleton instance
     */
    public static CoApp getInstance(Context initActivityContext) {
        // The context is only checked for null when creating the instance and is not stored; a
        // later call returns the existing instance whatever context is passed.
        if (mInstance == null) {
            if (initActivityContext == null) {
                throw new NullPointerException("You must provide a non-null Activity context for instantiating CoApp");
            }
            mInstance = new CoApp();
        }
        return mInstance;
    }

    /**
     * Deinitializes the singleton instance if already present and ends its session.
     */
    static void deinitialize() {
        // Ending the session before clearing the reference runs the full teardown in
        // OnSessionEnded() while the instance can still be reached.
        CoAppLog.logWarning(TAG, "CoApp will be deinitialized now...");
        final CoApp existingInstance = mInstance;
        if (existingInstance != null) {
            existingInstance.endSession();
        }

        mInstance = null;
    }

    /**
     * Returns if an Instance is initialized or not
     *
     * @return true if an instance exists, false if not
     */
    public static boolean isInitialized() {
        return mInstance != null;
    }


    public static CoApp getInstance() {
        return mInstance;
    }

    /**
     * Marks the session active only when an instance exists, so events after deinitialize() are
     * ignored.
     */
    private static void libOnStartSession() {
        CoAppLog.logDebug(TAG, "libOnStartSession");
        if (isInitialized()) {
            getInstance().OnSessionStarted();
        }
    }

    /**
     * Runs the same teardown as endSession() but without calling libEndSession(), and does nothing
     * if no instance exists.
     */
    private static void libOnEndSession() {
        CoAppLog.logDebug(TAG, "libOnEndSession");
        if (isInitialized()) {
            getInstance().OnSessionEnded();
        }
    }

    private static void libOnUpdateSession() {
        CoAppLog.logDebug(TAG, "libOnUpdateSession");
    }

    private static void libOnConnecting() {
        CoAppLog.logDebug(TAG, "libOnConnecting");
    }

    private static void libOnCallChanged() {
        // The native side holds the offer; it is pulled as a JSON string and parsed here rather
        // than passed in.
        final String payload = libGetIncomingCallData();

        CoAppLog.logVerbose(TAG, "libOnCallChanged: " + payload);
        if (payload != null) {
            try {
                final JSONObject incomingCallDataJObj = new JSONObject(payload);
                // Builds the caller from the JSON, then passes it through
                // CallPermissions.withAudio before OnCallChanged validates it; a JSON error is
                // printed and the offer dropped.
                final ViewHelper.CallerInfo info = CallPermissions.withAudio(ViewHelper.parseCallerInfo(LPCoApp.getInstance().getApplicationContext(), incomingCallDataJObj));
                getInstance().OnCallChanged(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CoAppLog.logNotice(TAG, "Payload is null! Skipping onCallChange request!");
        }
    }

    private static void libOnRemoteLog(final String msg, final int level) {
        CoAppLog.logDebug(TAG, String.format(Locale.US, "libOnRemoteLog String msg %s, int level %d)", msg, level));
    }

    /**
     * Coordinates are relative values forwarded to InputSimulator.tap on the main looper, because
     * views may only be touched from the UI thread.
     */
    private static void libOnRemoteTouch(final float x, final float y) {
        CoAppLog.logDebug(TAG, String.format(Locale.US, "libOnRemoteTouch (float relX %f, float relY %f)", x, y));
        LPCoApp.runOnMainLooper(new Runnable() {
            @Override
            public final void run() {
                try {
                    Window window = LPCoApp.getInstance().getTouchWindow();
                    if (window != null) {
                        CoAppHookManager.getInstance().getFrame();

                        // Remote input is ignored while a dialog is in front, so the remote side
                        // cannot press dialog buttons.
                        if (ViewHelper.isDialogShowing()) {
                            CoAppLog.logDebug(CoAppFrame.TAG, "Remote control is disabled when Dialog is in foreground!");
                            return;
                        }
                        InputSimulator.tap(window, x, y);
                    }
                } catch (Exception e) {
                    // Any failure while injecting is logged and swallowed so a bad remote command
                    // cannot crash the host app.
                    CoAppLog.logWtf(TAG, "CoApp remote command cannot be applied!");
                }
            }
        });
    }

    /**
     * Same main-looper, dialog and failure rules as libOnRemoteTouch, replaying a swipe from the
     * start point by the given scroll amounts.
     */
    private static void libOnRemoteScroll(final float startX, final float startY, final float scrollX, final float scrollY) {
        CoAppLog.logDebug(TAG, String.format(Locale.US, "libOnRemoteScroll (float startX %f, float startY %f, float scrollX %f, float scrollY %f)", startX, startY, scrollX, scrollY));

        LPCoApp.runOnMainLooper(new Runnable() {
            @Override
            public final void run() {
                try {
                    Window window = LPCoApp.getInstance().getTouchWindow();
                    if (window != null) {
                        CoAppHookManager.getInstance().getFrame();

                        if (ViewHelper.isDialogShowing()) {
                            CoAppLog.logDebug(CoAppFrame.TAG, "Remote control is disabled when Dialog is in foreground!");
                            return;
                        }
                        InputSimulator.swipe(window, startX, startY, scrollX, scrollY);
                    }
                } catch (Exception e) {
                    CoAppLog.logWtf(TAG, "CoApp remote command cannot be applied!");
                }
            }
        });
    }

    /**
     * The input string is either a key name or literal text, and it is delivered to the focused
     * view only.
     */
    private static void libOnRemoteInput(final String input) {
        CoAppLog.logDebug(TAG, String.format(Locale.US, "libOnRemoteInput (String input %s)", input));
        LPCoApp.runOnMainLooper(new Runnable() {
            @Override
            public final void run() {
                try {
                    Window window = LPCoApp.getInstance().getTouchWindow();
                    if (window != null) {
                        CoAppHookManager.getInstance().getFrame();
                        if (ViewHelper.isDialogShowing()) {
                            CoAppLog.logDebug(CoAppFrame.TAG, "Remote control is disabled when Dialog is in foreground!");
                            return;
                        }

                        View focused = window.getCurrentFocus();
                        // Without a focused view there is no target for key events, so the input
                        // is dropped.
                        if (focused != null) {
                            int keyCode = ViewHelper.keyNameToKeyCode(input);
                            // A negative code means the string is no known key name, so the whole
                            // string is dispatched as a character-carrying KeyEvent; otherwise a
                            // single key press is simulated.
                            if (keyCode < 0) {
                                long timeStamp = SystemClock.uptimeMillis();
                                final KeyEvent simpleEvent = new KeyEvent(timeStamp, input, 257, 6);
                                focused.dispatchKeyEvent(simpleEvent);
                            } else {
                                InputSimulator.sendKeyPress(window, keyCode);
                            }
                        }
                    }
                } catch (Exception e) {
                    CoAppLog.logWtf(TAG, "CoApp remote command cannot be applied!");
                }
            }
        });
    }

    public CallState getCallState() {
        return mCallState;
    }

    /**
     * Passes the remote control setting to the native lib.
     *
     * @param allow - If user intended to allow remote control (to be stored)
     */
    public void allowRemoteControl(boolean allow) {
        CoAppLog.logVerbose(TAG, String.format("Allow remote control: %s", allow ? "yes" : "no"));
        libAllowRemoteControl(allow);
    }

    public static native String libVersion();

    static native int libSetSessionDescription(String options);

    static native void libPauseSession();

    static native void libResumeSession();

    public static native void libSendTouch(float relX, float relY);

    /**
     * Returns the same JSONObject on every call; a put failure is printed and the object is
     * returned unchanged.
     */
    public JSONObject getConfig() {
        try {
            if (mConfig == null) {
                mConfig = new JSONObject();
            }
            // The server entry is rewritten on every call so it follows the current simulator
            // flag, unless the setting coapp_server_url names the server; the same object is
            // returned each time.
            mConfig.put("server", PreferenceManager.getDefaultSharedPreferences(LPCoApp.getInstance().getApplicationContext())
                    .getString("coapp_server_url", mIsSimulator ? "https://simulator.example" : "https://production.example"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mConfig;
    }

    private static native void libInit();

    private static native void libResetHandshake();

    private static native void libAddToHandshake(String key, String value);

    private static native void libStartSession();

    private static native void libEndSession();

    private static native String libGetIncomingCallData();

    private static native void libAcceptCall(String permissions);

    private static native void libRejectCall();

    private static native void libSendEvent(String options);

    private static native void libAllowRemoteControl(boolean allow);

    public boolean isInCall() {
        // Both the shutdown flag and the state are checked, so a call in teardown is not reported
        // as active.
        CoAppLog.logVerbose(TAG, "Requesting isInCall(): " + (!mIsShuttingDown && CallState.IN_CALL.equals(mCallState)));
        return !mIsShuttingDown && CallState.IN_CALL.equals(mCallState);
    }

    /**
     * Adds each listener once. If a call is already cached, the name is delivered at once on the
     * calling thread and the avatar later from a background thread, and only if it loads.
     */
    public void addUserChangeListener(final ResultCallback listener) {
        if (!mUserChangeListeners.contains(listener)) {
            mUserChangeListeners.add(listener);
        }
        // cached
        if (mCacheIncomingCall != null) {
            listener.onStringReady(mCacheIncomingCall.name);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap avatar = AvatarBitmaps.getAvatar(mCacheIncomingCall.avatar);
                    if (avatar != null) {
                        listener.onBitmapReady(avatar);
                    }
                }
            }).start();
        }
    }

    /**
     * Listeners not registered are ignored.
     */
    public void removeUserChangeListener(ResultCallback listener) {
        if (mUserChangeListeners.contains(listener)) {
            mUserChangeListeners.remove(listener);
        }
    }

    /**
     * Synchronized so concurrent session requests cannot interleave native calls. For example,
     * state 1 with a session already active runs libStartSession(), then endSession() clears
     * _activeSession, so runSession() starts a fresh handshake. State 0 with an active session
     * changes nothing, and a negative state is only logged.
     */
    public synchronized void initSession(JSONObject request) {
        CoAppLog.logDebug(TAG, "Setting session descr: " + request.toString());
        final int stateID = libSetSessionDescription(request.toString());

        if (stateID >= 0) {
            if (stateID == 1) {
                libStartSession();
                if (_activeSession) {
                    /**
                     * in this case (client can handle CoApp this
                     * but the session it not properly closed from another client)
                     * we have now to close the current session first
                     **/
                    endSession();
                }
            }

            if (!_activeSession) {
                runSession(request);
            }
        } else {
            CoAppLog.logVerbose(TAG, "Session is NOT valid! Session state is " + stateID);
        }
    }

    /**
     * If you call this method you tell CoApp to end the active session and DIE
     */
    private synchronized void endSession() {
        // Sets the shutdown flag before teardown so isInCall() turns false at once. The flag stays
        // set until the next onAcceptCall().
        CoAppLog.logDebug(TAG, "endSession()");
        libEndSession();
        mIsShuttingDown = true;
        OnSessionEnded();
    }

    private void runSession(JSONObject request) {
        // The handshake is reset and refilled on every run so values from a previous session are
        // not sent again.
        libResetHandshake();
        libAddToHandshake("client", "android");
        libAddToHandshake("version", String.format("%s (CoreSDK: %s)", CoAppHelper.getVersionString(LPCoApp.getInstance().getApplicationContext()), libVersion()));
        libAddToHandshake("os", Build.VERSION.CODENAME);
        libAddToHandshake("os_version", Build.VERSION.RELEASE);
        libAddToHandshake("device", Build.DEVICE);

        libStartSession();
    }

    /**
     * Order of teardown: stop WebRTC, mark NO_CALL, stop the timer, hide the notification, revoke
     * remote control, remove UI on the main looper, then reset permissions, the active flag and
     * cached flags.
     */
    private void OnSessionEnded() {
        // shuts down the WebRTC native stuff
        if (CoAppRTCClient.isInitialized()) {
            CoAppRTCClient.getInstance().onHangUp();
        }
        // Set before UI removal so code polling getCallState() sees the end even while UI work is
        // still queued.
        mCallState = CallState.NO_CALL;

        stopTimeTracking();

        CallNotification.hideNotification(LPCoApp.getInstance().getApplicationContext());

        allowRemoteControl(false);
        LPCoApp.runOnMainLooper(new Runnable() {
            @Override
            public final void run() {
                LPCoApp.getInstance().removeCoAppUIElements();
            }
        });

        CallPermissions.getInstance().reset();
        LPCoApp.getInstance().resetDefaultPermissions();
        _activeSession = false;
        LPCoApp.getInstance().CoAppStateCache.flags.clear();
    }

    private void OnSessionStarted() {
        _activeSession = true;
    }

    /**
     * This is called if callStateChange is toggled from proactive to incoming etc.
     * If we receive this callback we are allowed to show the user interface.
     */
    private void OnCallChanged(final ViewHelper.CallerInfo callerInfo) {
        // Offers with no caller or blank permissions are rejected before any state or cache
        // changes.
        CoAppLog.logVerbose(TAG, "OnCallChanged()");

        if (callerInfo == null) {
            CoAppLog.logNotice(TAG, "Incoming call data should not be null!");
            return;
        }

        if (callerInfo.permissions.trim().isEmpty()) {
            CoAppLog.logNotice(TAG, "Incoming call permissions should not be empty string!");
            return;
        }

        // Cached before notifying so listeners added while the background thread runs still get
        // this caller through addUserChangeListener().
        mCacheIncomingCall = callerInfo;

        // Listeners get the name first and the avatar after it loads; both run off the calling
        // thread because the avatar fetch may block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final ResultCallback listener : mUserChangeListeners) {
                    listener.onStringReady(callerInfo.name);
                }
                onNewAvatar(AvatarBitmaps.getAvatar(callerInfo.avatar));
            }
        }).start();

        // A non-null result means some offered permission is not yet granted, so the user must be
        // asked. Null means everything is already granted.
        final String scheduledRejectionTimeout = CallPermissions.getInstance().filterOffered(callerInfo.permissions);

        // check if be have to show buttons
        if (scheduledRejectionTimeout != null) {
            // An offer during an active call is an escalation: the RTC client is told permissions
            // changed and the request is shown in the open dialog or a new DialogActivity.
            if (isInCall()) {
                CoAppRTCClient.getInstance().onPermissionsChanged();
                LPCoApp.runOnMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        final Activity app = LPCoApp.getInstance().getActiveActivity();
                        if (app != null) {
                            final DialogActivity activeDialog = DialogActivity.getActive();
                            if (activeDialog != null) {
                                activeDialog.showEscalation(callerInfo);
                            } else {
                                Intent intent = new Intent(app, DialogActivity.class);
                                // The caller JSON is passed as an Intent extra string so the
                                // dialog can rebuild the caller itself.
                                intent.putExtra("data_for_dialog", callerInfo.json.toString());
                                app.startActivity(intent);
                            }
                        } else {
                            // With no foreground activity the escalation cannot be shown, so it is
                            // rejected through the native library at once.
                            onDeclineEscalation();
                            ViewHelper.log("Escalations need activity to be in foreground!");
                        }
                    }
                });
            } else {
                // Outside a call the offer rings. When the app is hidden, the call screen is
                // started through a fresh back stack so the app task is rebuilt beneath it.
                mCallState = CallState.RINGING;

                if (!LPCoApp.getInstance().appIsVisible()) {
                    final BackStackBuilder appTaskBackStack = BackStackBuilder.create(LPCoApp.getInstance().getApplicationContext());
                    final Intent showCoAppIntent = LPCoApp.getInstance().getShowCallActivityIntent(LPCoApp.getInstance().getApplicationContext(), callerInfo);
                    appTaskBackStack.addNextIntent(showCoAppIntent);
                    appTaskBackStack.startActivities();
                } else {
                    LPCoApp.getInstance().showCallActivity(callerInfo);
                }
            }
        } else {
            // we have all the requested permissions. Accepting silently...
            CoAppLog.logVerbose(TAG, "All requested permissions are already granted. Accepting silently...");

            // The grants are joined into one string and accepted without UI. A null join is
            // replaced by an empty string so libAcceptCall() still receives a value.
            if (CallPermissions.getInstance().granted != null) {
                String joined = CallPermissions.CapabilitySets.join(CallPermissions.getInstance().granted);
                if (joined == null) {
                    CoAppLog.logWarning(TAG, "Joined permissions should never be null! Replacing with empty string. Please investigate.");
                    joined = "";
                }
                onAcceptCall(joined);
            }

            // An already open dialog is refreshed with the new caller even though nothing needs to
            // be confirmed.
            final DialogActivity activeDialog = DialogActivity.getActive();
            if (activeDialog != null) {
                //noinspection ConstantConditions
                activeDialog.showEscalation(callerInfo);
            }
        }
    }


    @Override
    public void onHangUp() {
        // Ringtone in-call mode is switched off before teardown so no call audio mode outlives the
        // session.
        RingtonePlayer.getInstance().setInCallMode(false);

        endSession();
    }

    /**
     * Gets called from within view logic if user chooses accept... so from this shortcut this
     * has to be the oly method where we set inCallMode to true to ensure correctness.
     */
    @Override
    public synchronized void onAcceptCall(String permissions) {
        CoAppLog.logVerbose(TAG, String.format("onAcceptCall('%s')", permissions));
        libAcceptCall(permissions);
        // isInCall() is read before mCallState becomes IN_CALL, so the start time resets only on a
        // first accept. An upgrade mid-call, such as enabling the camera, keeps the running
        // duration.
        startTimeTracking(!isInCall());
        mIsShuttingDown = false;
        mCallState = CallState.IN_CALL;
        CallPermissions.getInstance().setGranted(permissions);
        // The RTC client gets the grant set after setGranted() has stored this string.
        CoAppRTCClient.getInstance().onNewGrantedPermissions(CallPermissions.getInstance().granted);

        if (BuildConfig.DEBUG) {
            CoAppLog.logVerbose(TAG, CoAppHelper.dumpPermissions(CallPermissions.getInstance()));
        }

        RingtonePlayer.getInstance().setInCallMode(true);

        //noinspection ConstantConditions
        mCallActionListener.onAcceptCall(permissions);
    }


    @Override
    public void onMinimizeView() {
        // Only forwarded; CoApp keeps no state for view size.
        mCallActionListener.onMinimizeView();
    }

    @Override
    public void onMaximizeView() {
        mCallActionListener.onMaximizeView();
    }

    @Override
    public void onSwitchViews() {
        // NOP
    }

    @Override
    public void onToggleScreenCapturing(boolean enabled) {
        // Screen capture and remote control are granted or revoked together. The new grant list is
        // then re-sent through onAcceptCall(), which also runs the listener's accept step again.
        CallPermissions.getInstance().setPermission(enabled, "control");
        CallPermissions.getInstance().setPermission(enabled, "screen");
        if (CallPermissions.getInstance().granted != null) {
            final String perm = CallPermissions.CapabilitySets.appendTo(CallPermissions.getInstance().granted, ",", null);
            onAcceptCall(perm);
        }

        // The default listener then hooks or unhooks the frame and widget button for the active
        // activity.
        mCallActionListener.onToggleScreenCapturing(enabled);
    }

    @Override
    public void onOpenMessaging() {
        mCallActionListener.onOpenMessaging();
    }

    @Override
    public void onMute(boolean muted) {
        mCallActionListener.onMute(muted);
    }

    @Override
    public void onToggleSpeaker(boolean enabled) {
        // NOP
    }

    @Override
    public void onSwitchCameras() {
        mCallActionListener.onSwitchCameras();
    }

    @Override
    public void onToggleLocalCameraStream(boolean enabled) {
        // Same re-accept pattern as screen capturing, but only the camera permission changes.
        CallPermissions.getInstance().setPermission(enabled, "camera");
        if (CallPermissions.getInstance().granted != null) {
            final String perm = CallPermissions.CapabilitySets.appendTo(CallPermissions.getInstance().granted, ",", null);
            onAcceptCall(perm);
        }

        mCallActionListener.onToggleLocalCameraStream(enabled);
    }

    public void onBackgroundClicked() {
        // NOP
    }

    @Override
    public void onAcceptEscalation(String permissions) {
        // Accepting an escalation reuses the normal accept path, so permissions, timer and state
        // stay consistent.
        onAcceptCall(permissions);
    }

    @Override
    public void onDeclineEscalation() {
        // Only the native library is told; no local state or UI changes here.
        libRejectCall();
    }

    @Override
    public void onTimeTick(int tick) {
        // The timer's tick value is ignored. Each listener gets the seconds since the call start,
        // computed on the main looper when the posted task runs.
        for (final ListenerTimer.TickListener listener : mTimeTickListeners) {
            LPCoApp.runOnMainLooper(new Runnable() {
                @Override
                public void run() {
                    listener.onTimeTick(getCurrentTimeTickDiff());
                }
            });
        }
    }

    /**
     * Null is ignored and duplicates are not added. The listener is called once immediately so it
     * can show the current duration without waiting for a tick.
     */
    public void addTimeTickListener(ListenerTimer.TickListener tickListener) {
        if (tickListener == null) {
            CoAppLog.logWarning(TAG, "TimeTickListener given to addTimeTickListener() is NULL. Skipping...");
            return;
        }
        if (!mTimeTickListeners.contains(tickListener)) {
            synchronized (mTimeTickListeners) {
                mTimeTickListeners.add(tickListener);
            }
        }
        tickListener.onTimeTick(getCurrentTimeTickDiff());
    }


    public void removeTimeTickListener(ListenerTimer.TickListener tickListener) {
        if (mTimeTickListeners.contains(tickListener)) {
            synchronized (mTimeTickListeners) {
                mTimeTickListeners.remove(tickListener);
            }
        }
    }

    /**
     * Whole seconds since the call start. For example, a start at 10000 ms and now at 73500 ms
     * gives 63500 ms, and then 63.
     */
    public int getCurrentTimeTickDiff() {
        if (mStartTrackingAt == 0) {
            // never started
            return 0;
        }
        final long nowAt = System.currentTimeMillis();

        return (int) (nowAt - mStartTrackingAt) / 1000;
    }

    /**
     * With reset false the existing start time is kept and only the ticker restarts.
     */
    private void startTimeTracking(boolean reset) {
        if (reset) {
            mStartTrackingAt = System.currentTimeMillis();
        }

        // A new ticker is made only if the field is null; this instance is registered as its
        // listener.
        if (mTimeTicker == null) {
            mTimeTicker = new ListenerTimer(this);
            mTimeTicker.listeners.add(this);
        }

        mTimeTicker.start();
    }

    private void stopTimeTracking() {
        // Stopping the ticker leaves mStartTrackingAt unchanged.
        if (mTimeTicker != null) {
            mTimeTicker.stop();
        }
    }

    @Deprecated
    public void debugBridge(String action) {
        debugBridge(action, null);
    }

    /**
     * The action is split on ';' and its first part selects the case. Escalation and Invitation
     * require a second part holding the permissions, for example "Escalation;audio".
     */
    public void debugBridge(String action, String param) {
        if (action == null) {
            return;
        }

        CoAppLog.logDebug(TAG, String.format("Debug bridge: s: %s v: %s", action, param));

        CoAppRTCClient.getInstance();

        final Activity activeActivity = LPCoApp.getInstance().getActiveActivity();
        final String[] actionSplit = action.split(";");

        switch (actionSplit[0]) {

            case "Escalation":
            case "Invitation": {
                JSONObject callData = new JSONObject();
                JSONObject user = new JSONObject();

                try {
                    callData.put("permissions", actionSplit[1]);
                    user.put("avatar", "default");
                    user.put("name", "Caller");
                    callData.put("user", user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Escalation forces IN_CALL so OnCallChanged takes the escalation path, and
                // Invitation forces NO_CALL so the offer rings, unless the shutdown flag keeps
                // isInCall() false.
                mCallState = actionSplit[0].startsWith("Escalation") ? CallState.IN_CALL : CallState.NO_CALL;
                OnCallChanged(ViewHelper.parseCallerInfo(activeActivity, callData));
            }
            break;

            case "frame":
                // Call state follows the toggle, and the widget button hook reads isInCall() after
                // that state change.
                mDebugFlagScreenshare = ViewHelper.toggle("frame");
                mCallState = mDebugFlagScreenshare ? CallState.IN_CALL : CallState.NO_CALL;
                CoAppHookManager.getInstance().hookFrame(activeActivity, mDebugFlagScreenshare);
                CoAppHookManager.getInstance().hookWidgetButton(activeActivity, isInCall());
                break;
            case "toggleSimulationServer":
                // Changes only which default server getConfig() writes on its next call; a null
                // param is ignored.
                if (param != null) mIsSimulator = Boolean.parseBoolean(param);
                break;
            case "nuke":
                CallNotification.showNotification(activeActivity);
                break;
            case "sessionDialog": {
                // Falls back to a fresh lookup of the active activity when the earlier one was
                // null.
                final Activity currentActivity = (activeActivity != null) ? activeActivity : LPCoApp.getInstance().getActiveActivity();
                CoAppHelper.showServiceIdDialog(LPCoApp.getInstance().getApplicationContext(), currentActivity, this);
                break;
            }

            default:
                CoAppLog.logInfo(TAG, "Debug option abgeklemmt!");
                break;
        }
    }

    public void sendSignal(String comm) {
        CoAppLog.logDebug(TAG, "sendSignal: " + comm);
        // Passes the string to the RTC client unchanged.
        CoAppRTCClient.getInstance().sendSignal(comm);
    }

    public void onNewAvatar(Bitmap avatar) {
        // A null avatar is not delivered, so listeners never get a null bitmap.
        if (avatar != null) {
            for (final ResultCallback listener : mUserChangeListeners) {
                listener.onBitmapReady(avatar);
            }
        }
    }

    /**
     * Stored for the next accepted call only; DefaultCallActionListener clears it after use.
     */
    public void setBackStack(BackStackBuilder backStackBuilder) {
        mBackStack = backStackBuilder;
    }

    /**
     * RINGING is set when an offer arrives outside a call, IN_CALL on accept or by debug actions,
     * and NO_CALL on session end.
     */
    public enum CallState {RINGING, IN_CALL, NO_CALL}

    /**
     * Default target for CoApp's delegated call actions. Only accept, maximize and screen
     * capturing change UI; every other action does nothing.
     */
    final class DefaultCallActionListener implements CallEventListener {
        @Override
        public final void onAcceptCall(String permissions) {
            // With a stored back stack the call screen is pushed on top of it and started, and the
            // stack is dropped so later accepts open the screen directly.
            if (mBackStack != null) {
                Intent coAppCallActivity = LPCoApp.getInstance().getShowCallActivityIntent(LPCoApp.getInstance().getApplicationContext(), null);
                mBackStack.addNextIntent(coAppCallActivity);
                CoAppLog.logVerbose(TAG, "Backstack is all setup: " + Arrays.toString(mBackStack.getIntents()));
                mBackStack.startActivities();
                mBackStack = null;
            } else {
                LPCoApp.getInstance().showCallActivity(null);
            }
        }

        @Override
        public final void onMinimizeView() {
            // NOP
        }

        @Override
        public final void onMaximizeView() {
            LPCoApp.getInstance().showCallActivity(null);
        }

        @Override
        public final void onSwitchViews() {
            // NOP
        }

        @Override
        public final void onToggleScreenCapturing(boolean enabled) {
            // Frame and widget button hooks both follow the new setting for whichever activity is
            // currently active.
            CoAppHookManager.getInstance().hookFrame(LPCoApp.getInstance().getActiveActivity(), enabled);
            CoAppHookManager.getInstance().hookWidgetButton(LPCoApp.getInstance().getActiveActivity(), enabled);
        }

        @Override
        public final void onOpenMessaging() {
            // NOP
        }

        @Override
        public final void onMute(boolean muted) {
            // NOP
        }

        @Override
        public final void onToggleSpeaker(boolean enabled) {
            // NOP
        }

        @Override
        public final void onSwitchCameras() {
            // NOP
        }

        @Override
        public final void onToggleLocalCameraStream(boolean enabled) {
            // NOP
        }

        @Override
        public final void onHangUp() {
            // NOP
        }
    }
}
