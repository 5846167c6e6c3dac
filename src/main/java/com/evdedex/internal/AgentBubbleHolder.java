/*
 * Binds an agent's chat bubble: a circular avatar, the message body with tappable links, theme
 * colors and a spoken description. The constructor finds the avatar view, shows the placeholder
 * avatar and applies colors once. restoreState later swaps in a saved avatar URL through
 * setAvatar, which subclasses may override. Theme colors come from the shared KeyValueCache map
 * and go to a ColorStyler keyed by view id, so an empty map leaves the layout's own colors.
 */
package com.evdedex.internal;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

public class AgentBubbleHolder extends BaseMessageHolder {
    private static final String TAG = "cua";
    protected ImageView avatarView;
    /**
     * Optional name placed after the agent label in the accessibility text; null or empty leaves
     * only the label.
     */
    protected String senderName;

    public AgentBubbleHolder(View itemView) {
        super(itemView);
        this.avatarView = (ImageView) itemView.findViewById(ResourceIds.ViewId.lpui_agent_bubbleAvatar);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28.0F, SdkCore.instance.appContext.getResources().getDisplayMetrics());
        // Shows the circular placeholder right away so the avatar is not blank before any URL
        // arrives.
        ImageLoader.with(SdkCore.instance.appContext).placeholder(ResourceIds.DrawableRes.lp_messaging_ui_ic_agent_avatar).transform(new CircleBitmapTransformation()).into(this.avatarView, null);
        applyColors();
    }

    @Override
    public void restoreState(Bundle inState, ChatMessage message) {
        super.restoreState(inState, message);

        // A missing key gives null and keeps the current avatar; an empty string still reaches
        // setAvatar and resets it to the tinted placeholder.
        String url = inState.getString("EXTRA_AGENT_AVATAR", null);
        if (url != null){
            setAvatar(url);
        }
    }

    public void applyColors() {
        HashMap<Marker2.MarkerType, String> values = KeyValueCache.getInstance().values;
        // Nothing is applied until theme values are cached, so the views keep their layout colors.
        if (values.isEmpty()) {
            return;
        }
        ColorStyler colorStyler = new ColorStyler(this.adapterNotifier);
        colorStyler.setStrokeColor(ResourceIds.ViewId.lpui_message_text, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_STROKE_COLOR));
        colorStyler.setBackgroundColor(ResourceIds.ViewId.lpui_message_text, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_BACKGROUND_COLOR));
        colorStyler.setTextColor(ResourceIds.ViewId.lpui_message_text, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_MESSAGE_TEXT_COLOR));
        colorStyler.setTextColor(ResourceIds.ViewId.lpui_message_timestamp, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_TIMESTAMP_TEXT_COLOR));
        colorStyler.setLinkColor(ResourceIds.ViewId.lpui_message_text, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_MESSAGE_LINK_TEXT_COLOR));
    }

    @Override
    public void setAccessibilityDescription() {
        String agentString = SdkCore.instance.appContext.getResources().getString(ResourceIds.StringRes.lp_accessibility_agent);
        String receivedString = SdkCore.instance.appContext.getResources().getString(ResourceIds.StringRes.lp_accessibility_received);
        StringBuilder stringBuilder = new StringBuilder();
        // The text has the form agent label, space, optional sender name, colon, message text,
        // comma, received label, space, timestamp; without a name the label and its space are
        // followed directly by the colon.
        String str = agentString + " ";
        if (!TextUtils.isEmpty(this.senderName)) {
            str = str + this.senderName;
        }
        stringBuilder = stringBuilder.append(str).append(": ").append(this.messageText.getText().toString()).append(", ");
        stringBuilder = stringBuilder.append(receivedString).append(" ");
        stringBuilder = stringBuilder.append(this.timestamp);
        setContentDescription(stringBuilder.toString());
    }

    public void setMessageText(String textMessage) {
        this.messageText.setLinksClickable(true);
        // Without LinkMovementMethod the link spans in the body would not react to taps.
        this.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        setBodyText(textMessage);
        int k = this.isTextAccessible(this.messageText) ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO;
        // setImportantForAccessibility exists only from API 16, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 16) {
            this.messageText.setImportantForAccessibility(k);
        }
    }

    public void setAvatar(String avatarUrl) {
        // A null or empty URL shows the placeholder and tints it with the agent avatar color using
        // MULTIPLY.
        if (TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.with(SdkCore.instance.appContext).placeholder(ResourceIds.DrawableRes.lp_messaging_ui_ic_agent_avatar).
                    transform(new CircleBitmapTransformation())
                    .into(this.avatarView, null);
            this.avatarView.setColorFilter(this.avatarView.getContext().getResources().
                    getColor(ResourceIds.ColorRes.agent_avatar_icon_color), PorterDuff.Mode.MULTIPLY);

            return;
        }
        // Clears any tint left from an earlier placeholder state so the loaded picture shows in
        // its own colors; the placeholder is shown while it loads.
        this.avatarView.setColorFilter(null);
        Uri.parse(avatarUrl);
        ImageLoader.with(SdkCore.instance.appContext).load(avatarUrl).placeholder(ResourceIds.DrawableRes.lp_messaging_ui_ic_agent_avatar)
                .transform(new CircleBitmapTransformation())
                .into(this.avatarView, null);
    }
}
