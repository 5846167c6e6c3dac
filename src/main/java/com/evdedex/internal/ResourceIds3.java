/*
 * Holds fixed int identifiers for text entries in the nested StringIds class, which other code
 * refers to by field name. RestCallHandler passes text_alert_connection_1 with a Context to
 * AppUtils.getTextInLocale to get its offline message in the device language. There is no state
 * and nothing to construct: every field is public, static and final, and no two fields share a
 * value. Most fields are compile-time constants that the Java compiler copies into each class that
 * reads them, so a changed value here reaches those callers only after they are recompiled.
 */
package com.evdedex.internal;

final public class ResourceIds3
{
    /**
     * Fields are grouped by name prefix, and values only count upward within a group, so
     * neighbouring groups need not be adjacent in value.
     */
    static public final class StringIds
    {
        /**
         * The abc_ entries run one apart in declaration order, from 2131820551 to 2131820589, and
         * app_name then follows after a gap at 2131820602.
         */
        static final public int abc_action_bar_home_description = 2131820551;
        static final public int abc_action_bar_up_description = 2131820552;
        static final public int abc_action_menu_overflow_description = 2131820553;
        static final public int abc_action_mode_done = 2131820554;
        static final public int abc_activity_chooser_view_see_all = 2131820555;
        static final public int abc_activitychooserview_choose_application = 2131820556;
        static final public int abc_capital_off = 2131820557;
        static final public int abc_capital_on = 2131820558;
        static final public int abc_font_family_body_1_material = 2131820559;
        static final public int abc_font_family_body_2_material = 2131820560;
        static final public int abc_font_family_button_material = 2131820561;
        static final public int abc_font_family_caption_material = 2131820562;
        static final public int abc_font_family_display_1_material = 2131820563;
        static final public int abc_font_family_display_2_material = 2131820564;
        static final public int abc_font_family_display_3_material = 2131820565;
        static final public int abc_font_family_display_4_material = 2131820566;
        static final public int abc_font_family_headline_material = 2131820567;
        static final public int abc_font_family_menu_material = 2131820568;
        static final public int abc_font_family_subhead_material = 2131820569;
        static final public int abc_font_family_title_material = 2131820570;
        static final public int abc_menu_alt_shortcut_label = 2131820571;
        static final public int abc_menu_ctrl_shortcut_label = 2131820572;
        static final public int abc_menu_delete_shortcut_label = 2131820573;
        static final public int abc_menu_enter_shortcut_label = 2131820574;
        static final public int abc_menu_function_shortcut_label = 2131820575;
        static final public int abc_menu_meta_shortcut_label = 2131820576;
        static final public int abc_menu_shift_shortcut_label = 2131820577;
        static final public int abc_menu_space_shortcut_label = 2131820578;
        static final public int abc_menu_sym_shortcut_label = 2131820579;
        static final public int abc_prepend_shortcut_label = 2131820580;
        static final public int abc_search_hint = 2131820581;
        static final public int abc_searchview_description_clear = 2131820582;
        static final public int abc_searchview_description_query = 2131820583;
        static final public int abc_searchview_description_search = 2131820584;
        static final public int abc_searchview_description_submit = 2131820585;
        static final public int abc_searchview_description_voice = 2131820586;
        static final public int abc_shareactionprovider_share_with = 2131820587;
        static final public int abc_shareactionprovider_share_with_application = 2131820588;
        static final public int abc_toolbar_collapse_description = 2131820589;
        static final public int app_name = 2131820602;
        static final public int common_google_play_services_enable_button = 2131820695;
        static final public int common_google_play_services_enable_text = 2131820696;
        static final public int common_google_play_services_enable_title = 2131820697;
        static final public int common_google_play_services_install_button = 2131820698;
        static final public int common_google_play_services_install_text = 2131820699;
        static final public int common_google_play_services_install_title = 2131820700;
        static final public int common_google_play_services_notification_channel_name = 2131820701;
        static final public int common_google_play_services_notification_ticker = 2131820702;
        static final public int common_google_play_services_unknown_issue = 2131820703;
        static final public int common_google_play_services_unsupported_text = 2131820704;
        static final public int common_google_play_services_update_button = 2131820705;
        static final public int common_google_play_services_update_text = 2131820706;
        static final public int common_google_play_services_update_title = 2131820707;
        static final public int common_google_play_services_updating_text = 2131820708;
        static final public int common_google_play_services_wear_update_text = 2131820709;
        static final public int common_open_on_phone = 2131820710;
        static final public int common_signin_button_text = 2131820711;
        static final public int common_signin_button_text_long = 2131820712;
        /**
         * Declared blank and assigned in the static block below, so unlike most fields it is not a
         * constant variable: readers load it at run time, and the first such read initializes
         * StringIds.
         */
        static final public int invalid_purchase;
        static final public int search_menu_title = 2131821015;
        static final public int status_bar_notification_info_overflow = 2131821028;
        /**
         * Also blank final, and it is the one RestCallHandler reads for its no-network message.
         */
        static final public int text_alert_connection_1;

        static {
            // Runs once when StringIds is initialized, and each blank final field must be assigned
            // exactly once here or the class will not compile.
            invalid_purchase = 2131820812;
            text_alert_connection_1 = 2131821039;
        }
    }
}
