/*
 * Maps drawable names to int identifiers as public static final fields. The fields are listed in
 * ASCII order of name, and their values rise in the same order, so every value in the class is
 * distinct. Every field except custom_radio_button is initialized with a literal, which makes it a
 * compile-time constant that javac copies into any class that reads it. custom_radio_button is a
 * blank final assigned in the static initializer, so readers load it from this class at run time.
 */
package com.payu.commonui;

/**
 * Final and without instance fields or methods, the class carries no per-object state; its static
 * values are only read, never reassigned.
 */
public final class ResourceDrawables {
   /**
    * The abc_ entries run without a gap from 2131230768 to 2131230846, one per line: 79 names and
    * 79 consecutive values, each one greater than the line before. The trailing hex comment on
    * each line is the same value in base 16, for example 2131230768 and 0x7f080030, so a changed
    * decimal value leaves that comment stale unless it is edited too.
    */
   public static final int abc_ab_share_pack_mtrl_alpha = 2131230768; // 0x7f080030
   public static final int abc_action_bar_item_background_material = 2131230769; // 0x7f080031
   public static final int abc_btn_borderless_material = 2131230770; // 0x7f080032
   public static final int abc_btn_check_material = 2131230771; // 0x7f080033
   public static final int abc_btn_check_material_anim = 2131230772; // 0x7f080034
   public static final int abc_btn_check_to_on_mtrl_000 = 2131230773; // 0x7f080035
   public static final int abc_btn_check_to_on_mtrl_015 = 2131230774; // 0x7f080036
   public static final int abc_btn_colored_material = 2131230775; // 0x7f080037
   public static final int abc_btn_default_mtrl_shape = 2131230776; // 0x7f080038
   public static final int abc_btn_radio_material = 2131230777; // 0x7f080039
   public static final int abc_btn_radio_material_anim = 2131230778; // 0x7f08003a
   public static final int abc_btn_radio_to_on_mtrl_000 = 2131230779; // 0x7f08003b
   public static final int abc_btn_radio_to_on_mtrl_015 = 2131230780; // 0x7f08003c
   public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230781; // 0x7f08003d
   public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230782; // 0x7f08003e
   public static final int abc_cab_background_internal_bg = 2131230783; // 0x7f08003f
   public static final int abc_cab_background_top_material = 2131230784; // 0x7f080040
   public static final int abc_cab_background_top_mtrl_alpha = 2131230785; // 0x7f080041
   public static final int abc_control_background_material = 2131230786; // 0x7f080042
   public static final int abc_dialog_material_background = 2131230787; // 0x7f080043
   /**
    * Within the abc_ run a value follows from its position: abc_edit_text_material is the 21st
    * entry, so its value is 2131230768 + 20 = 2131230788.
    */
   public static final int abc_edit_text_material = 2131230788; // 0x7f080044
   public static final int abc_ic_ab_back_material = 2131230789; // 0x7f080045
   public static final int abc_ic_arrow_drop_right_black_24dp = 2131230790; // 0x7f080046
   public static final int abc_ic_clear_material = 2131230791; // 0x7f080047
   public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230792; // 0x7f080048
   public static final int abc_ic_go_search_api_material = 2131230793; // 0x7f080049
   public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230794; // 0x7f08004a
   public static final int abc_ic_menu_cut_mtrl_alpha = 2131230795; // 0x7f08004b
   public static final int abc_ic_menu_overflow_material = 2131230796; // 0x7f08004c
   public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230797; // 0x7f08004d
   public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230798; // 0x7f08004e
   public static final int abc_ic_menu_share_mtrl_alpha = 2131230799; // 0x7f08004f
   public static final int abc_ic_search_api_material = 2131230800; // 0x7f080050
   public static final int abc_ic_voice_search_api_material = 2131230801; // 0x7f080051
   public static final int abc_item_background_holo_dark = 2131230802; // 0x7f080052
   public static final int abc_item_background_holo_light = 2131230803; // 0x7f080053
   public static final int abc_list_divider_material = 2131230804; // 0x7f080054
   public static final int abc_list_divider_mtrl_alpha = 2131230805; // 0x7f080055
   public static final int abc_list_focused_holo = 2131230806; // 0x7f080056
   public static final int abc_list_longpressed_holo = 2131230807; // 0x7f080057
   public static final int abc_list_pressed_holo_dark = 2131230808; // 0x7f080058
   public static final int abc_list_pressed_holo_light = 2131230809; // 0x7f080059
   public static final int abc_list_selector_background_transition_holo_dark = 2131230810; // 0x7f08005a
   public static final int abc_list_selector_background_transition_holo_light = 2131230811; // 0x7f08005b
   public static final int abc_list_selector_disabled_holo_dark = 2131230812; // 0x7f08005c
   public static final int abc_list_selector_disabled_holo_light = 2131230813; // 0x7f08005d
   public static final int abc_list_selector_holo_dark = 2131230814; // 0x7f08005e
   public static final int abc_list_selector_holo_light = 2131230815; // 0x7f08005f
   public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230816; // 0x7f080060
   public static final int abc_popup_background_mtrl_mult = 2131230817; // 0x7f080061
   public static final int abc_ratingbar_indicator_material = 2131230818; // 0x7f080062
   public static final int abc_ratingbar_material = 2131230819; // 0x7f080063
   public static final int abc_ratingbar_small_material = 2131230820; // 0x7f080064
   public static final int abc_scrubber_control_off_mtrl_alpha = 2131230821; // 0x7f080065
   public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230822; // 0x7f080066
   public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230823; // 0x7f080067
   public static final int abc_scrubber_primary_mtrl_alpha = 2131230824; // 0x7f080068
   public static final int abc_scrubber_track_mtrl_alpha = 2131230825; // 0x7f080069
   public static final int abc_seekbar_thumb_material = 2131230826; // 0x7f08006a
   public static final int abc_seekbar_tick_mark_material = 2131230827; // 0x7f08006b
   public static final int abc_seekbar_track_material = 2131230828; // 0x7f08006c
   public static final int abc_spinner_mtrl_am_alpha = 2131230829; // 0x7f08006d
   public static final int abc_spinner_textfield_background_material = 2131230830; // 0x7f08006e
   public static final int abc_star_black_48dp = 2131230831; // 0x7f08006f
   public static final int abc_star_half_black_48dp = 2131230832; // 0x7f080070
   public static final int abc_switch_thumb_material = 2131230833; // 0x7f080071
   public static final int abc_switch_track_mtrl_alpha = 2131230834; // 0x7f080072
   public static final int abc_tab_indicator_material = 2131230835; // 0x7f080073
   public static final int abc_tab_indicator_mtrl_alpha = 2131230836; // 0x7f080074
   public static final int abc_text_cursor_material = 2131230837; // 0x7f080075
   public static final int abc_text_select_handle_left_mtrl = 2131230838; // 0x7f080076
   public static final int abc_text_select_handle_middle_mtrl = 2131230839; // 0x7f080077
   public static final int abc_text_select_handle_right_mtrl = 2131230840; // 0x7f080078
   public static final int abc_textfield_activated_mtrl_alpha = 2131230841; // 0x7f080079
   public static final int abc_textfield_default_mtrl_alpha = 2131230842; // 0x7f08007a
   public static final int abc_textfield_search_activated_mtrl_alpha = 2131230843; // 0x7f08007b
   public static final int abc_textfield_search_default_mtrl_alpha = 2131230844; // 0x7f08007c
   public static final int abc_textfield_search_material = 2131230845; // 0x7f08007d
   public static final int abc_vector_test = 2131230846; // 0x7f08007e
   /**
    * The avd_ pair starts at 2131230848, above the last abc_ value 2131230846, so the ascending
    * order holds across the change of prefix.
    */
   public static final int avd_hide_password = 2131230848; // 0x7f080080
   public static final int avd_show_password = 2131230849; // 0x7f080081
   public static final int bg_bottom_sheet_handle = 2131230855; // 0x7f080087
   /**
    * The eight btn_ entries take the consecutive values 2131230857 to 2131230864, and
    * bg_bottom_sheet_handle at 2131230855 sits just below them.
    */
   public static final int btn_checkbox_checked_mtrl = 2131230857; // 0x7f080089
   public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230858; // 0x7f08008a
   public static final int btn_checkbox_unchecked_mtrl = 2131230859; // 0x7f08008b
   public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230860; // 0x7f08008c
   public static final int btn_radio_off_mtrl = 2131230861; // 0x7f08008d
   public static final int btn_radio_off_to_on_mtrl_animation = 2131230862; // 0x7f08008e
   public static final int btn_radio_on_mtrl = 2131230863; // 0x7f08008f
   public static final int btn_radio_on_to_off_mtrl_animation = 2131230864; // 0x7f080090
   /**
    * custom_radio_button has no initializer here. Java requires a blank static final to be
    * assigned exactly once before class initialization ends, and the static block at the end of
    * the class does that. Because of this it is not a constant expression: it cannot be used as a
    * switch case label, and other classes see its value only once this class has been initialized.
    */
   public static final int custom_radio_button;
   /**
    * The five design_ entries run from 2131230924 to 2131230928. custom_radio_button's value of
    * 2131230923 is one below the first of them, which keeps the ascending order intact.
    */
   public static final int design_fab_background = 2131230924; // 0x7f0800cc
   public static final int design_ic_visibility = 2131230925; // 0x7f0800cd
   public static final int design_ic_visibility_off = 2131230926; // 0x7f0800ce
   public static final int design_password_eye = 2131230927; // 0x7f0800cf
   public static final int design_snackbar_background = 2131230928; // 0x7f0800d0
   /**
    * The ic_ entries begin at 2131230944 and 2131230952, then run consecutively from 2131230953 to
    * 2131230959 through ic_mtrl_chip_close_circle.
    */
   public static final int ic_clock_black_24dp = 2131230944; // 0x7f0800e0
   public static final int ic_keyboard_black_24dp = 2131230952; // 0x7f0800e8
   public static final int ic_m3_chip_check = 2131230953; // 0x7f0800e9
   public static final int ic_m3_chip_checked_circle = 2131230954; // 0x7f0800ea
   public static final int ic_m3_chip_close = 2131230955; // 0x7f0800eb
   public static final int ic_mtrl_checked_circle = 2131230956; // 0x7f0800ec
   public static final int ic_mtrl_chip_checked_black = 2131230957; // 0x7f0800ed
   public static final int ic_mtrl_chip_checked_circle = 2131230958; // 0x7f0800ee
   public static final int ic_mtrl_chip_close_circle = 2131230959; // 0x7f0800ef
   /**
    * From here to navigation_empty_icon the values are consecutive: m3_appbar_background is
    * 2131230975, and navigation_empty_icon, 28 lines later, is 2131230975 + 28 = 2131231003.
    */
   public static final int m3_appbar_background = 2131230975; // 0x7f0800ff
   public static final int m3_popupmenu_background_overlay = 2131230976; // 0x7f080100
   public static final int m3_radiobutton_ripple = 2131230977; // 0x7f080101
   public static final int m3_selection_control_ripple = 2131230978; // 0x7f080102
   public static final int m3_tabs_background = 2131230979; // 0x7f080103
   public static final int m3_tabs_line_indicator = 2131230980; // 0x7f080104
   public static final int m3_tabs_rounded_line_indicator = 2131230981; // 0x7f080105
   public static final int m3_tabs_transparent_background = 2131230982; // 0x7f080106
   /**
    * The ten material_ entries take 2131230983 to 2131230992. They continue directly from the last
    * m3_ value, 2131230982.
    */
   public static final int material_cursor_drawable = 2131230983; // 0x7f080107
   public static final int material_ic_calendar_black_24dp = 2131230984; // 0x7f080108
   public static final int material_ic_clear_black_24dp = 2131230985; // 0x7f080109
   public static final int material_ic_edit_black_24dp = 2131230986; // 0x7f08010a
   public static final int material_ic_keyboard_arrow_left_black_24dp = 2131230987; // 0x7f08010b
   public static final int material_ic_keyboard_arrow_next_black_24dp = 2131230988; // 0x7f08010c
   public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131230989; // 0x7f08010d
   public static final int material_ic_keyboard_arrow_right_black_24dp = 2131230990; // 0x7f08010e
   public static final int material_ic_menu_arrow_down_black_24dp = 2131230991; // 0x7f08010f
   public static final int material_ic_menu_arrow_up_black_24dp = 2131230992; // 0x7f080110
   /**
    * The ten mtrl_ entries take 2131230993 to 2131231002, ending one below navigation_empty_icon.
    */
   public static final int mtrl_dialog_background = 2131230993; // 0x7f080111
   public static final int mtrl_dropdown_arrow = 2131230994; // 0x7f080112
   public static final int mtrl_ic_arrow_drop_down = 2131230995; // 0x7f080113
   public static final int mtrl_ic_arrow_drop_up = 2131230996; // 0x7f080114
   public static final int mtrl_ic_cancel = 2131230997; // 0x7f080115
   public static final int mtrl_ic_error = 2131230998; // 0x7f080116
   public static final int mtrl_navigation_bar_item_background = 2131230999; // 0x7f080117
   public static final int mtrl_popupmenu_background = 2131231000; // 0x7f080118
   public static final int mtrl_popupmenu_background_overlay = 2131231001; // 0x7f080119
   public static final int mtrl_tabs_default_indicator = 2131231002; // 0x7f08011a
   public static final int navigation_empty_icon = 2131231003; // 0x7f08011b
   /**
    * The notification_ entries start at 2131231006 and 2131231008, then run consecutively from
    * 2131231009 to notify_panel_notification_icon_bg at 2131231018.
    */
   public static final int notification_action_background = 2131231006; // 0x7f08011e
   public static final int notification_bg = 2131231008; // 0x7f080120
   public static final int notification_bg_low = 2131231009; // 0x7f080121
   public static final int notification_bg_low_normal = 2131231010; // 0x7f080122
   public static final int notification_bg_low_pressed = 2131231011; // 0x7f080123
   public static final int notification_bg_normal = 2131231012; // 0x7f080124
   public static final int notification_bg_normal_pressed = 2131231013; // 0x7f080125
   public static final int notification_icon_background = 2131231014; // 0x7f080126
   public static final int notification_template_icon_bg = 2131231015; // 0x7f080127
   public static final int notification_template_icon_low_bg = 2131231016; // 0x7f080128
   public static final int notification_tile_bg = 2131231017; // 0x7f080129
   public static final int notify_panel_notification_icon_bg = 2131231018; // 0x7f08012a
   /**
    * The eleven payu_ entries rise from 2131231048 to 2131231232 but are not consecutive; for
    * example, payu_cancel is 2131231053 and payu_circle_selected is 2131231064.
    */
   public static final int payu_bottom_sheet_rounded_corner = 2131231048; // 0x7f080148
   public static final int payu_cancel = 2131231053; // 0x7f08014d
   public static final int payu_circle_selected = 2131231064; // 0x7f080158
   public static final int payu_circle_unselected = 2131231065; // 0x7f080159
   public static final int payu_otp_ic_lock = 2131231163; // 0x7f0801bb
   public static final int payu_otp_pay_u_logo = 2131231165; // 0x7f0801bd
   public static final int payu_rounded_corner = 2131231190; // 0x7f0801d6
   public static final int payu_rounded_corner_btn = 2131231192; // 0x7f0801d8
   public static final int payu_rounded_corner_light_blue_background = 2131231212; // 0x7f0801ec
   public static final int payu_rounded_corner_white_background = 2131231216; // 0x7f0801f0
   public static final int payu_selector_proceed_to_pay = 2131231232; // 0x7f080200
   /**
    * radio_button_checked and radio_button_unchecked hold 2131231271 and 2131231272, which are
    * distinct from custom_radio_button and from the btn_radio_ values.
    */
   public static final int radio_button_checked = 2131231271; // 0x7f080227
   public static final int radio_button_unchecked = 2131231272; // 0x7f080228
   /**
    * The last four entries, test_ and tooltip_, are consecutive from 2131231287 to 2131231290, the
    * highest value in the class.
    */
   public static final int test_custom_background = 2131231287; // 0x7f080237
   public static final int test_level_drawable = 2131231288; // 0x7f080238
   public static final int tooltip_frame_dark = 2131231289; // 0x7f080239
   public static final int tooltip_frame_light = 2131231290; // 0x7f08023a

   static {
      // This is the single assignment of the blank final declared above, and it runs once, when
      // the class is first initialized. The value 2131230923 falls between
      // btn_radio_on_to_off_mtrl_animation at 2131230864 and design_fab_background at 2131230924,
      // matching where the declaration sits in name order.
      custom_radio_button = 2131230923; // 0x7f0800cb
   }
}
