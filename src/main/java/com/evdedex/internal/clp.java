package com.evdedex.internal;

/**
 * Resource ids of the payment screens under their short names (a color, b drawable, c id, e layout,
 * f string, g style). Each field copies an id from the generated R class.
 */
public final class clp {

    public static final class a {
        public final static int colorBase = R.color.colorBase;
        public final static int colorCambio = R.color.colorCambio;
        public final static int vop_approved_color = R.color.vop_approved_color;
        public final static int vop_calendar_selected_day_bg = R.color.vop_calendar_selected_day_bg;
        public final static int vop_dark_gray = R.color.vop_dark_gray;
        public final static int vop_declined_color = R.color.vop_declined_color;
        public final static int white = R.color.white;
    }

    public static final class b {
        public final static int animationbtnpagar_custom = R.drawable.animationbtnpagar_custom;
        public final static int animationbtnpagar_default = R.drawable.animationbtnpagar_default;
        public final static int arrow_left_custom = R.drawable.arrow_left_custom;
        public final static int arrow_left_default = R.drawable.arrow_left_default;
        public final static int corner = R.drawable.corner;
        public final static int cornergray = R.drawable.cornergray;
        public final static int cornerline = R.drawable.cornerline;
        public final static int cornerwhite = R.drawable.cornerwhite;
        public final static int vop_account_menu_settings = R.drawable.vop_account_menu_settings;
        public final static int vop_account_menu_settings_inactive = R.drawable.vop_account_menu_settings_inactive;
        public final static int vop_alegra_bot_menu_settings = R.drawable.vop_alegra_bot_menu_settings;
        public final static int vop_amex_add_card_custom = R.drawable.vop_amex_add_card_custom;
        public final static int vop_amex_add_card_default = R.drawable.vop_amex_add_card_default;
        public final static int vop_background_handy_logo_card = R.drawable.vop_background_handy_logo_card;
        public final static int vop_background_visacheckout_logo_card = R.drawable.vop_background_visacheckout_logo_card;
        public final static int vop_chat_menu_settings = R.drawable.vop_chat_menu_settings;
        public final static int vop_chat_menu_settings_inactive = R.drawable.vop_chat_menu_settings_inactive;
        public final static int vop_close_menu_settings = R.drawable.vop_close_menu_settings;
        public final static int vop_diners_add_card_custom = R.drawable.vop_diners_add_card_custom;
        public final static int vop_diners_add_card_default = R.drawable.vop_diners_add_card_default;
        public final static int vop_discover_add_card_custom = R.drawable.vop_discover_add_card_custom;
        public final static int vop_discover_add_card_default = R.drawable.vop_discover_add_card_default;
        public final static int vop_handy_over_button = R.drawable.vop_handy_over_button;
        public final static int vop_icon_vtm_custom = R.drawable.vop_icon_vtm_custom;
        public final static int vop_icon_vtm_default = R.drawable.vop_icon_vtm_default;
        public final static int vop_master_add_card_custom = R.drawable.vop_master_add_card_custom;
        public final static int vop_master_add_card_default = R.drawable.vop_master_add_card_default;
        public final static int vop_menu_settings = R.drawable.vop_menu_settings;
        public final static int vop_op_menu_settings_inactive = R.drawable.vop_op_menu_settings_inactive;
        public final static int vop_paywave_02 = R.drawable.vop_paywave_02;
        public final static int vop_progress_drawable = R.drawable.vop_progress_drawable;
        public final static int vop_visacheckout_over_button = R.drawable.vop_visacheckout_over_button;
        public final static int vop_visarewards_card_handy_default = R.drawable.vop_visarewards_card_handy_default;
        public final static int vop_visarewards_logo = R.drawable.vop_visarewards_logo;
        public final static int vop_visarewards_logo_default = R.drawable.vop_visarewards_logo_default;
        public final static int vop_visarewards_logo_summary_default = R.drawable.vop_visarewards_logo_summary_default;
        public final static int vop_visarewards_logo_white_custom = R.drawable.vop_visarewards_logo_white_custom;
    }

    public static final class c {
        public final static int back_arrow = R.id.back_arrow;
        public final static int bank_name = R.id.bank_name;
        public final static int card = R.id.card;
        public final static int card_amount = R.id.card_amount;
        public final static int card_bin = R.id.card_bin;
        public final static int card_image = R.id.card_image;
        public final static int card_number_text = R.id.card_number_text;
        public final static int card_type = R.id.card_type;
        public final static int check_icon = R.id.check_icon;
        public final static int confirm_button = R.id.confirm_button;
        public final static int container = R.id.container;
        public final static int content_dialog = R.id.content_dialog;
        public final static int date_range_chat_head_container = R.id.date_range_chat_head_container;
        public final static int date_range_radio_button = R.id.date_range_radio_button;
        public final static int date_text_view = R.id.date_text_view;
        public final static int enter_points_text = R.id.enter_points_text;
        public final static int mCardLinearLayout = R.id.mCardLinearLayout;
        public final static int mErrorCodeContentTextView = R.id.mErrorCodeContentTextView;
        public final static int mErrorCodeTextView = R.id.mErrorCodeTextView;
        public final static int mInfoIcon = R.id.mInfoIcon;
        public final static int mMore = R.id.mMore;
        public final static int mPaywavePaymentIconImageView = R.id.mPaywavePaymentIconImageView;
        public final static int mReferenceIdContentTextView = R.id.mReferenceIdContentTextView;
        public final static int mReferenceIdTextView = R.id.mReferenceIdTextView;
        public final static int mSwitchCardButton = R.id.mSwitchCardButton;
        public final static int mTextPointsTotal = R.id.mTextPointsTotal;
        public final static int mTextUsTotal = R.id.mTextUsTotal;
        public final static int mTotalCard = R.id.mTotalCard;
        public final static int mTotalPoints = R.id.mTotalPoints;
        public final static int mTransactionDeclinedBodyTextView = R.id.mTransactionDeclinedBodyTextView;
        public final static int mTransactionDeclinedLayout = R.id.mTransactionDeclinedLayout;
        public final static int mTransactionDeclinedTextView = R.id.mTransactionDeclinedTextView;
        public final static int mTransactionDetailsButton = R.id.mTransactionDetailsButton;
        public final static int mTransactionOkayLayout = R.id.mTransactionOkayLayout;
        public final static int mTryAgainButton = R.id.mTryAgainButton;
        public final static int mViewAnimator = R.id.mViewAnimator;
        public final static int mYouPaidAmountCard = R.id.mYouPaidAmountCard;
        public final static int mYouPaidAmountPoints = R.id.mYouPaidAmountPoints;
        public final static int mYouPaidTextView = R.id.mYouPaidTextView;
        public final static int message = R.id.message;
        public final static int money_points_amount = R.id.money_points_amount;
        public final static int money_points_text = R.id.money_points_text;
        public final static int no_button = R.id.no_button;
        public final static int points_edit_text = R.id.points_edit_text;
        public final static int points_to_redeem_big = R.id.points_to_redeem_big;
        public final static int points_total = R.id.points_total;
        public final static int previous_month_radio_button = R.id.previous_month_radio_button;
        public final static int seek_bar = R.id.seek_bar;
        public final static int select_date_range_layout = R.id.select_date_range_layout;
        public final static int select_date_range_text = R.id.select_date_range_text;
        public final static int select_time_period = R.id.select_time_period;
        public final static int select_your_date_text = R.id.select_your_date_text;
        public final static int semi_circle_layout = R.id.semi_circle_layout;
        public final static int set_points_redeem_text_view = R.id.set_points_redeem_text_view;
        public final static int star_image = R.id.star_image;
        public final static int textView = R.id.textView;
        public final static int this_month_radio_button = R.id.this_month_radio_button;
        public final static int time_filter_text = R.id.time_filter_text;
        public final static int titulo = R.id.titulo;
        public final static int total_paid = R.id.total_paid;
        public final static int total_paid_amount = R.id.total_paid_amount;
        public final static int updated_on_date = R.id.updated_on_date;
        public final static int vop_transaction_detail_btn_redeem = R.id.vop_transaction_detail_btn_redeem;
        public final static int vop_transaction_detail_btn_summary = R.id.vop_transaction_detail_btn_summary;
        public final static int vop_transaction_detail_point = R.id.vop_transaction_detail_point;
        public final static int vop_transaction_detail_progress_bar = R.id.vop_transaction_detail_progress_bar;
        public final static int vop_transaction_detail_status_box_iv_status = R.id.vop_transaction_detail_status_box_iv_status;
        public final static int vop_transaction_detail_status_box_tv_status = R.id.vop_transaction_detail_status_box_tv_status;
        public final static int vop_transaction_detail_status_box_tv_transaction_day = R.id.vop_transaction_detail_status_box_tv_transaction_day;
        public final static int vop_transaction_detail_status_box_tv_transaction_id = R.id.vop_transaction_detail_status_box_tv_transaction_id;
        public final static int vop_transaction_detail_status_box_tv_transaction_time = R.id.vop_transaction_detail_status_box_tv_transaction_time;
        public final static int vop_transaction_detail_toolbar_btn_back = R.id.vop_transaction_detail_toolbar_btn_back;
        public final static int vop_transaction_detail_toolbar_tv_title = R.id.vop_transaction_detail_toolbar_tv_title;
        public final static int vop_transaction_detail_tv_authorization = R.id.vop_transaction_detail_tv_authorization;
        public final static int vop_transaction_detail_tv_credit_card_brand_last_4 = R.id.vop_transaction_detail_tv_credit_card_brand_last_4;
        public final static int vop_transaction_detail_tv_credit_card_total = R.id.vop_transaction_detail_tv_credit_card_total;
        public final static int vop_transaction_detail_tv_fee = R.id.vop_transaction_detail_tv_fee;
        public final static int vop_transaction_detail_tv_merchant_name = R.id.vop_transaction_detail_tv_merchant_name;
        public final static int vop_transaction_detail_tv_merchant_nit = R.id.vop_transaction_detail_tv_merchant_nit;
        public final static int vop_transaction_detail_tv_point = R.id.vop_transaction_detail_tv_point;
        public final static int vop_transaction_detail_tv_subtotal = R.id.vop_transaction_detail_tv_subtotal;
        public final static int vop_transaction_detail_tv_title_authorization = R.id.vop_transaction_detail_tv_title_authorization;
        public final static int vop_transaction_detail_tv_title_fee = R.id.vop_transaction_detail_tv_title_fee;
        public final static int vop_transaction_detail_tv_title_merchant_info = R.id.vop_transaction_detail_tv_title_merchant_info;
        public final static int vop_transaction_detail_tv_title_payment = R.id.vop_transaction_detail_tv_title_payment;
        public final static int vop_transaction_detail_tv_title_purchase_summary = R.id.vop_transaction_detail_tv_title_purchase_summary;
        public final static int vop_transaction_detail_tv_title_redeem = R.id.vop_transaction_detail_tv_title_redeem;
        public final static int vop_transaction_detail_tv_title_subtotal = R.id.vop_transaction_detail_tv_title_subtotal;
        public final static int vop_transaction_detail_tv_title_total = R.id.vop_transaction_detail_tv_title_total;
        public final static int vop_transaction_detail_tv_title_transaction_id = R.id.vop_transaction_detail_tv_title_transaction_id;
        public final static int vop_transaction_detail_tv_title_user_info = R.id.vop_transaction_detail_tv_title_user_info;
        public final static int vop_transaction_detail_tv_total = R.id.vop_transaction_detail_tv_total;
        public final static int vop_transaction_detail_tv_transaction_id = R.id.vop_transaction_detail_tv_transaction_id;
        public final static int vop_transaction_detail_tv_user_id_abbr = R.id.vop_transaction_detail_tv_user_id_abbr;
        public final static int vop_transaction_detail_tv_user_id_number = R.id.vop_transaction_detail_tv_user_id_number;
        public final static int vop_transaction_detail_tv_user_name = R.id.vop_transaction_detail_tv_user_name;
        public final static int yes_button = R.id.yes_button;
    }

    public static final class e {
        public final static int activity_open = R.layout.activity_open;
        public final static int vop_card_selection_layout = R.layout.vop_card_selection_layout;
        public final static int vop_date_range = R.layout.vop_date_range;
        public final static int vop_dialog_cancel_transaction = R.layout.vop_dialog_cancel_transaction;
        public final static int vop_dialog_general = R.layout.vop_dialog_general;
        public final static int vop_pay_screen = R.layout.vop_pay_screen;
        public final static int vop_payment_activity = R.layout.vop_payment_activity;
        public final static int vop_points_settings = R.layout.vop_points_settings;
        public final static int vop_transaction_detail = R.layout.vop_transaction_detail;
        public final static int vop_transaction_summary = R.layout.vop_transaction_summary;
    }

    public static final class f {
        public final static int applicable_minimum_points = R.string.applicable_minimum_points;
        public final static int dont_have_points = R.string.dont_have_points;
        public final static int mimimum_points_additional = R.string.mimimum_points_additional;
        public final static int vop_card_number_format = R.string.vop_card_number_format;
        public final static int vop_cop_currency_format = R.string.vop_cop_currency_format;
        public final static int vop_error_general = R.string.vop_error_general;
        public final static int vop_not_load = R.string.vop_not_load;
        public final static int vop_ok = R.string.vop_ok;
        public final static int vop_updated_on_date = R.string.vop_updated_on_date;
        public final static int vop_updated_on_date_summary = R.string.vop_updated_on_date_summary;
        public final static int vop_us_currency_format = R.string.vop_us_currency_format;
        public final static int your_card_slide = R.string.your_card_slide;
    }

    public static final class g {
        public final static int CustomDialog = R.style.CustomDialog;
    }
}
