package com.tallefen.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.bluetooth.BluetoothAdapter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.tallefen.car.activity.DeviceDetail;
import com.tallefen.car.activity.FaultActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.db.CarWizardDBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Bluetooth car, played by the test. */
public class VehicleTest extends AppTestBase {

    private static final String SN = "BLE1000000000001";
    private static final String MAC = "02:1A:00:00:01:01";

    private Vehicle car;
    private Activity main;

    /** The proxy is one per JVM: a link left by an earlier test must not count as this car's. */
    /** The dashboard connects to the car, shows charge, range, lock state and faults, then a lost link. */
    @Test
    public void dashboardShowsTheCar() throws Exception {
        connectDashboard();
        byte[] request = Vehicle.value(car.frames().get(0));
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC},
                Arrays.copyOfRange(request, 16, 22));

        car.reply(0x82, 0x00, 100, 0, 0x04);
        car.reply(0x92, 0x03, 12, 4, 20);
        instrument(true);
        waitFor("the instruments", () -> "未锁".equals(text(main, R.id.tx_header_lockstatus)));
        settle(2);
        ArcProgress arc = (ArcProgress) main.findViewById(R.id.arc_progress);
        assertEquals(75, arc.getProgress());
        assertEquals("预计可行驶31公里", text(main, R.id.ShengYu_LiCheng));
        assertEquals("未锁", text(main, R.id.tx_header_lockstatus));
        assertEquals("更多", text(main, R.id.tv_more));

        car.reply(0x41, 0x00, 0x00, 0x01, 0, 0, 0, 0);
        waitFor("the fault answered", () -> car.frames().stream().anyMatch(f -> f[18] == (byte) 0xC1 && f[19] == 0));
        settle(2);
        assertEquals(1f, main.findViewById(R.id.guzhang_ind).getAlpha(), 0f);

        socket().getInputStreamFeeder().close();
        waitFor("the link lost", () -> "连接失败".equals(text(main, R.id.bt_tips)));
        settle(2);
        assertEquals("未知", text(main, R.id.tx_header_lockstatus));
        assertEquals("寻车", text(main, R.id.tv_more));
        assertEquals(0, arc.getProgress());
    }

    /** Unlock tapped while away is sent once the car authorizes; lock, then find the car. */
    @Test
    public void lockUnlockAndFind() throws Exception {
        car = new Vehicle(MAC, SN);
        main = signInOwning("13900139000", "abc123", SN);
        main.findViewById(R.id.unlock).performClick();
        assertEquals("蓝牙连接中...", toast());
        waitFor("the authorization request", () -> car.frames().size() >= 1);
        car.reply(0x96, 0x00, 0x00);
        waitForSent("the unlock", 0x11);
        waitFor("unlocked", () -> "未锁".equals(text(main, R.id.tx_header_lockstatus)));
        assertEquals("更多", text(main, R.id.tv_more));

        click(main, R.id.lock);
        waitForSent("the lock", 0x00);
        assertEquals("已锁", text(main, R.id.tx_header_lockstatus));
        assertEquals("寻车", text(main, R.id.tv_more));
        click(main, R.id.more);
        waitForSent("the beep", 0x01);
    }

    /** Turning the phone opens the live panel; day/night theme, current faults, Back in portrait. */
    @Test
    public void instrumentPanel() throws Exception {
        connectDashboard();
        ActivityController<DeviceDetail> panel = openPanel();
        DeviceDetail detail = panel.get();
        car.reply(0x82, 0x00, 100, 0, 0x04);
        car.reply(0x85, 0x00, 0x12, 0x8E, 0, 0, 0x09, 0xF6, 0, 100, 0, 0, 0x03, 0xE8, 0, 0x41, 75, 0);
        waitFor("the gauges", () -> "47.5".equals(text(detail, R.id.tv_dianya)));
        settle(2);
        assertFalse(detail.isFinishing());
        assertEquals("26", text(detail, R.id.tv_wendu));
        assertEquals("5", text(detail, R.id.tv_licheng));
        assertEquals(17, ((ArcProgress) detail.findViewById(R.id.arc_progress)).getProgress());
        assertEquals("剩余电量：75%", text(detail, R.id.tv_shengyu_dianliang));
        assertEquals("预计可行驶200公里", text(detail, R.id.shengyu_licheng));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_beam).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_indicator_left).getVisibility());

        click(detail, R.id.btnSwitchModel);
        assertEquals("白天模式", text(detail, R.id.btnSwitchModel));
        car.reply(0x41, 0x00, 0x00, 0x01, 0, 0, 0, 0);
        waitFor("the fault button", () -> detail.findViewById(R.id.btn_error).getVisibility() == View.VISIBLE);
        click(detail, R.id.btn_error);
        assertEquals("电池故障[过高]\n", text(next(detail), R.id.guzhang));
        // the left signal blinks for ever: from here on the clock is not run forward
        car.reply(0x85, 0x00, 0x12, 0x8E, 0, 0, 0x09, 0xF6, 0, 100, 0, 0, 0x03, 0xE8, 0, 0x45, 75, 0);
        waitFor("the left signal", () -> detail.findViewById(R.id.img_indicator_left).getVisibility() == View.VISIBLE);

        detail.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("port");
        panel.configurationChange(app.getResources().getConfiguration());
        panel.get().onBackPressed();
        assertTrue(panel.get().isFinishing());
    }

    /** Self-check asks for the lock state and refuses a locked car; unlocked, it scores the car's faults. */
    @Test
    public void selfCheck() throws Exception {
        connectDashboard();
        instrument(true);
        waitFor("unlocked", () -> "更多".equals(text(main, R.id.tv_more)));
        Dialog menu = moreMenu();
        menu.findViewById(R.id.zijian).performClick();
        Activity locked = next(main);
        locked.findViewById(R.id.check_score_wheel).performClick();
        assertEquals("正在获取锁车状态，请稍等", toast());
        instrument(false);
        waitFor("locked", () -> "寻车".equals(text(main, R.id.tv_more)));
        locked.findViewById(R.id.check_score_wheel).performClick();
        assertEquals("请先解锁后再进行自检", toast());
        locked.finish();
        menu.cancel();

        click(main, R.id.unlock);
        moreMenu().findViewById(R.id.zijian).performClick();
        Activity check = next(main);
        instrument(true);
        waitFor("the lock state", () -> ((FaultActivity) check).getLockStatus);
        int sent = car.frames().size();
        // the check's spinner turns for ever: from here on frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        click(check, R.id.check_score_wheel);
        settle(2);
        waitFor("the self-test request", () -> car.frames().subList(sent, car.frames().size()).stream()
                .anyMatch(f -> Vehicle.value(f).length == 0));
        car.reply(0x82, 0x01, 0x00, 0x01, 0x04, 0, 0, 0);
        waitFor("the result", () -> check.findViewById(R.id.faultListLayout).getVisibility() == View.VISIBLE);
        settle(4);
        ViewGroup rows = (ViewGroup) check.findViewById(R.id.layout_fault_item_parent);
        assertEquals(6, rows.getChildCount());
        assertEquals("电机故障[堵转]", ((TextView) rows.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("66", text(check, R.id.check_score));
        assertEquals(View.VISIBLE, ((View) check.findViewById(R.id.btn_done).getParent()).getVisibility());
        assertEquals(1f, main.findViewById(R.id.guzhang_ind).getAlpha(), 0f);
    }

    /** The self-check's menu opens the light and horn test pages, each page shown with its title. */
    @Test
    public void advancedTests() throws Exception {
        connectDashboard();
        instrument(true);
        waitFor("unlocked", () -> "更多".equals(text(main, R.id.tv_more)));
        moreMenu().findViewById(R.id.zijian).performClick();
        Activity check = next(main);
        tapMenu(check, R.id.menu_advanced_test);
        FragmentActivity tests = (FragmentActivity) next(check);
        ViewPager pager = (ViewPager) tests.findViewById(R.id.pager);
        String[] titles = {"大灯检测", "转向灯检测", "仪表背光灯检测", "喇叭检测"};
        for (int i = 0; i < titles.length; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], tests.getTitle().toString());
            Fragment page = tests.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertTrue(page.getView().isShown());
        }
    }

    /** Sharing from the live panel hands a screenshot of it and the text to the share chooser. */
    @Test
    public void sharePanel() throws Exception {
        connectDashboard();
        DeviceDetail detail = openPanel().get();
        tapMenu(detail, R.id.menu_item_share);
        waitFor("the share chooser", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("车精灵", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("星驰智能电动车只为更懂你。", share.getStringExtra(Intent.EXTRA_TEXT));
        File shot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(0x89, new FileInputStream(shot).read());
    }

    /**
     * Dashboard mistakes: with Bluetooth off the app asks to turn it on, then connects; an unlock
     * queued meanwhile fails when the link drops as the car authorizes.
     */
    @Test
    public void commandWhenTheLinkDrops() throws Exception {
        car = new Vehicle(MAC, SN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main = signInOwning("13900139000", "abc123", SN);
        click(main, R.id.unlock);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        waitFor("the authorization request", () -> car.frames().size() >= 1);
        car.reply(0x96, 0x00, 0x00);
        socket().getInputStreamFeeder().close();
        long end = System.currentTimeMillis() + 5000;
        while (BluetoothProxy.getInstance().isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送失败", toast());
        assertEquals("未知", text(main, R.id.tx_header_lockstatus));
    }

    /** Signs the owner in and taps the dashboard, which connects; the car authorizes this phone. */
    private void connectDashboard() throws Exception {
        car = new Vehicle(MAC, SN);
        main = signInOwning("13900139000", "abc123", SN);
        click(main, R.id.more);
        waitFor("the authorization request", () -> car.frames().size() >= 1);
        car.reply(0x96, 0x00, 0x00);
        waitFor("connected", () -> "已连接".equals(text(main, R.id.bt_tips)));
    }

    /** The user asks for the landscape gauges and turns the phone: the live panel opens. */
    private ActivityController<DeviceDetail> openPanel() {
        click(main, R.id.devicesWeather);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        main.onConfigurationChanged(main.getResources().getConfiguration());
        assertEquals("横屏模式，自动打开仪表", toast());
        return Robolectric.buildActivity(DeviceDetail.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Taps "more" on the dashboard (the car must be unlocked): the menu shown. */
    private Dialog moreMenu() {
        click(main, R.id.more);
        for (Dialog menu : ShadowDialog.getShownDialogs()) {
            if (menu.isShowing() && menu.findViewById(R.id.zijian) != null) {
                return menu;
            }
        }
        throw new AssertionError("no menu");
    }

    /** Taps an item of the screen's options menu, as the action bar shows it. */
    private void tapMenu(Activity screen, int id) {
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(id).isVisible());
        screen.onOptionsItemSelected(menu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The car reports its instruments: 47.5 V, 75 %, unlocked or locked. */
    private void instrument(boolean unlocked) throws Exception {
        car.reply(0x85, 0x00, 0x12, 0x8E, 0, 0, 0, 25, 0, 0, 0, 0, 0x03, 0xE8, 0, unlocked ? 1 : 0, 75, 0);
    }

    /** Waits until the app has sent a command with this value. */
    private void waitForSent(String what, int... value) {
        byte[] expected = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            expected[i] = (byte) value[i];
        }
        waitFor(what, () -> car.frames().stream().anyMatch(f -> Arrays.equals(expected, Vehicle.value(f))));
    }

    /** Lets the screens' clock run (in steps: what a step posts runs in the next one). */
    private void settle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The car's end of the link (one shared socket under Robolectric). */
    private ShadowBluetoothSocket socket() throws Exception {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }
}
