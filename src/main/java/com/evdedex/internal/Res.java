/*
 * Constant view ids used to look up views from code; RadialMenuController only looks up
 * ArrowLayout, to find its menu view. Names appear in ASCII order, so the capitalised ArrowLayout
 * comes first, and the values rise down the list with gaps between some of them.
 */
package com.evdedex.internal;

public final class Res {
    /**
     * A lookup only finds a view whose id equals one of these values exactly. Android's
     * findViewById returns null when no view matches, and getMenu then treats the menu as absent.
     */
    public static final class Id {
        /**
         * Used by RadialMenuController.getMenu. Changing this value changes which view is cast to
         * SemiCircularRadialMenu, and a different view type there throws ClassCastException.
         */
        public static final int ArrowLayout       = 2131296257;
        public static final int action_bar = 2131296269;
        public static final int action_bar_activity_content = 2131296270;
        public static final int action_bar_container = 2131296271;
        public static final int action_bar_root = 2131296272;
        public static final int action_bar_spinner = 2131296273;
        public static final int action_bar_subtitle = 2131296274;
        public static final int action_bar_title = 2131296275;
        public static final int action_container  = 2131296277;
        public static final int action_context_bar  = 2131296278;
        public static final int action_divider = 2131296279;
        public static final int action_image = 2131296280;
        public static final int action_menu_divider = 2131296281;
        public static final int action_menu_presenter = 2131296282;
        public static final int action_mode_bar = 2131296283;
        public static final int action_mode_bar_stub = 2131296284;
        public static final int action_mode_close_button = 2131296285;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296288;
        public static final int activity_chooser_view_content = 2131296290;
        public static final int add = 2131296292;
        public static final int alertTitle = 2131296300;
        public static final int async = 2131296309;
        public static final int blocking = 2131296330;
        public static final int bottom = 2131296337;
        public static final int buttonPanel = 2131296349;
        public static final int checkbox = 2131296395;
        public static final int chronometer = 2131296397;
        public static final int content = 2131296433;
        public static final int contentPanel = 2131296434;
        public static final int custom = 2131296452;
        public static final int customPanel = 2131296453;
        public static final int decor_content_parent = 2131296465;
        public static final int default_activity_button = 2131296466;
        public static final int edit_query = 2131296483;
        public static final int end = 2131296492;
        public static final int expand_activities_button = 2131296504;
        public static final int expanded_menu = 2131296506;
        public static final int forever = 2131296521;
        public static final int fragemnt = 2131296528;
        public static final int group_divider = 2131296547;
        public static final int home = 2131296563;
        public static final int icon              = 2131296570;
        public static final int icon_group = 2131296572;
        public static final int image = 2131296577;
        public static final int info = 2131296591;
        public static final int italic = 2131296596;
        public static final int left = 2131296607;
        public static final int line1 = 2131296609;
        public static final int line3 = 2131296610;
        public static final int listMode = 2131296623;
        public static final int list_item         = 2131296624;
        public static final int message = 2131296732;
        public static final int multiply = 2131296745;
        public static final int none = 2131296759;
        public static final int normal = 2131296760;
        public static final int notification_background = 2131296761;
        public static final int notification_main_column = 2131296762;
        public static final int notification_main_column_container = 2131296763;
        public static final int parentPanel = 2131296777;
        public static final int progress_circular = 2131296805;
        public static final int progress_horizontal = 2131296806;
        public static final int radial_menu       = 2131296810;
        public static final int radio = 2131296811;
        public static final int right = 2131296826;
        public static final int right_icon = 2131296827;
        public static final int right_side = 2131296828;
        public static final int screen = 2131296847;
        public static final int scrollIndicatorDown = 2131296849;
        public static final int scrollIndicatorUp = 2131296850;
        public static final int scrollView = 2131296851;
        public static final int search_badge = 2131296857;
        public static final int search_bar = 2131296858;
        public static final int search_button = 2131296859;
        public static final int search_close_btn = 2131296860;
        public static final int search_edit_frame = 2131296861;
        public static final int search_go_btn = 2131296863;
        public static final int search_mag_icon = 2131296866;
        public static final int search_plate = 2131296867;
        public static final int search_src_text = 2131296868;
        public static final int search_voice_btn = 2131296870;
        public static final int select_dialog_listview = 2131296878;
        public static final int shortcut = 2131296886;
        public static final int spacer = 2131296902;
        public static final int split_action_bar = 2131296904;
        public static final int src_atop = 2131296907;
        public static final int src_in = 2131296908;
        public static final int src_over = 2131296909;
        public static final int start = 2131296912;
        public static final int submenuarrow = 2131296916;
        public static final int submit_area = 2131296917;
        public static final int tabMode = 2131296922;
        public static final int tag_transition_group = 2131296923;
        public static final int tag_unhandled_key_event_manager = 2131296924;
        public static final int tag_unhandled_key_listeners = 2131296925;
        public static final int text = 2131296932;
        public static final int text2 = 2131296933;
        public static final int textSpacerNoButtons = 2131296938;
        public static final int textSpacerNoTitle = 2131296939;
        public static final int time = 2131296961;
        public static final int title = 2131296966;
        public static final int titleDividerNoCustom = 2131296967;
        public static final int title_template = 2131296970;
        public static final int top = 2131296980;
        public static final int topPanel = 2131296981;
        public static final int uniform = 2131297015;
        public static final int up = 2131297017;
        public static final int wrap_content = 2131297094;
    }
}
