/*
 * Gives the payment screens and their adapters one place to read resource ids. Each nested class
 * matches one resource type of R (color, dimen, drawable, id, layout, string, style), and each
 * field is assigned from the R field of the same name when that nested class is initialized.
 * Nothing here is computed, so every id always equals the R id it names. Removing or renaming a
 * resource makes this file fail to compile until the matching field is changed or dropped, which
 * keeps the two lists in step. Within every class the fields are kept in alphabetical order.
 */
package com.evdedex.internal;

/**
 * Resource ids of the payment screens and their adapters. Each field copies an id from the
 * generated R class.
 */
public final class Resources2 {

    /**
     * Two color ids named for the approved and declined outcomes; the string class has ids with
     * the same two names, vop_approved and vop_declined.
     */
    public static final class color {
        public final static int vop_approved_color = R.color.vop_approved_color;
        public final static int vop_declined_color = R.color.vop_declined_color;
    }

    /**
     * Holds a single dimension id, padd, under its name as it stands.
     */
    public static final class dimen {
        public final static int padd = R.dimen.padd;
    }

    /**
     * Drawable ids: menu icons, several of which come in a plain and an _inactive variant, card
     * images named per card network for adding a card, and one rounded red background.
     */
    public static final class drawable {
        public final static int round_corner_red = R.drawable.round_corner_red;
        public final static int vop_account_menu_settings = R.drawable.vop_account_menu_settings;
        public final static int vop_account_menu_settings_inactive = R.drawable.vop_account_menu_settings_inactive;
        public final static int vop_alegra_bot_menu_settings = R.drawable.vop_alegra_bot_menu_settings;
        public final static int vop_amex_add_card = R.drawable.vop_amex_add_card;
        public final static int vop_chat_menu_settings = R.drawable.vop_chat_menu_settings;
        public final static int vop_chat_menu_settings_inactive = R.drawable.vop_chat_menu_settings_inactive;
        public final static int vop_close_menu_settings = R.drawable.vop_close_menu_settings;
        public final static int vop_diners_add_card = R.drawable.vop_diners_add_card;
        public final static int vop_discover_add_card = R.drawable.vop_discover_add_card;
        public final static int vop_master_add_card = R.drawable.vop_master_add_card;
        public final static int vop_menu_settings = R.drawable.vop_menu_settings;
        public final static int vop_op_menu_settings_inactive = R.drawable.vop_op_menu_settings_inactive;
        public final static int vop_visa_card = R.drawable.vop_visa_card;
    }

    /**
     * View ids used by the payment screens. Names that end in a number, such as please_pay_text_2
     * and points_text_2, are ids in their own right, not variants of another field.
     */
    public static final class id {
        public final static int alert_layout = R.id.alert_layout;
        public final static int available_points = R.id.available_points;
        public final static int back_arrow = R.id.back_arrow;
        public final static int back_creditCard = R.id.back_creditCard;
        public final static int calendar_picker_view = R.id.calendar_picker_view;
        public final static int card = R.id.card;
        public final static int card_amount = R.id.card_amount;
        public final static int card_number_text = R.id.card_number_text;
        public final static int card_view_flipper = R.id.card_view_flipper;
        public final static int check_creditCard = R.id.check_creditCard;
        public final static int check_icon = R.id.check_icon;
        public final static int close_icon = R.id.close_icon;
        public final static int confirm_button = R.id.confirm_button;
        public final static int content_pay = R.id.content_pay;
        public final static int credit_card_form = R.id.credit_card_form;
        public final static int dot_progress_bar = R.id.dot_progress_bar;
        /**
         * from_day, from_month and from_text mirror to_day, to_month and to_text below, field for
         * field.
         */
        public final static int from_day = R.id.from_day;
        public final static int from_month = R.id.from_month;
        public final static int from_text = R.id.from_text;
        public final static int info_icon = R.id.info_icon;
        public final static int message = R.id.message;
        public final static int message_alert = R.id.message_alert;
        public final static int no_button = R.id.no_button;
        public final static int please_pay_text_2 = R.id.please_pay_text_2;
        public final static int points_amount = R.id.points_amount;
        public final static int points_number_text = R.id.points_number_text;
        public final static int points_text_2 = R.id.points_text_2;
        public final static int relative_number_card = R.id.relative_number_card;
        public final static int scan_card = R.id.scan_card;
        public final static int seek_bar = R.id.seek_bar;
        public final static int select_date_chat_head_container = R.id.select_date_chat_head_container;
        public final static int set_points_redeem_text_view = R.id.set_points_redeem_text_view;
        public final static int tap_to_pay_button = R.id.tap_to_pay_button;
        public final static int text_error = R.id.text_error;
        public final static int titulo = R.id.titulo;
        public final static int to_day = R.id.to_day;
        public final static int to_month = R.id.to_month;
        public final static int to_text = R.id.to_text;
        public final static int total_price_in_points = R.id.total_price_in_points;
        public final static int updated_on_date = R.id.updated_on_date;
        public final static int user_points = R.id.user_points;
        public final static int vop_btn_switch_card = R.id.vop_btn_switch_card;
        public final static int vop_payment_card_include = R.id.vop_payment_card_include;
        public final static int yes_button = R.id.yes_button;
    }

    /**
     * Layout ids. The three vop_transaction_summary layouts are named row, section and progress,
     * and vop_handy_card_row_layout is a separate row layout.
     */
    public static final class layout {
        public final static int vop_add_card_layout = R.layout.vop_add_card_layout;
        public final static int vop_dialog_general = R.layout.vop_dialog_general;
        public final static int vop_handy_card_row_layout = R.layout.vop_handy_card_row_layout;
        public final static int vop_select_date = R.layout.vop_select_date;
        public final static int vop_transaction_summary_progress_layout = R.layout.vop_transaction_summary_progress_layout;
        public final static int vop_transaction_summary_row_layout = R.layout.vop_transaction_summary_row_layout;
        public final static int vop_transaction_summary_section_layout = R.layout.vop_transaction_summary_section_layout;
    }

    /**
     * String ids: the error_ ones and title_error_alert are named for error alerts, and the vop_
     * ones for outcomes, labels and the card number format.
     */
    public static final class string {
        public final static int error_add_creditCard = R.string.error_add_creditCard;
        public final static int error_tokenizar = R.string.error_tokenizar;
        public final static int title_error_alert = R.string.title_error_alert;
        public final static int vop_approved = R.string.vop_approved;
        public final static int vop_card_number_format = R.string.vop_card_number_format;
        public final static int vop_declined = R.string.vop_declined;
        public final static int vop_error_general = R.string.vop_error_general;
        public final static int vop_ok = R.string.vop_ok;
        public final static int vop_points = R.string.vop_points;
        public final static int vop_rejected = R.string.vop_rejected;
        public final static int vop_transaction_id = R.string.vop_transaction_id;
    }

    public static final class style {
        /**
         * One style id, TravelDialog, kept under its name as it stands.
         */
        public final static int TravelDialog = R.style.TravelDialog;
    }
}
