/*
 * Groups Android resource ids by resource type in nested holder classes, each field copying one R
 * constant under the same name. Nothing here reads a resource: callers pass these ids to a Context
 * or Resources to get the text, colour, drawable, layout, menu or view. The groups are independent
 * and hold no state beyond the ids. Some names occur in more than one group, such as
 * agent_avatar_icon_color in Strings and in ColorRes, yet those ids come from different R types
 * and are not interchangeable.
 */
package com.evdedex.internal;

/**
 * Internal reference table to the resources of the SDK: each field copies an id from R.
 */
public final class ResourceIds {

    /**
     * Theme defaults read by LpSdk.init (colours given as strings).
     */
    public static final class Strings {
        /**
         * These are R.string ids, so resolving one gives text that must still be parsed into a
         * colour. Each field is static final, but it is a compile-time constant only if the R
         * field it copies is one; otherwise it is set when the nested class is first used.
         */
        public final static int agent_avatar_background_color = R.string.agent_avatar_background_color;
        /**
         * Same name as ColorRes.agent_avatar_icon_color, but this one is an R.string id. The two
         * are different numbers, and swapping them reads the wrong resource type.
         */
        public final static int agent_avatar_icon_color = R.string.agent_avatar_icon_color;
        public final static int agent_bubble_background_color = R.string.agent_bubble_background_color;
        public final static int agent_bubble_link_preview_background_color = R.string.agent_bubble_link_preview_background_color;
        public final static int agent_bubble_link_preview_description_text_color = R.string.agent_bubble_link_preview_description_text_color;
        public final static int agent_bubble_link_preview_title_text_color = R.string.agent_bubble_link_preview_title_text_color;
        public final static int agent_bubble_message_link_text_color = R.string.agent_bubble_message_link_text_color;
        public final static int agent_bubble_message_text_color = R.string.agent_bubble_message_text_color;
        /**
         * The pci_form_invitation ids appear only in the agent set. They cover background, button
         * background, button text, description, icon tint, stroke and title, each as its own
         * string resource.
         */
        public final static int agent_bubble_pci_form_invitation_background_btn_color = R.string.agent_bubble_pci_form_invitation_background_btn_color;
        public final static int agent_bubble_pci_form_invitation_background_color = R.string.agent_bubble_pci_form_invitation_background_color;
        public final static int agent_bubble_pci_form_invitation_button_text_color = R.string.agent_bubble_pci_form_invitation_button_text_color;
        public final static int agent_bubble_pci_form_invitation_description_text_color = R.string.agent_bubble_pci_form_invitation_description_text_color;
        /**
         * ColorRes has an R.color id with this same name; only this field is a string id.
         */
        public final static int agent_bubble_pci_form_invitation_icon_tint_color = R.string.agent_bubble_pci_form_invitation_icon_tint_color;
        public final static int agent_bubble_pci_form_invitation_stroke_color = R.string.agent_bubble_pci_form_invitation_stroke_color;
        public final static int agent_bubble_pci_form_invitation_title_text_color = R.string.agent_bubble_pci_form_invitation_title_text_color;
        public final static int agent_bubble_stroke_color = R.string.agent_bubble_stroke_color;
        public final static int agent_bubble_timestamp_text_color = R.string.agent_bubble_timestamp_text_color;
        /**
         * The brand set has no link_preview fields, unlike the agent and consumer sets; only the
         * brand ids listed here exist.
         */
        public final static int brand_bubble_background_color = R.string.brand_bubble_background_color;
        public final static int brand_bubble_message_link_text_color = R.string.brand_bubble_message_link_text_color;
        public final static int brand_bubble_message_text_color = R.string.brand_bubble_message_text_color;
        public final static int brand_bubble_stroke_color = R.string.brand_bubble_stroke_color;
        public final static int brand_bubble_timestamp_text_color = R.string.brand_bubble_timestamp_text_color;
        public final static int consumer_bubble_background_color = R.string.consumer_bubble_background_color;
        public final static int consumer_bubble_link_preview_background_color = R.string.consumer_bubble_link_preview_background_color;
        public final static int consumer_bubble_link_preview_description_text_color = R.string.consumer_bubble_link_preview_description_text_color;
        public final static int consumer_bubble_link_preview_title_text_color = R.string.consumer_bubble_link_preview_title_text_color;
        public final static int consumer_bubble_message_link_text_color = R.string.consumer_bubble_message_link_text_color;
        public final static int consumer_bubble_message_text_color = R.string.consumer_bubble_message_text_color;
        /**
         * Only the consumer set has a state text colour; the agent and brand sets have none here.
         */
        public final static int consumer_bubble_state_text_color = R.string.consumer_bubble_state_text_color;
        public final static int consumer_bubble_stroke_color = R.string.consumer_bubble_stroke_color;
        public final static int consumer_bubble_timestamp_text_color = R.string.consumer_bubble_timestamp_text_color;
        public final static int conversation_background = R.string.conversation_background;
        public final static int conversation_controller_message_text_color = R.string.conversation_controller_message_text_color;
        public final static int conversation_separator_text_color = R.string.conversation_separator_text_color;
        /**
         * The feedback_fragment entries are resolved the same way as the bubble entries, by
         * getString on their id.
         */
        public final static int feedback_fragment_background_color = R.string.feedback_fragment_background_color;
        public final static int feedback_fragment_rate_text = R.string.feedback_fragment_rate_text;
        public final static int feedback_fragment_star = R.string.feedback_fragment_star;
        public final static int feedback_fragment_title_question = R.string.feedback_fragment_title_question;
        public final static int feedback_fragment_title_yesno = R.string.feedback_fragment_title_yesno;
        public final static int feedback_fragment_yesno_btn_default_background = R.string.feedback_fragment_yesno_btn_default_background;
        public final static int feedback_fragment_yesno_btn_stroke_default = R.string.feedback_fragment_yesno_btn_stroke_default;
        public final static int system_bubble_text_color = R.string.system_bubble_text_color;
        public final static int unread_indicator_bubble_text_color = R.string.unread_indicator_bubble_text_color;
    }

    /**
     * Texts of the SOAP service task (ServiceTask).
     */
    public static final class StringIds {
        /**
         * ResolverBase also declares a nested StringIds, so code that imports both must name the
         * outer class to tell them apart.
         */
        public final static int text_alert_connection_1 = R.string.text_alert_connection_1;
    }

    /**
     * Animations of the conversation screen.
     */
    public static final class AnimRes {
        /**
         * An R.anim id becomes an Animation through AnimationUtils.loadAnimation, which builds a
         * new object on each call.
         */
        public final static int lpmessaging_ui_right_left_bounce = R.anim.lpmessaging_ui_right_left_bounce;
        public final static int lpmessaging_ui_slide_in = R.anim.lpmessaging_ui_slide_in;
        public final static int lpmessaging_ui_slide_out = R.anim.lpmessaging_ui_slide_out;
    }

    /**
     * Arrays of the conversation screen.
     */
    public static final class ArrayRes {
        /**
         * Resolving an array id returns the whole array defined in resources, so its length and
         * order come from the resource, not from this field.
         */
        public final static int message_receive_text = R.array.message_receive_text;
    }

    /**
     * Switches of the conversation screen.
     */
    public static final class BoolRes {
        /**
         * Bool ids let these switches differ by resource qualifier such as screen size or locale.
         * The flag is read with Resources.getBoolean, not from this field.
         */
        public final static int contextual_menu_on_toolbar = R.bool.contextual_menu_on_toolbar;
        public final static int scroll_down_indicator_enabled = R.bool.scroll_down_indicator_enabled;
        public final static int show_feedback = R.bool.show_feedback;
    }

    /**
     * Colours of the conversation screen.
     */
    public static final class ColorRes {
        /**
         * This R.color id resolves to a colour int through the context. Its namesake in Strings is
         * an R.string id with a different value.
         */
        public final static int agent_avatar_icon_color = R.color.agent_avatar_icon_color;
        public final static int agent_bubble_pci_form_invitation_icon_tint_color = R.color.agent_bubble_pci_form_invitation_icon_tint_color;
    }

    /**
     * Dimensions of the conversation screen.
     */
    public static final class DimenRes {
        /**
         * Resources.getDimension returns the size in pixels for the current display density, so
         * the same id gives different numbers on different screens.
         */
        public final static int large_text_size = R.dimen.large_text_size;
        public final static int regular_text_size = R.dimen.regular_text_size;
        public final static int xlarge_text_size = R.dimen.xlarge_text_size;
    }

    /**
     * Drawables of the conversation screen.
     */
    public static final class DrawableRes {
        /**
         * Drawables loaded from the same id can share their constant state, so call mutate() on
         * one before tinting it on its own.
         */
        public final static int lp_messaging_ui_brand_logo = R.drawable.lp_messaging_ui_brand_logo;
        public final static int lp_messaging_ui_ic_agent_avatar = R.drawable.lp_messaging_ui_ic_agent_avatar;
        public final static int lpinfra_ui_chat_bubble_start = R.drawable.lpinfra_ui_chat_bubble_start;
        public final static int lpmessaging_ui_consumer_bubble_background = R.drawable.lpmessaging_ui_consumer_bubble_background;
        public final static int lpmessaging_ui_ic_msg_read = R.drawable.lpmessaging_ui_ic_msg_read;
        public final static int lpmessaging_ui_ic_msg_received = R.drawable.lpmessaging_ui_ic_msg_received;
        public final static int lpmessaging_ui_ic_msg_sent = R.drawable.lpmessaging_ui_ic_msg_sent;
        public final static int lpmessaging_ui_ic_pci_form_error = R.drawable.lpmessaging_ui_ic_pci_form_error;
        public final static int lpmessaging_ui_ic_pci_form_form = R.drawable.lpmessaging_ui_ic_pci_form_form;
        public final static int lpmessaging_ui_ic_pci_form_form_without_status = R.drawable.lpmessaging_ui_ic_pci_form_form_without_status;
        public final static int lpmessaging_ui_ic_pci_form_no_access = R.drawable.lpmessaging_ui_ic_pci_form_no_access;
        public final static int lpmessaging_ui_ic_pci_form_submitted = R.drawable.lpmessaging_ui_ic_pci_form_submitted;
        public final static int lpmessaging_ui_ic_state_sending = R.drawable.lpmessaging_ui_ic_state_sending;
        /**
         * The download, download-error and light-large images are separate drawables, each
         * resolved from its own id.
         */
        public final static int lpmessaging_ui_image_download = R.drawable.lpmessaging_ui_image_download;
        public final static int lpmessaging_ui_image_error_download = R.drawable.lpmessaging_ui_image_error_download;
        public final static int lpmessaging_ui_image_light_large = R.drawable.lpmessaging_ui_image_light_large;
        public final static int lpmessaging_ui_image_progress_bar = R.drawable.lpmessaging_ui_image_progress_bar;
        public final static int lpmessaging_ui_secure_form_progress_bar = R.drawable.lpmessaging_ui_secure_form_progress_bar;
    }

    /**
     * Integer settings of the conversation screen.
     */
    public static final class IntegerRes {
        /**
         * These are integer ids, not the numbers themselves. The millisecond values come from
         * Resources.getInteger with these ids, so a timeout is changed in the resource, not here.
         */
        public final static int background_timeout_long_ms = R.integer.background_timeout_long_ms;
        public final static int background_timeout_short_ms = R.integer.background_timeout_short_ms;
        public final static int message_receive_icons = R.integer.message_receive_icons;
        public final static int recycler_view_cache_size = R.integer.recycler_view_cache_size;
        /**
         * The zoom level is whatever the integer resource defines; this field only locates it.
         */
        public final static int structured_content_map_zoom = R.integer.structured_content_map_zoom;
    }

    /**
     * Layouts of the conversation screen.
     */
    public static final class LayoutRes {
        /**
         * Each inflation of a layout id with LayoutInflater builds a new view tree, so elements
         * built from the same id share no views.
         */
        public final static int lpmessaging_ui_chat_bubble_sc_element_button = R.layout.lpmessaging_ui_chat_bubble_sc_element_button;
        public final static int lpmessaging_ui_chat_bubble_sc_element_image = R.layout.lpmessaging_ui_chat_bubble_sc_element_image;
        public final static int lpmessaging_ui_chat_bubble_sc_element_map = R.layout.lpmessaging_ui_chat_bubble_sc_element_map;
        public final static int lpmessaging_ui_chat_bubble_sc_element_text_view = R.layout.lpmessaging_ui_chat_bubble_sc_element_text_view;
        public final static int lpmessaging_ui_chat_bubble_sc_horizontal_separator = R.layout.lpmessaging_ui_chat_bubble_sc_horizontal_separator;
        public final static int lpmessaging_ui_chat_bubble_sc_layout_horizontal = R.layout.lpmessaging_ui_chat_bubble_sc_layout_horizontal;
        /**
         * Horizontal and vertical layouts and separators are separate layout ids, one per
         * orientation.
         */
        public final static int lpmessaging_ui_chat_bubble_sc_layout_vertical = R.layout.lpmessaging_ui_chat_bubble_sc_layout_vertical;
        public final static int lpmessaging_ui_chat_bubble_sc_vertical_separator = R.layout.lpmessaging_ui_chat_bubble_sc_vertical_separator;
        public final static int lpmessaging_ui_fragment_conversation = R.layout.lpmessaging_ui_fragment_conversation;
    }

    /**
     * Menus of the conversation screen.
     */
    public static final class MenuRes {
        /**
         * A menu id is turned into menu items with MenuInflater.
         */
        public final static int lpmessaging_ui_item_copy_menu = R.menu.lpmessaging_ui_item_copy_menu;
    }

    /**
     * Texts of the conversation screen.
     */
    public static final class StringRes {
        /**
         * getString resolves these ids, and the text follows the device locale through the
         * matching values resources.
         */
        public final static int lp_accessibility_agent = R.string.lp_accessibility_agent;
        public final static int lp_accessibility_photo = R.string.lp_accessibility_photo;
        public final static int lp_accessibility_received = R.string.lp_accessibility_received;
        public final static int lp_accessibility_sc_button = R.string.lp_accessibility_sc_button;
        public final static int lp_accessibility_sc_destination = R.string.lp_accessibility_sc_destination;
        public final static int lp_accessibility_sc_image = R.string.lp_accessibility_sc_image;
        public final static int lp_accessibility_sc_map = R.string.lp_accessibility_sc_map;
        public final static int lp_accessibility_sc_text = R.string.lp_accessibility_sc_text;
        public final static int lp_accessibility_you = R.string.lp_accessibility_you;
        /**
         * lp_cancel and lp_ok are plain string ids that can be resolved as dialog button labels
         * through getString.
         */
        public final static int lp_cancel = R.string.lp_cancel;
        public final static int lp_clear_history_dialog_message = R.string.lp_clear_history_dialog_message;
        public final static int lp_clear_history_dialog_positive_button = R.string.lp_clear_history_dialog_positive_button;
        public final static int lp_clear_history_dialog_title = R.string.lp_clear_history_dialog_title;
        public final static int lp_end_conversation_first = R.string.lp_end_conversation_first;
        public final static int lp_menu_copy = R.string.lp_menu_copy;
        /**
         * This holds the same R.string id as ResolverBase.StringIds.lp_no_network_toast_message,
         * so both fields have the same value.
         */
        public final static int lp_no_network_toast_message = R.string.lp_no_network_toast_message;
        public final static int lp_ok = R.string.lp_ok;
        public final static int lp_resend_failed_conversation_closed = R.string.lp_resend_failed_conversation_closed;
        /**
         * Each secure_form id names one message text; choosing which one applies is left to the
         * caller.
         */
        public final static int lpmessaging_ui_secure_form_consumer_submitted_message = R.string.lpmessaging_ui_secure_form_consumer_submitted_message;
        public final static int lpmessaging_ui_secure_form_error_message = R.string.lpmessaging_ui_secure_form_error_message;
        public final static int lpmessaging_ui_secure_form_expired_message = R.string.lpmessaging_ui_secure_form_expired_message;
        public final static int lpmessaging_ui_secure_form_submitted_message = R.string.lpmessaging_ui_secure_form_submitted_message;
        public final static int lpmessaging_ui_secure_form_to_fill_in_message = R.string.lpmessaging_ui_secure_form_to_fill_in_message;
        public final static int lpmessaging_ui_secure_form_viewed_message = R.string.lpmessaging_ui_secure_form_viewed_message;
    }

    /**
     * View ids of the conversation screen.
     */
    public static final class ViewId {
        /**
         * R.id values are shared app-wide by name, so findViewById with one of these must be
         * called on the view that holds the intended layout.
         */
        public final static int attachment_menu = R.id.attachment_menu;
        public final static int lpmessaging_ui_connection_status_view = R.id.lpmessaging_ui_connection_status_view;
        public final static int lpui_agent_bubbleAvatar = R.id.lpui_agent_bubbleAvatar;
        public final static int lpui_agent_structured_content_container = R.id.lpui_agent_structured_content_container;
        public final static int lpui_brand_bubbleAvatar = R.id.lpui_brand_bubbleAvatar;
        public final static int lpui_conversation_separator_line = R.id.lpui_conversation_separator_line;
        public final static int lpui_enter = R.id.lpui_enter;
        public final static int lpui_fragment_child_container = R.id.lpui_fragment_child_container;
        public final static int lpui_image_message_view = R.id.lpui_image_message_view;
        public final static int lpui_list_enter_msg_container = R.id.lpui_list_enter_msg_container;
        public final static int lpui_message_description = R.id.lpui_message_description;
        public final static int lpui_message_error = R.id.lpui_message_error;
        public final static int lpui_message_form_btn = R.id.lpui_message_form_btn;
        public final static int lpui_message_form_icon = R.id.lpui_message_form_icon;
        public final static int lpui_message_form_image = R.id.lpui_message_form_image;
        public final static int lpui_message_form_progressbar = R.id.lpui_message_form_progressbar;
        public final static int lpui_message_form_wrapper = R.id.lpui_message_form_wrapper;
        public final static int lpui_message_image = R.id.lpui_message_image;
        public final static int lpui_message_progress_bar_general = R.id.lpui_message_progress_bar_general;
        public final static int lpui_message_site_name = R.id.lpui_message_site_name;
        public final static int lpui_message_state_icon = R.id.lpui_message_state_icon;
        public final static int lpui_message_state_text = R.id.lpui_message_state_text;
        public final static int lpui_message_status_image = R.id.lpui_message_status_image;
        public final static int lpui_message_text = R.id.lpui_message_text;
        public final static int lpui_message_text_title = R.id.lpui_message_text_title;
        public final static int lpui_message_timestamp = R.id.lpui_message_timestamp;
        public final static int lpui_recycler_view = R.id.lpui_recycler_view;
        public final static int lpui_scroll_down_indicator = R.id.lpui_scroll_down_indicator;
        public final static int lpui_title_message = R.id.lpui_title_message;
    }
}
