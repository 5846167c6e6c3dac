/*
 * Shows a round avatar with three ring views behind it that pulse in a staggered loop while
 * ringing, together with a ringtone. The constructor reads the scale and avatar attributes,
 * inflates the layout and collects the rings in a fixed order. onMeasure makes the view square and
 * sizes the avatar, the secondary image and the rings from that side. setRinging(true) picks a
 * sound URI, plays it through the RingtonePlayer singleton and starts the rings. setRinging(false)
 * cancels the rings and releases the player. The volatile stopped flag links setRinging to the
 * ring animation callbacks and decides whether the loop restarts.
 */
package com.evdedex.coapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdedex.internal.AvatarBitmaps;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.RingtonePlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a pulsing avatar with a given drawable.
 * Optionally also shows a secondary drawable.
 */
public class RingingAvatarView extends RelativeLayout  {

    private static final String logTag = CoAppLog.tagFor(RingingAvatarView.class);
    private RoundCornerImageView avatarView;
    private ImageView secondaryImage;
    private List<View> rings;

    /**
     * Delay in milliseconds between ring starts; animateRings also offsets the first ring by it,
     * so with 200 the rings start at 200, 400 and 600 ms.
     */
    int ringDelay = 200;
    /**
     * Written by setRinging and read in each ring's animation end callback; when true, the ring
     * that finishes is hidden instead of continuing the cycle.
     */
    volatile boolean stopped = false;

    /**
     * Fraction of the square side given to the avatar; the scale attribute can replace it.
     */
    private float scale = 0.6f;

    /**
     * Multiplier from avatar size to secondary image size; the constructor replaces it with a
     * dimension resource value.
     */
    private float paddingScale = 1.0f;

    /**
     * Stays null when the view is built without attributes, and then no avatar is set here.
     */
    private Bitmap avatar;

    public RingingAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, CoAppResources.StyleableResources.RingingAvatarView, 0, 0);
            scale = a.getFloat(CoAppResources.StyleableResources.RingingAvatarView_scale, scale);
            // Falls back to the default invite drawable when the avatar attribute is absent.
            avatar = AvatarBitmaps.decodeResource(getResources(), a.getResourceId(CoAppResources.StyleableResources.RingingAvatarView_avatar, CoAppResources.DrawableResources.ic_video_escalation_invite));
            a.recycle();
        }

        // Must run before the findViewById calls below, because the avatar, secondary image and
        // rings come from this layout.
        inflate(getContext(), CoAppResources.LayoutResources.coapp_calling_avatar, this);

        avatarView = (RoundCornerImageView) this.findViewById(CoAppResources.IdResources.imageViewAvatar);

        // Set the padding scale
        TypedValue paddingScaleValue = new TypedValue();
        // Read as a raw TypedValue because the resource holds a float rather than a pixel size.
        getResources().getValue(CoAppResources.DimenResources.coapp_escalation_ringing_avatar_icon_padding_scale,
                paddingScaleValue, true);
        paddingScale = paddingScaleValue.getFloat();

        secondaryImage = (ImageView) this.findViewById(CoAppResources.IdResources.imageViewSecondary);

        // Lets children, such as the animated rings, draw outside this view's bounds and padding.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.setGravity(Gravity.CENTER);

        // create rings
        rings = new ArrayList<>();
        // Order matters: animateRings staggers start offsets in list order, and the ring not
        // matched as ring or ring2 restarts the cycle.
        rings.add(this.findViewById(CoAppResources.IdResources.ring));
        rings.add(this.findViewById(CoAppResources.IdResources.ring2));
        rings.add(this.findViewById(CoAppResources.IdResources.ring3));

        if (avatar != null) {
            // In the layout editor the bitmap is set unchanged; at runtime setImage turns it into
            // a circle first.
            if (getRootView().isInEditMode()) {
                avatarView.setImageBitmap(avatar);
            } else {
                avatarView.setImage(avatar);
            }
        }

        this.invalidate();
        this.requestLayout();
    }



    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // both width and height need to be the same for the avatar to be circular
        int size = (height <= width) ? height : width;

        int avatarSize = (int) (size * scale);
        // adjust the size of the image
        ViewGroup.LayoutParams imageParams = avatarView.getLayoutParams();
        imageParams.width = avatarSize;
        imageParams.height = avatarSize;
        avatarView.setLayoutParams(imageParams);

        //adjust the size of the secondary image
        ViewGroup.LayoutParams secondaryImageParams = secondaryImage.getLayoutParams();
        // With an avatar of 180 and a paddingScale of 1.2, the secondary image is 216.
        secondaryImageParams.width = (int) (avatarSize * paddingScale);
        secondaryImageParams.height = (int) (avatarSize * paddingScale);
        secondaryImage.setLayoutParams(secondaryImageParams);

        // adjust the size of the rings
        for (View r : rings) {
            ViewGroup.LayoutParams params = r.getLayoutParams();
            params.width = size;
            params.height = size;
            r.setLayoutParams(params);
            r.invalidate();
        }
        setMeasuredDimension(size, size);
        // Measures the children with the layout params changed above; RelativeLayout records its
        // own measured size here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageSecondary(Drawable d) {
        secondaryImage.setVisibility(View.VISIBLE);
        // Set as background, so the drawable stretches to the view bounds.
        secondaryImage.setBackground(d);
    }

    public void setImage(Bitmap bitmap) {
        avatarView.setImage(bitmap);
    }

    public void setImage(int resource) {
        this.avatarView.setImage(resource);
    }

    public void setImage(Drawable drawable) {
        this.avatarView.setImage(drawable);
    }

    /**
     * Each call gives every ring a fresh animation with a growing start offset, so repeated calls
     * restart all rings cleanly through clearAnimation.
     */
    final void animateRings(int delay) {
        int startOffset = delay;
        for (final View v : rings) {
            v.clearAnimation();
            v.setVisibility(View.VISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(getContext(), CoAppResources.AnimResources.anim_expanding_alpha);
            animation.setStartOffset(startOffset);
            // Keeps each ring at its last frame until the callback hides it or the cycle restarts.
            animation.setFillAfter(true);
            startOffset += delay;

            v.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // this is where we stop
                    if (stopped) {
                        v.setVisibility(View.GONE);
                        v.clearAnimation();
                        v.invalidate();
                    } else if (v.getId() == CoAppResources.IdResources.ring || v.getId() == CoAppResources.IdResources.ring2) {
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        // the last ring restarts the whole animation
                        animateRings(ringDelay);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    public final void setRinging(boolean ringing, boolean isCall) {
        // Set before anything else, so callbacks of animations already running see the new state.
        stopped = !ringing;
        CoAppLog.logVerbose(logTag, String.format("ring(%b)", ringing));
        if (ringing) {
            try {
                // first try to find a custom sound
                String resourceName =
                        getResources().getString(isCall ? CoAppResources.StringResources.coapp_ringtone_call : CoAppResources.StringResources.coapp_ringtone_escalation);

                // getIdentifier returns 0 when no raw resource with that name exists in the app
                // package.
                int resourceId = getResources().getIdentifier(resourceName,
                        "raw", getContext().getPackageName());
                Uri uri = null;
                if (resourceId != 0) {
                    uri = Uri.parse(String.format("android.resource://%s/raw/%s",
                            getContext().getPackageName(), resourceName));
                } else {
                    // play the system default instead
                    CoAppLog.logWarning(logTag, "No custom ring sound found. Taking system default.");
                    // Calls fall back to the system ringtone, escalations to the notification
                    // sound.
                    uri = RingtoneManager.getDefaultUri(isCall ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION);
                }

                if (uri == null) {
                    CoAppLog.logNotice(logTag, "Cannot start ringing sound! Uri is null!");
                    // Returning here also skips animateRings, so the rings don't pulse without a
                    // sound URI.
                    return;
                }
                RingtonePlayer.getInstance().playRingtone(uri);

            } catch (Exception e) {
                // Any failure while resolving or playing is printed, and the rings still start
                // below.
                e.printStackTrace();
            }
            animateRings(ringDelay);
            CoAppLog.logVerbose(logTag, "Starting RingtonePlayingService");

        } else {
            // Cancels each ring's animation and hides it, then frees the player.
            for (View v : rings) {
                if (v.getAnimation() != null) {
                    v.getAnimation().cancel();
                }
                v.setVisibility(View.GONE);
            }
            RingtonePlayer.getInstance().release();
            CoAppLog.logVerbose(logTag, "Stopping RingtonePlayingService");
        }
    }


}
