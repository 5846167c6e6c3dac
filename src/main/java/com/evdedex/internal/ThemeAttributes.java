/*
 * Holds only the nested enum of theme attribute keys for the conversation screens, and the class
 * itself adds no members to PlaceholderTask.
 */
package com.evdedex.internal;

public final class ThemeAttributes extends PlaceholderTask {
    /**
     * Theme attribute keys of the conversation screens.
     */
    public enum ThemeKey implements Marker2.MarkerType {
        // Conversation
        CONVERSATION_BACKGROUND,
        /**
         * The keys implement Marker2.MarkerType, so they can be used wherever that type is
         * expected. values() returns them in declaration order, so inserting or reordering keys
         * shifts ordinal() for every key after the change.
         */
        BUBBLE_SELECTED_BACKGROUND_COLOR,

        // Brand Bubble
        BRAND_BUBBLE_STROKE_COLOR,
        BRAND_BUBBLE_BACKGROUND_COLOR,
        BRAND_BUBBLE_MESSAGE_TEXT_COLOR,
        BRAND_BUBBLE_MESSAGE_LINK_TEXT_COLOR,
        BRAND_BUBBLE_TIMESTAMP_TEXT_COLOR,
        BRAND_LOGO_BACKGROUND_COLOR,

        // Agent Bubble
        AGENT_BUBBLE_STROKE_COLOR,
        /**
         * Agent bubbles have link-preview keys for background, description and title, matching the
         * three consumer link-preview keys below, while brand bubbles have none.
         */
        AGENT_BUBBLE_BACKGROUND_COLOR,
        AGENT_BUBBLE_MESSAGE_TEXT_COLOR,
        AGENT_BUBBLE_MESSAGE_LINK_TEXT_COLOR,
        AGENT_BUBBLE_TIMESTAMP_TEXT_COLOR,
        AGENT_AVATAR_BACKGROUND_COLOR,
        AGENT_AVATAR_ICON_COLOR,
        AGENT_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR,
        AGENT_BUBBLE_LINK_PREVIEW_DESCRIPTION_MESSAGE_TEXT_COLOR,
        AGENT_BUBBLE_LINK_PREVIEW_TITLE_MESSAGE_TEXT_COLOR,

        // Agent Bubble PCI form invitation
        AGENT_BUBBLE_PCI_FORM_INVITATION_TITLE_TEXT_COLOR,
        AGENT_BUBBLE_PCI_FORM_INVITATION_DESCRIPTION_TEXT_COLOR,
        AGENT_BUBBLE_PCI_FORM_INVITATION_BUTTON_TEXT_COLOR,
        AGENT_BUBBLE_PCI_FORM_INVITATION_ICON_TINT_COLOR,
        AGENT_BUBBLE_PCI_FORM_INVITATION_STROKE_COLOR,
        AGENT_BUBBLE_PCI_FORM_INVITATION_BACKGROUND_COLOR,
        AGENT_BUBBLE_PCI_FORM_INVITATION_BACKGROUND_BTN_COLOR,

        // Consumer Bubble
        CONSUMER_BUBBLE_STATE_TEXT_COLOR,
        CONSUMER_BUBBLE_TIMESTAMP_TEXT_COLOR,
        CONSUMER_BUBBLE_MESSAGE_LINK_TEXT_COLOR,
        CONSUMER_BUBBLE_MESSAGE_TEXT_COLOR,
        CONSUMER_BUBBLE_BACKGROUND_COLOR,
        CONSUMER_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR,
        CONSUMER_BUBBLE_LINK_PREVIEW_DESCRIPTION_MESSAGE_TEXT_COLOR,
        CONSUMER_BUBBLE_LINK_PREVIEW_TITLE_MESSAGE_TEXT_COLOR,
        CONSUMER_BUBBLE_STROKE_COLOR,

        // System Bubble
        SYSTEM_BUBBLE_TEXT_COLOR,
        SYSTEM_CONVERSATION_SEPARATOR_TEXT_COLOR,
        UNREAD_INDICATOR_BUBBLE_TEXT_COLOR,
        SYSTEM_CONVERSATION_CONTROLLER_MESSAGE_TEXT_COLOR,

        // Feedback Fragment
        FEEDBACK_FRAGMENT_BACKGROUND_COLOR,
        /**
         * Several feedback keys, such as FEEDBACK_FRAGMENT_STAR, lack a COLOR suffix, so a key's
         * name alone does not tell what kind of value it names.
         */
        FEEDBACK_FRAGMENT_TITLE_QUESTION,
        FEEDBACK_FRAGMENT_STAR,
        FEEDBACK_FRAGMENT_RATE_TEXT,
        FEEDBACK_FRAGMENT_AGENT_DETAILS_NAME,
        FEEDBACK_FRAGMENT_TITLE_YESNO,
        FEEDBACK_FRAGMENT_YESNO_BTN_DEFAULT_BACKGROUND,
        /**
         * The trailing comma after the last key is legal Java, so a key can be appended without
         * editing this line.
         */
        FEEDBACK_FRAGMENT_YESNO_BTN_STROKE_DEFAULT,
    }
}
