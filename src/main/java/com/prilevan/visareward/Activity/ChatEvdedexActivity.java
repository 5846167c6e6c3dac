/*
 * Opens a chat screen built around a ConversationFragment from LpSdk. onCreate fills the header
 * (points, version label and a bank logo loaded by ImageLoaderTask when AppBase.messageState.type
 * is set) and copies user and brand details into PreferenceStore. It then calls LpSdk.init with a
 * Completion. That callback finds or creates the chat fragment, sets the pending intent and the
 * notification builders, registers an event listener and sends name, email and phone as
 * conversation info. A global-layout listener on the root view broadcasts keyboard show and hide
 * events, and onDestroy removes it; back and the cancel button both ask before finishing.
 */
package com.prilevan.visareward.Activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.internal.AnalyticsTracker;
import com.evdedex.internal.AppConfig;
import com.evdedex.internal.AppPrefs;
import com.evdedex.internal.AppUtils2;
import com.evdedex.internal.BaseEventListener;
import com.evdedex.internal.Completion;
import com.evdedex.internal.ConnectionAlertDialog;
import com.evdedex.internal.ConsumerMessage;
import com.evdedex.internal.ConversationFragment;
import com.evdedex.internal.ConversationInfo2;
import com.evdedex.internal.ImageLoaderTask;
import com.evdedex.internal.KeyboardUtils;
import com.evdedex.internal.LpSdk;
import com.evdedex.internal.NotificationHelper;
import com.evdedex.internal.PreferenceStore;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.Target;
import com.evdedex.internal.TaskType;
import com.evdedex.internal.VisitorInfo;

public class ChatEvdedexActivity extends StatusBarAwareActivity {

	private static final String			TAG					= "ChatEvdedexActivity";
	private Context						context;
	/**
	 * Static, so this reference outlives the activity instance and is overwritten by each
	 * onCreate.
	 */
	private static TextViewFont			yourPointsView;
	ImageView							bankLogo;
	/**
	 * Built in onCreate from the logo path in AppBase.messageState.type; it stays null when that
	 * path is empty.
	 */
	private String						logoUrl				= null;
	// Keeps a reference to chat fragment that will be instantiated
	private ConversationFragment			chatFragment;

	// Keeps a reference to chat listener that will be instantiated
	private BaseEventListener				chatListener;
	/**
	 * Guards the layout-listener registration. onDestroy removes the listener only when this is
	 * true, because rootView is assigned in the same step.
	 */
	private boolean						initialized			= false;
	private ViewGroup					rootView;

	// Broadcasts keyboard show/hide events based on the root view's visible height
	private ViewTreeObserver.OnGlobalLayoutListener		keyboardListener	= new ViewTreeObserver.OnGlobalLayoutListener() {

																							@Override
																							public void onGlobalLayout() {

																								// The gap between the window root's height and the
																								// activity root's height grows when the soft
																								// keyboard shrinks the activity. The content view's
																								// top offset is always part of that gap, so only the
																								// remainder counts as keyboard. Example: root 1920,
																								// rootView 1100 and content top 80 give heightDiff
																								// 820 and a KeyboardHeight of 740. With rootView at
																								// 1840, heightDiff is 80, which is not above 80, so
																								// KeyboardWillHide is sent.
																								int heightDiff = rootView
																										.getRootView()
																										.getHeight()
																										- rootView
																												.getHeight();
																								int contentViewTop = getWindow()
																										.findViewById(
																												android.R.id.content)
																										.getTop();

																								// Sent through LocalBroadcastManager, so only
																								// receivers registered in this app's process get
																								// these broadcasts.
																								LocalBroadcastManager broadcastManager = LocalBroadcastManager
																										.getInstance(ChatEvdedexActivity.this);
																								if (heightDiff <= contentViewTop) {
																									Intent intent = new Intent(
																											"KeyboardWillHide");
																									broadcastManager
																											.sendBroadcast(intent);
																								} else {
																									int keyboardHeight = heightDiff
																											- contentViewTop;
																									Intent intent = new Intent(
																											"KeyboardWillShow");
																									intent.putExtra(
																											"KeyboardHeight",
																											keyboardHeight);
																									broadcastManager
																											.sendBroadcast(intent);
																								}
																							}
																						};

	/**
	 * isDestroyed exists only from API 17; on older versions only the finishing state is checked.
	 */
	private boolean isActivityActive() {
		if (Build.VERSION.SDK_INT >= 17) {
			return (!isFinishing() && !isDestroyed());
		}
		return (!isFinishing());
	}

	private void removeChatFragment() {
		// Callers only reach here with chatFragment set. A detached fragment is attached again;
		// this is skipped once the activity is finishing or destroyed.
		if (chatFragment.isDetached() && isActivityActive()) {
			getSupportFragmentManager().beginTransaction().attach(chatFragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it opens the same confirmation as the cancel
		// button.
		showCancelDialog();
	}

	private void showCancelDialog() {
		// Shows chat_cancel with an empty message and a single button labelled with R.string.SI;
		// clicking that button finishes the activity.
		ConnectionAlertDialog.showAlertWithButton(this,
				getResources().getString(R.string.chat_cancel),
				"", getResources().getString(R.string.SI),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_chat_evdedex);
		context = this;
		yourPointsView = (TextViewFont) findViewById(R.id.your_points);
		bankLogo = (ImageView) findViewById(R.id.bank_name);

		new AnalyticsTracker(this).trackScreen(this, "Initialize_Chat");

		AppUtils2.setVersionLabel((TextView) this.findViewById(R.id.version),
				this.context);

		// Logo URL example: "/v1/logos/bank" loses its first "/" and the "v1/logos/" prefix,
		// giving eventState.getBaseUrl() + "bank.png".
		if (KeyboardUtils.isNotEmpty(AppBase.messageState.type)) {
			String bankName = AppBase.messageState.type.replaceFirst("/", "");
			logoUrl = AppBase.eventState.getBaseUrl() + bankName.replace("v1/logos/", "")
					+ ".png";

			// The display size in pixels goes to ImageLoaderTask's constructor, and the listener
			// puts the loaded bitmap into bankLogo.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			ImageLoaderTask imageLoaderTask = new ImageLoaderTask(width,
					height);
			imageLoaderTask.listener = new ImageLoaderTask.OnBitmapLoadedListener() {
				@Override
				public void onBitmapLoaded(final Bitmap bitmap) {
					bankLogo.setImageBitmap(bitmap);
				}
			};

			imageLoaderTask.execute(new String[] { logoUrl });

		}

		KeyboardUtils.setPointsText(yourPointsView, this.context, false);
		((Button) findViewById(R.id.cancel_pass2))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showCancelDialog();

			}
		});
		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		int sdkMode = PreferenceStore.Mode.MODE_ONE;
		preferenceStore.prefs.edit().putInt("sdk_mode", sdkMode - 1).apply();

		int envValue = AppUtils2.buildEnvironment;
		int environment = AppConfig.Environment.PRODUCTION;

		// Also stored in PreferenceStore.EMPTY, which initBrandId reads back below. With no saved value this is
		// null, and putString with null removes the key.
		String brand_id = PreferenceStore.EMPTY = AppPrefs.getPrefs(this).getString("ONETOUCH_CHAT_BRAND_ID", null);
		// Holds the value from AppPrefs.getUserEmail. It is saved under last_name and later sent
		// to LpSdk as userEmail, while point holds AppBase.sdkState.phoneNumber and is saved as
		// phone_number.
		String name = AppPrefs.getNameUser(this);
		String lastname = AppPrefs.getUserEmail(this);
		String point = AppBase.sdkState.phoneNumber;

		// Each value gets its own edit and apply. apply writes to disk in the background but
		// updates the in-memory values at once, so the reads inside the completion callback see
		// them.
		PreferenceStore.getInstance(this)
				.prefs.edit()
				.putString("brand_id", brand_id).apply();

		PreferenceStore.getInstance(this)
				.prefs.edit()
				.putString("first_name", name).apply();

		PreferenceStore.getInstance(this)
				.prefs.edit()
				.putString("last_name", lastname).apply();
		PreferenceStore.getInstance(this)
				.prefs.edit()
				.putString("phone_number", point).apply();

		// Stored empty before init. The callback then chooses getConversation() or
		// getConversation(auth_code) depending on whether PreferenceStore.getAuthCode returns an
		// empty value.
		PreferenceStore.getInstance(this)
				.prefs.edit()
				.putString("auth_code", "").apply();

		NotificationHelper.cancelNotification(this);

		PreferenceStore.getInstance(ChatEvdedexActivity.this.context);
		// The brand id saved above into PreferenceStore.EMPTY; it reaches LpSdk.init through the
		// Target.
		String initBrandId = PreferenceStore.EMPTY;
		PreferenceStore.getInstance(ChatEvdedexActivity.this.context);

		// Runs after LpSdk.init. A fragment already registered under "evdedex_fragment" is
		// attached again rather than added a second time.
		Completion completion = new Completion() {
			@Override
			public final void onComplete() {

				ChatEvdedexActivity.this.chatFragment = (ConversationFragment) ChatEvdedexActivity.this
						.getSupportFragmentManager().findFragmentByTag(
								"evdedex_fragment");

				// No fragment is registered under the tag yet, so one is obtained from LpSdk,
				// passing the auth code only when it is non-empty.
				if (ChatEvdedexActivity.this.chatFragment == null) {

					String auth_code = PreferenceStore.getInstance(
							ChatEvdedexActivity.this.context)
							.getAuthCode();
					if (TextUtils.isEmpty(auth_code)) {
						ChatEvdedexActivity.this.chatFragment = (ConversationFragment) LpSdk
								.getConversation();
					} else {
						ChatEvdedexActivity.this.chatFragment = (ConversationFragment) LpSdk
								.getConversation(auth_code);
					}
					// The callback can arrive after the activity has started finishing. In that
					// case the fragment is obtained but never added, and the pending intent and
					// notification builders are not set.
					if (ChatEvdedexActivity.this.isActivityActive()) {

						// Tapping the notifications opens HomeActivity in a new task. With request
						// code 0 and no flags, an existing matching PendingIntent is returned as
						// it is.
						Intent intent = new Intent(
								ChatEvdedexActivity.this.context,
								HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent
								.getActivity(
										ChatEvdedexActivity.this,
										0 /* Request code */,
										intent,
										0 /* no flags */);
						LpSdk.setPendingIntent(pendingIntent);

						// Both builders show an indeterminate progress bar, set by (0, 0, true).
						// The upload builder goes to LpSdk as its notification builder and the
						// download builder as its foreground builder.
						Notification.Builder notification = new Notification.Builder(
								ChatEvdedexActivity.this.getApplicationContext());
						Notification.Builder backgroundNotification = new Notification.Builder(
								ChatEvdedexActivity.this.getApplicationContext());
						notification
								.setContentTitle("Uploading image")
								.setSmallIcon(
										android.R.drawable.arrow_up_float)
								.setContentIntent(pendingIntent)
								.setProgress(0, 0, true);
						backgroundNotification
								.setContentTitle("Downloading image")
								.setSmallIcon(
										android.R.drawable.arrow_down_float)
								.setContentIntent(pendingIntent)
								.setProgress(0, 0, true);

						LpSdk.setNotificationBuilder(notification);
						LpSdk.setForegroundNotificationBuilder(backgroundNotification);

						// commitAllowingStateLoss lets the add proceed even after
						// onSaveInstanceState, at the cost that this change may be lost on
						// restore.
						ChatEvdedexActivity.this
								.getSupportFragmentManager()
								.beginTransaction()
								.add(R.id.chat_fragment_container,
										ChatEvdedexActivity.this.chatFragment,
										"evdedex_fragment")
								.commitAllowingStateLoss();
					}
				} else {
					// A fragment already exists, for example after recreation, so it is only
					// re-attached if it is detached.
					removeChatFragment();
				}
				// Created once and reused on later completions; only onReset (token expired)
				// does anything.
				if (ChatEvdedexActivity.this.chatListener == null) {
					ChatEvdedexActivity.this.chatListener = new BaseEventListener() {
						@Override
						public final void onUpload(final TaskType taskType, final String s) {

						}

						@Override
						public final void onReset() {

							LpSdk.reconnect(PreferenceStore.getInstance(
									ChatEvdedexActivity.this
											.getApplicationContext())
									.getAuthCode());
						}

						@Override
						public final void onMessage(
								final ConsumerMessage message) {

						}

						@Override
						public final void onMessageRemoved(
								final ConsumerMessage message) {

						}

						@Override
						public final void onPaused(final boolean b) {

						}

						@Override
						public final void onEnabled(final boolean b) {

						}

						@Override
						public final void onVisitor(
								final VisitorInfo visitor) {

						}

						@Override
						public final void onEnd() {

						}

						@Override
						public final void onMessageUpdated(final String s) {

						}

						@Override
						public final void onStart() {

						}

						@Override
						public final void onClear() {

						}

						@Override
						public final void onToggle(final boolean b) {

						}

						@Override
						public final void onVisitorUpdated(
								final VisitorInfo visitor) {

						}

						@Override
						public final void onNotice(final String s) {

						}
					};
				}

				// Called on every completion; after the first run it passes the same listener
				// instance again.
				LpSdk.setListener(ChatEvdedexActivity.this.chatListener);

				// Reads back the values written in onCreate. A key removed by a null putString
				// reads as an empty string here.
				String name = PreferenceStore.getInstance(
						ChatEvdedexActivity.this.context).prefs.getString(
						"first_name", "");

				String lastname = PreferenceStore.getInstance(
						ChatEvdedexActivity.this.context).prefs.getString(
						"last_name", "");

				String phone_number = PreferenceStore.getInstance(
						ChatEvdedexActivity.this.context).prefs.getString(
						"phone_number", "");

				ConversationInfo2.Builder profileBuilder = new ConversationInfo2.Builder();
				profileBuilder.userName = name;
				profileBuilder.userEmail = lastname;
				profileBuilder.userPhone = phone_number;
				LpSdk.setConversationInfo(new ConversationInfo2(profileBuilder, (byte) 0));
			}
		};
		// The chat fragment and listener are all set up inside completion, so nothing chat-related
		// is added until LpSdk calls onComplete.
		LpSdk.init(context, new Target(
				initBrandId, "com.evdedex.sdksampleFcm",
				completion));

		if (!initialized) {
			// rootView must be assigned before the layout listener runs, because onGlobalLayout
			// reads it.
			rootView = (ViewGroup) findViewById(R.id.root);
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(
					keyboardListener);
			initialized = true;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (initialized) {
			// removeGlobalOnLayoutListener is the deprecated name of removeOnGlobalLayoutListener
			// and still works below API 16, which is why the deprecation warning is suppressed.
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(
					keyboardListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// chatFragment stays null until the completion callback has run, so a resume that comes
		// before it skips the re-attach.
		if (chatFragment != null) {
			removeChatFragment();
		}
	}
}
