/*
 * Maps a fixed set of names to int ids as public static final fields, with no methods and no
 * mutable state. Every value shares the upper bits 0x7f07, and the values rise strictly in the
 * order the fields appear. That order is also the alphabetical order of their names, so no two
 * constants are equal. Callers read a field and pass its int on; nothing here ties an id to
 * anything else, so any meaning comes from whatever consumes the number.
 */
package com.peltaria.billingmodule;

/**
 * Declared final so it cannot be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, but an instance would hold nothing, and every member is reached statically as
 * DrawableResourceIds.name.
 */
public  final  class DrawableResourceIds {

	/**
	 * Each field is a compile-time constant, so the Java compiler copies its value into every
	 * class that reads it. Changing a number here has no effect on those classes until they are
	 * recompiled too. Because the values are constant expressions and pairwise distinct, any of
	 * them can serve as case labels in one switch without a duplicate-label error.
	 */
	public   static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
	public   static final int abc_action_bar_item_background_material = 0x7f070007;
	public   static final int abc_btn_borderless_material = 0x7f070008;
	public   static final int abc_btn_check_material = 0x7f070009;
	/**
	 * Ids move up by one per entry at the start of the table: the first field holds 0x7f070006 and
	 * this one, four entries further on, holds 0x7f07000a, since 0x06 + 4 = 0x0a in the low byte.
	 */
	public   static final int abc_btn_check_material_anim = 0x7f07000a;
	/**
	 * The numeric suffixes are part of the names and sort as text, so _000 comes before _015 and
	 * takes the lower id, 0x7f07000b against 0x7f07000c.
	 */
	public   static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
	public   static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
	public   static final int abc_btn_colored_material = 0x7f07000d;
	public   static final int abc_btn_default_mtrl_shape = 0x7f07000e;
	public   static final int abc_btn_radio_material = 0x7f07000f;
	public   static final int abc_btn_radio_material_anim = 0x7f070010;
	public   static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
	public   static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
	/**
	 * These two names differ only in their suffix digits, and their ids 0x7f070013 and 0x7f070014
	 * follow that text order, with _00001 taking the lower value.
	 */
	public   static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
	public   static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
	public   static final int abc_cab_background_internal_bg = 0x7f070015;
	public   static final int abc_cab_background_top_material = 0x7f070016;
	public   static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
	public   static final int abc_control_background_material = 0x7f070018;
	public   static final int abc_dialog_material_background = 0x7f070019;
	public   static final int abc_edit_text_material = 0x7f07001a;
	public   static final int abc_ic_ab_back_material = 0x7f07001b;
	public   static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
	public   static final int abc_ic_clear_material = 0x7f07001d;
	public   static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
	public   static final int abc_ic_go_search_api_material = 0x7f07001f;
	public   static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
	public   static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
	public   static final int abc_ic_menu_overflow_material = 0x7f070022;
	public   static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
	public   static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
	public   static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
	public   static final int abc_ic_search_api_material = 0x7f070026;
	public   static final int abc_ic_star_black_16dp = 0x7f070027;
	public   static final int abc_ic_star_black_36dp = 0x7f070028;
	public   static final int abc_ic_star_black_48dp = 0x7f070029;
	public   static final int abc_ic_star_half_black_16dp = 0x7f07002a;
	public   static final int abc_ic_star_half_black_36dp = 0x7f07002b;
	public   static final int abc_ic_star_half_black_48dp = 0x7f07002c;
	public   static final int abc_ic_voice_search_api_material = 0x7f07002d;
	public   static final int abc_item_background_holo_dark = 0x7f07002e;
	public   static final int abc_item_background_holo_light = 0x7f07002f;
	public   static final int abc_list_divider_material = 0x7f070030;
	public   static final int abc_list_divider_mtrl_alpha = 0x7f070031;
	public   static final int abc_list_focused_holo = 0x7f070032;
	public   static final int abc_list_longpressed_holo = 0x7f070033;
	public   static final int abc_list_pressed_holo_dark = 0x7f070034;
	public   static final int abc_list_pressed_holo_light = 0x7f070035;
	/**
	 * The dark and light variants are separate constants with adjacent ids, 0x7f070036 and
	 * 0x7f070037; only the int value reaches whoever receives it, not the name.
	 */
	public   static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
	public   static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
	public   static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
	public   static final int abc_list_selector_disabled_holo_light = 0x7f070039;
	public   static final int abc_list_selector_holo_dark = 0x7f07003a;
	public   static final int abc_list_selector_holo_light = 0x7f07003b;
	public   static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
	public   static final int abc_popup_background_mtrl_mult = 0x7f07003d;
	public   static final int abc_ratingbar_indicator_material = 0x7f07003e;
	public   static final int abc_ratingbar_material = 0x7f07003f;
	public   static final int abc_ratingbar_small_material = 0x7f070040;
	public   static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
	public   static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
	public   static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
	public   static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
	public   static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
	public   static final int abc_seekbar_thumb_material = 0x7f070046;
	public   static final int abc_seekbar_tick_mark_material = 0x7f070047;
	public   static final int abc_seekbar_track_material = 0x7f070048;
	public   static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
	public   static final int abc_spinner_textfield_background_material = 0x7f07004a;
	public   static final int abc_switch_thumb_material = 0x7f07004b;
	public   static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
	public   static final int abc_tab_indicator_material = 0x7f07004d;
	public   static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
	public   static final int abc_text_cursor_material = 0x7f07004f;
	public   static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
	public   static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
	public   static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
	public   static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
	public   static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
	public   static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
	public   static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
	public   static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
	public   static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
	public   static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
	public   static final int abc_textfield_search_material = 0x7f07005a;
	public   static final int abc_vector_test = 0x7f07005b;
	public   static final int adblocker_icon = 0x7f07005c;
	public   static final int avd_hide_password = 0x7f07005d;
	/**
	 * Ids are contiguous from the first field through this one, 0x7f070006 to 0x7f07005e, which
	 * gives 0x5e - 0x06 + 1 = 89 consecutive values.
	 */
	public   static final int avd_show_password = 0x7f07005e;
	/**
	 * The run breaks here: the previous value is 0x7f07005e and this one is 0x7f070060, so no
	 * field holds 0x7f07005f. An id therefore cannot be found by adding one to a neighbour; each
	 * must be read from its own field.
	 */
	public   static final int btn_checkbox_checked_mtrl = 0x7f070060;
	public   static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070061;
	public   static final int btn_checkbox_unchecked_mtrl = 0x7f070062;
	public   static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070063;
	/**
	 * A wider jump comes before this field, from 0x7f070063 to 0x7f07006c, a step of 9.
	 */
	public   static final int btn_radio_off_mtrl = 0x7f07006c;
	public   static final int btn_radio_off_to_on_mtrl_animation = 0x7f07006d;
	public   static final int btn_radio_on_mtrl = 0x7f07006e;
	public   static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006f;
	/**
	 * The step from 0x7f07006f to 0x7f070075 precedes this field. From here one unbroken run lasts
	 * to 0x7f0700dd: 0x7f070075 plus 104 steps of one covers 105 fields, so each field in this
	 * stretch is its predecessor plus one.
	 */
	public   static final int com_facebook_auth_dialog_background = 0x7f070075;
	public   static final int com_facebook_auth_dialog_cancel_background = 0x7f070076;
	public   static final int com_facebook_auth_dialog_header_background = 0x7f070077;
	public   static final int com_facebook_button_background = 0x7f070078;
	public   static final int com_facebook_button_icon = 0x7f070079;
	public   static final int com_facebook_button_like_background = 0x7f07007a;
	public   static final int com_facebook_button_like_icon_selected = 0x7f07007b;
	public   static final int com_facebook_button_send_background = 0x7f07007c;
	public   static final int com_facebook_button_send_icon_blue = 0x7f07007d;
	public   static final int com_facebook_button_send_icon_white = 0x7f07007e;
	public   static final int com_facebook_close = 0x7f07007f;
	public   static final int com_facebook_favicon_blue = 0x7f070080;
	public   static final int com_facebook_profile_picture_blank_portrait = 0x7f070081;
	public   static final int com_facebook_profile_picture_blank_square = 0x7f070082;
	public   static final int com_facebook_send_button_icon = 0x7f070083;
	public   static final int com_facebook_tooltip_black_background = 0x7f070084;
	public   static final int com_facebook_tooltip_black_bottomnub = 0x7f070085;
	public   static final int com_facebook_tooltip_black_topnub = 0x7f070086;
	public   static final int com_facebook_tooltip_black_xout = 0x7f070087;
	public   static final int com_facebook_tooltip_blue_background = 0x7f070088;
	public   static final int com_facebook_tooltip_blue_bottomnub = 0x7f070089;
	public   static final int com_facebook_tooltip_blue_topnub = 0x7f07008a;
	public   static final int com_facebook_tooltip_blue_xout = 0x7f07008b;
	/**
	 * Names ending in _new, _pressed or _raw are separate constants with their own ids, not flags
	 * on a base id; common_back_panel and common_back_panel_new differ by one, 0x7f07008c against
	 * 0x7f07008d.
	 */
	public   static final int common_back_panel = 0x7f07008c;
	public   static final int common_back_panel_new = 0x7f07008d;
	public   static final int common_bg_process_dialog = 0x7f07008e;
	public   static final int common_btn_bg_blue = 0x7f07008f;
	public   static final int common_btn_bg_green = 0x7f070090;
	public   static final int common_btn_bg_light_sea_green = 0x7f070091;
	public   static final int common_btn_bg_red = 0x7f070092;
	public   static final int common_btn_bg_white = 0x7f070093;
	public   static final int common_btn_bg_whiteblank = 0x7f070094;
	public   static final int common_btn_blue = 0x7f070095;
	public   static final int common_btn_blue_pressed = 0x7f070096;
	public   static final int common_btn_green = 0x7f070097;
	public   static final int common_btn_green_pressed = 0x7f070098;
	public   static final int common_btn_green_raw = 0x7f070099;
	public   static final int common_btn_green_raw_pressed = 0x7f07009a;
	public   static final int common_btn_light_sea_green = 0x7f07009b;
	public   static final int common_btn_light_sea_green_pressed = 0x7f07009c;
	public   static final int common_btn_red = 0x7f07009d;
	public   static final int common_btn_red_pressed = 0x7f07009e;
	public   static final int common_btn_red_raw = 0x7f07009f;
	public   static final int common_btn_red_raw_pressed = 0x7f0700a0;
	public   static final int common_btn_white = 0x7f0700a1;
	public   static final int common_btn_white_pressed = 0x7f0700a2;
	public   static final int common_btn_white_raw = 0x7f0700a3;
	public   static final int common_btn_white_raw_pressed = 0x7f0700a4;
	public   static final int common_btn_whiteblank = 0x7f0700a5;
	public   static final int common_btn_whiteblank_pressed = 0x7f0700a6;
	public   static final int common_dlg_bg = 0x7f0700a7;
	public   static final int common_dlg_btn_green_sel = 0x7f0700a8;
	public   static final int common_dlg_btn_red_sel = 0x7f0700a9;
	public   static final int common_dlg_btn_text_green = 0x7f0700aa;
	public   static final int common_dlg_btn_text_white = 0x7f0700ab;
	public   static final int common_dlg_btn_white_sel = 0x7f0700ac;
	public   static final int common_dlg_texture_background = 0x7f0700ad;
	public   static final int common_dlg_texture_background_new = 0x7f0700ae;
	public   static final int common_full_open_on_phone = 0x7f0700af;
	/**
	 * Dark, light, focused, normal and disabled variants each get one id of their own. Code
	 * choosing among them must pick the field itself, because nothing here computes one variant
	 * from another.
	 */
	public   static final int common_google_signin_btn_icon_dark = 0x7f0700b0;
	public   static final int common_google_signin_btn_icon_dark_focused = 0x7f0700b1;
	public   static final int common_google_signin_btn_icon_dark_normal = 0x7f0700b2;
	public   static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0700b3;
	public   static final int common_google_signin_btn_icon_disabled = 0x7f0700b4;
	public   static final int common_google_signin_btn_icon_light = 0x7f0700b5;
	public   static final int common_google_signin_btn_icon_light_focused = 0x7f0700b6;
	public   static final int common_google_signin_btn_icon_light_normal = 0x7f0700b7;
	public   static final int common_google_signin_btn_icon_light_normal_background = 0x7f0700b8;
	public   static final int common_google_signin_btn_text_dark = 0x7f0700b9;
	public   static final int common_google_signin_btn_text_dark_focused = 0x7f0700ba;
	public   static final int common_google_signin_btn_text_dark_normal = 0x7f0700bb;
	public   static final int common_google_signin_btn_text_dark_normal_background = 0x7f0700bc;
	public   static final int common_google_signin_btn_text_disabled = 0x7f0700bd;
	public   static final int common_google_signin_btn_text_light = 0x7f0700be;
	public   static final int common_google_signin_btn_text_light_focused = 0x7f0700bf;
	public   static final int common_google_signin_btn_text_light_normal = 0x7f0700c0;
	public   static final int common_google_signin_btn_text_light_normal_background = 0x7f0700c1;
	public   static final int common_ic_back = 0x7f0700c2;
	public   static final int common_ic_back_pressed = 0x7f0700c3;
	public   static final int common_ic_bg_back = 0x7f0700c4;
	public   static final int common_ic_corner_tip = 0x7f0700c5;
	public   static final int common_ic_play_03 = 0x7f0700c6;
	public   static final int common_ic_play_drawable_start = 0x7f0700c7;
	public   static final int common_ic_seekbar_thumb = 0x7f0700c8;
	public   static final int common_ic_seekbar_thumb_pressed = 0x7f0700c9;
	public   static final int common_ic_successful = 0x7f0700ca;
	public   static final int common_ic_waiting_circle = 0x7f0700cb;
	public   static final int common_ic_waiting_purgy = 0x7f0700cc;
	/**
	 * A digit after the underscore, as in 5star, is legal because the identifier as a whole begins
	 * with a letter.
	 */
	public   static final int common_img_5star = 0x7f0700cd;
	public   static final int common_list_header_bg = 0x7f0700ce;
	public   static final int common_list_item_bg = 0x7f0700cf;
	public   static final int common_rate_dlg_bg = 0x7f0700d0;
	public   static final int common_rate_dlg_bg_no_thanks = 0x7f0700d1;
	public   static final int common_rate_dlg_bg_ok_sure = 0x7f0700d2;
	public   static final int common_rate_dlg_img_love = 0x7f0700d3;
	public   static final int common_seekbar_play_define = 0x7f0700d4;
	public   static final int common_seekbar_play_thumb = 0x7f0700d5;
	/**
	 * This field closes the common_ names at 0x7f0700d6. With 0x7f07008c as the first, that group
	 * spans 0xd6 - 0x8c + 1 = 75 ids.
	 */
	public   static final int common_temp_premium = 0x7f0700d6;
	public   static final int design_bottom_navigation_item_background = 0x7f0700d7;
	public   static final int design_fab_background = 0x7f0700d8;
	public   static final int design_ic_visibility = 0x7f0700d9;
	public   static final int design_ic_visibility_off = 0x7f0700da;
	public   static final int design_password_eye = 0x7f0700db;
	public   static final int design_snackbar_background = 0x7f0700dc;
	public   static final int ftp_icon = 0x7f0700dd;
	/**
	 * Another break: the field before holds 0x7f0700dd and this one holds 0x7f0700ed, a step of
	 * 16, so the 15 values in between belong to no field here.
	 */
	public   static final int googleg_disabled_color_18 = 0x7f0700ed;
	public   static final int googleg_standard_color_18 = 0x7f0700ee;
	/**
	 * From here to the end the steps are uneven, for instance 0x7f0700f5, then 0x7f0700f8, then
	 * 0x7f070100, where 0xf8 + 8 = 0x100 crosses into the next byte. Only the rising order holds,
	 * not the size of the step.
	 */
	public   static final int ic_arrow_up = 0x7f0700f5;
	public   static final int ic_calendar_black_24dp = 0x7f0700f8;
	public   static final int ic_clear_black_24dp = 0x7f070100;
	public   static final int ic_edit_black_24dp = 0x7f070105;
	/**
	 * The left and right pair is adjacent in both name and id, 0x7f07010c and 0x7f07010d, as is
	 * the down and up pair below at 0x7f070112 and 0x7f070113.
	 */
	public   static final int ic_keyboard_arrow_left_black_24dp = 0x7f07010c;
	public   static final int ic_keyboard_arrow_right_black_24dp = 0x7f07010d;
	public   static final int ic_menu_arrow_down_black_24dp = 0x7f070112;
	public   static final int ic_menu_arrow_up_black_24dp = 0x7f070113;
	public   static final int ic_mtrl_checked_circle = 0x7f070114;
	public   static final int ic_mtrl_chip_checked_black = 0x7f070115;
	public   static final int ic_mtrl_chip_checked_circle = 0x7f070116;
	public   static final int ic_mtrl_chip_close_circle = 0x7f070117;
	/**
	 * Another unbroken run starts here: 0x7f07012b through 0x7f07014a covers 0x14a - 0x12b + 1 =
	 * 32 fields, ending at premiumlifetime.
	 */
	public   static final int messenger_bubble_large_blue = 0x7f07012b;
	public   static final int messenger_bubble_large_white = 0x7f07012c;
	public   static final int messenger_bubble_small_blue = 0x7f07012d;
	public   static final int messenger_bubble_small_white = 0x7f07012e;
	public   static final int messenger_button_blue_bg_round = 0x7f07012f;
	public   static final int messenger_button_blue_bg_selector = 0x7f070130;
	public   static final int messenger_button_send_round_shadow = 0x7f070131;
	public   static final int messenger_button_white_bg_round = 0x7f070132;
	public   static final int messenger_button_white_bg_selector = 0x7f070133;
	/**
	 * The mtrl_ names follow the messenger_ ones because 'e' sorts before 't' at the second
	 * letter, and their ids continue the same run at 0x7f070134 through 0x7f07013c.
	 */
	public   static final int mtrl_dialog_background = 0x7f070134;
	public   static final int mtrl_dropdown_arrow = 0x7f070135;
	public   static final int mtrl_ic_arrow_drop_down = 0x7f070136;
	public   static final int mtrl_ic_arrow_drop_up = 0x7f070137;
	public   static final int mtrl_ic_cancel = 0x7f070138;
	public   static final int mtrl_ic_error = 0x7f070139;
	public   static final int mtrl_popupmenu_background = 0x7f07013a;
	public   static final int mtrl_popupmenu_background_dark = 0x7f07013b;
	public   static final int mtrl_tabs_default_indicator = 0x7f07013c;
	public   static final int navigation_empty_icon = 0x7f07013d;
	/**
	 * Names sharing a prefix still sort letter by letter. In notification_ against notify_, 'i'
	 * comes before 'y', so notify_panel_notification_icon_bg lands after every notification_ field
	 * at 0x7f070149.
	 */
	public   static final int notification_action_background = 0x7f07013e;
	public   static final int notification_bg = 0x7f07013f;
	public   static final int notification_bg_low = 0x7f070140;
	public   static final int notification_bg_low_normal = 0x7f070141;
	public   static final int notification_bg_low_pressed = 0x7f070142;
	public   static final int notification_bg_normal = 0x7f070143;
	public   static final int notification_bg_normal_pressed = 0x7f070144;
	public   static final int notification_icon_background = 0x7f070145;
	public   static final int notification_template_icon_bg = 0x7f070146;
	public   static final int notification_template_icon_low_bg = 0x7f070147;
	public   static final int notification_tile_bg = 0x7f070148;
	public   static final int notify_panel_notification_icon_bg = 0x7f070149;
	public   static final int premiumlifetime = 0x7f07014a;
	/**
	 * The step before this field is 6, from 0x7f07014a to 0x7f070150, and the ids then run
	 * unbroken to 0x7f070154.
	 */
	public   static final int subscription_icon_month = 0x7f070150;
	public   static final int subscription_icon_year = 0x7f070151;
	public   static final int test_custom_background = 0x7f070152;
	public   static final int tooltip_frame_dark = 0x7f070153;
	public   static final int tooltip_frame_light = 0x7f070154;
	/**
	 * The last field holds the largest value, 0x7f07015a, six above the previous 0x7f070154. All
	 * values here therefore lie between 0x7f070006 and 0x7f07015a inclusive, but not every number
	 * in that range belongs to a field.
	 */
	public   static final int voice_voe_icon = 0x7f07015a;

}
