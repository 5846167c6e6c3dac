/*
 * Builds a framed overlay view for a CoApp session: it inflates the coapp_frame layout into
 * itself, sizes the top bar and avatar from resources, and sets a border background. The status
 * format, avatar image and background can come from XML attributes. Touches on the frame are
 * converted and passed to CoApp.libSendTouch. As a ResultCallback it takes an avatar bitmap and a
 * user name and applies them on the main looper. As a TickListener it rebuilds the status text
 * each tick from the format, the stored name and the call duration.
 */
package com.evdedex.coapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdedex.coapp.views.RoundCornerImageView;
import com.evdedex.internal.AvatarBitmaps;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.InputSimulator;
import com.evdedex.internal.ListenerTimer;
import com.evdedex.internal.ResultCallback;
import com.evdedex.internal.RippleView;
import com.evdedex.internal.ViewHelper;

public class CoAppFrame extends FrameLayout implements ResultCallback, ListenerTimer.TickListener {
	public static final String TAG = CoAppFrame.class.getSimpleName();
	private static RippleView.RippleStyle borderStyle = new RippleView.RippleStyle (Color.GREEN);
	private RoundCornerImageView avatarView;
	@SuppressWarnings ("FieldCanBeLocal")
	private FrameLayout imageContainer;
	private TextView statusView;
	@SuppressWarnings ("WeakerAccess")
	final InputSimulator frameHelper = new InputSimulator ();
	@SuppressWarnings ("WeakerAccess")
	private String controlledByFormat = "Screen is controlled by %s - %s";
	@SuppressWarnings ("WeakerAccess")
	private volatile String userName = "Jane Smart";
	@SuppressWarnings ("WeakerAccess")
	private int backgroundResource = CoAppResources.DrawableResources.coapp_frame_border;
	private boolean hideStatusViews = true;

	@SuppressWarnings ("UnusedDeclaration")
	public CoAppFrame (Context context) {
		super (context);
		this.initView (null);
	}

	public CoAppFrame (Context context, AttributeSet attrs) {
		super (context, attrs);
		this.initView (attrs);
	}

	@Override
	public boolean onTouchEvent (MotionEvent event) {
		// The touch position is truncated to ints before conversion. Events whose source equals
		// the constant below are not forwarded, and the superclass still handles every event.
		PointF relative = ViewHelper.toRelativePoint ((int) event
		.getX (), (int) event.getY ());
		if (789179 != event.getSource ()) {
			CoApp.libSendTouch (relative.x, relative.y);
		}
		return super.onTouchEvent (event);
	}

	/**
	 * Attributes are read before the layout is built, because the avatar, background and format
	 * they set are used further down. With null attrs, as from the one-argument constructor, the
	 * default avatar and the field defaults apply.
	 */
	private void initView (AttributeSet attrs) {
		Bitmap cachedAvatar = null;
		RippleView.RippleStyle style = CoAppFrame.borderStyle;
		style.startRadius = 10f;
		style.endRadius = 20f;

		if (null != attrs) {
			TypedArray a = this.getContext ().obtainStyledAttributes (attrs, CoAppResources.StyleableResources.CoAppFrame, 0, 0);
			// extract header text
			String statusMessage = a.getString (CoAppResources.StyleableResources.CoAppFrame_frameStatusMessage);
			if (null != statusMessage)
				this.controlledByFormat = statusMessage;
			// build bitmaps based on resource id for later setting
			cachedAvatar = AvatarBitmaps.decodeResource (this.getResources (),
			  a.getResourceId (CoAppResources.StyleableResources.CoAppFrame_avatarImage,
			    CoAppResources.DrawableResources.coapp_default_avatar));
			this.backgroundResource = a.getResourceId (CoAppResources.StyleableResources.CoAppFrame_backgroundResource,
			  this.backgroundResource);
			a.recycle (); // cleanup as soon as possible
		} else {
			cachedAvatar = AvatarBitmaps.decodeResource (this.getResources (),
			  CoAppResources.DrawableResources.coapp_default_avatar);
		}

		// With this frame as root the layout's children are attached to it and the frame itself is
		// returned, so the lookups below search the frame.
		View view = inflate (this.getContext(),
		  CoAppResources.LayoutResources.coapp_frame, this);

		View statusBar = view.findViewById(CoAppResources.IdResources.coapp_top_frame_bar);

		this.statusView = (TextView)view.findViewById (CoAppResources.IdResources.textViewControlledBy);

		// This is skipped when drawn in the layout editor. On a device the top bar is the system
		// status bar height plus the frame border, and the status text takes the status bar
		// height.
		if (! this.isInEditMode ()) {
			statusBar.getLayoutParams ().height = (int) (ViewHelper.getStatusBarHeight () +
			  this.getResources ().getDimensionPixelSize(CoAppResources.DimenResources.coapp_frame_border));
			this.statusView.getLayoutParams ().height = (int) ViewHelper.getStatusBarHeight ();
		}
		this.imageContainer = (FrameLayout) view.findViewById (CoAppResources.IdResources.imageContainer);
		this.avatarView = (RoundCornerImageView) view. findViewById (CoAppResources.IdResources.imageViewAvatar);
		ViewGroup.LayoutParams lp = this.avatarView.getLayoutParams ();
		// The avatar is a square of the xsmall avatar size minus the avatar border on each side.
		// For example, a 48px size with a 4px border gives 40×40.
		lp.width = lp.height = this.getResources ().getDimensionPixelSize (CoAppResources.DimenResources.coapp_avatar_size_xsmall);
		lp.height -= getResources ().getDimensionPixelOffset (CoAppResources.DimenResources.coapp_frame_border_avatar) * 2;
		lp.width -= getResources ().getDimensionPixelOffset (CoAppResources.DimenResources.coapp_frame_border_avatar) * 2;
		this.avatarView.setLayoutParams (lp);

		// set frame border
		this.setBackgroundResource(this.backgroundResource);

		this.avatarView.setOnClickListener(new OnClickListener () {
			@Override
			public final void onClick (View v) {
				CoAppLog.logDebug (TAG, "Clicked CoApp Frame avatar");
			}
		});

		this.updateView (this.controlledByFormat, cachedAvatar);
	}

	/**
	 * @param newText new label text for owner of remote control
	 * @param newAvatarBitmap new avatar to show */
	private void updateView (String newText, Bitmap newAvatarBitmap) {
		if (null != newAvatarBitmap)
			this.avatarView.setImage (newAvatarBitmap);
		this.setStatusMessage (newText);
		// hideStatusViews starts true and nothing here changes it, so the status text and image
		// container are set GONE. On API 21 and later they would be hidden even if it were false.
		if (this.hideStatusViews || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			statusView.setVisibility(View.GONE);
			imageContainer.setVisibility(View.GONE);
		}
		this.invalidate();
		this.requestLayout();
	}

	/* Time Tick Listener */
	@Override
	public void onTimeTick (int callDuration) {
		this.setStatusMessage (String.format (this.controlledByFormat, this.userName,
		                                      ViewHelper.formatDuration (callDuration)));
	}

	void setStatusMessage (String newText) {
		if (null != newText) {
			this.statusView.setText(newText);
			this.statusView.invalidate();
			this.statusView.requestLayout();
		}
	}

	/* ResultCallback */
	@Override
	public final void onBitmapReady (final Bitmap avatar) {
		// runOnMainLooper puts the view update on the main thread. It runs inline when already
		// there and posts otherwise, so the image may be set after this returns.
		LPCoApp.runOnMainLooper (new Runnable() {
			@Override
			public final void run () {
				CoAppFrame.this.avatarView.setImage (avatar);
			}
		});
	}

	@Override
	public final void onStringReady (final String name) {
		// Only the stored name changes here. The visible text picks it up at the next onTimeTick.
		LPCoApp.runOnMainLooper (new Runnable () {
			@Override
			public final void run () {
				CoAppFrame.this.userName = name;
			}
		});
	}

}
