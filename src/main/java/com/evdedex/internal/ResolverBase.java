/*
 * Groups the input bar's resource ids by resource kind in nested holder classes and loads no
 * resource itself. Callers pass the ids to Context or Resources calls. A ViewIds lookup only finds
 * a view that is present in the layout that was inflated.
 */
package com.evdedex.internal;

/**
 * Resource ids of the message input bar (EnterMessageView): each field copies an id from R.
 */
public final class ResolverBase {

    public static final class AnimationIds {
        /**
         * An R.anim id becomes an Animation through AnimationUtils.loadAnimation, which builds a
         * new object on each call.
         */
        public final static int menu_icon_amination_in = R.anim.menu_icon_amination_in;
        public final static int menu_icon_amination_out = R.anim.menu_icon_amination_out;
    }

    public static final class BoolIds {
        /**
         * These are bool resource ids, so the switches can differ by resource qualifier. The flag
         * itself is read with Resources.getBoolean.
         */
        public final static int enable_photo_sharing = R.bool.enable_photo_sharing;
        public final static int link_preview_enable_feature = R.bool.link_preview_enable_feature;
        public final static int link_preview_enable_real_time_preview = R.bool.link_preview_enable_real_time_preview;
        public final static int use_send_image_button = R.bool.use_send_image_button;
    }

    public static final class ColorIds {
        /**
         * R.color ids resolve to colour ints through the context. The enabled and disabled
         * send-text colours are separate resources.
         */
        public final static int lp_enter_msg_hint = R.color.lp_enter_msg_hint;
        public final static int lp_enter_msg_text = R.color.lp_enter_msg_text;
        public final static int lp_send_button_text_disable = R.color.lp_send_button_text_disable;
        public final static int lp_send_button_text_enable = R.color.lp_send_button_text_enable;
    }

    public static final class DrawableIds {
        public final static int lpinfra_ui_ic_attach = R.drawable.lpinfra_ui_ic_attach;
        public final static int lpinfra_ui_ic_close = R.drawable.lpinfra_ui_ic_close;
    }

    public static final class LayoutIds {
        /**
         * Each inflation of a layout id builds a new view tree; the preview content layout is a
         * resource separate from the main input layout.
         */
        public final static int lpinfra_ui_enter_message_layout = R.layout.lpinfra_ui_enter_message_layout;
        public final static int lpinfra_ui_enter_message_preview_content_layout = R.layout.lpinfra_ui_enter_message_preview_content_layout;
    }

    public static final class StringIds {
        public final static int lp_accessibility_attachment_menu_button_collapsed = R.string.lp_accessibility_attachment_menu_button_collapsed;
        public final static int lp_accessibility_attachment_menu_button_expanded = R.string.lp_accessibility_attachment_menu_button_expanded;
        public final static int lp_enter_message = R.string.lp_enter_message;
        /**
         * This holds the same R.string id as ResourceIds.StringRes.lp_no_network_toast_message, so
         * both fields have the same value.
         */
        public final static int lp_no_network_toast_message = R.string.lp_no_network_toast_message;
    }

    public static final class ViewIds {
        /**
         * R.id values are shared app-wide by name, so generic ids such as close_btn, title and
         * description must be looked up on the right parent view.
         */
        public final static int close_btn = R.id.close_btn;
        public final static int description = R.id.description;
        public final static int image_post_set = R.id.image_post_set;
        public final static int lpui_attach_file = R.id.lpui_attach_file;
        public final static int lpui_drop_preview_view = R.id.lpui_drop_preview_view;
        public final static int lpui_enter_message_send = R.id.lpui_enter_message_send;
        public final static int lpui_enter_message_send_button = R.id.lpui_enter_message_send_button;
        public final static int lpui_enter_message_text = R.id.lpui_enter_message_text;
        public final static int title = R.id.title;
    }
}
