/*
 * Drives the app's settings screens end to end against a simulated car (Vehicle) and the cloud
 * calls that AppTestBase helpers such as post, http, register and signInOwning make. Each test
 * first connects the dashboard through connectDashboard, which signs the owner in, waits for the
 * app's first frame and answers it from the car so the dashboard offers its menu. menu then opens
 * a screen from the dashboard's menu dialog. Tests feed car replies with car.reply, work views
 * with drag, click, clickText and clickRowOf, and check outgoing frames with awaitSent and
 * feedback with toasts. The fields car and main are set by connectDashboard and menu is set by
 * menu, so those must run before any helper that reads them.
 */
package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.gson.JsonParser;
import com.tallefen.car.activity.DeviceServiceActivity;
import com.tallefen.car.activity.DeviceUpdateActivity;
import com.tallefen.car.activity.MoreSetActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.UEUpdateDao;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.view.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Bluetooth car's settings, played by the test. */
public class VehicleSettingsTest extends AppTestBase {

    /**
     * Serial handed to connectDashboard and joined into the cloud request strings; the about
     * screen is expected to show it unchanged.
     */
    static final String SN = "BLE1000000000001";
    /**
     * Owner account that connectDashboard signs in; it also appears inside the expected label of
     * the cloud-labelled key row.
     */
    static final String PHONE = "13900139000";

    /**
     * Replaced on every connectDashboard; awaitSent reads its frame history, so it must be set
     * before any frame is awaited.
     */
    Vehicle car;
    /**
     * Dashboard activity; menu taps its more button and takes the screen it starts through
     * next(main).
     */
    Activity main;
    /**
     * Menu dialog cached between menu calls: null until the first call, and reopened whenever it
     * is no longer showing.
     */
    Dialog menu;

    /** Riding settings read from the car; max speed, cruise, range display and smart-config set. */
    @Test
    public void ridingSettings() throws Exception {
        Activity set = openFromMenu(R.id.qixingpeizhi);
        car.reply(0x82, 0x00, 50, 0, 0x05);
        car.reply(0x92, 0x0F, 0, 1);
        // The car's replies reach the screen later, not at once, so this waits on one field before
        // the others are asserted directly.
        waitFor("the car's settings", () -> "已开启".equals(text(set, R.id.sylc_lock_status)));
        assertEquals("已开启", text(set, R.id.gpc_lock_status));
        assertEquals("设置最高时速17公里/小时", text(set, R.id.tv_shengyu_dianliang));

        drag((SeekBar) set.findViewById(R.id.seekBar), 80);
        // The drag alone sends nothing; the frame awaited next goes out only after this
        // confirmation button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        awaitSent(80, 0, 0x05);
        assertEquals("设置最高时速28公里/小时", text(set, R.id.tv_shengyu_dianliang));
        car.reply(0x81, 0x00, 0x00);
        waitFor("set successfully", () -> toasts().contains("设置成功"));

        // Tapping the row, not the switch, flips the label at once, so the label is asserted
        // before the frame is awaited.
        clickRowOf(set, R.id.switch3);
        assertEquals("已关闭", text(set, R.id.gpc_lock_status));
        awaitSent(80, 0, 0x04);
        clickRowOf(set, R.id.switch4);
        awaitSent(0, 0);
        // Only this second tap opens a confirmation; its positive button must be pressed before
        // the label and frame change.
        clickRowOf(set, R.id.switch4);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("已开启", text(set, R.id.sylc_lock_status));
        awaitSent(0, 1);

        clickText(set, "智能骑行配置");
        Activity smart = next(set);
        drag((SeekBar) smart.findViewById(R.id.smart_seekBar2), 100);
        click(smart, R.id.rdBtn2);
        clickText(smart, "确定");
        // The smart screen hands its choices back as the MOSHI and FUZHONG result extras and
        // finishes, while the settings screen it came from stays open.
        assertTrue(smart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(smart).getResultCode());
        assertEquals(1, shadowOf(smart).getResultIntent().getIntExtra("MOSHI", -1));
        assertEquals(100, shadowOf(smart).getResultIntent().getIntExtra("FUZHONG", -1));
        assertFalse(set.isFinishing());
    }

    /** Anti-theft: auto-lock and its delay, G-sensor, key-combination unlock, the keys. */
    @Test
    public void antiTheft() throws Exception {
        Activity hub = openFromMenu(R.id.device_main);
        clickText(hub, "机车安全");
        Activity safety = next(hub);
        car.reply(0x92, 0x0D, 1, 0, 120);
        car.reply(0x92, 0x04, 8);
        waitFor("the car's auto-lock", () -> "2分钟".equals(text(safety, R.id.autolocktime)));
        assertTrue(((CompoundButton) safety.findViewById(R.id.switch_lock)).isChecked());
        assertEquals("8", text(safety, R.id.g_sensor_txt));

        click(safety, R.id.switch_lock);
        awaitSent(0, 0, 120);
        car.reply(0x91, 0x0D, 0);
        waitFor("set successfully", () -> toasts().contains("设置成功"));
        // The time label follows the drag at once; the frame is awaited only after that.
        drag((SeekBar) safety.findViewById(R.id.discrete1), 190);
        assertEquals("3分钟10秒", text(safety, R.id.autolocktime));
        awaitSent(0, 0, 190);
        drag((SeekBar) safety.findViewById(R.id.Gsensorseekbar), 11);
        awaitSent(11);
        // The G-sensor value is also persisted as a float under
        // DeviceServiceActivity.KEY_G_SENSOR.
        assertEquals(11f, PreferenceUtils.getPrefFloat(app, DeviceServiceActivity.KEY_G_SENSOR, 0), 0);

        clickText(safety, "钥匙解锁");
        assertEquals("组合按键解锁", next(safety).getTitle());
        clickText(safety, "蓝牙钥匙");
        Activity keys = next(safety);
        assertEquals("钥匙管理", keys.getTitle());
        assertFalse(safety.isFinishing() || keys.isFinishing());
    }

    /** The car's key slots, labelled from the cloud; one key deleted, then the others. */
    @Test
    public void keyManager() throws Exception {
        Activity keys = openFromMenu(R.id.key_manager);
        // The cloud list is stored before the car reports its slots, so the labels can be applied
        // when the rows appear.
        post("rk_synckeylists", loginKey(PHONE, "abc123") + "|" + SN + "|0",
                "[{\"index\":\"241\",\"macAddress\":\"AABBCCDDEEFF\"}]");
        // The slot replies below are fed only once this frame has been sent.
        awaitSent(0x02, 19, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC);
        car.reply(0x91, 0x0C, 0, 1, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC);
        car.reply(0x91, 0x0C, 0, 2, 0x02, 0, 0, 0, 0, 0);
        car.reply(0x91, 0x0C, 0, 14, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF);
        car.reply(0x91, 0x0C, 0, 19, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
        ListView list = (ListView) keys.findViewById(R.id.keyList);
        // Four slot replies yield three rows; the wait is on the cloud-derived label of row 1,
        // because it appears after the row itself.
        waitFor("the keys labelled", () -> list.getAdapter().getCount() > 1 && "手机钥匙(13900139000用户)".equals(row(list, 1)));
        assertEquals(Arrays.asList("手机钥匙(自己)", "手机钥匙(13900139000用户)", "蓝牙钥匙(1)"), rows(list));

        // The long press is fired through the listener directly, with a freshly rendered row, and
        // idling the looper lets the options dialog show.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView items = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        items.performItemClick(null, 0, 0);
        awaitSent(0, 2, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
        waitFor("deleted", () -> toasts().contains("删除成功"));
        assertEquals(Arrays.asList("手机钥匙(自己)", "蓝牙钥匙(1)"), rows(list));

        // Clearing the queue keeps the earlier "删除成功" toast from satisfying the second deletion's
        // wait.
        toastQueue().clear();
        shadowOf(keys).clickMenuItem(R.id.menu_key_delete);
        // The action mode is held only in the private mMode field, so reflection is used to reach
        // its menu.
        Menu mode = ((ActionMode) ReflectionHelpers.getField(keys, "mMode")).getMenu();
        assertFalse("a key already deleted by a long press leaves no row picked",
                first(list.getAdapter().getView(1, null, list), CheckBox.class).isChecked());
        // These two mode items are performed in this order, and then a confirmation dialog must be
        // accepted before the frame goes out.
        mode.performIdentifierAction(10010, 0);
        mode.performIdentifierAction(10011, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitSent(0, 14, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
        waitFor("deleted", () -> toasts().contains("删除成功"));
        assertEquals(Arrays.asList("手机钥匙(自己)"), rows(list));
        assertFalse(keys.isFinishing());
        // After both deletions the cloud's key query answers with the message asserted here.
        assertEquals("暂无钥匙信息", new JsonParser().parse(http("rk_querykeylists",
                loginKey(PHONE, "abc123") + "|" + SN)).getAsJsonObject().get("message").getAsString());
    }

    /** Advanced parameters read from and written to the car; a new vehicle type written to it. */
    @Test
    public void advancedParameters() throws Exception {
        Activity hub = openFromMenu(R.id.setting);
        clickText(hub, "更多设置");
        Activity more = next(hub);
        car.reply(0x92, 0x02, 23, 14);
        car.reply(0x92, 0x03, 12, 4, 20, 150, 100, 100, 60, 150, 0x19, 0x64, 0x16, 0x76, 0x17, 0xA2);
        car.reply(0x92, 0x04, 6);
        // The three replies are applied asynchronously, so this waits on one derived value before
        // checking the rest.
        waitFor("the car's parameters", () -> "6050".equals(text(more, R.id.gj_dy_value)));
        assertEquals(Arrays.asList("14", "23", "12", "4", "20", "6500", "5750", "6"), Arrays.asList(
                text(more, R.id.lun_jing_value), text(more, R.id.ji_dui_shu_value), text(more, R.id.dian_Ya_value),
                text(more, R.id.jie_shu_value), text(more, R.id.anshi_value), text(more, R.id.shang_xian_dy_value),
                text(more, R.id.xia_xian_dy_value), text(more, R.id.g_sensor_value)));

        drag((SeekBar) more.findViewById(R.id.lun_jing_seek_bar), 16);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        awaitSent(23, 16);
        // Confirming the wheel-size change also persists it under "KEY_LUNJING".
        assertEquals(16f, PreferenceUtils.getPrefFloat(app, "KEY_LUNJING", 0), 0);
        car.reply(0x91, 0x02, 0);
        waitFor("set successfully", () -> toasts().contains("设置成功"));
        drag((SeekBar) more.findViewById(R.id.jie_shu_seekbar), 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        // The frame repeats the parameters of the second reply above, with only the changed value
        // differing (4 became 5).
        awaitSent(12, 5, 20, 150, 100, 100, 60, 150, 0x19, 0x64, 0x16, 0x76, 0x17, 0xA2);

        shadowOf(more).clickMenuItem(R.id.action_change_car_type);
        // The type change sends three frames in turn; each is awaited only after the car has
        // acknowledged the one before it, and the screen finishes after the last.
        Activity types = awaitNext(more);
        ((Spinner) types.findViewById(R.id.vtspinner)).setSelection(2);
        click(types, R.id.next_step_btn);
        awaitSent(28, 16);
        car.reply(0x91, 0x02, 0);
        awaitSent(12, 5, 32, 150, 100, 100, 90, 150, 0x1F, 0xA4, 0x1C, 0x20, 0x1D, 0x7E);
        car.reply(0x91, 0x03, 0);
        awaitSent(50, 0, 0x05);
        car.reply(0x81, 0x00, 0);
        waitFor("the type written", () -> types.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(types).getResultCode());
        assertTrue(toasts().contains("参数重置成功"));
        assertFalse(more.isFinishing());
    }

    /** The settings hub: its red dot for an unread firmware record, the device's versions. */
    @Test
    public void settingsHub() throws Exception {
        connectDashboard(SN, "02:1A:00:00:01:01");
        // The version reply comes before the hub opens, so the unread record already exists when
        // the red dot is checked.
        car.reply(0x82, 0x30, 1, 2, 3, 1, 2, 3, 0xFF, 0, 0, 2, 0, 1);
        // Opens the app's "messages-db" database directly to read the record that the version
        // reply produced.
        UEUpdateDao updates = new DaoMaster(new DaoMaster.DevOpenHelper(app, "messages-db", null)
                .getWritableDatabase()).newSession().getUeUpdateDao();
        waitFor("the new firmware noted", () -> updates.queryUnread_Verson(0) != null);
        assertEquals("010204.00", updates.queryUnread_Verson(0).getUpgradeVersion());

        Activity hub = menu(R.id.setting);
        assertEquals("系统设置", hub.getTitle());
        // The red dot is a BadgeView added inside the firmware row, so its presence is what gets
        // checked.
        waitFor("the red dot", () -> first(hub.findViewById(R.id.ueversion_ueSetting), BadgeView.class) != null);
        clickText(hub, "固件升级");
        // getNextStartedActivity consumes the intent, so the next check sees only the activity
        // started by the following tap.
        assertEquals(DeviceUpdateActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        clickText(hub, "更多设置");
        assertEquals(MoreSetActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        clickText(hub, "关于设备");
        Activity about = next(hub);
        assertEquals(SN, text(about, R.id.sn));
        // The same reply is fed again once the about screen is open, and the screen's version
        // fields are filled from it.
        car.reply(0x82, 0x30, 1, 2, 3, 1, 2, 3, 0xFF, 0, 0, 2, 0, 1);
        waitFor("the versions", () -> "W1.2.3".equals(text(about, R.id.RuanJian)));
        assertEquals(Arrays.asList("1.2.3", "未知", "2.0.1"), Arrays.asList(text(about, R.id.VingJian),
                text(about, R.id.kRuanJian), text(about, R.id.kVingJian)));
        assertFalse(about.isFinishing() || hub.isFinishing());
    }

    /**
     * The device hub and its service info (a car with a SIM, whose service can be renewed):
     * wheel size and pole pairs stored, the recharge notice.
     */
    @Test
    public void deviceHubAndService() throws Exception {
        // A second serial and MAC give a device whose service screen shows the values asserted
        // below.
        connectDashboard("DUO1000000000001", "02:1A:00:00:02:01");
        Activity hub = menu(R.id.device_main);
        assertEquals("机车[DUO1000000000001]", hub.getTitle());
        clickText(hub, "设备与服务");
        Activity service = next(hub);
        assertEquals(Arrays.asList("DUO1000000000001", "860000000000021", "14400000021", "2026-07-01", "14.0", "23.0"),
                Arrays.asList(text(service, R.id.uesn), text(service, R.id.imei), text(service, R.id.sim),
                        text(service, R.id.effect_date), text(service, R.id.lunjing), text(service, R.id.jiduishu)));

        click(service, R.id.modify_lunjing);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each edit goes through an AlertDialog's EditText; the fields and the preferences change
        // only after the positive button.
        type(first(edit.getWindow().getDecorView(), EditText.class), "16");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(service, R.id.modify_jiduishu);
        edit = (AlertDialog) ShadowDialog.getLatestDialog();
        type(first(edit.getWindow().getDecorView(), EditText.class), "28");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("16", "28"), Arrays.asList(text(service, R.id.lunjing), text(service, R.id.jiduishu)));
        assertEquals(16f, PreferenceUtils.getPrefFloat(app, DeviceServiceActivity.KEY_LUNJING, 0), 0);
        assertEquals(28f, PreferenceUtils.getPrefFloat(app, DeviceServiceActivity.KEY_JIDUISHU, 0), 0);

        click(service, R.id.recharge_btn);
        assertEquals("请联系客服为设备续费", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** The car's authorization records, from the cloud: one borrow granted, one asked. */
    @Test
    public void authorizationRecords() throws Exception {
        connectDashboard(SN, "02:1A:00:00:01:01");
        // Both borrowers register and ask for access, but the owner grants only the first, with
        // permission 1.
        for (String borrower : new String[] {"13700137000", "13600136000"}) {
            register(borrower, "abc123");
            http("request_authorize", loginKey(borrower, "abc123") + "|" + SN);
        }
        http("response_authorize", loginKey(PHONE, "abc123") + "|" + SN + "||13700137000|1");
        Activity records = menu(R.id.auth_record);
        ListView list = (ListView) records.findViewById(R.id.authRecordListView);
        waitFor("the records", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList("13700137000", "到期时间：", "权限：1"), Arrays.asList(text(row, R.id.subMitter),
                text(row, R.id.eTimeTxt), text(row, R.id.permissionTxt)));
        // The grant time varies from run to run, so only its prefix is checked.
        assertTrue(text(row, R.id.timeTxt).startsWith("授权时间：20"));
        row = list.getAdapter().getView(1, null, list);
        assertEquals(Arrays.asList("13600136000", "权限：0"), Arrays.asList(text(row, R.id.subMitter),
                text(row, R.id.permissionTxt)));
    }

    /**
     * Harmless mistakes the screens check for: deleting this phone's own key (slot 0 of the list),
     * a lower empty-voltage above the upper one, a tap that moves no bar, saving no vehicle type.
     */
    @Test
    public void harmlessMistakes() throws Exception {
        Activity keys = openFromMenu(R.id.key_manager);
        // Only slots 1 and 19 are reported here, so the list holds a single row: this phone's own
        // key.
        awaitSent(0x02, 19, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC);
        car.reply(0x91, 0x0C, 0, 1, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC);
        car.reply(0x91, 0x0C, 0, 19, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
        ListView list = (ListView) keys.findViewById(R.id.keyList);
        waitFor("the own key", () -> list.getAdapter().getCount() == 1);
        // A long press on row 0 is refused with a toast and sends no deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(toasts().contains("不能删除本手机的钥匙"));
        shadowOf(keys).clickMenuItem(R.id.menu_key_delete);
        assertTrue(toasts().contains("没有可删除的钥匙"));

        Activity hub = menu(R.id.setting);
        clickText(hub, "更多设置");
        Activity more = next(hub);
        // The rejected value leaves the lower-voltage label at its earlier "100".
        drag((SeekBar) more.findViewById(R.id.xia_xian_dy_seek_bar), 781);
        assertTrue(toasts().contains("下限电压必须低于上限电压"));
        assertEquals("100", text(more, R.id.xia_xian_dy_value));
        drag((SeekBar) more.findViewById(R.id.fang_dian_xi_su_seek_bar), 150);
        // No fragment tagged PopMenuAction appears, so this drag opens no confirmation.
        assertNull(((FragmentActivity) more).getSupportFragmentManager().findFragmentByTag("PopMenuAction"));

        shadowOf(more).clickMenuItem(R.id.action_change_car_type);
        Activity types = awaitNext(more);
        // Going on without a type chosen only shows a toast and keeps the screen open.
        click(types, R.id.next_step_btn);
        assertTrue(toasts().contains("请选择车型"));
        assertFalse(types.isFinishing());
    }

    /** The dashboard connected (below), its menu item tapped: the screen it opens. */
    Activity openFromMenu(int item) throws Exception {
        // Every screen opened this way belongs to the same serial and MAC.
        connectDashboard(SN, "02:1A:00:00:01:01");
        return menu(item);
    }

    /** Taps the item of the dashboard's menu (opened first unless still open): the screen it opens. */
    Activity menu(int item) {
        // Reusing the menu while it still shows avoids tapping more again, which would change the
        // dashboard instead.
        if (menu == null || !menu.isShowing()) {
            click(main, R.id.more);
            menu = ShadowDialog.getLatestDialog();
        }
        menu.findViewById(item).performClick();
        return next(main);
    }

    /**
     * The owner of the car signs in and taps the dashboard; the car authorizes the phone and
     * reports itself unlocked, so the dashboard offers its menu.
     */
    void connectDashboard(String sn, String mac) throws Exception {
        // A new simulated car per connection, so frames from an earlier connection are never
        // counted.
        car = new Vehicle(mac, sn);
        main = signInOwning(PHONE, "abc123", sn);
        click(main, R.id.more);
        // The car answers only after the app's first frame, which the tap on more sets off.
        waitFor("the authorization request", () -> car.frames().size() >= 1);
        car.reply(0x96, 0x00, 0x00);
        car.reply(0x85, 0x00, 0x14, 0x50, 0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0, 1);
        // "更多" on the dashboard marks the reported state as reached and the menu as available.
        waitFor("the menu offered", () -> "更多".equals(text(main, R.id.tv_more)));
    }

    /** Waits for the app to send the car a frame with this value. */
    void awaitSent(int... value) {
        // Each int is narrowed with a byte cast, so 0xFF matches the byte -1 and 256 would wrap to
        // 0.
        byte[] expected = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            expected[i] = (byte) value[i];
        }
        // Any frame sent since the car was created can match, so a frame sent earlier in the test
        // also satisfies a later wait for the same value.
        waitFor("the frame " + Arrays.toString(expected), () -> car.frames().stream()
                .anyMatch(f -> Arrays.equals(expected, Vehicle.value(f))));
    }

    /**
     * The id must name a TextView inside parent; otherwise the cast or the lookup fails.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int i) {
        // Each call renders a new row view with no view to reuse and reads its keyName text.
        return text(list.getAdapter().getView(i, null, list), R.id.keyName);
    }

    static List<String> rows(ListView list) {
        // The row count is read at call time, so rows added by later replies are not included.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    /** Drags the bar's thumb to the value (one the bar can show at a whole pixel), as a finger does. */
    static void drag(SeekBar bar, int value) {
        // Only the track between the paddings maps to progress.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        int range = bar.getMax() - bar.getMin();
        int x = 0;
        // Scans pixels from 0 upward for the first x that rounds to the value; for example, with a
        // 200-pixel track and a range of 0 to 100, 80 first appears at x = 160. The assert fails
        // once x passes the track width.
        while (Math.round((float) x / width * range + bar.getMin()) != value) {
            assertTrue("no pixel shows " + value, ++x <= width);
        }
        x += bar.getPaddingLeft();
        // The press starts on the side of the bar away from the target, so the move to x is a real
        // change in position.
        float from = x > bar.getWidth() / 2 ? 0 : bar.getWidth();
        long t = SystemClock.uptimeMillis();
        for (Object[] e : new Object[][] {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, (float) x},
                {MotionEvent.ACTION_UP, (float) x}}) {
            // All three events share one timestamp and act at the bar's vertical middle.
            MotionEvent event = MotionEvent.obtain(t, t, (Integer) e[0], (Float) e[1], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling runs the work that the touch listeners posted, such as opening confirmation
        // dialogs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the row that holds the view (rows that take the tap themselves). */
    static void clickRowOf(Activity activity, int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
        // Idling lets the work posted by the tap, such as a dialog, run before the test checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The texts of all toasts shown in this test. */
    List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Reads the shared toast queue, so texts stay until the queue is cleared, as the key
        // manager test does.
        for (SuperToast t : toastQueue()) {
            texts.add(t.getText().toString());
        }
        return texts;
    }
}
