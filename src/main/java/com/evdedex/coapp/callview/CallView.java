/*
 * Renders a call screen as a RelativeLayout: first an incoming invitation with accept and decline
 * buttons, then an in-call layout with toggle buttons, a background video surface, a small
 * foreground video surface and a blurred avatar backdrop. initViews builds every button once and
 * wires its clicks to the registered CallEventListeners, each called on a new thread. Permission
 * and stream changes arrive through updatePermissions or through the StreamListener callbacks
 * posted to the main looper. Both paths go through refreshUI2, which rebuilds the action bar,
 * syncs toggle states and hands the streams to updateStreams. Showing a stream replaces the target
 * surface view through recycleView, and video then starts on a worker thread.
 */
package com.evdedex.coapp.callview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdedex.coapp.LPCoApp;
import com.evdedex.coapp.views.CoAppButton;
import com.evdedex.coapp.views.RingingAvatarView;
import com.evdedex.coapp.webrtc.CoAppRTCClient;
import com.evdedex.coapp.webrtc.MediaStreamSurfaceView;
import com.evdedex.internal.AvatarBitmaps;
import com.evdedex.internal.CallEventListener;
import com.evdedex.internal.CallPermissions;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.ActionSheetDialog;
import com.evdedex.internal.ColorResources;
import com.evdedex.internal.OptionListener;
import com.evdedex.internal.ResultCallback;
import com.evdedex.internal.ListenerTimer;
import com.evdedex.internal.ViewHelper;
import com.evdedex.internal.StreamListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;

/**
 * Implements ResultCallback for avatar and name results, TickListener for the call timer and
 * StreamListener for stream and toggle changes.
 */
public class CallView extends RelativeLayout implements
		ResultCallback, ListenerTimer.TickListener, StreamListener {
	private static final String TAG = CoAppLog.tagFor(CallView.class);

	/**
	 * Global switch read by startAvatarAnimation; while it is true the ringing animation is not
	 * started.
	 */
	@Deprecated
	public static Boolean fadeDisabled = false;

	/**
	 * Both flags are static, so the values read from resources in initViews are shared by every
	 * CallView; the foreground one makes showForegroundStream hide the local video while camera
	 * permission is missing.
	 */
	private static boolean hideFgOnNoCameraPermission = true;
	private static boolean hideBgOnNoCameraPermission = false;

	/**
	 * Volatile because listener threads and stream-start threads read these. isBackFacing drives
	 * mirroring and the rotation direction; viewsSwitched decides in updateStreams which surface
	 * shows local and which shows remote video.
	 */
	volatile boolean isBackFacing = false;
	volatile boolean viewsSwitched = false;

	private FrameLayout backgroundTint;
	private FrameLayout localVideoContainer;
	/**
	 * Volatile and replaced by recycleView each time a new stream is shown, so code must re-read
	 * the field rather than keep an old reference.
	 */
	private volatile MediaStreamSurfaceView backgroundGLSV;
	private volatile MediaStreamSurfaceView foregroundGLSV;
	private ImageView backgroundImage;
	private RingingAvatarView avatarView;
	private ImageButton goBackButton;
	private ImageButton switchCameraButton;
	/**
	 * Holds the visibility each faded view had when its fade-out started, so fadeControls can
	 * restore it on fade-in.
	 */
	private HashMap<View, Integer> viewAlphaMap = new HashMap<>();
	private TextView callerNameView;
	private TextView callStatusView;
	private TextView callMessageView;
	private TextView callTimeView;
	private TextView callerNameTopView;
	private CoAppButton microphoneButton;
	private CoAppButton speakerButton;
	private CoAppButton hangUpButton;
	private CoAppButton declineButton;
	CoAppButton conversationButton;
	/**
	 * Set while a new message waits to be read; shown as the conversation button's indicator.
	 */
	boolean hasNewMessage = false;
	private CoAppButton coAppButton;
	private CoAppButton acceptButton;
	private CoAppButton acceptCoAppButton;
	private CoAppButton acceptVideoButton;
	private CoAppButton messageButton;
	private CoAppButton videoButton;
	/**
	 * Request permission string that we received when receiving an invite
	 */
	private String fallbackPermissionString = "";
	/**
	 * Notified for every user action, each listener on its own new thread, so callbacks run off
	 * the UI thread and in no fixed order.
	 */
	private List<CallEventListener> listeners = new ArrayList<>();
	/**
	 * Holds the permission string each accept button sends, filled per offered set by
	 * showInvitation; a button without an entry sends fallbackPermissionString instead.
	 */
	private HashMap<CoAppButton, String> permissionStrings = new HashMap<>();
	/**
	 * Action bar holding the call buttons.
	 */
	private CallViewActionBar actionBar;

	/**
	 * Can be one of CONTROL, SCREEN, CAMERA or NONE
	 */
	private volatile int viewType = ViewType.SCREEN;

	/**
	 * Recomputed by refreshUI2 from the granted set; it gates the foreground video and the
	 * fade-out.
	 */
	private volatile boolean hasCameraPermission = false;
	/**
	 * Set only when a fade animation ends, so it is still false while a fade-out is running.
	 */
	private volatile boolean uiFaded = false;
	boolean pendingFlag = false;

	public CallView(Context context) {
		super(context);
		initViews();
	}

	public CallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Maps a permission string to a ViewType in the priority order control, screen, camera. A set
	 * holding both screen and camera yields SCREEN, and a set holding none of the three yields
	 * NONE.
	 */
	@Deprecated
	private static int viewTypeFor(String permissionString) {
		Set<String> permissionSet = CallPermissions.CapabilitySets.parseSet(permissionString);
		if (permissionSet.contains("control")) {
			return ViewType.CONTROL;
		} else if (permissionSet.contains("screen")) {
			return ViewType.SCREEN;
		} else if (permissionSet.contains("camera")) {
			return ViewType.CAMERA;
		} else {
			return ViewType.NONE;
		}
	}

	/**
	 * Rebuilds the UI for new permissions. The granted set is passed on unchanged; the second set
	 * is the granted set plus every mentioned permission (normalized by joining and re-parsing),
	 * so buttons for capabilities that are offered but not granted still appear. Faded controls
	 * are faded back in first so the rebuilt bar is visible.
	 */
	public final void updatePermissions(Set<String> grantedPermissions, Set<String> allMentionedPermissions, HashMap<CoAppRTCClient.DeviceToggle, Boolean> deviceToggles) {
		if (uiFaded) {
			fadeControls(false);
		}
		Set<String> unmodifiedGrantedPermissions = grantedPermissions;
		Set<String> primaryPermissions = CallPermissions.CapabilitySets.parseSet(CallPermissions.joinSet(allMentionedPermissions));
		grantedPermissions = CallPermissions.CapabilitySets.union(grantedPermissions, primaryPermissions);
		refreshUI2(unmodifiedGrantedPermissions, grantedPermissions, deviceToggles);
	}

	/**
	 * Hides the local video surface and the camera-switch button. Clearing both z-order flags
	 * undoes what showStreamInForeground sets, so the hidden surface no longer draws above other
	 * views. The container is hidden only when asked; recycleView passes false so the container
	 * stays available as the parent of the new surface.
	 */
	private void hideForegroundVideo(boolean hideContainer) {
		CoAppLog.logVerbose(TAG, String.format("hideFGVideo(%b)", hideContainer));

		setCameraSwitchVisibility(View.GONE);
		if (hideContainer) {
			localVideoContainer.setVisibility(View.GONE);
		}
		if (foregroundGLSV != null) {
			foregroundGLSV.setVisibility(View.GONE);
			foregroundGLSV.setZOrderOnTop(false);
			foregroundGLSV.setZOrderMediaOverlay(false);
		}
	}

	/**
	 * Hides the background surface and, in portrait only, shows the ringing avatar in its place
	 * with the blurred backdrop image brought to the front. With true it also hides the foreground
	 * video and its container.
	 */
	private void hideBackgroundVideo(boolean hideForeground) {
		CoAppLog.logVerbose(TAG, String.format("hideBGVideo(%b)", hideForeground));
		backgroundGLSV.setVisibility(View.GONE);

		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			avatarView.setVisibility(VISIBLE);
		}
		backgroundImage.bringToFront();

		if (hideForeground) {
			hideForegroundVideo(true);
		}
	}

	/**
	 * Called from both constructors. It loads the resource flags, inflates the layout into this
	 * view, looks up the children and creates every CoAppButton with its click handler. Buttons
	 * are not added to the layout here; refreshUI2 and showInvitation place them in the action
	 * bar.
	 */
	private void initViews() {
		CoAppLog.logVerbose(TAG, "ctor called");
		Context context = getContext();
		hideBgOnNoCameraPermission = getResources().getBoolean(CoAppResources.BoolResources.coapp_hide_bgglsv_on_no_camera_permission);
		hideFgOnNoCameraPermission = getResources().getBoolean(CoAppResources.BoolResources.coapp_hide_fgglsv_on_no_camera_permission);

		// Inflate the view for later usage
		View view = inflate(context, CoAppResources.LayoutResources.coapp_call_view, this);

		// The action bar holds all call buttons; both the invitation and the in-call layout clear
		// it before adding their own.
		actionBar = (CallViewActionBar) view.findViewById(CoAppResources.IdResources.coapp_action_bar);

		avatarView = (RingingAvatarView) view.findViewById(CoAppResources.IdResources.coapp_avatar_view);

		backgroundGLSV = (MediaStreamSurfaceView) view.findViewById(CoAppResources.IdResources.coapp_background_video_view);
		// Scale the video so it fills the whole view
		backgroundGLSV.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
		// Starts hidden until recycleView supplies a surface with a stream.
		backgroundGLSV.setVisibility(View.GONE);

		backgroundImage = (ImageView) view.findViewById(CoAppResources.IdResources.imageBackground);
		// Tapping the backdrop toggles between fading the action bar out and fading it back in.
		backgroundImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean shouldFade = !uiFaded;
				fadeControls(shouldFade);
			}
		});
		// Shows the bundled default avatar until onBitmapReady receives the caller's picture; the
		// blur itself runs off the UI thread.
		Bitmap defaultAvatar = AvatarBitmaps.decodeResource(getResources(), CoAppResources.DrawableResources.coapp_default_avatar);
		onBitmapReady(defaultAvatar);

		backgroundTint = (FrameLayout) view.findViewById(CoAppResources.IdResources.backgroundTint);

		goBackButton = (ImageButton) view.findViewById(CoAppResources.IdResources.coapp_topbar_goback);
		goBackButton.setContentDescription("coapp_button_close");
		// Asks each listener, on its own thread, to minimize the call view.
		goBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CoAppLog.logDebug(TAG, "GoBack clicked");
				//Notify coapps listeners
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							listener.onMinimizeView();
						}
					}).start();
				}
			}
		});

		switchCameraButton = (ImageButton) view.findViewById(CoAppResources.IdResources.coapp_topbar_switchcamera);
		switchCameraButton.setContentDescription("coapp_button_camerasource");
		// A click while the rotation animation is still running is ignored, which also blocks the
		// switch itself. Otherwise the icon rotates clockwise when the camera is currently back
		// facing and counterclockwise when it is not, the facing flag flips and listeners are told
		// to switch cameras.
		switchCameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Check if we are already animating
				if (switchCameraButton.getAnimation() == null || switchCameraButton.getAnimation().hasEnded()) {
					//Do the animation
					Animation animation = AnimationUtils.loadAnimation(getContext(), getIsBackFacing() ? CoAppResources.AnimResources.rotate_clockwise : CoAppResources.AnimResources.rotate_counterclockwise);
					switchCameraButton.startAnimation(animation);
				} else {
					return;
				}
				//Tell the library that the camera was switched
				isBackFacing = !getIsBackFacing();
				//Notify coapps listeners
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							listener.onSwitchCameras();
						}
					}).start();
				}
				//Set mirroring in GLSVs accordingly
				CoAppLog.logDebug(TAG, String.format("isBackfacing: %b\nviewsSwitched: %b", isBackFacing, viewsSwitched));

				// Re-evaluates mirroring for both surfaces with the new facing. A stream is
				// mirrored only when its label contains camera and the camera is now front facing,
				// so after switching to the back camera every camera stream is shown unmirrored.
				MediaStreamSurfaceView mirrorView = foregroundGLSV;
				if (mirrorView != null && mirrorView.getStream() != null && mirrorView.getStream().label() != null) {
					boolean isCameraStream = isCameraStream(mirrorView.getStream().label(), isBackFacing);

					mirrorView.setMirror(isCameraStream);
				}
				mirrorView = backgroundGLSV;
				if (mirrorView != null && mirrorView.getStream() != null && mirrorView.getStream().label() != null) {
					boolean isCameraStream = isCameraStream(mirrorView.getStream().label(), isBackFacing);

					mirrorView.setMirror(isCameraStream);
				}
			}
		});

		localVideoContainer = (FrameLayout) view.findViewById(CoAppResources.IdResources.localVideoContainer);
		localVideoContainer.setVisibility(View.GONE);
		localVideoContainer.setContentDescription("coapp_button_camera");
		// Tapping the small video swaps which surface shows local and which shows remote video.
		// The flag flips, listeners are told, and the UI is rebuilt from the shared
		// CallPermissions state so that updateStreams places the streams according to the new
		// flag.
		localVideoContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Tell the library to switch views
				viewsSwitched = !viewsSwitched;
				//Notify coapps listeners
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							listener.onSwitchViews();
						}
					}).start();
				}
				//Call refreshUI
				Set<String> grantedPermissions = CallPermissions.getInstance().granted;
				Set<String> primaryPermissions = CallPermissions.CapabilitySets.parseSet(CallPermissions.joinSet(CallPermissions.getInstance().offered));
				Set<String> allPermissions = CallPermissions.CapabilitySets.union(grantedPermissions, primaryPermissions);
				refreshUI2(grantedPermissions, allPermissions, CoAppRTCClient.getInstance().getDeviceToggles());
			}
		});

		callerNameTopView = (TextView) view.findViewById(CoAppResources.IdResources.textViewCallerNameTop);
		callerNameView = (TextView) view.findViewById(CoAppResources.IdResources.textViewCallerName);
		callStatusView = (TextView) view.findViewById(CoAppResources.IdResources.textViewCallStatus);
		callMessageView = (TextView) view.findViewById(CoAppResources.IdResources.textViewCallMessage);
		callTimeView = (TextView) view.findViewById(CoAppResources.IdResources.textViewCallTime);

		microphoneButton = new CoAppButton(context);
		microphoneButton.setContentDescription("coapp_button_microphone");
		final String micCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_mic_caption);
		final String mutedCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_mic_caption_muted);
		microphoneButton.setupButton(
				micCaption,
				CoAppResources.DrawableResources.ic_mute,
				-1,
				ColorResources.getColor(context, CoAppResources.ColorIds.coapp_button_toggles_secondary),
				Boolean.TRUE,
				-1,
				Boolean.TRUE);
		// The caption follows the toggle, with toggled on meaning muted. Each listener thread
		// reads toggledOn when it runs rather than at click time.
		microphoneButton.setToggleClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CoAppLog.logDebug(TAG, "mute click " + microphoneButton.toggledOn);
				microphoneButton.setCaption(microphoneButton.toggledOn ? mutedCaption : micCaption);
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							listener.onMute(microphoneButton.toggledOn);
						}
					}).start();
				}
			}
		});

		speakerButton = new CoAppButton(context);
		speakerButton.setContentDescription("coapp_button_speaker");
		String speakerCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_speaker_caption);
		speakerButton.setupButton(
				speakerCaption,
				CoAppResources.DrawableResources.ic_speaker,
				-1,
				ColorResources.getColor(context, CoAppResources.ColorIds.coapp_button_toggles_primary),
				Boolean.TRUE,
				-1,
				Boolean.TRUE);
		// Reports the speaker toggle state to each listener on its own thread.
		speakerButton.setToggleClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CoAppLog.logDebug(TAG, "speaker click " + speakerButton.toggledOn);
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							listener.onToggleSpeaker(speakerButton.toggledOn);
						}
					}).start();
				}
			}
		});

		hangUpButton = new CoAppButton(context);
		hangUpButton.setContentDescription(getContext().getString(CoAppResources.StringResources.coapp_button_hangup));
		String hangupCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_hangup_caption);
		hangUpButton.setupButton(
				hangupCaption,
				CoAppResources.DrawableResources.ic_end_call,
				hangUpButton.largeSize,
				ColorResources.getColor(context, CoAppResources.ColorIds.coapp_button_secondary),
				Boolean.FALSE,
				-1,
				Boolean.FALSE);
		// Each listener gets its own HangUpRunnable on a new thread; the decline button and the
		// action sheet's hang-up path do the same.
		hangUpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CoAppLog.logDebug(TAG, "hangup clicked");
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new HangUpRunnable(CallView.this, listener)).start();
				}
			}
		});

		declineButton = new CoAppButton(context);
		declineButton.setContentDescription(getContext().getString(CoAppResources.StringResources.coapp_button_call_decline));
		String declineCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_decline_caption);
		declineButton.setupButton(
				declineCaption,
				CoAppResources.DrawableResources.ic_end_call,
				-1,
				ColorResources.getColor(context, CoAppResources.ColorIds.coapp_button_secondary),
				Boolean.TRUE,
				-1,
				Boolean.FALSE);
		declineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new HangUpRunnable(CallView.this, listener)).start();
				}
			}
		});

		// The three accept buttons differ only in icon and caption. On click each one sends
		// listeners the permission string showInvitation stored for it, or the whole invitation
		// string when none was stored.
		acceptButton = new CoAppButton(context);
		acceptButton.setId(CoAppResources.IdResources.acceptButton);
		acceptButton.setContentDescription(getContext().getString(CoAppResources.StringResources.coapp_button_call_accept));
		String acceptCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_accept_caption);
		acceptButton.setupButtonWithPadding(
				acceptCaption,
				CoAppResources.DrawableResources.ic_call,
				-1,
				ColorResources.getColor(context, CoAppResources.ColorIds.coapp_button_primary),
				Boolean.TRUE,
				Boolean.FALSE,
				getResources().getDimensionPixelSize(CoAppResources.DimenResources.twentydp));
		acceptButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String permStr;
							// A missing entry means showInvitation never mapped an offered set to
							// this button, so a warning is logged and the fallback is used.
							if (!permissionStrings.containsKey(acceptButton)) {
								CoAppLog.logWarning(TAG,
										String.format("Could not obtain permission string for CoAppButton. Using fallback '%s'", fallbackPermissionString));
								permStr = fallbackPermissionString;
							} else {
								permStr = permissionStrings.get(acceptButton);
							}
							listener.onAcceptCall(permStr);
						}
					}).start();
				}
			}
		});

		acceptVideoButton = new CoAppButton(context);
		acceptVideoButton.setContentDescription("coapp_button_call_accept2");
		String acceptVideoCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_accept_video_caption);
		acceptVideoButton.setupButtonWithPadding(
				acceptVideoCaption,
				CoAppResources.DrawableResources.ic_video,
				-1,
				ColorResources.getColor(context, CoAppResources.ColorIds.coapp_button_primary),
				Boolean.TRUE,
				Boolean.FALSE,
				getResources().getDimensionPixelSize(CoAppResources.DimenResources.twentydp));
		acceptVideoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String permStr;
							if (!permissionStrings.containsKey(acceptVideoButton)) {
								CoAppLog.logWarning(TAG,
										String.format("Could not obtain permission string for CoAppButton. Using fallback '%s'", fallbackPermissionString));
								permStr = fallbackPermissionString;
							} else {
								permStr = permissionStrings.get(acceptVideoButton);
							}
							listener.onAcceptCall(permStr);
						}
					}).start();
				}
			}
		});

		acceptCoAppButton = new CoAppButton(context);
		acceptCoAppButton.setContentDescription("coapp_button_call_accept2");
		String acceptCoAppCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_accept_coapp_caption);
		acceptCoAppButton.setupButton(
				acceptCoAppCaption,
				CoAppResources.DrawableResources.ic_coapp_invite_btn,
				-1,
				ColorResources.getColor(context, CoAppResources.ColorIds.coapp_button_primary),
				Boolean.TRUE,
				-1,
				Boolean.FALSE);
		acceptCoAppButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String permStr;
							if (!permissionStrings.containsKey(acceptCoAppButton)) {
								CoAppLog.logWarning(TAG,
										String.format("Could not obtain permission string for CoAppButton. Using fallback '%s'", fallbackPermissionString));
								permStr = fallbackPermissionString;
							} else {
								permStr = permissionStrings.get(acceptCoAppButton);
							}
							listener.onAcceptCall(permStr);
						}
					}).start();
				}
			}
		});

		coAppButton = new CoAppButton(context);
		coAppButton.setContentDescription("coapp_button_coapp");
		String coappCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_coapp_caption);
		coAppButton.setupButton(
				coappCaption,
				CoAppResources.DrawableResources.ic_coapp,
				-1,
				ColorResources.getColor(context, CoAppResources.ColorIds.coapp_button_toggles_primary),
				Boolean.TRUE,
				-1,
				Boolean.TRUE);
		coAppButton.setToggleClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is captured once on the UI thread so every listener receives the same
				// value; the log line still reads the live field.
				final boolean toggledOn = coAppButton.toggledOn;
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							CoAppLog.logInfo(TAG,
									String.format("SCREENCAP BUTTON IS ON? -> %s", coAppButton.toggledOn ? "yes" : "no"));
							listener.onToggleScreenCapturing(toggledOn);
						}
					}).start();
				}
			}
		});

		videoButton = new CoAppButton(context);
		videoButton.setContentDescription("coapp_button_camera");
		String videoCaption = context.getString(CoAppResources.StringResources.coapp_callview_btn_video_caption);
		videoButton.setupButton(
				videoCaption,
				CoAppResources.DrawableResources.ic_video,
				-1,
				ColorResources.getColor(context, CoAppResources.ColorIds.coapp_button_toggles_primary),
				Boolean.TRUE,
				-1,
				Boolean.TRUE);
		videoButton.setToggleClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning video off hides the local preview at once instead of waiting for a
				// stream update.
				if (!videoButton.toggledOn) {
					hideForegroundVideo(true);
				}
				final boolean toggledOn = videoButton.toggledOn;

				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							listener.onToggleLocalCameraStream(toggledOn);
						}
					}).start();
				}
			}
		});

		conversationButton = new CoAppButton(context);
		conversationButton.setContentDescription("coapp_button_conversation");
		conversationButton.setIndicatorDrawable(ColorResources.getDrawable(context, CoAppResources.DrawableResources.ic_conversation_scr_wmsg));
		String conversationCaption = "Message";
		conversationButton.setupButtonWithPadding(
				conversationCaption,
				CoAppResources.DrawableResources.ic_conversation_scr,
				getResources().getDimensionPixelSize(CoAppResources.DimenResources.coapp_round_button_size_small),
				0,
				Boolean.FALSE,
				Boolean.TRUE,
				getResources().getDimensionPixelSize(CoAppResources.DimenResources.threedp));
		// Clicking calls swapIcon(false) on the button before each listener is asked to open
		// messaging.
		conversationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				conversationButton.swapIcon(false);
				for (final CallEventListener listener : CallView.this.listeners) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							listener.onOpenMessaging();
						}
					}).start();
				}
			}
		});

		messageButton = new CoAppButton(context);
		messageButton.setContentDescription("coapp_button_message");
		String messageCaption = "Message";
		messageButton.setupButton(
				messageCaption,
				CoAppResources.DrawableResources.ic_send_message,
				messageButton.mediumSize,
				0,
				Boolean.TRUE,
				-1,
				Boolean.TRUE);
		// Opens an ActionSheetDialog. Its runnable hangs up for every listener. A chosen option is
		// sent as a broadcast Intent whose action comes from a string resource, with the option in
		// the message extra and a fixed brandId extra.
		messageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionSheetDialog dialog = new ActionSheetDialog(getContext(),
						new Runnable() {
					@Override
					public void run() {
						for (final CallEventListener listener : CallView.this.listeners) {
							new Thread(new HangUpRunnable(CallView.this, listener)).start();
						}
					}
				});
				dialog.listener = new OptionListener() {
					@Override
					public void onOptionSelected(String option) {
						CoAppLog.logVerbose(TAG, String.format("Sending message to SDK: '%s'", option));
						Intent i = new Intent(getContext().getResources().getString(CoAppResources.StringResources.messaging_sdk_message_key));
						i.putExtra("message", option);
						i.putExtra("brandId", "someBrandId");
						context.sendBroadcast(i);
					}
				};
				dialog.show();
			}
		});

		// Requests a fresh layout and redraw once all children are set up.
		requestLayout();
		invalidate();
	}

	/**
	 * Rebuilds the call buttons and video views from the given permissions and
	 * makes sure the on/off states of the buttons match the device toggles.
	 */
	private void refreshUI2(Set<String> grantedPermissions, Set<String> allPermissions, HashMap<CoAppRTCClient.DeviceToggle, Boolean> deviceToggles) {
		CoAppLog.logDebug(TAG, "Called refreshUI()");
		CoAppLog.logDebug(TAG, String.format("grantedPermissions: %s", CallPermissions.joinSet(grantedPermissions)));
		CoAppLog.logDebug(TAG, String.format("allMentioned: %s", CallPermissions.joinSet(allPermissions)));
		CoAppLog.logDebug(TAG, String.format("deviceToggles: %s", deviceToggles));

		// Buttons are collected on a stack and popped into the bar, so they reach addTopButton in
		// reverse order. With camera and screen both mentioned, the order is CoApp, speaker,
		// video, microphone.
		Stack<CoAppButton> topButtonList = new Stack<>();
		// Ensure we always have a microphone button
		topButtonList.add(microphoneButton);

		// If screen sharing or control is among the mentioned permissions, then show composite action button
		if (allPermissions != null) {
			// The video button appears only when camera is mentioned; the speaker button appears
			// whenever the set is non-null.
			if (allPermissions.contains("camera")) {
				topButtonList.add(videoButton);
			}
			topButtonList.add(speakerButton);
			if (allPermissions.contains("control") || allPermissions.contains("screen")) {
				topButtonList.add(coAppButton);
				// Do a quick check and fix the button state
				if (grantedPermissions != null && deviceToggles != null) {
					// Writes into the passed map so that the CoApp toggle is on exactly when
					// control or screen is granted, before applyDeviceToggles reads it.
					deviceToggles.put(CoAppRTCClient.DeviceToggle.COAPP,
							grantedPermissions.contains("control") || grantedPermissions.contains("screen"));
				}
			}
		} else {
			CoAppLog.logNotice(TAG, "allMentionePermissions should never be NULL!!!");
		}

		// Runs before the later setToggled on the video button, so the video toggle ends up
		// reflecting camera permission rather than the VIDEO entry.
		applyDeviceToggles(deviceToggles);

		// Clear all buttons on the action bar
		actionBar.clearButtons();

		// In-call text layout: only the top caller name and the call time are visible, which lets
		// onTimeTick update the timer.
		setTextVisibilities(Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);

		// Undoes the invitation look set by showInvitation: no tint, an opaque bar background and
		// a visible back button.
		backgroundTint.setVisibility(View.GONE);
		actionBar.setVisibilityBG(View.VISIBLE);
		goBackButton.setVisibility(View.VISIBLE);

		// Add all buttons to action bar
		while (!topButtonList.isEmpty()) {
			actionBar.addTopButton(topButtonList.pop());
		}

		actionBar.setBottomCenterButton(hangUpButton);
		// The quick-reply sheet is reached from the bottom right.
		actionBar.setBottomRightButton(messageButton);
		// All top buttons use the medium size here; showInvitation uses the large one.
		actionBar.setAllTopButtonsSize(coAppButton.mediumSize);

		// A null granted set counts as no camera permission. The switch button then hides, and
		// even with permission it stays hidden on devices with fewer than two cameras.
		hasCameraPermission = grantedPermissions != null && grantedPermissions.contains("camera");
		setCameraSwitchVisibility(hasCameraPermission ? View.VISIBLE : View.GONE);

		videoButton.setToggled(hasCameraPermission);

		// Remote streams go in the first argument and local ones in the second; updateStreams
		// decides which surface each one ends up on.
		updateStreams(CoAppRTCClient.getInstance().getRemoteStreams(),
				CoAppRTCClient.getInstance().getLocalStreams(), viewsSwitched);

		invalidate();
		requestLayout();
	}

	/**
	 * Chooses the stream for each surface. When remote streams exist and the views are not
	 * switched, the lists are swapped so the local video lands in the foreground and the remote
	 * one in the background. With viewsSwitched they are not swapped, which puts remote in front
	 * and local behind. With no remote streams and no switch, the local video goes to the
	 * background. When there is only one video stream, it goes to the background and the
	 * foreground is hidden.
	 */
	private void updateStreams(List<MediaStream> streamsForBGGLSV,
			List<MediaStream> streamsForFGGLSV,
			boolean viewsSwitched) {
		CoAppLog.logVerbose(TAG, String.format("streamsForBGGLSV %s", Arrays.toString(streamsForBGGLSV.toArray())));
		CoAppLog.logVerbose(TAG, String.format("streamsForFGGLSV %s", Arrays.toString(streamsForFGGLSV.toArray())));
		CoAppLog.logVerbose(TAG, String.format("mViewsSwitched: %b", viewsSwitched));

		if (!viewsSwitched && !streamsForBGGLSV.isEmpty()) {
			List<MediaStream> tmp = streamsForFGGLSV;
			streamsForFGGLSV = streamsForBGGLSV;
			streamsForBGGLSV = tmp;
		}
		// After the swap, the list held in streamsForBGGLSV feeds the foreground and the other
		// list feeds the background.
		MediaStream showFG = findVideoStream(streamsForBGGLSV);
		MediaStream showBG = findVideoStream(streamsForFGGLSV);

		if (showBG == null) {
			showBG = showFG;
		}

		// Any background video replaces the avatar.
		if (showBG != null) {
			avatarView.setVisibility(View.GONE);
		}

		// A foreground stream equal to the background one is passed as null, so the same stream is
		// never shown on both surfaces.
		showForegroundStream(showFG == null || !showFG.equals(showBG) ? showFG : null);
		showBackgroundStream(showBG);
	}

	/**
	 * Returns the last stream in the list that has at least one video track and whose label does
	 * not start with screen. Returns null when the list is empty or no stream qualifies.
	 */
	private static MediaStream findVideoStream(List<MediaStream> list) {
		if (list.isEmpty()) {
			return null;
		}
		MediaStream showFG = null;
		for (MediaStream str : list) {
			//only display streams that aren't screen streams
			if (str.videoTracks.size() > 0 && !str.label().startsWith("screen")) {
				CoAppLog.logVerbose(TAG, String.format("showFG is %b (Stream: %s)", str,
						str.label()));
				showFG = str;
			}
		}
		return showFG;
	}

	/**
	 * Hides the foreground when there is no stream, or when camera permission is missing and the
	 * resource flag says to hide. A stream already attached to the foreground surface is left as
	 * it is. A new stream goes through showStreamInForeground, and the foreground is hidden if
	 * that method refuses it.
	 */
	private void showForegroundStream(MediaStream showFG) {
		if (showFG == null || (!hasCameraPermission && hideFgOnNoCameraPermission)) {
			hideForegroundVideo(true);
		} else {
			boolean sneakInHack = foregroundGLSV == null || !showFG.equals(foregroundGLSV.getStream());
			// A stream that is already shown in the foreground is left as it is
			if (sneakInHack && !showStreamInForeground(showFG)) {
				hideForegroundVideo(true);
			}
		}
	}

	/**
	 * Same pattern for the background: null hides it together with the foreground, an unchanged
	 * stream is kept, and a refused new stream hides both surfaces. A background stream whose
	 * label contains camera makes the switch button visible again after an earlier hide.
	 */
	private void showBackgroundStream(MediaStream showBG) {
		if (showBG == null) {
			hideBackgroundVideo(true);
		} else {
			//Show remote stream in background GLSV
			boolean sneakInHack = backgroundGLSV == null || !showBG.equals(backgroundGLSV.getStream());
			// The empty branch covers both an unchanged stream and a successfully scheduled one;
			// only a refused new stream reaches the else.
			if (!sneakInHack || showStreamInBackground(showBG)) {
			} else {
				hideBackgroundVideo(true);
			}
			// Camera streams in the background allow switching the camera
			if (showBG.label().contains("camera")) {
				setCameraSwitchVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Copies each device toggle onto its button, treating an absent key as off. A null map leaves
	 * every button unchanged and only logs a notice.
	 */
	private void applyDeviceToggles(HashMap<CoAppRTCClient.DeviceToggle, Boolean> deviceToggles) {
		if (deviceToggles != null) {
			videoButton.setToggled(deviceToggles.containsKey(CoAppRTCClient.DeviceToggle.VIDEO) ? deviceToggles.get(CoAppRTCClient.DeviceToggle.VIDEO) : false);
			speakerButton.setToggled(deviceToggles.containsKey(CoAppRTCClient.DeviceToggle.SPEAKER) ? deviceToggles.get(CoAppRTCClient.DeviceToggle.SPEAKER) : false);
			coAppButton.setToggled(deviceToggles.containsKey(CoAppRTCClient.DeviceToggle.COAPP) ? deviceToggles.get(CoAppRTCClient.DeviceToggle.COAPP) : false);
			microphoneButton.setToggled(deviceToggles.containsKey(CoAppRTCClient.DeviceToggle.MICROPHONE_MUTE) ? deviceToggles.get(CoAppRTCClient.DeviceToggle.MICROPHONE_MUTE) : false);
			CoAppLog.logVerbose(TAG, String.format("Device toggles: %s", deviceToggles.toString()));
		} else {
			CoAppLog.logNotice(TAG, "Device toggles should not be NULL!!!");
		}
	}

	/**
	 * Returns early until initViews has looked up the button. On devices with fewer than two
	 * cameras the button is set to GONE whatever visibility is asked for.
	 */
	private void setCameraSwitchVisibility(int visibility) {
		if (switchCameraButton == null) {
			return;
		}
		if (LPCoApp.getInstance().getNumberOfCameras() < 2) {
			switchCameraButton.setVisibility(View.GONE);
		} else {
			switchCameraButton.setVisibility(visibility);
		}
	}

	/**
	 * Switches to the invitation layout. Each offered permission set gets one accept button.
	 * Control or screen picks the CoApp accept button. Camera picks the video accept button only
	 * if the device has a camera. Anything else picks the plain accept button. The set joined with
	 * commas is stored as that button's permission string. When two sets pick the same button, it
	 * is pushed twice and keeps the later string. The decline button is pushed last, so it is
	 * popped first.
	 */
	public final void showInvitation(ViewHelper.CallerInfo callerInfo) {

		// Keeps the whole invitation string, which any accept button without a stored entry sends.
		fallbackPermissionString = callerInfo.permissions;
		List<Set<String>> offeredPermissionsList = CallPermissions.CapabilitySets.parseSetList(callerInfo.permissions);
		Stack<CoAppButton> buttonStack = new Stack<>();
		boolean hasCamera = ViewHelper.hasCamera(getContext());
		for (Set<String> permissionSet : offeredPermissionsList) {
			// Pick the accept button for this permission set
			if (permissionSet.contains("control")) {
				setPermissionString(acceptCoAppButton, CallPermissions.CapabilitySets.joinWith(permissionSet, ","));
				buttonStack.push(acceptCoAppButton);
			} else if (permissionSet.contains("screen")) {
				setPermissionString(acceptCoAppButton, CallPermissions.CapabilitySets.joinWith(permissionSet, ","));
				buttonStack.push(acceptCoAppButton);
			} else if (permissionSet.contains("camera") && hasCamera) {
				setPermissionString(acceptVideoButton, CallPermissions.CapabilitySets.joinWith(permissionSet, ","));
				buttonStack.push(acceptVideoButton);
			} else {
				setPermissionString(acceptButton, CallPermissions.CapabilitySets.joinWith(permissionSet, ","));
				buttonStack.push(acceptButton);
			}
		}
		buttonStack.push(declineButton);

		// Clear buttons
		actionBar.clearButtons();

		// Shows the avatar only in portrait, and hides the video surfaces, the back button and the
		// switch button. The tint is turned on and the bar background made invisible.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			avatarView.setVisibility(View.VISIBLE);
		}
		localVideoContainer.setVisibility(View.GONE);
		actionBar.setVisibilityBG(View.INVISIBLE);
		backgroundTint.setVisibility(View.VISIBLE);
		if (backgroundGLSV != null) {
			backgroundGLSV.setVisibility(View.GONE);
		}
		goBackButton.setVisibility(View.GONE);
		setCameraSwitchVisibility(View.GONE);

		// The status and message texts follow the highest-priority capability across the whole
		// invitation, not per button.
		int type = viewTypeFor(callerInfo.permissions);
		switch (type) {
		case ViewType.CONTROL:
			setCallTexts(callerInfo.name,
					getResources().getString(CoAppResources.StringResources.coapp_invitation_control_status),
					String.format(getResources().getString(CoAppResources.StringResources.coapp_invitation_control_message), callerInfo.name),
					null);
			// Control and screen invitations show the name, the status and a message formatted
			// with the caller name; the top name and the timer are hidden.
			setTextVisibilities(Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE);
			break;
		case ViewType.SCREEN:
			setCallTexts(callerInfo.name,
					getResources().getString(CoAppResources.StringResources.coapp_invitation_screen_status),
					String.format(getResources().getString(CoAppResources.StringResources.coapp_invitation_screen_message), callerInfo.name),
					null);
			setTextVisibilities(Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE);
			break;
		case ViewType.CAMERA:
			// Camera and voice invitations show only the name and the status.
			setCallTexts(callerInfo.name, getResources().getString(CoAppResources.StringResources.coapp_invitation_video_status), null, null);
			setTextVisibilities(Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
			break;
		case ViewType.NONE:
			setCallTexts(callerInfo.name, getResources().getString(CoAppResources.StringResources.coapp_invitation_voice_status), null, null);
			setTextVisibilities(Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
			break;
		}

		// Invitation buttons use the large size.
		actionBar.setAllTopButtonsSize(coAppButton.largeSize);
		// Add all buttons to action bar
		while (!buttonStack.isEmpty()) {
			actionBar.addTopButton(buttonStack.pop());
		}

		invalidate();
		requestLayout();
	}

	/**
	 * Stores permissionString for the given accept button, replacing any earlier entry for it.
	 */
	private void setPermissionString(CoAppButton acceptVideoButton, String permissionString) {
		CoAppLog.logDebug(TAG, String.format("Set permission string for %s => %s", acceptVideoButton, permissionString));
		permissionStrings.put(acceptVideoButton, permissionString);
	}

	/**
	 * Adds the given listener to the view
	 */
	public final void addListener(CallEventListener listener) {
		// Null listeners are ignored; a listener added twice is notified twice.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Sets the given texts to corresponding TextViews.
	 * @param callerName Caller name or null if unchanged
	 * @param callStatus Call status or null if unchanged
	 * @param callMessage Call message or null if unchanged
	 * @param callTime Call time or null if unchanged
	 */
	private void setCallTexts(String callerName, String callStatus, String callMessage, String callTime) {
		// The caller name goes to both the centered name view and the top name view.
		if (callerName != null) {
			callerNameView.setText(callerName);
			callerNameView.setGravity(Gravity.CENTER);
			callerNameView.invalidate();
			callerNameTopView.setText(callerName);
			callerNameTopView.setGravity(Gravity.CENTER);
			callerNameTopView.invalidate();
		}
		if (callStatus != null) {
			callStatusView.setText(callStatus);
			callStatusView.setGravity(Gravity.CENTER);
			callStatusView.invalidate();
		}
		if (callMessage != null) {
			callMessageView.setText(callMessage);
			callMessageView.setGravity(Gravity.CENTER);
			callMessageView.invalidate();
		}
		if (callTime != null) {
			callTimeView.setText(callTime);
			callTimeView.setGravity(Gravity.CENTER);
			callTimeView.invalidate();
		}
		invalidate();
	}

	/**
	 * Set text visibilities according to given booleans; null leaves a view unchanged
	 */
	private void setTextVisibilities(Boolean visibleName, Boolean visibleNameTop, Boolean visibleCallStatus, Boolean visibleCallMessage, Boolean visibleCallTime) {
		if (visibleName != null) {
			callerNameView.setVisibility(visibleName ? View.VISIBLE : View.GONE);
		}
		if (visibleNameTop != null) {
			callerNameTopView.setVisibility(visibleNameTop ? View.VISIBLE : View.GONE);
		}
		if (visibleCallStatus != null) {
			callStatusView.setVisibility(visibleCallStatus ? View.VISIBLE : View.GONE);
		}
		if (visibleCallMessage != null) {
			callMessageView.setVisibility(visibleCallMessage ? View.VISIBLE : View.GONE);
		}
		if (visibleCallTime != null) {
			callTimeView.setVisibility(visibleCallTime ? View.VISIBLE : View.GONE);
		}
		invalidate();
	}

	/**
	 * Stops the avatar ring animation
	 */
	public final void stopAvatarAnimation() {
		avatarView.setRinging(false, true);
	}

	/**
	 * Starts the avatar ring animation
	 */
	public final void startAvatarAnimation() {
		// Skipped entirely while fadeDisabled is true.
		if (!fadeDisabled) {
			avatarView.setRinging(true, true);
		}

	}

	/**
	 * Stream callbacks can arrive off the UI thread, so the rebuild is posted to the main looper.
	 * Like the three callbacks below, it recomputes the permission sets from the shared
	 * CallPermissions instance and reads the toggles from the RTC client.
	 */
	@Override
	public void onRemoteStreamAvailable(MediaStream stream) {
		CoAppLog.logVerbose(TAG, String.format("onRemoteStreamAvailable(%s)", stream.label()));
		LPCoApp.runOnMainLooper(new Runnable() {
			@Override
			public void run() {
				Set<String> grantedPermissions = CallPermissions.getInstance().granted;
				Set<String> primaryPermissions = CallPermissions.CapabilitySets.parseSet(CallPermissions.joinSet(CallPermissions.getInstance().offered));
				Set<String> allPermissions = CallPermissions.CapabilitySets.union(grantedPermissions, primaryPermissions);
				refreshUI2(grantedPermissions, allPermissions, CoAppRTCClient.getInstance().getDeviceToggles());
			}
		});
	}

	@Override
	public void onLocalStreamAvailable(MediaStream stream) {
		CoAppLog.logVerbose(TAG, String.format("onLocalStreamAvailable(%s)", stream.label()));
		LPCoApp.runOnMainLooper(new Runnable() {
			@Override
			public void run() {
				Set<String> grantedPermissions = CallPermissions.getInstance().granted;
				Set<String> primaryPermissions = CallPermissions.CapabilitySets.parseSet(CallPermissions.joinSet(CallPermissions.getInstance().offered));
				Set<String> allPermissions = CallPermissions.CapabilitySets.union(grantedPermissions, primaryPermissions);
				refreshUI2(grantedPermissions, allPermissions, CoAppRTCClient.getInstance().getDeviceToggles());
			}
		});
	}

	@Override
	public void onRemoteStreamRemoved(MediaStream stream) {
		CoAppLog.logVerbose(TAG, String.format("onRemoteStreamRemoved(%s)", stream.label()));
		LPCoApp.runOnMainLooper(new Runnable() {
			@Override
			public void run() {
				Set<String> grantedPermissions = CallPermissions.getInstance().granted;
				Set<String> primaryPermissions = CallPermissions.CapabilitySets.parseSet(CallPermissions.joinSet(CallPermissions.getInstance().offered));
				Set<String> allPermissions = CallPermissions.CapabilitySets.union(grantedPermissions, primaryPermissions);
				refreshUI2(grantedPermissions, allPermissions, CoAppRTCClient.getInstance().getDeviceToggles());
			}
		});
	}

	@Override
	public void onTogglesUpdated() {
		CoAppLog.logVerbose(TAG, "onTogglesUpdated()");
		LPCoApp.runOnMainLooper(new Runnable() {
			@Override
			public void run() {
				Set<String> grantedPermissions = CallPermissions.getInstance().granted;
				Set<String> primaryPermissions = CallPermissions.CapabilitySets.parseSet(CallPermissions.joinSet(CallPermissions.getInstance().offered));
				Set<String> allPermissions = CallPermissions.CapabilitySets.union(grantedPermissions, primaryPermissions);
				refreshUI2(grantedPermissions, allPermissions, CoAppRTCClient.getInstance().getDeviceToggles());
			}
		});
	}

	/**
	 * Writes the formatted duration only while the timer view is visible, so ticks during an
	 * invitation leave it untouched.
	 */
	@Override
	public void onTimeTick(int duration) {
		if (callTimeView.getVisibility() == View.VISIBLE) {
			setCallTexts(null, null, null, ViewHelper.formatDuration(duration));
		}
	}

	/**
	 * Blurs the avatar on a new thread, then posts to the main looper to set the avatar and, if
	 * blurring returned a bitmap, the backdrop. A null avatar is ignored.
	 */
	@Override
	public final void onBitmapReady(final Bitmap avatar) {
		if (avatar != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap finalblurredBackground = AvatarBitmaps.blurBitmap(getContext(), avatar);
					LPCoApp.runOnMainLooper(new Runnable() {
						@Override
						public void run() {
							CoAppLog.logDebug(TAG, "Setting onNewAvatar()");
							avatarView.setImage(avatar);
							if (finalblurredBackground != null) {
								backgroundImage.setImageBitmap(finalblurredBackground);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Posts the display name to both name views on the main looper; a null name leaves them
	 * unchanged.
	 */
	@Override
	public final void onStringReady(final String displayName) {
		LPCoApp.runOnMainLooper(new Runnable() {
			@Override
			public void run() {
				CoAppLog.logDebug(TAG, "Setting onNewName()");
				setCallTexts(displayName, null, null, null);
			}
		});
	}

	private void setUIIsFaded(boolean faded) {
		this.uiFaded = faded;
	}

	/**
	 * Fades only the action bar. Fade-out is refused unless there is camera permission or the
	 * background video is visible. It animates a visible bar from opaque to clear, remembers the
	 * bar's visibility at the start, and sets INVISIBLE and uiFaded at the end. Fade-in acts only
	 * on a bar whose saved visibility was VISIBLE; it animates back over 500 ms and restores that
	 * visibility.
	 */
	private void fadeControls(boolean fadeControls) {
		View[] viewsToFade = new View[] { actionBar };

		if (fadeControls) {
			if (!hasCameraPermission && backgroundGLSV.getVisibility() != View.VISIBLE) {
				CoAppLog.logInfo(TAG, "Fading only allowed in Video Call!");
				return;
			}
			// Only fade if the views aren't gone
			for (int i = 0; i < viewsToFade.length; ++i) {
				final View view = viewsToFade[i];
				if (view.getVisibility() == View.VISIBLE) {
					AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
					// The fade-out length comes from an integer resource, while the fade-in below
					// uses a fixed 500 ms.
					anim.setDuration(getResources().getInteger(CoAppResources.IntegerResources.coapp_participantview_appear_duration));
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							//Save the visibility for restoring later
							viewAlphaMap.put(view, view.getVisibility());
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view.setVisibility(View.INVISIBLE);
							setUIIsFaded(true);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					view.startAnimation(anim);
				}
			}
		} else {
			// restore fade
			for (int i = 0; i < viewsToFade.length; ++i) {
				final View view = viewsToFade[i];
				// Nothing is restored unless a fade-out has started at least once.
				if (viewAlphaMap.containsKey(view)) {
					final int prevVis = viewAlphaMap.get(view);
					if (prevVis == View.VISIBLE) {
						AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
						anim.setDuration(500L);
						// Keeps the final opaque frame applied after the animation ends.
						anim.setFillAfter(true);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								view.setVisibility(prevVis);
								setUIIsFaded(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						view.startAnimation(anim);
					}
				}
			}
		}
	}

	/**
	 * Returns false and shows nothing when the stream has no video track, its first track is
	 * disabled or its label starts with screen. Otherwise it posts recycleView for the BIG slot to
	 * the main looper and returns true at once, before any video appears. The surface becomes
	 * visible and the avatar hides only in the completion runnable given to showVideo.
	 */
	private boolean showStreamInBackground(final MediaStream stream) {
		CoAppLog.logVerbose(TAG, String.format("showStreamInBGGLSV(%s)", stream.toString()));
		if (stream.videoTracks.size() == 0 ||
				!stream.videoTracks.get(0).enabled()) {
			CoAppLog.logVerbose(TAG, String.format("AllGood reason is size: %b enabled: %b",
					stream.videoTracks.size() == 0, stream.videoTracks.size() == 0 || !stream.videoTracks.get(0).enabled()));
			return false;
		} else {
			// Screen streams are not shown here
			if (stream.label().startsWith("screen")) {
				return false;
			}

			final Runnable showStreamRunnable = new Runnable() {
				@Override
				public void run() {
					// Reads the field again when the worker thread runs, so it targets whichever
					// surface is current at that moment.
					if (getBackgroundGLSV() != null) {
						CoAppLog.logDebug(TAG, String.format("Calling  getBackgroundGLSV().showVideo with stream %s", stream.toString()));
						// Mirroring uses the facing flag as it stands when the stream starts.
						getBackgroundGLSV().showVideo(stream, isCameraStream(stream.label(), getIsBackFacing()), new Runnable() {
							@Override
							public void run() {
								getBackgroundGLSV().setVisibility(View.VISIBLE);
								getBackgroundGLSV().bringToFront();
								avatarView.setVisibility(View.GONE);
							}
						});
					} else {
						CoAppLog.logWarning(TAG, String.format("Tried to call showVideo on null background gslv with stream %s", stream.toString()));
					}
				}
			};

			LPCoApp.runOnMainLooper(new Runnable() {
				@Override
				public void run() {
					recycleView(VideoSlot.BIG, showStreamRunnable);
				}
			});
		}
		return true;
	}

	/**
	 * Applies the same checks as the background path plus camera permission. On success it
	 * recycles the SMALL slot, and the completion runnable shows the switch button and the
	 * container and keeps the surface on top with both z-order flags set.
	 */
	private boolean showStreamInForeground(final MediaStream stream) {
		CoAppLog.logVerbose(TAG, String.format("showStreamInFGGLSV(%s)", stream.toString()));
		if (stream.videoTracks.size() == 0 ||
				!stream.videoTracks.get(0).enabled()) {
			return false;
		} else {
			if (!hasCameraPermission) {
				CoAppLog.logVerbose(TAG, "No camera permission given! Not showing GLSV!");
				return false;
			}
			// Screen streams are not shown here
			if (stream.label().startsWith("screen")) {
				return false;
			} else {
				final Runnable showStreamRunnable = new Runnable() {
					@Override
					public void run() {
						if (getForegroundGLSV() != null) {
							CoAppLog.logDebug(TAG, String.format("Calling  getForegroundGLSV().showVideo with stream %s", stream.toString()));
							getForegroundGLSV().showVideo(stream, isCameraStream(stream.label(), getIsBackFacing()), new Runnable() {
								@Override
								public void run() {
									setCameraSwitchVisibility(View.VISIBLE);
									switchCameraButton.bringToFront();

									localVideoContainer.setVisibility(View.VISIBLE);
									localVideoContainer.bringToFront();

									getForegroundGLSV().setVisibility(View.VISIBLE);
									// Keep the GLSV on top
									getForegroundGLSV().setZOrderMediaOverlay(true);
									getForegroundGLSV().setZOrderOnTop(true);
									getForegroundGLSV().bringToFront();
									requestLayout();
								}
							});
						} else {
							CoAppLog.logWarning(TAG, String.format("Tried to call showVideo on null foreground gslv with stream %s", stream.toString()));
						}
					}
				};

				LPCoApp.runOnMainLooper(new Runnable() {
					@Override
					public void run() {
						recycleView(VideoSlot.SMALL, showStreamRunnable);
					}
				});
			}
			return true;
		}
	}

	/**
	 * True only for a camera stream while front facing, the case the surfaces mirror. A camera
	 * label while back facing gives false, and so does a null label.
	 */
	private static boolean isCameraStream(String label, boolean isBackfacing) {
		return !isBackfacing && label != null && label.contains("camera");
	}

	private boolean getIsBackFacing() {
		return isBackFacing;
	}

	/**
	 * Replaces the slot's surface view with a new one built on the application context. The new
	 * view goes into the old one's parent with the old layout params. When no old view exists, it
	 * goes into this view (BIG) or the local video container (SMALL) with match-parent params.
	 * Then the old view is hidden, its EGL base released and the view removed, and the show
	 * runnable starts on a new thread. Synchronized so concurrent calls run one after another.
	 */
	synchronized private void recycleView(VideoSlot slot, final Runnable runnable) {
		CoAppLog.logVerbose(TAG, "Recycling view " + slot);
		MediaStreamSurfaceView targetView = VideoSlot.BIG.equals(slot) ? backgroundGLSV : foregroundGLSV;

		// We need those to position the *new* view later
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ViewGroup parent = null;
		if (targetView != null) {
			params = targetView.getLayoutParams();
			parent = (ViewGroup) targetView.getParent();
		}

		final MediaStreamSurfaceView newGSLV = new MediaStreamSurfaceView(LPCoApp.getInstance().getApplicationContext());
		if (VideoSlot.BIG.equals(slot)) {
			if (parent == null) {
				parent = this;
			}
			backgroundGLSV = newGSLV;
			// Hiding right after the swap keeps the new surface GONE until showVideo's completion
			// runnable makes it visible; in portrait the avatar shows in the meantime.
			hideBackgroundVideo(false);
		} else {
			// The small surface is marked as a media overlay and uses balanced scaling.
			newGSLV.setZOrderMediaOverlay(true);
			newGSLV.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
			if (parent == null) {
				parent = localVideoContainer;
			}
			foregroundGLSV = newGSLV;
			// Passes false so the local video container stays visible, since it may be the parent
			// of the new surface.
			hideForegroundVideo(false);
		}
		// The new surface is added before the old one is removed from the same parent.
		parent.addView(newGSLV, params);

		if (targetView != null) {
			targetView.setVisibility(GONE);
			// Releasing eglBase and setting it to null frees the old surface's EGL context once.
			if (targetView.eglBase != null) {
				CoAppLog.logInfo(MediaStreamSurfaceView.TAG, "Cleaning up EGLBase ctx");
				targetView.eglBase.release();
				targetView.eglBase = null;
			}
			if (targetView.getParent() != null) {
				((ViewGroup) targetView.getParent()).removeView(targetView);
			}
		}

		new Thread(runnable).start();
	}

	private MediaStreamSurfaceView getBackgroundGLSV() {
		return backgroundGLSV;
	}

	private MediaStreamSurfaceView getForegroundGLSV() {
		return foregroundGLSV;
	}

	/**
	 * Public accessors expose the facing and switched flags outside this view.
	 */
	public boolean getIsBackfacing() {
		return isBackFacing;
	}

	public boolean getIsViewsSwitched() {
		return viewsSwitched;
	}

	/**
	 * BIG is the background video view, SMALL the foreground (local) video view.
	 */
	enum VideoSlot {
		SMALL,
		BIG
	}

	/**
	 * Integer constants returned by viewTypeFor and switched on in showInvitation.
	 */
	static final class ViewType {
		/**
		 * No video will be shown
		 */
		public final static int NONE = 3;
		/**
		 * Screen will be shown and streamed to remote
		 */
		public final static int SCREEN = 1;
		/**
		 * Camera video will be shown and streamed to remote
		 */
		public final static int CAMERA = 2;

		/**
		 * Control the remote screen
		 */
		public final static int CONTROL = 4;

		/**
		 * Values in the order SCREEN, CAMERA, NONE, CONTROL; getValues returns a clone so callers
		 * cannot change this array.
		 */
		private final static int values[] = new int[] { SCREEN, CAMERA, NONE, CONTROL };

		public static int[] getValues() {
			return values.clone();
		}

		protected ViewType() {
		}
	}

}
