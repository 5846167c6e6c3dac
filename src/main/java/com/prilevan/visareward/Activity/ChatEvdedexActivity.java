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
import com.evdedex.internal.cno;
import com.evdedex.internal.cpm;
import com.evdedex.internal.cre;
import com.evdedex.internal.crk;
import com.evdedex.internal.csx;
import com.evdedex.internal.cyi;
import com.evdedex.internal.dbn;
import com.evdedex.internal.ddp;
import com.evdedex.internal.ddq;
import com.evdedex.internal.i;
import com.evdedex.internal.la;
import com.evdedex.internal.qe;
import com.evdedex.internal.qf;
import com.evdedex.internal.rg;
import com.evdedex.internal.rh;
import com.evdedex.internal.rq;
import com.evdedex.internal.rr;
import com.evdedex.internal.rs;
import com.evdedex.internal.rw;
import com.evdedex.internal.rz;

/**
 * Hosts the chat fragment under a header with points and bank logo. Leaving always goes through a
 * confirmation dialog.
 */
public class ChatEvdedexActivity extends i {

	private static final String			TAG					= "ChatEvdedexActivity";
	private Context						context;
	private static TextViewFont			yourPointsView;
	ImageView							bankLogo;
	private String						logoUrl				= null;
	// Keeps a reference to chat fragment that will be instantiated
	private csx							chatFragment;

	// Keeps a reference to chat listener that will be instantiated
	private cno							chatListener;
	private boolean						initialized			= false;
	private ViewGroup					rootView;

	// Broadcasts keyboard show/hide events based on the root view's visible height
	private ViewTreeObserver.OnGlobalLayoutListener		keyboardListener	= new ViewTreeObserver.OnGlobalLayoutListener() {

																							@Override
																							public void onGlobalLayout() {

																								// Root height minus this view's height is the space
																								// covered by decor plus keyboard. Only what exceeds
																								// the content view's top offset counts as keyboard.
																								// Example: 1920 - 1100 = 820, top 72, keyboard 748.
																								int heightDiff = rootView
																										.getRootView()
																										.getHeight()
																										- rootView
																												.getHeight();
																								int contentViewTop = getWindow()
																										.findViewById(
																												android.R.id.content)
																										.getTop();

																								la broadcastManager = la
																										.a(ChatEvdedexActivity.this);
																								// A difference no larger than the top offset is
																								// decor alone, so the keyboard is reported hidden.
																								if (heightDiff <= contentViewTop) {
																									Intent intent = new Intent(
																											"KeyboardWillHide");
																									broadcastManager
																											.a(intent);
																								} else {
																									int keyboardHeight = heightDiff
																											- contentViewTop;
																									Intent intent = new Intent(
																											"KeyboardWillShow");
																									intent.putExtra(
																											"KeyboardHeight",
																											keyboardHeight);
																									broadcastManager
																											.a(intent);
																								}
																							}
																						};

	private boolean isActivityActive() {
		// isDestroyed exists only from API 17, so older versions check finishing alone.
		if (Build.VERSION.SDK_INT >= 17) {
			return (!isFinishing() && !isDestroyed());
		}
		return (!isFinishing());
	}

	private void removeChatFragment() {
		// Callers only reach here with chatFragment set. Removal is skipped once the activity is
		// finishing or destroyed.
		if (chatFragment.T && isActivityActive()) {
			e().a().d(chatFragment)
					.d();
		}
	}

	/**
	 * Back never closes directly; only confirming the cancel dialog finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	private void showCancelDialog() {
		rr.a(this,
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

		new qf(this).a(this, "Initialize_Chat");

		rq.a((TextView) this.findViewById(R.id.version),
				this.context);

		// Logo URL example: "/v1/logos/bank" loses its first "/" and the "v1/logos/" prefix,
		// giving eventState.y() + "bank.png".
		if (rz.a((Object) AppBase.messageState.c)) {
			String bankName = AppBase.messageState.c.replaceFirst("/", "");
			logoUrl = AppBase.eventState.y() + bankName.replace("v1/logos/", "")
					+ ".png";

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			rs imageLoaderTask = new rs(width,
					height);
			imageLoaderTask.a = new rs.a() {
				@Override
				public void a(final Bitmap bitmap) {
					bankLogo.setImageBitmap(bitmap);
				}
			};

			imageLoaderTask.execute(new String[] { logoUrl });

		}

		rz.a(yourPointsView, this.context, false);
		((Button) findViewById(R.id.cancel_pass2))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showCancelDialog();

			}
		});
		rg preferenceStore = rg.a(this);
		int sdkMode = ((rg.a) null).a;
		preferenceStore.b.edit().putInt("sdk_mode", sdkMode - 1).apply();

		int envValue = rq.a_4;
		int environment = qe.a.c;

		// Also stored in rg.a, which initBrandId reads back below. With no saved value this is
		// null, and putString with null removes the key.
		String brand_id = rg.a = rw.d(this).getString("ONETOUCH_CHAT_BRAND_ID", null);
		String name = rw.f(this);
		String lastname = rw.e(this);
		String point = rw.e(this);

		rg.a(this)
				.b.edit()
				.putString("brand_id", brand_id).apply();

		rg.a(this)
				.b.edit()
				.putString("first_name", name).apply();

		rg.a(this)
				.b.edit()
				.putString("last_name", lastname).apply();
		rg.a(this)
				.b.edit()
				.putString("phone_number", point).apply();

		rg.a(this)
				.b.edit()
				.putString("auth_code", "").apply();

		rh.a(this);

		Context context = ChatEvdedexActivity.this.context;
		rg.a(context);
		String initBrandId = rg.a;
		rg.a(ChatEvdedexActivity.this.context);

		// Runs after ddp.a init. A fragment already registered under "evdedex_fragment" is
		// removed rather than added a second time.
		crk completion = new crk() {
			@Override
			public final void a() {

				ChatEvdedexActivity.this.chatFragment = (csx) ChatEvdedexActivity.this
						.e().a(
								"evdedex_fragment");

				if (ChatEvdedexActivity.this.chatFragment == null) {

					String auth_code = rg.a(
							ChatEvdedexActivity.this.context)
							.a();
					if (TextUtils.isEmpty(auth_code)) {
						ChatEvdedexActivity.this.chatFragment = (csx) ddp
								.a();
					} else {
						ChatEvdedexActivity.this.chatFragment = (csx) ddp
								.a(auth_code);
					}
					// The fragment is created either way but only attached while the activity is
					// still alive.
					if (ChatEvdedexActivity.this.isActivityActive()) {

						Intent intent = new Intent(
								ChatEvdedexActivity.this.context,
								HomeActivity.class);
						// PendingIntent.getActivity may start HomeActivity from outside any task,
						// which needs FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent
								.getActivity(
										ChatEvdedexActivity.this,
										0 /* Request code */,
										intent,
										0 /* no flags */);
						ddp.a(pendingIntent);

						Notification.Builder notification = new Notification.Builder(
								ChatEvdedexActivity.this.getApplicationContext());
						Notification.Builder backgroundNotification = new Notification.Builder(
								ChatEvdedexActivity.this.getApplicationContext());
						// setProgress(0, 0, true) shows an indeterminate bar, since upload size is
						// not tracked.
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

						ddp.a(notification);
						ddp.b(backgroundNotification);

						ChatEvdedexActivity.this
								.e()
								.a()
								.a(R.id.chat_fragment_container,
										ChatEvdedexActivity.this.chatFragment,
										"evdedex_fragment")
								.d();
					}
				} else {
					removeChatFragment();
				}
				// Created once and reused on later completions; only the no-argument a() does
				// anything.
				if (ChatEvdedexActivity.this.chatListener == null) {
					ChatEvdedexActivity.this.chatListener = new cno() {
						@Override
						public final void a(final cyi taskType, final String s) {

						}

						@Override
						public final void a() {

							ddp.b(rg.a(
									ChatEvdedexActivity.this
											.getApplicationContext())
									.a());
						}

						@Override
						public final void a(
								final cpm message) {

						}

						@Override
						public final void b(
								final cpm message) {

						}

						@Override
						public final void a(final boolean b) {

						}

						@Override
						public final void b(final boolean b) {

						}

						@Override
						public final void a(
								final dbn visitor) {

						}

						@Override
						public final void b() {

						}

						@Override
						public final void a(final String s) {

						}

						@Override
						public final void c() {

						}

						@Override
						public final void d() {

						}

						@Override
						public final void c(final boolean b) {

						}

						@Override
						public final void b(
								final dbn visitor) {

						}

						@Override
						public final void b(final String s) {

						}
					};
				}

				ddp.a(ChatEvdedexActivity.this.chatListener);

				// Profile values come from the entries written in onCreate. A missing key yields
				// an empty string.
				String name = rg.a(
						ChatEvdedexActivity.this.context).b.getString(
						"first_name", "");

				String lastname = rg.a(
						ChatEvdedexActivity.this.context).b.getString(
						"last_name", "");

				String phone_number = rg.a(
						ChatEvdedexActivity.this.context).b.getString(
						"phone_number", "");

				ddq.a profileBuilder = new ddq.a();
				profileBuilder.a = name;
				profileBuilder.b = lastname;
				profileBuilder.c = phone_number;
				ddp.a(new ddq(profileBuilder, (byte) 0));
			}
		};
		ddp.a(context, new cre(
				initBrandId, "com.evdedex.sdksampleFcm",
				completion));

		// Guard keeps the layout listener registered once, and tells onDestroy whether there is
		// one to remove.
		if (!initialized) {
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
			// removeGlobalOnLayoutListener is the pre-API-16 name, hence the deprecation
			// suppression.
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(
					keyboardListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (chatFragment != null) {
			removeChatFragment();
		}
	}
}
