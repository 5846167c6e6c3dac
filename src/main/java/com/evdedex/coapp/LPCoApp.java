/*
 * Keeps one process-wide instance, created by the first getInstance(Context), that implements the
 * activity lifecycle callbacks. It counts started activities to tell foreground from background
 * and remembers the last resumed activity. Its constructor creates CoApp and, if absent, a
 * PermissionChecker, then registers a messaging-broadcast receiver, a connectivity receiver, a
 * crash handler and an orientation listener; shutdown undoes most of these. Moving to background
 * saves and switches off screen capture and camera, shows a call notification and pauses the
 * session. Coming back resumes the session, restores the streams once, and hooks the frame and
 * widget button into the resumed activity. It also runs code on the main looper, requests
 * screen-share permission and fans orientation changes out to listeners.
 */
package com.evdedex.coapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.evdedex.coapp.activity.ScreencastIntentActivity;
import com.evdedex.coapp.callview.CallActivity;
import com.evdedex.coapp.views.DialogActivity;
import com.evdedex.coapp.webrtc.CoAppRTCClient;
import com.evdedex.internal.BackStackBuilder;
import com.evdedex.internal.CallNotification;
import com.evdedex.internal.CallPermissions;
import com.evdedex.internal.CoAppHookManager;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppPreferences;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.ConnectivityReceiver;
import com.evdedex.internal.PermissionSession;
import com.evdedex.internal.PermissionChecker;
import com.evdedex.internal.IntentProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.evdedex.internal.OrientationHelper;
import com.evdedex.internal.ScreencastReceiver;
import com.evdedex.internal.PermissionService;
import com.evdedex.internal.ProximitySensorListener;
import com.evdedex.internal.PushHandler;
import com.evdedex.internal.RingtonePlayer;
import com.evdedex.internal.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LPCoApp implements Application.ActivityLifecycleCallbacks {

	@SuppressLint ("StaticFieldLeak")
	private static LPCoApp mInstance;

	private static final String TAG = CoAppLog.tagFor (LPCoApp.class);

	/**
	 * Only onActivityResumed and onActivityPaused are relayed to these listeners. Each relay
	 * iterates over a copy of the list, so a listener may add or remove itself during the call.
	 */
	private static List<Application.ActivityLifecycleCallbacks> mActivityLifecycleListeners = Collections
			.synchronizedList (new ArrayList<Application.ActivityLifecycleCallbacks> ());

	/**
	 * The context passed to the first getInstance(Context). Receivers, services and intents here
	 * use its application context, obtained through getApplicationContext.
	 */
	private final Context mApplication;

	@Deprecated
	private volatile Activity mActiveActivity;

	// this is ok for the shared instance
	private OrientationEventListener mOrientationListener;

	/**
	 * Result data from the screen-share permission flow. While non-null, permission is reused
	 * without asking again; a denial sets it back to null.
	 */
	private volatile Intent mScreenShareData;

	/**
	 * getHandler creates this lazily and shutdown clears it, so the next getHandler call builds a
	 * fresh handler on the main looper.
	 */
	private static Handler mMainHandler;

	@SuppressWarnings ("FieldCanBeLocal")
	private final BroadcastReceiver mMessagingSDKReceiver = new BroadcastReceiver () {
		@Override
		public final void onReceive (Context context, Intent intent) {
			String message = intent.getStringExtra ("message");
			CoAppLog.logDebug (TAG,
			                   "Got LP-Messaging-SDK message: " + message);

			try {
				final JSONObject messageObject = new JSONObject (message);

				CoApp.getInstance ().initSession (messageObject);
			} catch (JSONException e) {
				e.printStackTrace ();
			}
		}
	};

	// saved state of current orientation, init to irrelevant value.
	// first broadcast resets this and will trigger event onChange to all registered listener
	private int mLastOrientation = -1;
	/**
	 * Above zero means at least one activity is started. It rises in onActivityStarted and falls
	 * in onActivityStopped.
	 */
	private volatile int activityCounter = 0;
	/**
	 * Only logs the state. It is registered on each activity start and removed once no activity is
	 * visible.
	 */
	private ProximitySensorListener mProximityListener = new ProximitySensorListener () {
		@Override
		public final void onProximityChanged (int proximityState) {
			CoAppLog.logDebug (TAG,
			                   "Proximity is now " + ((proximityState ==
			                                           ProximitySensorListener.ProximityState.NEAR) ?
			                                          "NEAR" : "FAR"));
		}
	};
	private ConnectivityReceiver.ConnectivityListener mNetworkListener = new
	  ConnectivityReceiver.ConnectivityListener () {
		@Override
		public final void onConnectionChanged (int connected) {
			// Every branch checks CoApp.isInitialized() before CoApp.getInstance(), so changes
			// arriving before CoApp exists, or outside a call, do nothing. On reconnection the
			// user is told and the call is accepted again with the currently granted permissions
			// joined. DISCONNECTED and UNKNOWN only show the lost-network message.
			switch (connected) {
				case ConnectivityReceiver.ConnectionState.CONNECTED:
					if (CoApp.isInitialized ()
					    && CoApp.getInstance ().isInCall ()) {
						notifyUser (CoAppResources.StringResources.coapp_callview_notification_re_established);
						CoApp.getInstance ().onAcceptCall (CallPermissions.joinSet (CallPermissions.getInstance ().granted));
					}
					break;
				case ConnectivityReceiver.ConnectionState.DISCONNECTED:
					if (CoApp.isInitialized ()
					    && CoApp.getInstance ().isInCall ()) {
						notifyUser (CoAppResources.StringResources.coapp_callview_notification_lost_network);
					}
					break;
				case ConnectivityReceiver.ConnectionState.UNKNOWN:
					if (CoApp.isInitialized ()
					    && CoApp.getInstance ().isInCall ()) {
						notifyUser (CoAppResources.StringResources.coapp_callview_notification_lost_network);
					}
					break;
			}
		}
	};
	private CoAppPreferences mPreferenceManager;
	/**
	 * These flags are set when the last activity stops while capture or camera is on. The next
	 * onActivityResumed consumes each flag once: it turns the stream back on and clears the flag.
	 * A granted screen-share request also sets the capture flag.
	 */
	private volatile Boolean mRestartScreensharingOnResume = false;
	private volatile Boolean mRestartVideoOnResume = false;
	private ConnectivityReceiver mNetworkObserver;

	/**
	 * Named boolean flags shared through the instance; an unset name reads as false.
	 */
	public final StateCache CoAppStateCache = new StateCache ();

	/**
	 * Receivers of PORTRAIT and LANDSCAPE changes, fed by the OrientationEventListener built in
	 * registerOrientationEventListener.
	 */
	private List<OrientationHelper.OrientationListener> mOrientationListeners = Collections.synchronizedList (
			new ArrayList<OrientationHelper.OrientationListener> ());

	// no initialize, use LPCoApp.getInstance (Context)
	private LPCoApp (Context context) {
		super ();
		// CoApp.getInstance(context) is called before any receiver is registered, because the
		// messaging and connectivity receivers call CoApp.getInstance() when they fire.
		// Orientation tracking starts last.
		this.mApplication = context;

		// init CoApp
		CoApp.getInstance (getApplicationContext ());
		// An existing PermissionChecker.instance is kept; one is only built when none exists yet.
		if (PermissionChecker.instance == null) {
			final PermissionService config = new PermissionService ();
			final IntentProvider logger = new IntentProvider ();
			PermissionChecker.instance = new PermissionSession (context, config, logger);
		}

		// register for MessagingSDK messages
		LocalBroadcastManager.getInstance (context).registerReceiver (mMessagingSDKReceiver,
		                                              new IntentFilter (this
				                                              .getApplicationContext ()
				                                              .getString (
						                                              CoAppResources.StringResources.messaging_sdk_coapp_intent_key)));

		mPreferenceManager = new CoAppPreferences (context);

		// set up network observer
		mNetworkObserver = new ConnectivityReceiver (context, mNetworkListener);
		// Registered on the given context. shutdown unregisters it through mApplication, which is
		// the same object.
		context.registerReceiver (mNetworkObserver,
		                          ConnectivityReceiver.CONNECTIVITY_FILTER);

		// This wraps the process-wide default handler. Any uncaught throwable on any thread
		// prints its trace and is passed on to the previous handler, if there is one.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler ();
		Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler () {
			@Override
			public final void uncaughtException (Thread t, Throwable e) {
				e.printStackTrace ();
				if (previousHandler != null) {
					previousHandler.uncaughtException (t, e);
				} else {
					// With no earlier handler, the process ends with exit status 1.
					System.exit (1);
				}
			}
		});

		registerOrientationEventListener ();
	}

	/**
	 * Reverses the messaging, orientation and connectivity registrations. It leaves mInstance, the
	 * crash handler and PermissionChecker as they are.
	 */
	private void shutdown () {
		LocalBroadcastManager.getInstance (this.getApplicationContext ())
		  .unregisterReceiver (mMessagingSDKReceiver);

		unregisterOrientationEventListener ();

		mApplication.unregisterReceiver (mNetworkObserver);
		mNetworkObserver = null;
		mMainHandler = null;
	}

	//explicitly only allow usages with application context

	public Context getApplicationContext () {
		return this.mApplication.getApplicationContext ();
	}

	public Activity getActiveActivity () {
		return mActiveActivity;
	}

	/**
	 * Only the first call's context is used. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static LPCoApp getInstance (Context context) {
		if (mInstance == null) {
			mInstance = new LPCoApp (context);
		}
		return mInstance;
	}

	/**
	 * No context is available here to build an instance, so getInstance(Context) must have run
	 * first.
	 */
	public static LPCoApp getInstance () {
		if (mInstance != null)
			return mInstance;
		else
			throw new RuntimeException (TAG + " was not initialized");
	}

	@SuppressWarnings ("UnusedDeclaration")
	public static LPCoApp shared (Context context) {
		return getInstance (context);
	}

	@SuppressWarnings ("UnusedDeclaration")
	public static LPCoApp shared () {
		return getInstance ();
	}

	// convenience method to run Runnable on main looper/thread
	public static void runOnMainLooper (Runnable r) {
		if (Thread.currentThread () != Looper.getMainLooper ().getThread ()) {
			getHandler ().post (r);
		} else {
			r.run ();
		}
	}


	public static void addActivityLifecycleListener (Application
	                                          .ActivityLifecycleCallbacks listener) {
		mActivityLifecycleListeners.add (listener);
	}

	public static void removeActivityLifecycleListener (Application
	                                              .ActivityLifecycleCallbacks listener) {
		// lock list while removing
		synchronized (mActivityLifecycleListeners) {
			mActivityLifecycleListeners.remove (listener);
		}
	}

	public static void setStatusBarColor (Window w, int color) {
		// Clearing translucency and letting the window draw system bar backgrounds is what allows
		// the colour set next to show.
		w.clearFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor (color);
	}

	public static Handler getHandler () {
		if (mMainHandler == null) {
			mMainHandler = new Handler (Looper.getMainLooper ());
		}
		return mMainHandler;
	}

	public static boolean isInitialized () {
		return mInstance != null;
	}

	public static boolean handlePush (Context context, Bundle data, BackStackBuilder backStackBuilder) {
		// The push always goes to PushHandler. The return value only reports whether it was a
		// CoApp push.
		PushHandler.handlePush2 (context, data, backStackBuilder);
		return PushHandler.isCoAppPush (data);
	}

	@Deprecated
	synchronized void showCallActivity (ViewHelper.CallerInfo callerInfo) {
		// Reads the active activity through the singleton. If none has been resumed, a debug toast
		// is logged and nothing starts.
		final Activity activity = getInstance ().getActiveActivity ();
		if (null == activity) {
			ViewHelper.logToastIfDebug ("No activity running! Cannot start CallActivity");
			return;
		}

		final Intent intent = getShowCallActivityIntent (this.getApplicationContext (), callerInfo);

		CoAppLog.logVerbose (TAG, String
		  .format ("Starting Activity. Activity: '%s'\nIntent: '%s'", activity, intent));
		// Callers (the call buttons' threads) may be off the UI thread; starting an activity touches its views.
		activity.runOnUiThread (new Runnable () {
			@Override
			public void run () {
				activity.overridePendingTransition (CoAppResources.AnimResources.slide_in, CoAppResources.AnimResources.slide_out);
				activity.startActivity (intent);
			}
		});
	}

	/**
	 * For example, with the disable-animations resource true and caller JSON present, the intent
	 * targets CallActivity with FLAG_ACTIVITY_NO_ANIMATION and a "data" extra holding the JSON
	 * text. A null callerInfo or json leaves the extra out.
	 */
	synchronized Intent getShowCallActivityIntent (Context context, ViewHelper.CallerInfo callerInfo) {
		CoAppLog.logVerbose (TAG,  "getShowCallActivityIntent()");
		// build intent on activity stack
		Intent intent = new Intent (context, CallActivity.class);

		boolean animationsDisabled = context.getResources ()
			.getBoolean (CoAppResources.BoolResources.coapp_disable_activity_transition_animations);
		if (animationsDisabled) {
			intent.addFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}

		if (callerInfo != null && callerInfo.json != null) {
			intent.putExtra ("data", callerInfo.json.toString ());
		}

		return intent;
	}

	/**
	 * The frame and widget are each detached from their parent and removed from the listeners
	 * named below, and their CoAppHookManager reference is cleared. Finally, the active activity
	 * is finished if it is a CallActivity or DialogActivity.
	 */
	void removeCoAppUIElements () {
		CoAppHookManager hookManager = CoAppHookManager.getInstance();

		if (null != hookManager.frame) {
			// detach from parent
			if (null != hookManager.frame.getParent ())
				((ViewGroup) hookManager.frame.getParent ()).removeView (hookManager.frame);
			CoApp.getInstance ().removeUserChangeListener (hookManager.frame);
			CoApp.getInstance ().removeTimeTickListener (hookManager.frame);
			hookManager.frame = null;
		}

		if (null != hookManager.widgetView) {
			// remove orientation listener
			OrientationHelper.OrientationListener dragListener = hookManager.widgetView.dragListener;
			if (null != dragListener)
				LPCoApp.getInstance ()
				  .unregisterOrientationListener (dragListener);

			// detach from parent
			if (null != hookManager.widgetView.getParent ())
				((ViewGroup) hookManager.widgetView.getParent ()).removeView (hookManager.widgetView);
			hookManager.widgetView = null;
		}

		if (getActiveActivity () instanceof CallActivity || getActiveActivity () instanceof DialogActivity) {
			getActiveActivity ().finish ();
		}
	}

	void resetDefaultPermissions () {
	}

	/**
	 * Activity Lifecycle Listener for LPCoApp
	 * service, as well as autonomous CoApp-UI components
	 */
	@Override
	public void onActivityCreated (Activity activity, Bundle savedInstanceState) {
		CoAppLog.logVerbose (TAG,
		                     "onActivityCreated: " + activity.getLocalClassName ());
	}

	@Override
	public void onActivityStarted (Activity activity) {
		CoAppLog.logVerbose (TAG,
		                     "onActivityStarted: " + activity.getLocalClassName ());

		// The count is checked before the increment. Zero means no activity was started, so a
		// paused in-call session is resumed only on that transition.
		if (activityCounter == 0 &&
		    CoApp.getInstance ()
		         .isInCall ()) {
			CoApp.libResumeSession ();
		}

		activityCounter++;
		CoAppLog.logDebug (TAG, "application is visible: " + appIsVisible ());

		// set listener for proximity
		registerProximitySensorListener (mProximityListener);

		// remove notification for call
		if (appIsVisible () || !CoApp.getInstance ()
		                             .isInCall ()) {
			CallNotification.hideNotification (activity.getApplicationContext ());
		}
	}

	@Override
	public void onActivityResumed (Activity activity) {
		CoAppLog.logVerbose (TAG,
		                     "onActivityResumed: activity is now " +
		                     activity.getLocalClassName ());

		// Stored first, so getActiveActivity() already returns this activity during the calls
		// below.
		mActiveActivity = activity;

		boolean coAppStreamEnabled = false;
		// If the RTC client is not initialized, the restart flags stay set for a later resume and
		// coAppStreamEnabled stays false.
		if (CoAppRTCClient.isInitialized ()) {
			if (mRestartScreensharingOnResume) {
				CoAppRTCClient.getInstance ().onToggleScreenCapturing (true);
				mRestartScreensharingOnResume = false;
			}

			if (mRestartVideoOnResume) {
				CoAppRTCClient.getInstance ().onToggleLocalCameraStream (true);
				mRestartVideoOnResume = false;
			}

			coAppStreamEnabled = CoAppRTCClient.getInstance ()
			                                         .getDeviceToggle (CoAppRTCClient.DeviceToggle.COAPP, false);
		}

		// The frame needs both an active call and the COAPP toggle on; the widget button only
		// needs an active call.
		CoAppHookManager.getInstance ().hookFrame (activity,
		                              CoApp.getInstance ().isInCall () && coAppStreamEnabled);

		CoAppHookManager.getInstance ().hookWidgetButton (activity,
		                                     CoApp.getInstance ().isInCall ());

		// Listeners are relayed to after the hooks, over a copy of the list.
		for (Application.ActivityLifecycleCallbacks callbacks : new ArrayList<Application.ActivityLifecycleCallbacks> (mActivityLifecycleListeners)) {
			callbacks.onActivityResumed (activity);
		}
	}

	@Override
	public void onActivityPaused (Activity activity) {
		CoAppLog.logVerbose (TAG,
		                     "onActivityPaused: " + activity.getLocalClassName ());

		for (Application.ActivityLifecycleCallbacks callbacks : new ArrayList<Application.ActivityLifecycleCallbacks> (mActivityLifecycleListeners)) {
			callbacks.onActivityPaused (activity);
		}
	}

	public boolean appIsVisible () {
		return activityCounter > 0;
	}

	@SuppressWarnings ("NullableProblems")
	@Override
	public void onActivityStopped (Activity activity) {
		CoAppLog.logVerbose (TAG,
		                     "onActivityStopped: " + activity.getLocalClassName ());

		// The counter drops before the check, so the block runs only when the last started
		// activity stops. It first saves the COAPP and VIDEO toggles for onActivityResumed, then
		// switches capture and camera off. During a call it also shows the notification and pauses
		// the session. The ringtone player is released either way.
		activityCounter--;
		CoAppLog.logDebug (TAG, "application is visible: " + appIsVisible ());

		if (!appIsVisible ()) {
			final CoAppRTCClient rtc = CoAppRTCClient.getInstance ();
			mRestartScreensharingOnResume = rtc.getDeviceToggle (CoAppRTCClient.DeviceToggle.COAPP, false);
			rtc.onToggleScreenCapturing (false);

			mRestartVideoOnResume = rtc.getDeviceToggle (CoAppRTCClient.DeviceToggle.VIDEO, false);
			rtc.onToggleLocalCameraStream (false);

			// remove proximity listener
			unregisterProximitySensorListener (mProximityListener);

			if (CoApp.getInstance ()
			            .isInCall ()) {
				CallNotification.showNotification (activity.getApplicationContext ());
				CoApp.libPauseSession ();
			}
			RingtonePlayer.getInstance ().release ();
		}

		if (BuildConfig.DEBUG) {
			if (mActiveActivity != null && activity.equals (mActiveActivity))
				CoAppLog.logWarning (TAG, "THIS SHOULD NOT OCCUR AND IS A POTENTIAL CONTEXT LEAK");
		}
	}

	@Override
	public void onActivitySaveInstanceState (Activity activity, Bundle outState) {
		CoAppLog.logVerbose (TAG,
		                     "onActivitySaveInstanceState: " +
		                     activity.getClass ());
	}

	@Override
	public void onActivityDestroyed (Activity activity) {
		CoAppLog.logVerbose (TAG,
		                     "onActivityDestroyed: " +
		                     activity.getLocalClassName ());

		// Cleared only when it is the same activity, because a newer activity may already have
		// been resumed and stored.
		if (activity.equals (mActiveActivity)) {
			mActiveActivity = null;
		}

		// With nothing visible and no call, there is nothing for the notification to show.
		if (!appIsVisible() && !CoApp.getInstance ().isInCall ()) {
			CallNotification.hideNotification (activity.getApplicationContext ());
		}
	}

	// End Activity Lifecycle Listener

	// *** PREFERENCE MANAGEMENT *** //

	public CoAppPreferences getPreferenceManager () {
		return mPreferenceManager;
	}

	public boolean hasScreenShareData () {
		return mScreenShareData != null;
	}

	public Intent getScreenShareData () {
		return mScreenShareData;
	}

	/**
	 * With stored data, onGranted starts at once on a new thread. Otherwise, a one-shot local
	 * receiver waits for a broadcast matching ScreencastReceiver.createFilter() while
	 * ScreencastIntentActivity is started. onGranted or onDenied then runs on a new thread, not
	 * the main thread. A success with onGranted also marks capture to restart on the next resume.
	 * The lock covers only the check and setup, not the later result.
	 */
	public synchronized void requestScreenSharePermission (final Runnable onGranted,
	                                              final Runnable onDenied) {
		if (mScreenShareData != null) {
			CoAppLog.logDebug (TAG,
			                   "We already have MediaProjection permission data!");
			if (onGranted != null)
				new Thread (onGranted).start ();
			return;
		}

		// receiver for the permission result, unregisters itself once done
		final ScreencastReceiver permissionReceiver = new ScreencastReceiver () {
			@Override
			public final void onReceive (Context context, Intent intent) {
				super.onReceive (context, intent);

				CoAppLog.logInfo (TAG,
				                  "PermissionReceiver succeeded: " +
				                  (this.success ? "yes" : "no"));
				mScreenShareData = this.success ? this.data : null;

				if (this.success) {
					if (onGranted != null) {
						mRestartScreensharingOnResume = true;
						new Thread (onGranted).start ();
					}
				} else {
					if (onDenied != null)
						new Thread (onDenied).start ();
				}

				LocalBroadcastManager.getInstance (context.getApplicationContext ())
				  .unregisterReceiver (this);
			}
		};

		LocalBroadcastManager.getInstance (getApplicationContext ())
		  .registerReceiver (
		    permissionReceiver, ScreencastReceiver.createFilter ());

		Intent screenShareIntent = new Intent (getApplicationContext (),
		                                       ScreencastIntentActivity.class);
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		screenShareIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext ().startActivity (screenShareIntent);
	}

	Window getTouchWindow () {
		if (this.getActiveActivity () != null) {
			Window result = this.getActiveActivity ()
			                    .getWindow ();
			return result;
		} else
			return null;
	}

	/**
	 * With no active activity, the message is dropped without notice.
	 */
	private void notifyUser (int messageStrId) {
		if (getActiveActivity () != null) {
			Toast.makeText (getActiveActivity (), messageStrId,
			                Toast.LENGTH_LONG)
			     .show ();
		}
	}

	/**
	 * @return number of cameras, delivered from cameraManager.getCameraIdList ().length
	 * Return 0 if failure happens
	 */
	public int getNumberOfCameras () {
		CameraManager cameraManager = (CameraManager) this.getApplicationContext ()
		                                                  .getSystemService (Context.CAMERA_SERVICE);
		try {
			return cameraManager.getCameraIdList ().length;
		} catch (Exception cae) {
			cae.printStackTrace ();
		}
		return 0;
	}

	private void registerProximitySensorListener (ProximitySensorListener listener) {
		// register a listener to retrieve proximity sensor
		SensorManager mSensorManager = (SensorManager) mApplication.getSystemService (Context.SENSOR_SERVICE);

		mSensorManager.registerListener (listener,
		                                 mSensorManager.getDefaultSensor (Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void unregisterProximitySensorListener (ProximitySensorListener listener) {
		SensorManager mSensorManager = (SensorManager) mApplication.getSystemService (Context.SENSOR_SERVICE);
		mSensorManager.unregisterListener (listener);
	}

	public void registerOrientationListener (OrientationHelper.OrientationListener orientationListener) {
		// The contains check keeps each listener in the list at most once, so it is told of each
		// change once.
		if (!mOrientationListeners.contains (orientationListener)) {
			mOrientationListeners.add (orientationListener);
		}
	}

	public void unregisterOrientationListener (OrientationHelper.OrientationListener orientationListener) {
		if (mOrientationListeners.contains (orientationListener)) {
			mOrientationListeners.remove (orientationListener);
		}
	}

	private void registerOrientationEventListener () {
		mOrientationListener = new OrientationEventListener (getApplicationContext (), SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public final void onOrientationChanged (int orientation) {
				// The sensor angle is ignored; the configuration orientation is compared with the
				// last one seen. For example, portrait to landscape sends LANDSCAPE once, and
				// later angle updates that leave the configuration landscape notify nobody. Values
				// other than portrait or landscape are recorded but not announced.
				final int currentOrientation = getApplicationContext ().getResources ().getConfiguration ().orientation;

				if ((mLastOrientation != currentOrientation)) {
					/*
					 * notify all registered orientation listeners when the
					 * orientation changed to portrait or landscape
					 */
					for (OrientationHelper.OrientationListener listener : mOrientationListeners) {
						if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
							listener.onOrientationChanged (OrientationHelper.Orientation.PORTRAIT);
						}
						if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
							listener.onOrientationChanged (OrientationHelper.Orientation.LANDSCAPE);
						}
					}
				}
				mLastOrientation = currentOrientation;
			}
		};

		// If the device cannot detect orientation, the listener is never enabled and registered
		// orientation listeners receive nothing from it.
		if (mOrientationListener.canDetectOrientation ()) {
			mOrientationListener.enable ();
			CoAppLog.logInfo (TAG, "OrientationHelper Change Listener is ready for usages");
		} else {
			CoAppLog.logNotice (TAG, "OrientationHelper Change Listener cant detect changes!");
		}
	}

	private void unregisterOrientationEventListener () {
		if (null != mOrientationListener) {
			mOrientationListener.disable ();
			mOrientationListener = null;
		}
	}

	public final class StateCache {

		final HashMap<String, Boolean> flags = new HashMap<> ();

		public final boolean getFlag (String name) {
			// The first read of an unknown name stores false, so every later read finds an entry.
			if (!flags.containsKey (name)) {
				flags.put (name, false);
			}
			return flags.get (name);
		}

		public final void setFlag (String name, boolean value) {
			flags.put (name, value);
		}
	}
}
