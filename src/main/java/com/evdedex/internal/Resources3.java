/*
 * Maps resource names to their generated R ids in three nested tables: integers, booleans and
 * strings. Callers read an id from here and pass it to Resources, as
 * DbEncryptor.getEncryptionVersion does with IntegerIds.encryptionVersion. Each field holds the
 * same int as the R field it copies and is assigned when its nested class is initialized.
 */
package com.evdedex.internal;

/**
 * This class provides an internal reference table to the resources of the SDK.
 */
public final class Resources3 {

    /**
     * Ids for integer resources, to be read with Resources.getInteger.
     */
    public static final class IntegerIds {

        /**
         * Each field reads an R field, so removing or renaming a resource breaks compilation of
         * this class rather than failing at run time.
         */
        public final static int abc_config_activityDefaultDur =
                R.integer.abc_config_activityDefaultDur;

        public final static int abc_config_activityShortDur =
                R.integer.abc_config_activityShortDur;

        public final static int cancel_button_image_alpha =
                R.integer.cancel_button_image_alpha;

        /**
         * Read by DbEncryptor.getEncryptionVersion. If the app lacks this resource, getInteger
         * throws Resources.NotFoundException and the version falls back to
         * EncryptionVersion.VALUE_TWO.
         */
        public final static int encryptionVersion =
                R.integer.encryptionVersion;

        public final static int max_number_stored_images =
                R.integer.max_number_stored_images;

        public final static int status_bar_notification_info_maxnum =
                R.integer.status_bar_notification_info_maxnum;
    }

    /**
     * Ids for boolean resources, to be read with Resources.getBoolean.
     */
    public static final class BoolIds {

        public final static int abc_action_bar_embed_tabs =
                R.bool.abc_action_bar_embed_tabs;

        public final static int abc_allow_stacked_button_bar =
                R.bool.abc_allow_stacked_button_bar;

        public final static int abc_config_actionMenuItemAllCaps =
                R.bool.abc_config_actionMenuItemAllCaps;

        /**
         * These ints are build-specific resource ids, not the flag values, so they should not be
         * stored or compared across builds.
         */
        public final static int enable_client_only_masking =
                R.bool.enable_client_only_masking;

        public final static int enable_real_time_masking =
                R.bool.enable_real_time_masking;

        public final static int link_preview_to_use_more_than_og_tags =
                R.bool.link_preview_to_use_more_than_og_tags;
    }

    /**
     * Ids for string resources, to be read with Resources.getString or Context.getString.
     */
    public static final class StringIds {

        public final static int abc_action_bar_home_description =
                R.string.abc_action_bar_home_description;

        public final static int abc_action_bar_up_description =
                R.string.abc_action_bar_up_description;

        public final static int abc_action_menu_overflow_description =
                R.string.abc_action_menu_overflow_description;

        public final static int abc_action_mode_done =
                R.string.abc_action_mode_done;

        public final static int abc_activity_chooser_view_see_all =
                R.string.abc_activity_chooser_view_see_all;

        public final static int abc_activitychooserview_choose_application =
                R.string.abc_activitychooserview_choose_application;

        public final static int abc_capital_off =
                R.string.abc_capital_off;

        public final static int abc_capital_on =
                R.string.abc_capital_on;

        public final static int abc_font_family_body_1_material =
                R.string.abc_font_family_body_1_material;

        public final static int abc_font_family_body_2_material =
                R.string.abc_font_family_body_2_material;

        public final static int abc_font_family_button_material =
                R.string.abc_font_family_button_material;

        public final static int abc_font_family_caption_material =
                R.string.abc_font_family_caption_material;

        public final static int abc_font_family_display_1_material =
                R.string.abc_font_family_display_1_material;

        public final static int abc_font_family_display_2_material =
                R.string.abc_font_family_display_2_material;

        public final static int abc_font_family_display_3_material =
                R.string.abc_font_family_display_3_material;

        public final static int abc_font_family_display_4_material =
                R.string.abc_font_family_display_4_material;

        public final static int abc_font_family_headline_material =
                R.string.abc_font_family_headline_material;

        public final static int abc_font_family_menu_material =
                R.string.abc_font_family_menu_material;

        public final static int abc_font_family_subhead_material =
                R.string.abc_font_family_subhead_material;

        public final static int abc_font_family_title_material =
                R.string.abc_font_family_title_material;

        public final static int abc_search_hint =
                R.string.abc_search_hint;

        public final static int abc_searchview_description_clear =
                R.string.abc_searchview_description_clear;

        public final static int abc_searchview_description_query =
                R.string.abc_searchview_description_query;

        public final static int abc_searchview_description_search =
                R.string.abc_searchview_description_search;

        public final static int abc_searchview_description_submit =
                R.string.abc_searchview_description_submit;

        public final static int abc_searchview_description_voice =
                R.string.abc_searchview_description_voice;

        public final static int abc_shareactionprovider_share_with =
                R.string.abc_shareactionprovider_share_with;

        public final static int abc_shareactionprovider_share_with_application =
                R.string.abc_shareactionprovider_share_with_application;

        public final static int abc_toolbar_collapse_description =
                R.string.abc_toolbar_collapse_description;

        /**
         * Adding a resource does not add an entry here; a new field has to be written before the
         * resource can be reached through this table.
         */
        public final static int client_only_mask_character =
                R.string.client_only_mask_character;

        /**
         * Holds only the id; the regex text itself is obtained by resolving the id through
         * Resources at run time.
         */
        public final static int client_only_masking_regex =
                R.string.client_only_masking_regex;

        public final static int lp_system_message_client_only_masked =
                R.string.lp_system_message_client_only_masked;

        public final static int lp_system_message_real_time_masked =
                R.string.lp_system_message_real_time_masked;

        public final static int real_time_mask_character =
                R.string.real_time_mask_character;

        /**
         * Like the other entries, this holds an id, so the text it points to can differ per locale
         * or configuration while the id stays the same.
         */
        public final static int real_time_masking_regex =
                R.string.real_time_masking_regex;

        public final static int search_menu_title =
                R.string.search_menu_title;

        public final static int status_bar_notification_info_overflow =
                R.string.status_bar_notification_info_overflow;
    }
}
