/*
 * Covers the main screen against the test server: tab switching, the unread badge on the Message
 * tab, the phone's position, the action-bar car switcher, the message list and alarm detail, push
 * broadcasts, the Discover and My tabs, the vendor and outlet web pages, and refused or
 * interrupted actions. Helpers fake the phone's GPS fix and the push service's broadcasts, open
 * the action-bar car list and build list rows for inspection. Accounts and cars are set on the
 * server directly through http and post, and a fresh launch then loads them. The Bluetooth proxy
 * singleton is swapped out in one test and restored afterwards.
 */
package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import com.tallefen.car.activity.AboutActivity;
import com.tallefen.car.activity.AddDeviceActivity;
import com.tallefen.car.activity.AlarmDetailActivity;
import com.tallefen.car.activity.BTKeyConfigOneActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.MessageListActivity;
import com.tallefen.car.activity.SNSearchActivity;
import com.tallefen.car.activity.UeListActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.activity.fragment.BTDeviceFragment;
import com.tallefen.car.activity.fragment.EmptyFragment;
import com.tallefen.car.activity.fragment.GPSDeviceFragment;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.model.MyEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, its tabs, push messages and the web page screen. */
public class MainScreenTest extends AppTestBase {

    /** The four tabs switch, a stored unread message shows the badge, the phone's position is kept. */
    @Test
    public void mainScreenTabsBadgeAndPosition() {
        // Sets the position before sign-in so the main screen can pick it up.
        placePhone(22.5, 114.0);
        MainActivity main = (MainActivity) signIn("13800138001", "abc123");
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        for (String tab : new String[] {"Message", "Discover", "My", "Genius"}) {
            tabs.setCurrentTabByTag(tab);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tab, main.getSupportFragmentManager().findFragmentByTag(tab).isVisible());
        }
        // With nothing unread the Message tab's indicator has one child; the badge makes it two.
        assertEquals(1, badgeHost(main).getChildCount());
        push("01月01日 00时00分00秒 主电断开", "{\"sn\":\"GPS1000000000001\",\"type\":\"T4\"}");
        waitFor("the badge", () -> badgeHost(main).getChildCount() == 2);
        waitFor("a position", () -> main.getLocation() != null);
        // Compared within 0.1 degrees.
        assertEquals(22.5, main.getLocation().getLatitude(), 0.1);
    }

    /** "no car", then the stored list from rkb_ueList; the action bar list switches and the choice stays. */
    @Test
    public void deviceSwitcher() {
        MainActivity main = (MainActivity) signIn("13800138002", "abc123");
        // With no car the Genius tab shows the empty fragment and the plain title.
        assertTrue(child(main) instanceof EmptyFragment);
        assertEquals("车精灵", main.getTitle().toString());

        String key = loginKey("13800138002", "abc123");
        // Adds both cars on the server, so only a new launch sees them.
        http("add_device", key + "|GPS1000000000001");
        http("add_device", key + "|BLE1000000000001");
        MainActivity again = (MainActivity) launch();
        // pick returns 0 while the list has not loaded and no popup shows, so this retries until
        // two rows appear, then picks the GPS car.
        waitFor("the list from rkb_ueList", () -> pick(again, 0) == 2);
        assertEquals("车精灵[GPS1000000000001]", again.getTitle().toString());
        assertTrue(child(again) instanceof GPSDeviceFragment);
        assertEquals("GPS1000000000001", text(again, R.id.tv_nick_name));

        // Picking the second row switches the Genius tab to the Bluetooth dashboard.
        pick(again, 1);
        assertEquals("车精灵[BLE1000000000001]", again.getTitle().toString());
        assertTrue(child(again) instanceof BTDeviceFragment);

        // A new launch shows the last choice.
        MainActivity later = (MainActivity) launch();
        assertEquals("车精灵[BLE1000000000001]", later.getTitle().toString());
        assertTrue(child(later) instanceof BTDeviceFragment);
    }

    /** Messages newest first, unread marked, read once opened; an alarm opens its detail. */
    @Test
    public void messageTab() {
        MainActivity main = (MainActivity) signIn("13800138003", "abc123");
        push("01月01日 08时30分00秒 车辆被非法断电", "{\"sn\":\"GPS1000000000001\",\"type\":\"T4\"}");
        // Pushed second, this message is listed first.
        push("绑定成功", "{\"sn\":\"GPS1000000000001\",\"type\":\"0\",\"content\":\"设备GPS1000000000001绑定成功\"}");
        tab(main, "Message");
        ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag("Message")).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("设备GPS1000000000001绑定成功", rowText(list, 0));
        // The alarm's row shows a title for its type T4, not the pushed text.
        assertEquals("主电断开报警", rowText(list, 1));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.unread_ind).getVisibility());

        // Opening the older message marks only it as read.
        list.performItemClick(row(list, 1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // row builds a fresh view, so it shows the adapter's state after the click.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.unread_ind).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.unread_ind).getVisibility());
        Activity alarm = next(main);
        assertTrue(alarm instanceof AlarmDetailActivity);
        assertEquals("主电断开报警", alarm.getTitle().toString());
        // The pushed time is shown after a year.
        assertTrue(text(alarm, R.id.alarm_time).endsWith("年01月01日 08时30分00秒"));
        assertEquals("GPS1000000000001", text(alarm, R.id.alarm_ue));
        assertEquals(2, ((ViewGroup) alarm.findViewById(R.id.tips)).getChildCount());
        assertNotNull(((AlarmDetailActivity) alarm).getSupportFragmentManager().findFragmentById(R.id.carAddress));

        // an authorization that ran out long ago is dropped at the next start
        push("授权结果", "{\"sn\":\"BLE1000000000001\",\"type\":\"2\",\"submitter\":\"13900139000\","
                + "\"etime\":\"2000-01-01 00:00:00\"}");
        MainActivity again = (MainActivity) launch();
        tab(again, "Message");
        MessageListActivity.MessageListFragment messages = (MessageListActivity.MessageListFragment)
                again.getSupportFragmentManager().findFragmentByTag("Message");
        // Refreshes on each check until the overdue authorization is gone and the two earlier
        // messages remain.
        waitFor("the overdue message dropped", () -> {
            messages.onRefresh();
            return messages.getListView().getAdapter().getCount() == 2;
        });
    }

    /** A push is stored and flagged; opening it shows the Message tab; registration binds the id. */
    @Test
    public void pushArrives() {
        MainActivity main = (MainActivity) signIn("13800138004", "abc123");
        // The push service's registration broadcast; the app binds its id to the signed-in phone
        // on the server.
        Intent registered = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
        registered.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg0000000004");
        app.sendBroadcast(registered);
        waitFor("the push id bound", () -> "13800138004".equals(server.getPushPhone("reg0000000004")));

        push("01月01日 00时00分00秒 振动", "{\"sn\":\"GPS1000000000001\",\"type\":\"T21\"}");
        waitFor("the badge", () -> badgeHost(main).getChildCount() == 2);
        // The main screen is closed before the notification is opened.
        main.finish();

        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtra(JPushInterface.EXTRA_MSG_ID, "1");
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // The opened notification only records the intent, so the test starts MainActivity with
        // it.
        Intent shown = shadowOf(app).getNextStartedActivity();
        MainActivity fromNotice = (MainActivity) start(MainActivity.class, shown);
        FragmentTabHost tabs = (FragmentTabHost) fromNotice.findViewById(android.R.id.tabhost);
        assertEquals("Message", tabs.getCurrentTabTag());
        ListView list = ((ListFragment) fromNotice.getSupportFragmentManager().findFragmentByTag("Message")).getListView();
        // The newest message, type T21, is listed first.
        assertEquals("振动告警", rowText(list, 0));
    }

    /** Discover: borrow a car, Bluetooth key wizard (own car), search by SN. */
    @Test
    public void discoverTab() {
        // The key wizard button is tapped below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Owning a GPS car is enough for the key wizard to open.
        MainActivity main = (MainActivity) signInOwning("13800138005", "abc123", "GPS1000000000001");
        View discover = tab(main, "Discover");
        assertEquals("发现", main.getTitle().toString());
        discover.findViewById(R.id.car_cg).performClick();
        Activity borrow = next(main);
        assertTrue(borrow instanceof AddDeviceActivity);
        assertEquals("借车", borrow.getTitle().toString());
        discover.findViewById(R.id.btkey).performClick();
        assertTrue(next(main) instanceof BTKeyConfigOneActivity);
        discover.findViewById(R.id.car_borrower).performClick();
        Activity search = next(main);
        assertTrue(search instanceof SNSearchActivity);
        assertEquals("查一查", search.getTitle().toString());
    }

    /** My tab: the user's name, my device list, password manager, about. */
    @Test
    public void myTab() {
        MainActivity main = (MainActivity) signInOwning("13800138006", "abc123", "GPS1000000000001", "BLE1000000000001");
        View my = tab(main, "My");
        assertEquals("个人中心", main.getTitle().toString());
        assertEquals("13800138006", ((TextView) my.findViewById(R.id.user_name)).getText().toString());
        my.findViewById(R.id.ue_advanced_info_btn).performClick();
        Activity devices = next(main);
        assertTrue(devices instanceof UeListActivity);
        ListView list = (ListView) devices.findViewById(R.id.list_devices);
        // Both owned cars are listed.
        assertEquals(2, list.getAdapter().getCount());
        my.findViewById(R.id.change_password_btn).performClick();
        assertEquals("密码管理", next(main).getTitle().toString());
        my.findViewById(R.id.about_wizard_btn).performClick();
        Activity about = next(main);
        assertTrue(about instanceof AboutActivity);
        assertTrue(text(about, R.id.tv_app_version).startsWith("V"));
    }

    /** The vendor page and the service outlets near the phone, from the Bluetooth dashboard. */
    @Test
    public void webPages() {
        placePhone(22.5, 114.0);
        MainActivity main = (MainActivity) signInOwning("13800138007", "abc123", "BLE1000000000001");
        waitFor("a position", () -> main.getLocation() != null);
        click(main, R.id.devicesInfo);
        Activity vendor = next(main);
        assertTrue(vendor instanceof WebContentActivity);
        // The vendor page opens under the vendor's name.
        assertEquals("示例车业", vendor.getTitle().toString());
        WebView web = (WebView) vendor.findViewById(R.id.webView1);
        waitFor("the vendor page", () -> (server.getBaseUrl() + "vendor/1").equals(shadowOf(web).getLastLoadedUrl()));

        click(main, R.id.devicesWangDian);
        Activity outlets = next(main);
        assertEquals("网点", outlets.getTitle().toString());
        String url = shadowOf((WebView) outlets.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The outlet page's address carries the phone's latitude.
        assertTrue(url, url.contains("?lat=" + main.getLocation().getLatitude()));
    }

    /**
     * Harmless mistakes: the device list with no car, the Bluetooth key with no own car, the
     * screen left as the list comes in, Bluetooth left off.
     */
    @Test
    public void harmlessMistakes() throws InterruptedException {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity main = (MainActivity) signIn("13800138008", "abc123");
        // Ten seconds pass so the car list request can finish before the switcher is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // With no car the switcher shows no list and toasts instead.
        assertEquals(0, pick(main, 0));
        assertEquals("没有设备", toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        tab(main, "Discover").findViewById(R.id.btkey).performClick();
        assertEquals("您没有自己的车", toast());
        // No screen is started when the user owns no car.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the main screen is left as the reloaded list comes in: the reply lands after it is gone
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().post(new MyEvent(9));
        awaitReplies(false);
        left.pause().stop().destroy();
        landReplies();

        // Bluetooth left off: the app's Bluetooth link (a singleton) starts afresh, and the one an
        // earlier test left is put back afterwards.
        Object earlierLink = ReflectionHelpers.getStaticField(BluetoothProxy.class, "instance");
        ReflectionHelpers.setStaticField(BluetoothProxy.class, "instance", null);
        try {
            // The adapter is switched off for the new singleton to find.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            String key = loginKey("13800138008", "abc123");
            http("add_device", key + "|BLE1000000000001");
            // Stores one key for the car on the server.
            post("rk_synckeylists", key + "|BLE1000000000001|0", "[{\"index\":\"1\",\"macAddress\":\"020000000000\"}]");
            MainActivity again = (MainActivity) launch();
            waitFor("the Bluetooth car", () -> pick(again, 0) == 1);
            click(again, R.id.more);
            // Tapping 更多 asks the system to enable Bluetooth, expecting a result.
            Intent ask = shadowOf(again).getNextStartedActivityForResult().intent;
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
            // The user declines; the dashboard then reports Bluetooth off.
            shadowOf(again).receiveResult(ask, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("蓝牙未启用", text(again, R.id.bt_tips));
        } finally {
            ReflectionHelpers.setStaticField(BluetoothProxy.class, "instance", earlierLink);
        }
    }

    // ---- helpers ----

    private void placePhone(double lat, double lon) {
        // The app needs the fine location permission and an enabled GPS provider to receive the
        // simulated fix.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    private ViewGroup badgeHost(MainActivity main) {
        ShadowTabHost tabs = shadowOf((FragmentTabHost) main.findViewById(android.R.id.tabhost));
        // The Message tab's indicator view, where the badge is added.
        return (ViewGroup) shadowOf(tabs.getSpecByTag("Message")).getIndicatorAsView();
    }

    /** What the Genius tab shows. */
    private android.support.v4.app.Fragment child(MainActivity main) {
        // The Genius tab shows its content through a child fragment in R.id.content.
        return main.getSupportFragmentManager().findFragmentByTag("Genius")
                .getChildFragmentManager().findFragmentById(R.id.content);
    }

    /** Opens the action bar device list, taps the row (when it has rows); the number of rows. */
    private int pick(MainActivity main, int position) {
        // The action bar's custom view opens the car list popup.
        main.getSupportActionBar().getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        // No showing popup means no list, so nothing is tapped.
        if (popup == null || !popup.isShowing()) {
            return 0;
        }
        ListView list = (ListView) popup.findViewById(R.id.listviewMacAuthList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The row count is read after the tap.
        return list.getAdapter().getCount();
    }

    private View row(ListView list, int position) {
        // Builds a new view from the adapter instead of reading the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private String rowText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.msgStr)).getText().toString();
    }

    /** A notification as the push service hands it to the app. */
    private void push(String alert, String extra) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // Every simulated notification uses id 1.
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1);
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // Drains the main looper so the app has stored the message before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
