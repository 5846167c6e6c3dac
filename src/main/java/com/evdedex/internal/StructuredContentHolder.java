/*
 * Shows an agent message whose body is a container of structured-content views rather than plain
 * text. It keeps the agent bubble's link and accessibility handling, colors only the bubble stroke
 * and background, and builds its spoken description from the container's content description.
 * Avatars load through one private path shared by restoreState and setAvatar. recycle empties the
 * container so a reused holder starts without the previous message's views.
 */
package com.evdedex.internal;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

public class StructuredContentHolder extends AgentBubbleHolder{

    private static final String TAG3 = "cty";
    public LinearLayout structuredContainer;
    public BaseElement chatItem;
    public JsonActionHandler messageSource;
    /**
     * Agent name given at construction; the accessibility text uses the base class senderName
     * instead.
     */
    public String agentName;

    public StructuredContentHolder(View itemView, String agentName) {
        super(itemView);
        structuredContainer = (LinearLayout) itemView.findViewById(ResourceIds.ViewId.lpui_agent_structured_content_container);
        this.agentName = agentName;
    }

    @Override
    public void restoreState(Bundle inState, ChatMessage message) {
        // super.restoreState also reads EXTRA_AGENT_AVATAR and, through the overridden setAvatar,
        // reaches loadAvatar with the same URL.
        super.restoreState(inState, message);
        String url = inState.getString("EXTRA_AGENT_AVATAR",null);
        if (url != null){
            loadAvatar(url);
        }
    }

    @Override
    public void applyColors() {
        HashMap<Marker2.MarkerType, String> values = KeyValueCache.getInstance().values;
        if (values.isEmpty()) {
            return;
        }
        ColorStyler colorStyler = new ColorStyler(this.adapterNotifier);
        colorStyler.setStrokeColor(ResourceIds.ViewId.lpui_message_text, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_STROKE_COLOR));
        colorStyler.setBackgroundColor(ResourceIds.ViewId.lpui_message_text, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_BACKGROUND_COLOR));
    }

    @Override
    public void setAccessibilityDescription() {
        String agentString = SdkCore.instance.appContext.getResources().getString(ResourceIds.StringRes.lp_accessibility_agent);
        String receivedString = SdkCore.instance.appContext.getResources().getString(ResourceIds.StringRes.lp_accessibility_received);
        StringBuilder stringBuilder = new StringBuilder();
        String str = agentString + " ";
        if (!TextUtils.isEmpty(this.senderName)) {
            str = str + this.senderName;
        }

        // Uses the container's content description in place of message text; StringBuilder appends
        // a null description as the text null.
        stringBuilder = stringBuilder.append(str).append(": ").append(this.structuredContainer.getContentDescription()).append(", ");
        stringBuilder = stringBuilder.append(receivedString).append(" ");
        stringBuilder = stringBuilder.append(this.timestamp);
        setContentDescription(stringBuilder.toString());
    }

    @Override
    public void setAvatar(String avatarUrl) {
        loadAvatar(avatarUrl);
    }

    /**
     * A null or empty URL shows the tinted circular placeholder. Otherwise the tint is cleared
     * first so a placeholder tint from an earlier bind does not color the loaded picture.
     */
    private void loadAvatar(String avatarUrl){
        if (TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.with(SdkCore.instance.appContext).placeholder(ResourceIds.DrawableRes.lp_messaging_ui_ic_agent_avatar).transform(new CircleBitmapTransformation()).into(this.avatarView, null);
            this.avatarView.setColorFilter(this.avatarView.getContext().getResources().
                    getColor(ResourceIds.ColorRes.agent_avatar_icon_color), PorterDuff.Mode.MULTIPLY);
            return;
        }
        this.avatarView.setColorFilter(null);
        Uri.parse(avatarUrl);
        ImageLoader.with(SdkCore.instance.appContext).load(avatarUrl).placeholder(ResourceIds.DrawableRes.lp_messaging_ui_ic_agent_avatar).transform(new CircleBitmapTransformation()).into(this.avatarView, null);
    }

    @Override
    public void setMessageText(String textMessage) {
        this.messageText.setLinksClickable(true);
        this.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        setBodyText(textMessage);
        int k = this.isTextAccessible(this.messageText) ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO;
        if (Build.VERSION.SDK_INT >= 16) {
            this.messageText.setImportantForAccessibility(k);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // Empties the container so a reused holder starts with no structured views.
        structuredContainer.removeAllViews();
    }
}
