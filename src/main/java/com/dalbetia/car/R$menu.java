/*
 * Holds one int constant per menu resource, using the same 0xPPTTEEEE form as the layout IDs but
 * with type byte 0x0f, so a menu ID and a layout ID never coincide.
 */
package com.dalbetia.car;

public final class R$menu {
    /**
     * Index 0 goes to capture because it sorts first among the menu names.
     */
    public static final int capture=0x7f0f0000;
    public static final int date_pick_menu=0x7f0f0001;
    public static final int detail_bt_fault1_menu=0x7f0f0002;
    public static final int detail_bt_fault_menu=0x7f0f0003;
    public static final int detail_bt_menu=0x7f0f0004;
    public static final int detail_bt_status_fault_menu=0x7f0f0005;
    public static final int detail_bt_status_menu=0x7f0f0006;
    public static final int detail_menu=0x7f0f0007;
    public static final int device_list_menu=0x7f0f0008;
    public static final int encode=0x7f0f0009;
    public static final int history=0x7f0f000a;
    public static final int key_main=0x7f0f000b;
    public static final int key_manager_menu=0x7f0f000c;
    public static final int menu_main=0x7f0f000d;
    public static final int message_list_menu=0x7f0f000e;
    public static final int option_menu=0x7f0f000f;
    public static final int paras_reset_menu=0x7f0f0010;
    public static final int remote_control_activity1=0x7f0f0011;
    public static final int route_map_menu=0x7f0f0012;
    public static final int switch_user_menu=0x7f0f0013;
    public static final int user_profile=0x7f0f0014;
    public static final int vt_menu=0x7f0f0015;
    /**
     * The last entry, 0x16, is 22, so the 23 menu fields take indexes 0 to 22 in name order.
     */
    public static final int web_menu=0x7f0f0016;
    }
