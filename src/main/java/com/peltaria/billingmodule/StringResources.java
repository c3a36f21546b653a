/*
 * Gives names to int identifiers for text entries, so other code can pass a readable name instead
 * of a raw number. Most fields get their value inline, which makes them compile-time constants
 * that javac copies into every class that reads them. Fourteen fields are left blank where they
 * are declared and get their value in the static initializer at the end, so they are read from
 * this class at run time. From the first field through voice_voe_demo_caption the values rise down
 * the list, and the fields after it reuse gaps left in that run. No two fields share a value.
 */
package com.peltaria.billingmodule;

/**
 * The inline fields are compile-time constants, so a class that uses one stores the number itself
 * rather than a link to the field. After changing such a value here, recompile every class that
 * reads it, or that class keeps the old number.
 */
public final class StringResources {

    /**
     * All values start with 0x7f, so the sign bit is clear and every field is a positive int. For
     * example, 0x7f100001 is 2131755009 in decimal.
     */
    public static final int abc_action_bar_home_description = 0x7f100001;

    public static final int abc_action_bar_up_description = 0x7f100002;

    public static final int abc_action_menu_overflow_description = 0x7f100003;

    public static final int abc_action_mode_done = 0x7f100004;

    public static final int abc_activity_chooser_view_see_all = 0x7f100005;

    public static final int abc_activitychooserview_choose_application = 0x7f100006;

    public static final int abc_capital_off = 0x7f100007;

    public static final int abc_capital_on = 0x7f100008;

    public static final int abc_menu_alt_shortcut_label = 0x7f100009;

    public static final int abc_menu_ctrl_shortcut_label = 0x7f10000a;

    public static final int abc_menu_delete_shortcut_label = 0x7f10000b;

    public static final int abc_menu_enter_shortcut_label = 0x7f10000c;

    public static final int abc_menu_function_shortcut_label = 0x7f10000d;

    public static final int abc_menu_meta_shortcut_label = 0x7f10000e;

    public static final int abc_menu_shift_shortcut_label = 0x7f10000f;

    public static final int abc_menu_space_shortcut_label = 0x7f100010;

    public static final int abc_menu_sym_shortcut_label = 0x7f100011;

    public static final int abc_prepend_shortcut_label = 0x7f100012;

    public static final int abc_search_hint = 0x7f100013;

    public static final int abc_searchview_description_clear = 0x7f100014;

    public static final int abc_searchview_description_query = 0x7f100015;

    public static final int abc_searchview_description_search = 0x7f100016;

    public static final int abc_searchview_description_submit = 0x7f100017;

    public static final int abc_searchview_description_voice = 0x7f100018;

    public static final int abc_shareactionprovider_share_with = 0x7f100019;

    public static final int abc_shareactionprovider_share_with_application = 0x7f10001a;

    public static final int abc_toolbar_collapse_description = 0x7f10001b;

    /**
     * This field ends a gapless run. The values from 0x7f100001 to 0x7f10001c rise by exactly one
     * per field.
     */
    public static final int adfb_video_reward_base_premium_zone = 0x7f10001c;

    /**
     * The value jumps from 0x7f10001c to 0x7f100020 here. No field in the class uses 0x7f10001d
     * through 0x7f10001f.
     */
    public static final int admob_application_id = 0x7f100020;

    public static final int admob_video_reward_base_premium_zone = 0x7f100021;

    /**
     * The value jumps from 0x7f100021 to 0x7f10002b. Fields declared after the main list take
     * 0x7f100023 to 0x7f100027 from this gap, so a new entry must not reuse them even though this
     * run seems to leave room.
     */
    public static final int appbar_scrolling_view_behavior = 0x7f10002b;

    public static final int applovin_sdk_key = 0x7f10002c;

    public static final int audio_show = 0x7f10002d;

    public static final int bottom_sheet_behavior = 0x7f10002e;

    /**
     * After 0x7f10002e the next value here is 0x7f100034. The later fields button_buy and
     * button_change already hold 0x7f10002f and 0x7f100033 from that gap.
     */
    public static final int button_check_the_price = 0x7f100034;

    /**
     * Between 0x7f100034 and this value, 0x7f100035 and 0x7f100036 belong to button_own and
     * button_purchase, which are assigned in the static initializer.
     */
    public static final int button_update = 0x7f10003a;

    public static final int character_counter_content_description = 0x7f10003e;

    public static final int character_counter_overflowed_content_description = 0x7f10003f;

    public static final int character_counter_pattern = 0x7f100040;

    public static final int chartboost_app_signature = 0x7f100041;

    public static final int chartboost_appid = 0x7f100042;

    public static final int check_voe_purchase_details_confirmation = 0x7f100044;

    public static final int chip_text = 0x7f100045;

    public static final int clear_text_end_icon_content_description = 0x7f100046;

    /**
     * From here to com_facebook_tooltip_default the values rise by one per field without a gap,
     * from 0x7f100047 to 0x7f10005d.
     */
    public static final int com_facebook_device_auth_instructions = 0x7f100047;

    public static final int com_facebook_image_download_unknown_error = 0x7f100048;

    public static final int com_facebook_internet_permission_error_message = 0x7f100049;

    public static final int com_facebook_internet_permission_error_title = 0x7f10004a;

    public static final int com_facebook_like_button_liked = 0x7f10004b;

    public static final int com_facebook_like_button_not_liked = 0x7f10004c;

    public static final int com_facebook_loading = 0x7f10004d;

    public static final int com_facebook_loginview_cancel_action = 0x7f10004e;

    public static final int com_facebook_loginview_log_in_button = 0x7f10004f;

    public static final int com_facebook_loginview_log_in_button_continue = 0x7f100050;

    public static final int com_facebook_loginview_log_in_button_long = 0x7f100051;

    public static final int com_facebook_loginview_log_out_action = 0x7f100052;

    public static final int com_facebook_loginview_log_out_button = 0x7f100053;

    public static final int com_facebook_loginview_logged_in_as = 0x7f100054;

    public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f100055;

    public static final int com_facebook_send_button_text = 0x7f100056;

    public static final int com_facebook_share_button_text = 0x7f100057;

    public static final int com_facebook_smart_device_instructions = 0x7f100058;

    public static final int com_facebook_smart_device_instructions_or = 0x7f100059;

    public static final int com_facebook_smart_login_confirmation_cancel = 0x7f10005a;

    public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f10005b;

    public static final int com_facebook_smart_login_confirmation_title = 0x7f10005c;

    public static final int com_facebook_tooltip_default = 0x7f10005d;

    public static final int common_activated = 0x7f10005e;

    public static final int common_actually_complete = 0x7f10005f;

    public static final int common_ad_loading_no_ad_to_fill_error = 0x7f100060;

    public static final int common_ad_loading_touch_limitation_today = 0x7f100061;

    public static final int common_ad_lose_rewards_prompt = 0x7f100062;

    public static final int common_ad_reach_max_rewarded_days = 0x7f100063;

    public static final int common_anonymous = 0x7f100064;

    public static final int common_auto_save_to_contacts = 0x7f100065;

    public static final int common_available_space = 0x7f100066;

    public static final int common_backup = 0x7f100067;

    public static final int common_blacklist = 0x7f100068;

    public static final int common_cancel = 0x7f100069;

    public static final int common_capacity = 0x7f10006a;

    /**
     * This field and the next one break the alphabetical order of the surrounding common_ names,
     * yet their values still rise by one. Values follow where a field is declared, not how its
     * name sorts.
     */
    public static final int common_peltaria_chat = 0x7f10006b;

    public static final int common_peltaria_cloud_service = 0x7f10006c;

    public static final int common_congratulations_sync_done = 0x7f10006d;

    public static final int common_continue = 0x7f10006e;

    public static final int common_continue_to_watch = 0x7f10006f;

    public static final int common_daily_report = 0x7f100070;

    public static final int common_dont_like = 0x7f100071;

    public static final int common_edit_caller_info = 0x7f100072;

    public static final int common_elapsed_time = 0x7f100073;

    public static final int common_failed = 0x7f100074;

    public static final int common_filename = 0x7f100075;

    public static final int common_foreground_service_protect = 0x7f100076;

    public static final int common_ftp = 0x7f100077;

    public static final int common_ftp_web_server = 0x7f100078;

    /**
     * The _html suffix is part of the name only. The field is an int identifier like the others,
     * and nothing in this class marks it as different.
     */
    public static final int common_get_one_day_premium_html = 0x7f100079;

    public static final int common_google_play_services_enable_button = 0x7f10007a;

    public static final int common_google_play_services_enable_text = 0x7f10007b;

    public static final int common_google_play_services_enable_title = 0x7f10007c;

    public static final int common_google_play_services_install_button = 0x7f10007d;

    public static final int common_google_play_services_install_text = 0x7f10007e;

    public static final int common_google_play_services_install_title = 0x7f10007f;

    public static final int common_google_play_services_notification_channel_name = 0x7f100080;

    public static final int common_google_play_services_notification_ticker = 0x7f100081;

    public static final int common_google_play_services_unknown_issue = 0x7f100082;

    public static final int common_google_play_services_unsupported_text = 0x7f100083;

    public static final int common_google_play_services_update_button = 0x7f100084;

    public static final int common_google_play_services_update_text = 0x7f100085;

    public static final int common_google_play_services_update_title = 0x7f100086;

    public static final int common_google_play_services_updating_text = 0x7f100087;

    public static final int common_google_play_services_wear_update_text = 0x7f100088;

    /**
     * Values keep rising one per field from common_activated at 0x7f10005e through common_password
     * at 0x7f1000d3.
     */
    public static final int common_inactivated = 0x7f100089;

    public static final int common_initiating = 0x7f10008a;

    public static final int common_lang_about = 0x7f10008b;

    public static final int common_lang_about_message = 0x7f10008c;

    public static final int common_lang_add = 0x7f10008d;

    public static final int common_lang_add_from_contacts = 0x7f10008e;

    public static final int common_lang_agree = 0x7f10008f;

    public static final int common_lang_all = 0x7f100090;

    public static final int common_lang_call = 0x7f100091;

    public static final int common_lang_call_log_remove = 0x7f100092;

    public static final int common_lang_call_number = 0x7f100093;

    public static final int common_lang_cancel = 0x7f100094;

    public static final int common_lang_change = 0x7f100095;

    public static final int common_lang_confirm_to_do_that = 0x7f100096;

    public static final int common_lang_count = 0x7f100097;

    public static final int common_lang_delete = 0x7f100098;

    public static final int common_lang_delete_all_cloud_items_confirm = 0x7f100099;

    public static final int common_lang_delete_all_items_second_confirm = 0x7f10009a;

    public static final int common_lang_delete_items_confirm = 0x7f10009b;

    public static final int common_lang_delete_one_confirm = 0x7f10009c;

    public static final int common_lang_directory = 0x7f10009d;

    public static final int common_lang_disagree = 0x7f10009e;

    public static final int common_lang_edit = 0x7f10009f;

    public static final int common_lang_error_no_sd_card = 0x7f1000a0;

    public static final int common_lang_error_no_space = 0x7f1000a1;

    public static final int common_lang_exit = 0x7f1000a2;

    public static final int common_lang_export = 0x7f1000a3;

    public static final int common_lang_family = 0x7f1000a4;

    public static final int common_lang_feedback = 0x7f1000a5;

    public static final int common_lang_feedback_msg = 0x7f1000a6;

    public static final int common_lang_friend = 0x7f1000a7;

    public static final int common_lang_grant_hover_permission = 0x7f1000a8;

    public static final int common_lang_incoming_call = 0x7f1000a9;

    public static final int common_lang_later = 0x7f1000aa;

    public static final int common_lang_loading = 0x7f1000ab;

    public static final int common_lang_message = 0x7f1000ac;

    public static final int common_lang_more = 0x7f1000ad;

    public static final int common_lang_name = 0x7f1000ae;

    public static final int common_lang_never = 0x7f1000af;

    public static final int common_lang_no_record = 0x7f1000b0;

    public static final int common_lang_no_sd_card = 0x7f1000b1;

    public static final int common_lang_not_enough_storage = 0x7f1000b2;

    public static final int common_lang_ok = 0x7f1000b3;

    public static final int common_lang_outgoing_call = 0x7f1000b4;

    public static final int common_lang_rate = 0x7f1000b5;

    public static final int common_lang_recently = 0x7f1000b6;

    public static final int common_lang_saving = 0x7f1000b7;

    public static final int common_lang_send = 0x7f1000b8;

    public static final int common_lang_send_mail = 0x7f1000b9;

    public static final int common_lang_service = 0x7f1000ba;

    public static final int common_lang_settings = 0x7f1000bb;

    public static final int common_lang_share_with = 0x7f1000bc;

    public static final int common_lang_share_with_friends = 0x7f1000bd;

    public static final int common_lang_spam = 0x7f1000be;

    public static final int common_lang_sure_to_do = 0x7f1000bf;

    public static final int common_lang_tag_this_call = 0x7f1000c0;

    public static final int common_lang_tags = 0x7f1000c1;

    public static final int common_lang_tags_editor = 0x7f1000c2;

    public static final int common_lang_text_delete = 0x7f1000c3;

    public static final int common_lang_text_size = 0x7f1000c4;

    public static final int common_lang_use_hover_record = 0x7f1000c5;

    public static final int common_lang_vip = 0x7f1000c6;

    public static final int common_lang_work = 0x7f1000c7;

    public static final int common_last_backup = 0x7f1000c8;

    public static final int common_micro_hint = 0x7f1000c9;

    public static final int common_name = 0x7f1000ca;

    public static final int common_no_thanks = 0x7f1000cb;

    public static final int common_not_sure = 0x7f1000cc;

    public static final int common_note = 0x7f1000cd;

    public static final int common_nothing_need_to_do = 0x7f1000ce;

    /**
     * Despite its name, this field holds an ordinary nonzero identifier, 0x7f1000cf, like its
     * neighbours. Code that uses it gets a real entry, not a missing one.
     */
    public static final int common_null = 0x7f1000cf;

    public static final int common_ok_sure = 0x7f1000d0;

    public static final int common_open_on_phone = 0x7f1000d1;

    public static final int common_partially_successfully = 0x7f1000d2;

    public static final int common_password = 0x7f1000d3;

    /**
     * The value jumps from 0x7f1000d3 to 0x7f1000da. No field in the class uses 0x7f1000d4 through
     * 0x7f1000d9.
     */
    public static final int common_plan_finish = 0x7f1000da;

    public static final int common_processing = 0x7f1000db;

    public static final int common_prompt_already_expired = 0x7f1000dc;

    public static final int common_prompt_expires_in = 0x7f1000dd;

    public static final int common_prompt_this_is_premium_feature = 0x7f1000de;

    public static final int common_rate_5_star_text_new = 0x7f1000df;

    public static final int common_record_some_note = 0x7f1000e0;

    public static final int common_recording_audio = 0x7f1000e1;

    public static final int common_return = 0x7f1000e2;

    public static final int common_service_not_available = 0x7f1000e3;

    public static final int common_service_standby = 0x7f1000e4;

    public static final int common_shared_path = 0x7f1000e5;

    public static final int common_sign_in = 0x7f1000e6;

    public static final int common_sign_in_canceled = 0x7f1000e7;

    public static final int common_sign_out = 0x7f1000e8;

    public static final int common_signed_in = 0x7f1000e9;

    public static final int common_signin_button_text = 0x7f1000ea;

    public static final int common_signin_button_text_long = 0x7f1000eb;

    public static final int common_start = 0x7f1000ec;

    public static final int common_status_not_running = 0x7f1000ed;

    public static final int common_status_running = 0x7f1000ee;

    public static final int common_stop = 0x7f1000ef;

    public static final int common_successful = 0x7f1000f0;

    public static final int common_successfully_rewarded = 0x7f1000f1;

    public static final int common_sure_to_exit = 0x7f1000f2;

    public static final int common_synchronize = 0x7f1000f3;

    public static final int common_syncing = 0x7f1000f4;

    public static final int common_temp_premium = 0x7f1000f5;

    public static final int common_thank_you = 0x7f1000f6;

    public static final int common_time_hh_mm_ss = 0x7f1000f7;

    public static final int common_time_left = 0x7f1000f8;

    public static final int common_unlimited = 0x7f1000f9;

    public static final int common_update_prompt = 0x7f1000fa;

    /**
     * Like every field here, this one is an int, so it names an entry rather than holding the
     * address text. The same holds for the next field.
     */
    public static final int common_url_privacy_policy = 0x7f1000fb;

    public static final int common_url_terms_of_service = 0x7f1000fc;

    /**
     * 0x7f1000fd is skipped here. No field in the class uses it.
     */
    public static final int common_very_good = 0x7f1000fe;

    public static final int common_watch_a_video_ad = 0x7f1000ff;

    public static final int common_watch_video = 0x7f100100;

    public static final int common_watch_video_to_prolong = 0x7f100101;

    public static final int common_watch_video_to_upgrade = 0x7f100102;

    /**
     * The value jumps from 0x7f100102 to 0x7f100106, and the next field jumps again to 0x7f100110.
     */
    public static final int content_description_app_loading_image = 0x7f100106;

    /**
     * error_billing_default and error_billing_unavailable, assigned in the static initializer,
     * hold 0x7f10010d and 0x7f10010e from the gap before this value. error_no_skus holds
     * 0x7f100111, just after it.
     */
    public static final int error_icon_content_description = 0x7f100110;

    public static final int exposed_dropdown_menu_content_description = 0x7f100117;

    public static final int fab_transformation_scrim_behavior = 0x7f100118;

    public static final int fab_transformation_sheet_behavior = 0x7f100119;

    /**
     * The values rise by one from 0x7f100117 to 0x7f10011b across these fields, then jump to
     * 0x7f100186 on the next field.
     */
    public static final int facebook_application_id = 0x7f10011a;

    public static final int facebook_login_protocol_scheme = 0x7f10011b;

    /**
     * header_inapp and header_subscriptions hold 0x7f100184 and 0x7f100185, the two values just
     * below this one.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f100186;

    public static final int icon_content_description = 0x7f10018d;

    public static final int inmobi_account_id = 0x7f10018f;

    public static final int ironsource_appkey = 0x7f100190;

    public static final int messenger_send_button_text = 0x7f100199;

    public static final int mopub_mediation_interstitial_main_activity_record_item_click = 0x7f10019a;

    public static final int mtrl_badge_numberless_content_description = 0x7f10019b;

    public static final int mtrl_chip_close_icon_content_description = 0x7f10019c;

    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f10019d;

    /**
     * The fields from here to mtrl_picker_toggle_to_year_selection rise by one each, from
     * 0x7f10019e to 0x7f1001bc.
     */
    public static final int mtrl_picker_a11y_next_month = 0x7f10019e;

    public static final int mtrl_picker_a11y_prev_month = 0x7f10019f;

    public static final int mtrl_picker_announce_current_selection = 0x7f1001a0;

    public static final int mtrl_picker_cancel = 0x7f1001a1;

    public static final int mtrl_picker_confirm = 0x7f1001a2;

    public static final int mtrl_picker_date_header_selected = 0x7f1001a3;

    public static final int mtrl_picker_date_header_title = 0x7f1001a4;

    public static final int mtrl_picker_date_header_unselected = 0x7f1001a5;

    public static final int mtrl_picker_day_of_week_column_header = 0x7f1001a6;

    public static final int mtrl_picker_invalid_format = 0x7f1001a7;

    public static final int mtrl_picker_invalid_format_example = 0x7f1001a8;

    public static final int mtrl_picker_invalid_format_use = 0x7f1001a9;

    public static final int mtrl_picker_invalid_range = 0x7f1001aa;

    public static final int mtrl_picker_navigate_to_year_description = 0x7f1001ab;

    public static final int mtrl_picker_out_of_range = 0x7f1001ac;

    public static final int mtrl_picker_range_header_only_end_selected = 0x7f1001ad;

    public static final int mtrl_picker_range_header_only_start_selected = 0x7f1001ae;

    public static final int mtrl_picker_range_header_selected = 0x7f1001af;

    public static final int mtrl_picker_range_header_title = 0x7f1001b0;

    public static final int mtrl_picker_range_header_unselected = 0x7f1001b1;

    public static final int mtrl_picker_save = 0x7f1001b2;

    public static final int mtrl_picker_text_input_date_hint = 0x7f1001b3;

    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1001b4;

    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1001b5;

    public static final int mtrl_picker_text_input_day_abbr = 0x7f1001b6;

    public static final int mtrl_picker_text_input_month_abbr = 0x7f1001b7;

    public static final int mtrl_picker_text_input_year_abbr = 0x7f1001b8;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1001b9;

    public static final int mtrl_picker_toggle_to_day_selection = 0x7f1001ba;

    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1001bb;

    public static final int mtrl_picker_toggle_to_year_selection = 0x7f1001bc;

    /**
     * This pair holds consecutive values, 0x7f1001bd and 0x7f1001be. Each name is its own entry,
     * and neither value is derived from the other.
     */
    public static final int multiply_by_1 = 0x7f1001bd;

    public static final int multiply_by_1_html = 0x7f1001be;

    public static final int no_voice_recognized_check_network = 0x7f1001bf;

    public static final int password_toggle_content_description = 0x7f1001c4;

    public static final int path_password_eye = 0x7f1001c5;

    public static final int path_password_eye_mask_strike_through = 0x7f1001c6;

    public static final int path_password_eye_mask_visible = 0x7f1001c7;

    public static final int path_password_strike_through = 0x7f1001c8;

    /**
     * The value jumps from 0x7f1001c8 to 0x7f1001dd. The four premium_feature_ fields that follow
     * are consecutive.
     */
    public static final int premium_feature_ftp = 0x7f1001dd;

    public static final int premium_feature_infinite_backup = 0x7f1001de;

    public static final int premium_feature_no_ads = 0x7f1001df;

    public static final int premium_feature_voe = 0x7f1001e0;

    public static final int s1 = 0x7f1001eb;

    public static final int s2 = 0x7f1001ec;

    public static final int s3 = 0x7f1001ed;

    public static final int s4 = 0x7f1001ee;

    public static final int s5 = 0x7f1001ef;

    public static final int s6 = 0x7f1001f0;

    public static final int s7 = 0x7f1001f1;

    public static final int search_menu_title = 0x7f1001f9;

    public static final int speak_recognition_not_supported = 0x7f100203;

    public static final int speak_something_hint = 0x7f100204;

    /**
     * This field holds 0x7f100205, and the next field holds 0x7f10020f. subscription_cancel and
     * subscription_cancel_url take 0x7f100206 and 0x7f100207 from that gap.
     */
    public static final int status_bar_notification_info_overflow = 0x7f100205;

    public static final int voe_demo_enhancer_after = 0x7f10020f;

    public static final int voe_demo_normal_des = 0x7f100210;

    public static final int voe_demo_sample_des = 0x7f100211;

    public static final int voe_demo_sample_noise_explain = 0x7f100212;

    public static final int voe_effect = 0x7f100213;

    public static final int voe_slogan = 0x7f100214;

    public static final int voice_voe_demo = 0x7f100216;

    /**
     * This is the last field of the rising run. Every field below it has a lower value than this
     * one, 0x7f100217.
     */
    public static final int voice_voe_demo_caption = 0x7f100217;

    /**
     * This field is a blank final, so the static initializer must assign it exactly once. If the
     * assignment is missing or repeated, compilation fails. The same rule holds for each field
     * below that has no inline value.
     */
    public static final int subscription_cancel;

    public static final int subscription_cancel_url;

    /**
     * Unlike its neighbours, this field has an inline value, so it is a compile-time constant. It
     * can be used as a switch case label, and readers of it store the number directly. It fills
     * the gap between 0x7f100021 and 0x7f10002b.
     */
    public static final int alert_consume_successful = 0x7f100025;

    /**
     * This field has no compile-time value, so it cannot be a case label in a switch statement.
     * Code that branches on it must compare with if statements instead.
     */
    public static final int error_no_skus;

    public static final int error_billing_default;

    /**
     * This field gets its value, 0x7f10010e, one above error_billing_default, only when the static
     * initializer runs.
     */
    public static final int error_billing_unavailable;

    public static final int alert_already_purchased;

    /**
     * This name is longer than alert_already_purchased but is a separate entry. Its value is
     * 0x7f100023, one below that field's 0x7f100024.
     */
    public static final int alert_already_owned_with_subscription;

    public static final int alert_voice_booster_free;

    /**
     * Like alert_consume_successful, this field is initialized inline. It holds 0x7f100026,
     * between the static-block values 0x7f100024 and 0x7f100027.
     */
    public static final int alert_error_consuming = 0x7f100026;

    /**
     * button_purchase, button_own, button_buy and button_change all take values between 0x7f10002f
     * and 0x7f100036, next to the inline button_ fields above.
     */
    public static final int button_purchase;

    public static final int button_own;

    public static final int button_buy;

    /**
     * header_inapp and header_subscriptions sit just below hide_bottom_view_on_scroll_behavior's
     * value, 0x7f100186.
     */
    public static final int header_inapp;

    public static final int header_subscriptions;

    /**
     * This is the last blank final. Its value, 0x7f100033, sits in the gap between 0x7f10002f and
     * 0x7f100034.
     */
    public static final int button_change;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Reading one of these blank fields triggers class initialization before the read, so
        // callers always see the assigned value. Reading one of the inline constants does not
        // trigger initialization.
        subscription_cancel = 0x7f100206;
        subscription_cancel_url = 0x7f100207;
        // No assignment here reads another field, so these lines can be reordered without changing
        // any result.
        error_no_skus = 0x7f100111;
        error_billing_default = 0x7f10010d;
        error_billing_unavailable = 0x7f10010e;
        alert_already_purchased = 0x7f100024;
        // This assignment and the one before it put the two alert_already_ values next to each
        // other: 0x7f100023 here and 0x7f100024 above.
        alert_already_owned_with_subscription = 0x7f100023;
        alert_voice_booster_free = 0x7f100027;
        // These three button assignments hold 0x7f100036, 0x7f100035 and 0x7f10002f. Together with
        // button_change, they fill the slots left around button_check_the_price at 0x7f100034.
        button_purchase = 0x7f100036;
        button_own = 0x7f100035;
        button_buy = 0x7f10002f;
        // The two header values are consecutive, 0x7f100184 and 0x7f100185. Any new entry placed
        // near them must avoid both, as well as 0x7f100186 above.
        header_inapp = 0x7f100184;
        header_subscriptions = 0x7f100185;
        // The class is fully initialized once this line runs. After that, all fourteen blank
        // finals hold their values for the life of the class.
        button_change = 0x7f100033;
    }

}
