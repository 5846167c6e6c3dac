/*
 * Gives co-app code package-local names for layout, view, string, drawable, dimension, boolean,
 * animation, colour, integer, style, array and styleable ids; every field just holds the value of
 * the R field of the same kind and name, and nothing is computed. The nested classes only group
 * names, so a resource can be reached under either scheme, and where both schemes declare a name
 * they hold the same value. Adding a resource means adding it to the resources and a matching
 * field here.
 */
package com.evdedex.internal;

/**
 * Internal reference table to the co-app resources. Each field copies an id (styleables: the
 * attribute array or index) from the generated R class. The co-app code reads the same resources
 * under two naming schemes, the XxxResources classes and R-style lower-case classes; both copy
 * the same R values.
 */
public final class CoAppResources {

    /**
     * Layout resource ids.
     */
    public static final class LayoutResources {
        /**
         * Layout id; pass it to LayoutInflater.inflate or setContentView to build the views it
         * describes.
         */
        public final static int activity_test =
                R.layout.activity_test;

        /**
         * Layout ids are resolved against the current configuration when inflated, so qualified
         * variants of a layout are picked automatically.
         */
        public final static int coapp_call_view =
                R.layout.coapp_call_view;

        public final static int coapp_calling_avatar =
                R.layout.coapp_calling_avatar;

        public final static int coapp_frame =
                R.layout.coapp_frame;

        public final static int coapp_widget_button =
                R.layout.coapp_widget_button;

        /**
         * All fields here are plain ints, so passing an id of the wrong kind compiles and fails
         * only at run time, typically with Resources.NotFoundException.
         */
        public final static int coapp_widget_button_container =
                R.layout.coapp_widget_button_container;
    }

    /**
     * View ids.
     */
    public static final class IdResources {
        /**
         * Holds the same value as id.acceptButton; both copy R.id.acceptButton, so either name
         * finds the same view.
         */
        public final static int acceptButton =
                R.id.acceptButton;

        /**
         * View ids only name views; the same id can appear in several layouts, and findViewById
         * searches the tree it is called on.
         */
        public final static int backgroundTint =
                R.id.backgroundTint;

        /**
         * A view id; layout.coapp_action_bar has the same name but copies a layout id, and the two
         * are not interchangeable.
         */
        public final static int coapp_action_bar =
                R.id.coapp_action_bar;

        /**
         * Same value as id.coapp_avatar_view.
         */
        public final static int coapp_avatar_view =
                R.id.coapp_avatar_view;

        public final static int coapp_background_video_view =
                R.id.coapp_background_video_view;

        /**
         * View id; layout.coapp_button shares the name but is a layout id.
         */
        public final static int coapp_button =
                R.id.coapp_button;

        public final static int coapp_top_frame_bar =
                R.id.coapp_top_frame_bar;

        public final static int coapp_topbar_goback =
                R.id.coapp_topbar_goback;

        public final static int coapp_topbar_switchcamera =
                R.id.coapp_topbar_switchcamera;

        /**
         * View id; LayoutResources.coapp_widget_button shares the name but is a layout id.
         */
        public final static int coapp_widget_button =
                R.id.coapp_widget_button;

        public final static int imageBackground =
                R.id.imageBackground;

        public final static int imageContainer =
                R.id.imageContainer;

        public final static int imageViewAvatar =
                R.id.imageViewAvatar;

        public final static int imageViewSecondary =
                R.id.imageViewSecondary;

        public final static int localVideoContainer =
                R.id.localVideoContainer;

        /**
         * View ids are looked up with findViewById, which returns null when the current view tree
         * has no view with this id.
         */
        public final static int ring =
                R.id.ring;

        public final static int ring2 =
                R.id.ring2;

        public final static int ring3 =
                R.id.ring3;

        public final static int test_button =
                R.id.test_button;

        public final static int textViewCallMessage =
                R.id.textViewCallMessage;

        public final static int textViewCallStatus =
                R.id.textViewCallStatus;

        public final static int textViewCallTime =
                R.id.textViewCallTime;

        /**
         * Same value as id.textViewCallerName.
         */
        public final static int textViewCallerName =
                R.id.textViewCallerName;

        /**
         * Not the same id as textViewCallerName; each copies its own R.id field.
         */
        public final static int textViewCallerNameTop =
                R.id.textViewCallerNameTop;

        public final static int textViewControlledBy =
                R.id.textViewControlledBy;
    }

    /**
     * String resource ids.
     */
    public static final class StringResources {
        /**
         * String id; Context.getString resolves it to the text for the current locale.
         */
        public final static int app_name =
                R.string.app_name;

        public final static int coapp_button_call_accept =
                R.string.coapp_button_call_accept;

        public final static int coapp_button_call_decline =
                R.string.coapp_button_call_decline;

        public final static int coapp_button_hangup =
                R.string.coapp_button_hangup;

        public final static int coapp_callview_btn_accept_caption =
                R.string.coapp_callview_btn_accept_caption;

        public final static int coapp_callview_btn_accept_coapp_caption =
                R.string.coapp_callview_btn_accept_coapp_caption;

        /**
         * Each string field copies its own R.string value; two strings with equal text still have
         * different ids.
         */
        public final static int coapp_callview_btn_accept_video_caption =
                R.string.coapp_callview_btn_accept_video_caption;

        public final static int coapp_callview_btn_coapp_caption =
                R.string.coapp_callview_btn_coapp_caption;

        public final static int coapp_callview_btn_decline_caption =
                R.string.coapp_callview_btn_decline_caption;

        public final static int coapp_callview_btn_hangup_caption =
                R.string.coapp_callview_btn_hangup_caption;

        public final static int coapp_callview_btn_mic_caption =
                R.string.coapp_callview_btn_mic_caption;

        public final static int coapp_callview_btn_mic_caption_muted =
                R.string.coapp_callview_btn_mic_caption_muted;

        public final static int coapp_callview_btn_speaker_caption =
                R.string.coapp_callview_btn_speaker_caption;

        public final static int coapp_callview_btn_video_caption =
                R.string.coapp_callview_btn_video_caption;

        public final static int coapp_callview_notification_lost_network =
                R.string.coapp_callview_notification_lost_network;

        public final static int coapp_callview_notification_re_established =
                R.string.coapp_callview_notification_re_established;

        public final static int coapp_default_avatar_url =
                R.string.coapp_default_avatar_url;

        public final static int coapp_default_caller_name =
                R.string.coapp_default_caller_name;

        public final static int coapp_invitation_control_message =
                R.string.coapp_invitation_control_message;

        public final static int coapp_invitation_control_status =
                R.string.coapp_invitation_control_status;

        public final static int coapp_invitation_screen_message =
                R.string.coapp_invitation_screen_message;

        public final static int coapp_invitation_screen_status =
                R.string.coapp_invitation_screen_status;

        public final static int coapp_invitation_video_status =
                R.string.coapp_invitation_video_status;

        public final static int coapp_invitation_voice_status =
                R.string.coapp_invitation_voice_status;

        public final static int coapp_notification_incall_message =
                R.string.coapp_notification_incall_message;

        public final static int coapp_ringtone_call =
                R.string.coapp_ringtone_call;

        public final static int coapp_ringtone_escalation =
                R.string.coapp_ringtone_escalation;

        public final static int coapp_useralert_cancel =
                R.string.coapp_useralert_cancel;

        public final static int coapp_useralert_join =
                R.string.coapp_useralert_join;

        public final static int coapp_useralert_serviceId =
                R.string.coapp_useralert_serviceId;

        public final static int messaging_sdk_coapp_intent_key =
                R.string.messaging_sdk_coapp_intent_key;

        /**
         * Read with getString like the other string ids; the text comes from the resources, so
         * changing it needs no code change.
         */
        public final static int messaging_sdk_message_key =
                R.string.messaging_sdk_message_key;
    }

    /**
     * Drawable resource ids.
     */
    public static final class DrawableResources {
        /**
         * Drawable id; ContextCompat.getDrawable loads it, as does setImageResource on an
         * ImageView.
         */
        public final static int coapp_default_avatar =
                R.drawable.coapp_default_avatar;

        public final static int coapp_frame_border =
                R.drawable.coapp_frame_border;

        public final static int coapp_frame_border_minimized_video_widget =
                R.drawable.coapp_frame_border_minimized_video_widget;

        public final static int coapp_notification_incall_animated_fading =
                R.drawable.coapp_notification_incall_animated_fading;

        public final static int ic_call =
                R.drawable.ic_call;

        /**
         * Same value as drawable.ic_coapp.
         */
        public final static int ic_coapp =
                R.drawable.ic_coapp;

        public final static int ic_coapp_invite_btn =
                R.drawable.ic_coapp_invite_btn;

        public final static int ic_conversation_scr =
                R.drawable.ic_conversation_scr;

        public final static int ic_conversation_scr_wmsg =
                R.drawable.ic_conversation_scr_wmsg;

        public final static int ic_end_call =
                R.drawable.ic_end_call;

        public final static int ic_mute =
                R.drawable.ic_mute;

        public final static int ic_send_message =
                R.drawable.ic_send_message;

        public final static int ic_speaker =
                R.drawable.ic_speaker;

        /**
         * Loading a drawable id builds a new Drawable, but its state is shared with others from
         * the same resource unless mutate is called.
         */
        public final static int ic_stat_end_call =
                R.drawable.ic_stat_end_call;

        public final static int ic_video =
                R.drawable.ic_video;

        public final static int ic_video_escalation_invite =
                R.drawable.ic_video_escalation_invite;
    }

    /**
     * Dimension resource ids.
     */
    public static final class DimenResources {
        /**
         * Dimension id; getDimensionPixelSize gives whole pixels for the screen density,
         * getDimension an unrounded float.
         */
        public final static int coapp_avatar_size_xsmall =
                R.dimen.coapp_avatar_size_xsmall;

        public final static int coapp_escalation_ringing_avatar_icon_padding_scale =
                R.dimen.coapp_escalation_ringing_avatar_icon_padding_scale;

        public final static int coapp_frame_border =
                R.dimen.coapp_frame_border;

        public final static int coapp_frame_border_avatar =
                R.dimen.coapp_frame_border_avatar;

        public final static int coapp_minimized_video_border =
                R.dimen.coapp_minimized_video_border;

        public final static int coapp_round_button_size_movable =
                R.dimen.coapp_round_button_size_movable;

        /**
         * Same value as dimen.coapp_round_button_size_small.
         */
        public final static int coapp_round_button_size_small =
                R.dimen.coapp_round_button_size_small;

        public final static int elevation_low =
                R.dimen.elevation_low;

        public final static int elevation_med =
                R.dimen.elevation_med;

        /**
         * Dimensions are converted to pixels when read, so the same id gives different pixel
         * counts on screens of different density.
         */
        public final static int threedp =
                R.dimen.threedp;

        public final static int twentydp =
                R.dimen.twentydp;
    }

    /**
     * Boolean resource ids; read the values with getResources().getBoolean.
     */
    public static final class BoolResources {
        /**
         * Each flag below is a boolean resource, so it can differ per configuration qualifier, for
         * example by screen size.
         */
        public final static int coapp_disable_activity_transition_animations =
                R.bool.coapp_disable_activity_transition_animations;

        public final static int coapp_hide_bgglsv_on_no_camera_permission =
                R.bool.coapp_hide_bgglsv_on_no_camera_permission;

        public final static int coapp_hide_fgglsv_on_no_camera_permission =
                R.bool.coapp_hide_fgglsv_on_no_camera_permission;

        public final static int coapp_show_notification_on_app_in_background =
                R.bool.coapp_show_notification_on_app_in_background;

        public final static int coapp_speakers_on_video =
                R.bool.coapp_speakers_on_video;
    }

    /**
     * Animation resource ids.
     */
    public static final class AnimResources {
        /**
         * Animation id; AnimationUtils.loadAnimation builds the Animation, and activity
         * transitions take such ids through overridePendingTransition.
         */
        public final static int anim_expanding_alpha =
                R.anim.anim_expanding_alpha;

        public final static int rotate_clockwise =
                R.anim.rotate_clockwise;

        public final static int rotate_counterclockwise =
                R.anim.rotate_counterclockwise;

        public final static int slide_in =
                R.anim.slide_in;

        /**
         * loadAnimation returns a new Animation object on each call for the same id.
         */
        public final static int slide_out =
                R.anim.slide_out;
    }

    /**
     * Color resource ids.
     */
    public static final class ColorIds {
        /**
         * Colour id, not a colour: resolve it with ContextCompat.getColor or getColorStateList
         * before handing it to a view.
         */
        public final static int coapp_button_primary =
                R.color.coapp_button_primary;

        public final static int coapp_button_secondary =
                R.color.coapp_button_secondary;

        public final static int coapp_button_toggles_primary =
                R.color.coapp_button_toggles_primary;

        public final static int coapp_button_toggles_secondary =
                R.color.coapp_button_toggles_secondary;
    }

    /**
     * Integer resource ids.
     */
    public static final class IntegerResources {
        /**
         * Integer id, not the number itself: getResources().getInteger reads the value.
         */
        public final static int coapp_notification_colorrgb_led =
                R.integer.coapp_notification_colorrgb_led;

        /**
         * Read with getInteger; the value is a plain int from the resources.
         */
        public final static int coapp_participantview_appear_duration =
                R.integer.coapp_participantview_appear_duration;

        public final static int coapp_runtimeperm_semaphore_timeout_ms =
                R.integer.coapp_runtimeperm_semaphore_timeout_ms;
    }

    /**
     * Styleable attribute arrays and their indices.
     */
    public static final class StyleableResources {
        /**
         * Attribute array passed to obtainStyledAttributes; the CoAppFrame_* fields below index
         * the TypedArray it returns.
         */
        public final static int[] CoAppFrame =
                R.styleable.CoAppFrame;

        /**
         * Valid only with the CoAppFrame array; an attribute the XML didn't set makes the
         * TypedArray getter return its default.
         */
        public final static int CoAppFrame_avatarImage =
                R.styleable.CoAppFrame_avatarImage;

        /**
         * Index of CoAppFrame_backgroundResource within CoAppFrame; the getter used must match the
         * attribute's declared format.
         */
        public final static int CoAppFrame_backgroundResource =
                R.styleable.CoAppFrame_backgroundResource;

        public final static int CoAppFrame_frameStatusMessage =
                R.styleable.CoAppFrame_frameStatusMessage;

        /**
         * Same value as styleable.EscalationView; the EscalationView_* indices exist only in that
         * class.
         */
        public final static int[] EscalationView =
                R.styleable.EscalationView;

        /**
         * RingingAvatarView_avatar and RingingAvatarView_scale below index the TypedArray obtained
         * with this array; recycle the TypedArray after reading.
         */
        public final static int[] RingingAvatarView =
                R.styleable.RingingAvatarView;

        public final static int RingingAvatarView_avatar =
                R.styleable.RingingAvatarView_avatar;

        /**
         * Index of RingingAvatarView_scale within RingingAvatarView; read it with the TypedArray
         * getter that matches the attribute's format.
         */
        public final static int RingingAvatarView_scale =
                R.styleable.RingingAvatarView_scale;
    }

    /**
     * Lower-case scheme for layout ids; none of its names repeat LayoutResources.
     */
    public static final class layout {
        public final static int coapp_action_bar =
                R.layout.coapp_action_bar;

        /**
         * Layout ids in this class are inflated like those in LayoutResources; the grouping has no
         * effect on the value.
         */
        public final static int coapp_actionsheet =
                R.layout.coapp_actionsheet;

        public final static int coapp_actionsheet_button =
                R.layout.coapp_actionsheet_button;

        public final static int coapp_actionsheet_button_notop =
                R.layout.coapp_actionsheet_button_notop;

        /**
         * Layout id; IdResources.coapp_button is the view id of the same name.
         */
        public final static int coapp_button =
                R.layout.coapp_button;

        public final static int coapp_escalation =
                R.layout.coapp_escalation;
    }

    /**
     * Lower-case scheme for view ids; acceptButton, coapp_avatar_view and textViewCallerName
     * repeat IdResources values.
     */
    public static final class id {
        /**
         * Same value as IdResources.acceptButton.
         */
        public final static int acceptButton =
                R.id.acceptButton;

        public final static int action_cancel =
                R.id.action_cancel;

        public final static int coapp_actionsheet_wrapper =
                R.id.coapp_actionsheet_wrapper;

        /**
         * Same value as IdResources.coapp_avatar_view.
         */
        public final static int coapp_avatar_view =
                R.id.coapp_avatar_view;

        public final static int coapp_btn =
                R.id.coapp_btn;

        public final static int coapp_btn_caption =
                R.id.coapp_btn_caption;

        public final static int coapp_btn_container =
                R.id.coapp_btn_container;

        public final static int coapp_btn_icon =
                R.id.coapp_btn_icon;

        public final static int coapp_escalation_view =
                R.id.coapp_escalation_view;

        /**
         * Only this scheme has declineButton; IdResources lists acceptButton but not it.
         */
        public final static int declineButton =
                R.id.declineButton;

        public final static int linearLayoutActionButtonsTop =
                R.id.linearLayoutActionButtonsTop;

        public final static int relativeLayoutActionButtonsBottom =
                R.id.relativeLayoutActionButtonsBottom;

        /**
         * Same value as IdResources.textViewCallerName.
         */
        public final static int textViewCallerName =
                R.id.textViewCallerName;

        public final static int textViewMessage =
                R.id.textViewMessage;

        public final static int textViewStatus =
                R.id.textViewStatus;
    }

    /**
     * None of these names are in StringResources, so they are reachable only here.
     */
    public static final class string {
        /**
         * Read with getString; like every string id, the text may differ by locale.
         */
        public final static int coapp_broadcast_intent_key =
                R.string.coapp_broadcast_intent_key;

        public final static int coapp_escalation_caller =
                R.string.coapp_escalation_caller;

        public final static int coapp_escalation_control_message =
                R.string.coapp_escalation_control_message;

        public final static int coapp_escalation_control_status =
                R.string.coapp_escalation_control_status;

        public final static int coapp_escalation_screen_message =
                R.string.coapp_escalation_screen_message;

        public final static int coapp_escalation_screen_status =
                R.string.coapp_escalation_screen_status;

        public final static int coapp_escalation_video_message =
                R.string.coapp_escalation_video_message;

        public final static int coapp_escalation_video_status =
                R.string.coapp_escalation_video_status;
    }

    /**
     * ic_coapp below repeats DrawableResources.ic_coapp; the other names are only here.
     */
    public static final class drawable {
        public final static int coapp_button_solid =
                R.drawable.coapp_button_solid;

        public final static int coapp_escalation_bg =
                R.drawable.coapp_escalation_bg;

        /**
         * Same value as DrawableResources.ic_coapp.
         */
        public final static int ic_coapp =
                R.drawable.ic_coapp;

        public final static int ic_coapp_escalation_invite_svg =
                R.drawable.ic_coapp_escalation_invite_svg;

        public final static int ic_video_escalation_invite_svg_ringing =
                R.drawable.ic_video_escalation_invite_svg_ringing;
    }

    /**
     * coapp_round_button_size_small repeats DimenResources; the other sizes and paddings are only
     * here.
     */
    public static final class dimen {
        public final static int coapp_actionbar_spacer_four =
                R.dimen.coapp_actionbar_spacer_four;

        public final static int coapp_actionbar_spacer_three =
                R.dimen.coapp_actionbar_spacer_three;

        public final static int coapp_actionbar_spacer_two =
                R.dimen.coapp_actionbar_spacer_two;

        public final static int coapp_actionbar_spacing_bottom_right =
                R.dimen.coapp_actionbar_spacing_bottom_right;

        public final static int coapp_round_button_padding_large =
                R.dimen.coapp_round_button_padding_large;

        public final static int coapp_round_button_padding_med =
                R.dimen.coapp_round_button_padding_med;

        public final static int coapp_round_button_padding_small =
                R.dimen.coapp_round_button_padding_small;

        public final static int coapp_round_button_size_large =
                R.dimen.coapp_round_button_size_large;

        public final static int coapp_round_button_size_med =
                R.dimen.coapp_round_button_size_med;

        /**
         * Same value as DimenResources.coapp_round_button_size_small.
         */
        public final static int coapp_round_button_size_small =
                R.dimen.coapp_round_button_size_small;

        public final static int fortydp =
                R.dimen.fortydp;

        public final static int tendp =
                R.dimen.tendp;
    }

    /**
     * Colour ids read with ContextCompat.getColor, like ColorIds.
     */
    public static final class color {
        public final static int coapp_button_toggles_off =
                R.color.coapp_button_toggles_off;

        public final static int coapp_callview_bg_layer =
                R.color.coapp_callview_bg_layer;
    }

    public static final class bool {
        /**
         * Boolean id read with getResources().getBoolean, like the BoolResources flags.
         */
        public final static int coapp_enable_wakelock =
                R.bool.coapp_enable_wakelock;
    }

    public static final class style {
        /**
         * Style id; it is a reference, and the attributes it sets apply only when a theme, view or
         * window uses it.
         */
        public final static int coapp_actionsheet_animation =
                R.style.coapp_actionsheet_animation;
    }

    /**
     * Attribute array for obtainStyledAttributes on the CoAppButton attributes; the CoAppButton_*
     * fields index its TypedArray.
     */
    public static final class styleable {
        public final static int[] CoAppButton =
                R.styleable.CoAppButton;

        /**
         * Indices follow the order of the array, so they must be read with CoAppButton and not
         * with another styleable array.
         */
        public final static int CoAppButton_co_app_button_backgroundShape =
                R.styleable.CoAppButton_co_app_button_backgroundShape;

        public final static int CoAppButton_co_app_button_backgroundTint =
                R.styleable.CoAppButton_co_app_button_backgroundTint;

        /**
         * Read from the TypedArray with the getter matching the attribute's format; an unset
         * attribute gives that getter's default.
         */
        public final static int CoAppButton_co_app_button_buttonSize =
                R.styleable.CoAppButton_co_app_button_buttonSize;

        public final static int CoAppButton_co_app_button_caption =
                R.styleable.CoAppButton_co_app_button_caption;

        public final static int CoAppButton_co_app_button_captionColor =
                R.styleable.CoAppButton_co_app_button_captionColor;

        public final static int CoAppButton_co_app_button_icon =
                R.styleable.CoAppButton_co_app_button_icon;

        public final static int CoAppButton_co_app_button_iconPadding =
                R.styleable.CoAppButton_co_app_button_iconPadding;

        public final static int CoAppButton_co_app_button_showCaption =
                R.styleable.CoAppButton_co_app_button_showCaption;

        /**
         * Same array as StyleableResources.EscalationView.
         */
        public final static int[] EscalationView =
                R.styleable.EscalationView;

        /**
         * Index into the TypedArray from EscalationView; only this class has these indices.
         */
        public final static int EscalationView_callerName =
                R.styleable.EscalationView_callerName;

        public final static int EscalationView_invitationMessage =
                R.styleable.EscalationView_invitationMessage;

        /**
         * Last EscalationView index; like the others it is meaningful only with the EscalationView
         * array.
         */
        public final static int EscalationView_statusMessage =
                R.styleable.EscalationView_statusMessage;
    }

    public static final class array {
        /**
         * Array id; Resources.getStringArray or getIntArray reads it, according to the kind of
         * array it declares.
         */
        public final static int coapp_actionsheet_responses =
                R.array.coapp_actionsheet_responses;
    }
}
