/*
 * Builds and styles the bubble for a message sent by the brand side. At construction it finds the
 * avatar view and, when the shared theme map has entries, applies themed colors to the message
 * text and timestamp and loads the brand logo, cropped to a circle, into the avatar. Later calls
 * set the text with clickable links and build an accessibility description from localized labels,
 * the shown text and the inherited timestamp.
 */
package com.evdedex.internal;

import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.evdedex.internal.Marker2.MarkerType;
import com.evdedex.internal.ResourceIds.DrawableRes;
import com.evdedex.internal.ResourceIds.StringRes;
import com.evdedex.internal.ResourceIds.ViewId;

import java.util.HashMap;

public class BrandBubbleViewHolder extends BaseMessageHolder {

    private static final String LOG_TAG = "cub";
    private ImageView avatarView;

    public BrandBubbleViewHolder(final View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(ViewId.lpui_brand_bubbleAvatar);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28.0F, SdkCore.instance.appContext.getResources().getDisplayMetrics());
        // The theme comes from a shared singleton cache keyed by marker type. An empty map means
        // no theme was supplied, so no colors are applied and the layout's defaults stay.
        HashMap<MarkerType, String> theme = KeyValueCache.getInstance().values;
        if (!theme.isEmpty()) {
            ColorStyler colorStyler = new ColorStyler(itemView);
            colorStyler.setStrokeColor(ViewId.lpui_message_text, theme.get(ThemeAttributes.ThemeKey.BRAND_BUBBLE_STROKE_COLOR));
            colorStyler.setBackgroundColor(ViewId.lpui_message_text, theme.get(ThemeAttributes.ThemeKey.BRAND_BUBBLE_BACKGROUND_COLOR));
            colorStyler.setTextColor(ViewId.lpui_message_text, theme.get(ThemeAttributes.ThemeKey.BRAND_BUBBLE_MESSAGE_TEXT_COLOR));
            colorStyler.setTextColor(ViewId.lpui_message_timestamp, theme.get(ThemeAttributes.ThemeKey.BRAND_BUBBLE_TIMESTAMP_TEXT_COLOR));
            colorStyler.setLinkTextColor(ViewId.lpui_message_text, theme.get(ThemeAttributes.ThemeKey.BRAND_BUBBLE_MESSAGE_LINK_TEXT_COLOR));

            // The logo load sits inside the same theme check, so without a theme the avatar keeps
            // whatever the layout defines.
            ImageLoader.with(SdkCore.instance.appContext)
                    .load(DrawableRes.lp_messaging_ui_brand_logo)
                    .transform(new CircleBitmapTransformation())
                    .into(avatarView, null);
        }
    }

    @Override
    public final void updateDescription() {
        String agent = SdkCore.instance.appContext.getResources().getString(StringRes.lp_accessibility_agent);
        String received = SdkCore.instance.appContext.getResources().getString(StringRes.lp_accessibility_received);
        // For example, labels "Agent" and "received", text "Hi" and timestamp "10:42" give "Agent:
        // Hi, received 10:42".
        setAccessibilityDescription(agent + ": " + messageTextView.getText().toString() + ", " + received + " " + timestamp);
    }

    public final void setTextWithLinks(String text) {
        // Links are made clickable and given a link movement method before the text is set and
        // linkified; without the movement method, taps on the linkified spans would not reach
        // them.
        messageTextView.setLinksClickable(true);
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        setMessageText(text);
        Linkify(messageTextView);
    }
}
