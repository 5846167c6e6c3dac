/*
 * Shows a message bubble styled with the consumer bubble theme colors, with a delivery state shown
 * in text or icon mode as chosen by an integer resource. updateState is the main entry: it sets
 * the state's visibility, label, icon and error icon, then refreshes the accessibility label.
 * restoreState replays a saved state through updateState. Every instance shares the static
 * iconsMode and receiveTexts, and each constructor rewrites them; getStateLabel and
 * getStateIconRes read them. Tapping the error icon asks the controller to resend the message and
 * may show a toast.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class MessageStateViewHolder extends MessageViewHolder {

    private static final String TAG = "cuf";

    /**
     * Visible only for the ERROR state; tapping it triggers a resend.
     */
    protected ImageView errorIcon;

    /**
     * restoreState uses this as the direction for the replayed state.
     */
    protected ChatMessage2.MessageType direction;

    protected ImageView stateIcon;

    protected TextView stateText;

    /**
     * Receipt icon level read from resources; 0 means receipts are shown as text only.
     */
    protected static int iconsMode;

    /**
     * Receipt labels for the message states.
     */
    protected static String[] receiveTexts;

    /**
     * Either DisplayMode.TEXT or DisplayMode.ICON, fixed at construction from iconsMode.
     */
    protected int stateDisplayMode;

    public MessageStateViewHolder(View itemView, ChatMessage2.MessageType direction) {
        super(itemView);

        this.direction = direction;

        stateText = itemView.findViewById(ResourceIds.ViewId.lpui_message_state_text);

        stateIcon = itemView.findViewById(ResourceIds.ViewId.lpui_message_state_icon);

        errorIcon = itemView.findViewById(ResourceIds.ViewId.lpui_message_error);

        Context context = SdkCore.instance.appContext;
        // iconsMode is static, so building any holder updates the icon choice in getStateIconRes
        // for all holders.
        iconsMode = context.getResources().getInteger(ResourceIds.IntegerRes.message_receive_icons);
        // The two branches differ only in display mode; both read their labels from the same
        // array.
        if (iconsMode == 0) {
            stateDisplayMode = DisplayMode.TEXT;
            receiveTexts = context.getResources().getStringArray(ResourceIds.ArrayRes.message_receive_text);
        } else {
            stateDisplayMode = DisplayMode.ICON;
            receiveTexts = context.getResources().getStringArray(ResourceIds.ArrayRes.message_receive_text);
        }

        // Apply theme colors
        applyColors();
    }

    @Override
    public void restoreState(Bundle state, ChatMessage message) {
        super.restoreState(state, message);

        // Get the saved state
        int stateOrdinal = state.getInt("EXTRA_MESSAGE_STATE", -1);

        // Apply the saved state, when known.
        if (stateOrdinal >= 0) {
            // values()[direction.ordinal()] resolves to the same constant as direction. A saved
            // ordinal outside the state enum's range would throw.
            updateState(ChatMessage2.MessageState.values()[stateOrdinal], ChatMessage2.MessageType.values()[direction.ordinal()], message);
        }

        // Label.
        updateDescription();
    }

    public void applyColors() {
        HashMap<Marker2.MarkerType, String> themeColorsMap = KeyValueCache.getInstance().keyValuesMap;

        // With an empty theme map, the layout's default colors are kept.
        if (!themeColorsMap.isEmpty()) {
            ColorStyler cs = new ColorStyler(adapterNotifier);

            // update message text and click colors.
            cs.setBubbleStrokeColor(ResourceIds.ViewId.lpui_message_text, themeColorsMap.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_STROKE_COLOR));
            cs.setBubbleBackgroundColor(ResourceIds.ViewId.lpui_message_text, themeColorsMap.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_BACKGROUND_COLOR));
            cs.setTextColor(ResourceIds.ViewId.lpui_message_text, themeColorsMap.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_MESSAGE_TEXT_COLOR));
            cs.setLinkTextColor(ResourceIds.ViewId.lpui_message_text, themeColorsMap.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_MESSAGE_LINK_TEXT_COLOR));
            cs.setTextColor(ResourceIds.ViewId.lpui_message_timestamp, themeColorsMap.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_TIMESTAMP_TEXT_COLOR));
            cs.setTextColor(ResourceIds.ViewId.lpui_message_state_text, themeColorsMap.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_STATE_TEXT_COLOR));

        }
    }

    @Override
    public void updateDescription() {
        String accessibilityAuthor = SdkCore.instance.appContext.getResources().getString(ResourceIds.StringRes.lp_accessibility_you);

        // Joins author, text, spoken timestamp and state label; for example, author A, text Hi,
        // timestamp T and label S give "A: Hi, T S".
        String sb =
                accessibilityAuthor + ": " +
                        messageTextView.getText().toString() + ", " +
                        spokenTimestamp + " " +
                        stateText.getText().toString();

        setAccessibilityDescription(sb);
    }


    /**
     * Changes only the view of the current display mode, so in ICON mode the state text keeps its
     * own visibility.
     */
    protected final void setStateVisibility(int visibility) {
        switch(stateDisplayMode) {
            case DisplayMode.TEXT:
                stateText.setVisibility(visibility);
                break;
            case DisplayMode.ICON:
                stateIcon.setVisibility(visibility);
                break;
        }
    }

    /**
     * The direction and message arguments are used only when the error icon is tapped, not to
     * choose the shown state.
     */
    public final void updateState(final ChatMessage2.MessageState state, final ChatMessage2.MessageType direction, final ChatMessage message) {

        // QUEUED and PENDING start with the state view hidden, and the delayed task posted through
        // stateText shows it 2000 ms later; any other state becomes visible at once.
        if (state == ChatMessage2.MessageState.QUEUED || state == ChatMessage2.MessageState.PENDING) {
            setStateVisibility(View.GONE);
            // Show the state again after a delay.
            stateText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setStateVisibility(View.VISIBLE);
                }
            }, 2000L);
        } else {
            setStateVisibility(View.VISIBLE);
        }

        // Update the shown message state according to the display mode.
        switch(stateDisplayMode) {
            case DisplayMode.TEXT:
                stateText.setText(getStateLabel(state));
                break;
            // ICON mode sets both the icon and the text label, even though setStateVisibility only
            // touches the icon.
            case DisplayMode.ICON:
                stateIcon.setImageResource(getStateIconRes(state));
                stateText.setText(getStateLabel(state));
                break;
        }

        // If message state is "delivery failed", add an error icon next to the message text
        if (state == ChatMessage2.MessageState.ERROR) {
            errorIcon.setVisibility(View.VISIBLE);
            errorIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Computed at tap time, so each tap issues its own resend; -1 means no toast
                    // is shown.
                    final int errorMessageId = getErrorMessageId(message, direction);
                    if (errorMessageId != -1) {
                        Toast.makeText(errorIcon.getContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            errorIcon.setVisibility(View.GONE);
        }

        // Label.
        updateDescription();
    }

    /**
     * Asks the controller to resend the message by its event and conversation ids, passing -1L as
     * the third argument. The result is used as a string resource id for the toast, and -1 means
     * none.
     */
    protected int getErrorMessageId(ChatMessage message, ChatMessage2.MessageType direction) {
        return SdkHolder.getInstance().getController().resendMessage(message.eventId, message.conversationId, -1L, direction);
    }

    static final class DisplayMode {
        public static final int ICON = 1;
        public static final int TEXT = 2;

        private static final int[] VALUES = new int[] {ICON, TEXT};

        public static int[] values() {
            // Returns a copy so the shared array stays unchanged.
            return VALUES.clone();
        }

        protected DisplayMode() {
        }
    }

    /**
     * Maps each state to a fixed index in receiveTexts: SENT 0, RECEIVED 1, READ 2, ERROR 3, and
     * both QUEUED and PENDING 4. The resource array needs at least five entries. Any other state
     * gives an empty label.
     */
    private static String getStateLabel(ChatMessage2.MessageState state) {
        switch(state) {
            case SENT:
                return receiveTexts[0];
            case RECEIVED:
                return receiveTexts[1];
            case READ:
                return receiveTexts[2];
            case ERROR:
                return receiveTexts[3];
            case QUEUED:
            case PENDING:
                return receiveTexts[4];
            default:
                return "";
        }
    }

    /**
     * iconsMode acts as a level. For example, at level 2 SENT shows the sent icon, RECEIVED shows
     * the received icon, and READ falls back to the received icon. Level 0 gives a transparent
     * color for every state, and ERROR is transparent at every level.
     */
    private static int getStateIconRes(ChatMessage2.MessageState state) {
        switch(state) {
            case SENT:
                return iconsMode > 0 ? ResourceIds.DrawableRes.lpmessaging_ui_ic_msg_sent : android.R.color.transparent;
            case RECEIVED:
                // Falls back to the sent icon when only one icon level is enabled.
                return iconsMode >= 2 ? ResourceIds.DrawableRes.lpmessaging_ui_ic_msg_received : iconsMode == 1 ? ResourceIds.DrawableRes.lpmessaging_ui_ic_msg_sent : android.R.color.transparent;
            case READ:
                // Falls back to lower icons when fewer icon levels are enabled.
                return iconsMode >= 3 ? ResourceIds.DrawableRes.lpmessaging_ui_ic_msg_read : iconsMode == 2 ? ResourceIds.DrawableRes.lpmessaging_ui_ic_msg_received : iconsMode == 1 ? ResourceIds.DrawableRes.lpmessaging_ui_ic_msg_sent : android.R.color.transparent;
            case PENDING:
            case QUEUED:
                return iconsMode > 0 ? ResourceIds.DrawableRes.lpmessaging_ui_ic_state_sending : android.R.color.transparent;
            case ERROR:
            default:
                return android.R.color.transparent;
        }
    }

    /**
     * With links, the view gets link movement so taps on links work, and it is exposed to
     * accessibility only if it has clickable links. Without links, the plain text is set and
     * accessibility importance is left unchanged.
     */
    public void setMessageText(String text, boolean isLinkable) {
        messageTextView.setLinksClickable(isLinkable);
        if (isLinkable) {
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

            setTextWithLinks(text);

            final int importance = hasClickableLinks(messageTextView)
                                   ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                                   : View.IMPORTANT_FOR_ACCESSIBILITY_NO;

            // setImportantForAccessibility exists only from API 16, so older devices skip this
            // step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                messageTextView.setImportantForAccessibility(importance);
            }
        } else {
            messageTextView.setText(text);
        }
    }
}
