/*
 * Holds one int constant per layout resource of the app, so Java code can name a layout by field
 * instead of by a raw number. Each value follows the Android resource ID form 0xPPTTEEEE: package
 * byte 0x7f, type byte 0x03 shared by every field here, and a 16-bit entry index. Fields are
 * listed in ascending order of name, and the entry index starts at zero and rises by one per
 * field. The class holds nothing but these constants and has no methods, so no call order matters.
 */
package com.dalbetia.car;

/**
 * The dollar sign is the separator Java uses in the binary names of nested classes, so this
 * top-level class carries the binary name that a nested class R.layout would have. Being final
 * with only static members, it cannot be subclassed and is used without an instance.
 */
public final class R$layout {
    /**
     * Entry index 0x0000 opens the sequence. 0x7f030000 is 2130903040 in decimal, which stays
     * positive in a signed 32-bit int because the top byte 0x7f is below 0x80. The field is static
     * final with a literal initializer, so it is a compile-time constant. Any class compiled
     * against it has the number copied into its own bytecode, so editing the value here does not
     * reach callers that are already compiled.
     */
    public static final int abc_action_bar_title_item=0x7f030000;
    public static final int abc_action_bar_up_container=0x7f030001;
    public static final int abc_action_bar_view_list_nav_layout=0x7f030002;
    public static final int abc_action_menu_item_layout=0x7f030003;
    public static final int abc_action_menu_layout=0x7f030004;
    public static final int abc_action_mode_bar=0x7f030005;
    public static final int abc_action_mode_close_item_material=0x7f030006;
    public static final int abc_activity_chooser_view=0x7f030007;
    public static final int abc_activity_chooser_view_list_item=0x7f030008;
    public static final int abc_alert_dialog_material=0x7f030009;
    public static final int abc_dialog_title_material=0x7f03000a;
    public static final int abc_expanded_menu_layout=0x7f03000b;
    public static final int abc_list_menu_item_checkbox=0x7f03000c;
    public static final int abc_list_menu_item_icon=0x7f03000d;
    public static final int abc_list_menu_item_layout=0x7f03000e;
    public static final int abc_list_menu_item_radio=0x7f03000f;
    public static final int abc_popup_menu_item_layout=0x7f030010;
    public static final int abc_screen_content_include=0x7f030011;
    public static final int abc_screen_simple=0x7f030012;
    public static final int abc_screen_simple_overlay_action_mode=0x7f030013;
    public static final int abc_screen_toolbar=0x7f030014;
    public static final int abc_search_dropdown_item_icons_2line=0x7f030015;
    public static final int abc_search_view=0x7f030016;
    public static final int abc_select_dialog_material=0x7f030017;
    public static final int abc_simple_dropdown_hint=0x7f030018;
    /**
     * The activity_ names begin here because, in the name order this list follows, "activity"
     * sorts after every "abc_" name. Index 0x19, which is 25, means exactly 25 fields precede this
     * one.
     */
    public static final int activity_about=0x7f030019;
    /**
     * Worked example of the ID form: 0x7f03001a splits into package 0x7f, type 0x03 and entry
     * 0x001a. Entry 0x001a is 26, so this is the twenty-seventh layout field, counting from
     * abc_action_bar_title_item at 0. Code reaches the layout only through this exact field name.
     */
    public static final int activity_activites_bluetooth_dialog=0x7f03001a;
    public static final int activity_add_device=0x7f03001b;
    public static final int activity_add_device_capture=0x7f03001c;
    public static final int activity_add_device_confirm=0x7f03001d;
    public static final int activity_alarm_detail=0x7f03001e;
    public static final int activity_auth_record=0x7f03001f;
    public static final int activity_bit_fault=0x7f030020;
    public static final int activity_bit_fault_1=0x7f030021;
    public static final int activity_bt_activates=0x7f030022;
    public static final int activity_bt_key_config=0x7f030023;
    /**
     * The order is by characters, not by meaning. "one", "three" and "two" sort alphabetically, so
     * these three fields get entries 0x24, 0x25 and 0x26 in that order. A field's value therefore
     * says nothing about which of them is used first.
     */
    public static final int activity_btkey_config_one=0x7f030024;
    public static final int activity_btkey_config_three=0x7f030025;
    public static final int activity_btkey_config_two=0x7f030026;
    public static final int activity_bug_report_view=0x7f030027;
    public static final int activity_car_select=0x7f030028;
    public static final int activity_change_password=0x7f030029;
    public static final int activity_delete_bt=0x7f03002a;
    public static final int activity_detail_ue=0x7f03002b;
    public static final int activity_device_about=0x7f03002c;
    public static final int activity_device_detail=0x7f03002d;
    public static final int activity_device_list=0x7f03002e;
    public static final int activity_device_main=0x7f03002f;
    public static final int activity_device_service=0x7f030030;
    public static final int activity_device_set=0x7f030031;
    public static final int activity_fault_layout=0x7f030032;
    public static final int activity_fault_report=0x7f030033;
    public static final int activity_feedback=0x7f030034;
    public static final int activity_find_psw=0x7f030035;
    public static final int activity_fortification=0x7f030036;
    public static final int activity_gps_device_detail=0x7f030037;
    public static final int activity_key_main=0x7f030038;
    public static final int activity_key_manager=0x7f030039;
    public static final int activity_lock=0x7f03003a;
    public static final int activity_lock_setup=0x7f03003b;
    public static final int activity_login_step_one=0x7f03003c;
    public static final int activity_login_step_two=0x7f03003d;
    public static final int activity_login_temp=0x7f03003e;
    public static final int activity_main=0x7f03003f;
    public static final int activity_map=0x7f030040;
    public static final int activity_msg=0x7f030041;
    public static final int activity_number_lock=0x7f030042;
    public static final int activity_password_manager=0x7f030043;
    public static final int activity_real_name=0x7f030044;
    public static final int activity_register_step_one=0x7f030045;
    public static final int activity_register_step_three=0x7f030046;
    public static final int activity_register_step_two=0x7f030047;
    public static final int activity_scrollview=0x7f030048;
    public static final int activity_search_device=0x7f030049;
    public static final int activity_six_num_input=0x7f03004a;
    public static final int activity_smart_config=0x7f03004b;
    public static final int activity_track=0x7f03004c;
    public static final int activity_track_calendar=0x7f03004d;
    public static final int activity_track_date_pick=0x7f03004e;
    public static final int activity_ue_detail=0x7f03004f;
    public static final int activity_ue_setting=0x7f030050;
    public static final int activity_ue_update=0x7f030051;
    public static final int activity_unlock_bykeys=0x7f030052;
    public static final int activity_update_1=0x7f030053;
    public static final int activity_vehicle_type_choose=0x7f030054;
    public static final int activity_version_note=0x7f030055;
    public static final int activity_web=0x7f030056;
    public static final int activity_web_content=0x7f030057;
    public static final int activity_welcome=0x7f030058;
    public static final int adapter_key_list_item=0x7f030059;
    public static final int adapter_list_item=0x7f03005a;
    public static final int adapter_message_item=0x7f03005b;
    public static final int adapter_share_app=0x7f03005c;
    public static final int alert_dialog=0x7f03005d;
    public static final int app_picker_list_item=0x7f03005e;
    public static final int auth_record_item=0x7f03005f;
    public static final int authorize_msg_item=0x7f030060;
    /**
     * This field sorts by its spelling "avtivity", so it sits between authorize_msg_item and
     * bookmark_picker_list_item rather than among the activity_ fields. Code must use this exact
     * name to reach the layout.
     */
    public static final int avtivity_safety=0x7f030061;
    public static final int bookmark_picker_list_item=0x7f030062;
    /**
     * A field named capture also exists in R$menu, with value 0x7f0f0000. The two do not clash
     * because they live in different classes and their type bytes differ, 0x03 here and 0x0f
     * there, so the full IDs are distinct even though the names match.
     */
    public static final int capture=0x7f030063;
    public static final int confirm_auth_dialog_layout=0x7f030064;
    public static final int confirm_auth_refuse_dialog_layout=0x7f030065;
    public static final int custom_tab=0x7f030066;
    public static final int custom_title=0x7f030067;
    public static final int device_detail_item=0x7f030068;
    public static final int device_list=0x7f030069;
    public static final int device_list_top_ad=0x7f03006a;
    public static final int device_name=0x7f03006b;
    public static final int download_main=0x7f03006c;
    public static final int download_notification=0x7f03006d;
    public static final int dummy_layout=0x7f03006e;
    public static final int electric_car_property=0x7f03006f;
    /**
     * encode is another name shared with R$menu, where it holds 0x7f0f0009. Passing this layout ID
     * where a menu ID is expected would name a resource of a different type, so the right class
     * must be chosen at each use.
     */
    public static final int encode=0x7f030070;
    public static final int fault_item=0x7f030071;
    /**
     * fragment_advanced gets 0x72 and comes before fragment_advanced1 at 0x73, because a name that
     * is a prefix of another sorts first. The numbered names then follow, 1 to 4, at 0x73 to 0x76.
     */
    public static final int fragment_advanced=0x7f030072;
    public static final int fragment_advanced1=0x7f030073;
    public static final int fragment_advanced2=0x7f030074;
    public static final int fragment_advanced3=0x7f030075;
    public static final int fragment_advanced4=0x7f030076;
    public static final int fragment_discover=0x7f030077;
    public static final int fragment_empty=0x7f030078;
    public static final int fragment_key_main=0x7f030079;
    public static final int fragment_main=0x7f03007a;
    public static final int fragment_main_device=0x7f03007b;
    public static final int fragment_map_tabs_pager=0x7f03007c;
    public static final int fragment_menu=0x7f03007d;
    public static final int fragment_menu_1=0x7f03007e;
    public static final int fragment_menu_2=0x7f03007f;
    public static final int fragment_menu_3=0x7f030080;
    public static final int fragment_more_set=0x7f030081;
    public static final int fragment_radio_layout=0x7f030082;
    public static final int fragment_sample=0x7f030083;
    public static final int fragment_set_content=0x7f030084;
    public static final int fragment_tabs=0x7f030085;
    public static final int fragment_tabs_pager=0x7f030086;
    public static final int fragment_ue_key=0x7f030087;
    public static final int fragment_user_profile=0x7f030088;
    public static final int header=0x7f030089;
    public static final int help=0x7f03008a;
    public static final int history_list_item=0x7f03008b;
    public static final int iccid=0x7f03008c;
    public static final int left_menu=0x7f03008d;
    public static final int listview_footer=0x7f03008e;
    public static final int location_map=0x7f03008f;
    public static final int main_add_view=0x7f030090;
    public static final int md_dialog_basic=0x7f030091;
    public static final int md_dialog_custom=0x7f030092;
    public static final int md_dialog_input=0x7f030093;
    public static final int md_dialog_list=0x7f030094;
    public static final int md_dialog_progress=0x7f030095;
    public static final int md_dialog_progress_indeterminate=0x7f030096;
    public static final int md_listitem=0x7f030097;
    public static final int md_listitem_multichoice=0x7f030098;
    public static final int md_listitem_singlechoice=0x7f030099;
    public static final int md_simplelist_item=0x7f03009a;
    public static final int md_stub_actionbuttons=0x7f03009b;
    public static final int md_stub_inputpref=0x7f03009c;
    public static final int md_stub_progress=0x7f03009d;
    public static final int md_stub_progress_indeterminate=0x7f03009e;
    public static final int md_stub_titleframe=0x7f03009f;
    /**
     * Entry indexes are hexadecimal, so 0xa0 follows 0x9f; 0xa0 is 160 in decimal. The type byte
     * 0x03 stays the same across this carry.
     */
    public static final int menu_cg_badge=0x7f0300a0;
    public static final int menu_key_main=0x7f0300a1;
    public static final int message=0x7f0300a2;
    public static final int meter=0x7f0300a3;
    public static final int meter_large=0x7f0300a4;
    public static final int meter_voltage=0x7f0300a5;
    public static final int more_action_view=0x7f0300a6;
    public static final int notification_media_action=0x7f0300a7;
    public static final int notification_media_cancel_action=0x7f0300a8;
    public static final int notification_template_big_media=0x7f0300a9;
    public static final int notification_template_big_media_narrow=0x7f0300aa;
    public static final int notification_template_lines=0x7f0300ab;
    public static final int notification_template_media=0x7f0300ac;
    public static final int notification_template_part_chronometer=0x7f0300ad;
    public static final int notification_template_part_time=0x7f0300ae;
    public static final int page=0x7f0300af;
    public static final int pop_bt_devices=0x7f0300b0;
    public static final int pop_bt_item=0x7f0300b1;
    public static final int progress_dialog=0x7f0300b2;
    public static final int scaner=0x7f0300b3;
    public static final int sdl_datepicker=0x7f0300b4;
    public static final int sdl_dialog=0x7f0300b5;
    public static final int sdl_list_item=0x7f0300b6;
    public static final int sdl_list_item_multichoice=0x7f0300b7;
    public static final int sdl_list_item_singlechoice=0x7f0300b8;
    public static final int sdl_progress=0x7f0300b9;
    public static final int sdl_timepicker=0x7f0300ba;
    public static final int search_book_contents=0x7f0300bb;
    public static final int search_book_contents_header=0x7f0300bc;
    public static final int search_book_contents_list_item=0x7f0300bd;
    public static final int select_dialog_item_material=0x7f0300be;
    public static final int select_dialog_multichoice_material=0x7f0300bf;
    public static final int select_dialog_singlechoice_material=0x7f0300c0;
    public static final int setting_confirm_view=0x7f0300c1;
    public static final int share=0x7f0300c2;
    public static final int sim_sub_detail=0x7f0300c3;
    public static final int step_view=0x7f0300c4;
    public static final int superactivitytoast_button=0x7f0300c5;
    public static final int superactivitytoast_progresscircle=0x7f0300c6;
    public static final int superactivitytoast_progresshorizontal=0x7f0300c7;
    public static final int supercardtoast=0x7f0300c8;
    public static final int supercardtoast_button=0x7f0300c9;
    public static final int supercardtoast_progresscircle=0x7f0300ca;
    public static final int supercardtoast_progresshorizontal=0x7f0300cb;
    public static final int supertoast=0x7f0300cc;
    public static final int support_simple_spinner_dropdown_item=0x7f0300cd;
    public static final int swipeback_layout=0x7f0300ce;
    public static final int sylc_protocol_dialog=0x7f0300cf;
    /**
     * The tab_item_ fields run contiguously from 0xd0 to 0xd8, nine values in all. This is because
     * they share a prefix and no other name sorts between them.
     */
    public static final int tab_item_circle=0x7f0300d0;
    public static final int tab_item_genius=0x7f0300d1;
    public static final int tab_item_key=0x7f0300d2;
    public static final int tab_item_list=0x7f0300d3;
    public static final int tab_item_location_current=0x7f0300d4;
    public static final int tab_item_location_track=0x7f0300d5;
    public static final int tab_item_message=0x7f0300d6;
    public static final int tab_item_my=0x7f0300d7;
    public static final int tab_item_radio=0x7f0300d8;
    public static final int tip_item=0x7f0300d9;
    public static final int ue_detail_titlebar=0x7f0300da;
    public static final int ue_sub_detail=0x7f0300db;
    public static final int umeng_common_download_notification=0x7f0300dc;
    public static final int umeng_update_dialog=0x7f0300dd;
    public static final int vehicle_type_menu_layout=0x7f0300de;
    /**
     * Last field: entry 0xdf is 223. Since the indexes start at 0 and rise by one per field, the
     * class holds 224 layout constants in total.
     */
    public static final int vehicle_type_spinner_item=0x7f0300df;
    }
