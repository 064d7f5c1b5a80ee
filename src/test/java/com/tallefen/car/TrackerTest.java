package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.tallefen.car.activity.DatePickActivity;
import com.tallefen.car.activity.RouteMapActivity;
import com.tallefen.car.activity.fragment.GPSDeviceFragment;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.jpush.MyReceiver;
import com.tallefen.car.model.LocationInfo;
import com.tallefen.car.util.CGAppClientBase;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The GPS tracker (GPS1000000000001 of the stand-in's data file). */
public class TrackerTest extends AppTestBase {

    private static final String SN = "GPS1000000000001";
    /** Its last fix (GPS), and today's track as the data file holds it. */
    private static final double LAT = 22.543099, LON = 114.057868;

    /** The Baidu point of a GPS fix, as the app must hand it to the map. */
    private static LatLng bd(double lat, double lon) {
        return new CoordinateConverter().coord(new LatLng(lat, lon))
                .from(CoordinateConverter.CoordType.GPS).convert();
    }

    private static void same(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    private static void same(List<LatLng> expected, List<LatLng> actual) {
        assertEquals(expected.size(), actual.size());
        for (int k = 0; k < expected.size(); k++) {
            same(expected.get(k), actual.get(k));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The main screen of a user owning the tracker, once the card shows its status. */
    private Activity card() {
        Activity main = signInOwning("13700137001", "abc123", SN);
        waitFor("the tracker's state", () -> text(main, R.id.tv_on_line_str).contains("/"));
        return main;
    }

    /** Taps a row of the GPS card and opens the screen it starts. */
    private Activity tap(Activity main, int row) {
        main.findViewById(row).findViewById(R.id.detail_layout).performClick();
        return next(main);
    }

    private static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    private static <T> T overlay(BaiduMap map, Class<?> options, int n) {
        int k = 0;
        for (Overlay o : map.getOverlays()) {
            if (options.isInstance(o.getOptions()) && k++ == n) {
                @SuppressWarnings("unchecked")
                T t = (T) (o instanceof Marker ? o : o.getOptions());
                return t;
            }
        }
        return null;
    }

    /** The calendar of the date picker, once gdh has answered, laid out as on a screen. */
    private GridView calendar(Activity d) {
        ViewFlipper flipper = (ViewFlipper) d.findViewById(R.id.calendarFlipper);
        waitFor("the calendar", () -> flipper.getChildAt(0) instanceof GridView);
        flipper.setDisplayedChild(0); // Robolectric's ViewAnimator hides a sole child added at index 0
        View decor = d.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return (GridView) flipper.getChildAt(0);
    }

    /** The pull-down on the card (what SwipeRefreshLayout calls). */
    private static void pull(Activity main) {
        Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        ((GPSDeviceFragment) tab.getChildFragmentManager().findFragmentByTag("GPSDeviceFragment")).onRefresh();
    }

    private void serverAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(CGAppClientBase.KEY_SERVER_URL, url).commit();
    }

    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The date picker's search button. */
    private static void search(Activity d) {
        ViewGroup time = (ViewGroup) d.findViewById(R.id.datepick_time_layout);
        time.getChildAt(time.getChildCount() - 1).performClick();
    }

    private static String dd(int daysAgo) {
        return String.format("%02d", LocalDate.now().minusDays(daysAgo).getDayOfMonth());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The card shows online/armed state and where the tracker was last seen; a pull refreshes it. */
    @Test
    public void gpsCard() {
        Activity main = card();
        assertEquals("在线/已撤防", text(main, R.id.tv_on_line_str));
        View location = main.findViewById(R.id.location_muc);
        waitFor("the address", () -> text(location, R.id.title).startsWith("3分钟前靠近北纬"));
        assertTrue(text(location, R.id.title).contains(String.format("%.6f", bd(LAT, LON).latitude)));
        assertEquals("14400000011", text(main.findViewById(R.id.operator_muc), R.id.title));

        http("cmdtoue", SN + "|KQ");
        pull(main);
        waitFor("the new state", () -> "在线/已设防".equals(text(main, R.id.tv_on_line_str)));
    }

    /** Live map: marker and address pop-up at the converted fix, its time, the circle when armed; polled. */
    @Test
    public void liveMap() throws InterruptedException {
        Activity main = card();
        LatLng moved = bd(22.5486, 114.0631);
        server.fix(SN, 22.5486, 114.0631, 20); // the tracker moved since the card was loaded
        Activity m = tap(main, R.id.location_muc);
        waitFor("the new fix and its address", () -> map(m).getInfoWindow() != null
                && ((TextView) map(m).getInfoWindow().getView()).getText().toString()
                        .startsWith(String.format("北纬%.6f°", moved.latitude)));
        same(moved, ((Marker) overlay(map(m), MarkerOptions.class, 0)).getPosition());
        same(moved, map(m).getMapStatus().target);
        same(moved, map(m).getInfoWindow().getPosition());
        assertTrue(text(m, R.id.endTime).matches("定位时间：\\d{4}年\\d\\d月\\d\\d日  \\d\\d时\\d\\d分"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.image_car).getVisibility());
        assertEquals(null, overlay(map(m), CircleOptions.class, 0));

        // a screen that resumes on a moving tracker polls again at once: that reply lands first
        landReplies();
        http("cmdtoue", SN + "|KQ");
        shadowOf(m).clickMenuItem(R.id.menu_title_refresh);
        waitFor("the armed circle", () -> overlay(map(m), CircleOptions.class, 0) != null);
        CircleOptions circle = overlay(map(m), CircleOptions.class, 0);
        same(moved, circle.getCenter());
        assertEquals(300, circle.getRadius());
        assertEquals(View.GONE, m.findViewById(R.id.image_car).getVisibility());
    }

    /** The day's track with start and end, replayed; a day with track and hours picked in the calendar. */
    @Test
    public void track() {
        Activity r = tap(card(), R.id.track_muc);
        waitFor("the track", () -> overlay(map(r), PolylineOptions.class, 0) != null);
        // today's six fixes; the two at the same spot closer than 20 m count once
        PolylineOptions line = overlay(map(r), PolylineOptions.class, 0);
        same(Arrays.asList(bd(22.540210, 114.050310), bd(22.541520, 114.052640), bd(22.542380, 114.054910),
                bd(22.543099, 114.057868), bd(22.540210, 114.050310)), line.getPoints());
        assertEquals("轨迹时间：" + LocalDate.now() + " 08:05～17:46", text(r, R.id.title_trackTime));

        Button play = (Button) r.findViewById(R.id.btnPlay);
        Marker car = overlay(map(r), MarkerOptions.class, 4);
        play.performClick();
        assertEquals("暂停", play.getText().toString());
        idle(550);
        same(line.getPoints().get(2), car.getPosition());
        play.performClick();
        assertEquals("继续", play.getText().toString());
        idle(1000);
        same(line.getPoints().get(2), car.getPosition());
        play.performClick();
        assertEquals("暂停", play.getText().toString());
        r.findViewById(R.id.btnEnd).performClick();
        idle(0);
        assertEquals("重播", play.getText().toString());
        same(line.getPoints().get(4), car.getPosition());
        same(line.getPoints().get(4), map(r).getMapStatus().target);

        // yesterday from 09:00 to 09:10 in the calendar
        shadowOf(r).clickMenuItem(R.id.menu_date_pick);
        Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
        Activity d = start(DatePickActivity.class, pick);
        GridView grid = calendar(d);
        List<String> marked = new ArrayList<>();
        TextView yesterday = null;
        for (int k = 7; k < grid.getChildCount(); k++) {
            TextView day = (TextView) grid.getChildAt(k).findViewById(R.id.tv_calendar_day);
            String n = day.getText().toString();
            if (day.getBackground() != null && shadowOf(day.getBackground()).getCreatedFromResId() == R.drawable.bg) {
                marked.add(n);
            }
            if (n.equals(dd(1))) {
                yesterday = day;
            }
        }
        assertEquals(Arrays.asList(dd(3), dd(1), dd(0)), marked);
        touch(yesterday);
        ((Spinner) d.findViewById(R.id.select_hour_start)).setSelection(9);
        ((Spinner) d.findViewById(R.id.select_hour_end)).setSelection(9);
        ((Spinner) d.findViewById(R.id.select_minute_end)).setSelection(10);
        search(d);
        assertTrue(d.isFinishing());
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        waitFor("yesterday's track", () -> overlay(map(r), PolylineOptions.class, 0) != line);
        List<LatLng> picked = Arrays.asList(bd(22.536410, 114.046120), bd(22.538200, 114.048800));
        same(picked, ((PolylineOptions) overlay(map(r), PolylineOptions.class, 0)).getPoints());
        for (int k = 0; k < 4; k++) { // start and end: each a background and an icon
            same(picked.get(k % 2), ((Marker) overlay(map(r), MarkerOptions.class, k)).getPosition());
        }
        assertEquals("历史轨迹", r.getTitle().toString());
        assertEquals("轨迹时间：" + LocalDate.now().minusDays(1) + " 09:00～09:06", text(r, R.id.title_trackTime));
    }

    /** Fixes stored for a tracker are read back and deleted by its serial, and by it alone. */
    @Test
    public void storedFixes() {
        LocationInfo fix = new LocationInfo();
        fix.setLat(LAT);
        fix.setLon(LON);
        CarWizardDBHelper db = CarWizardDBHelper.getInstance();
        db.insertCarWizardGps(SN, new ArrayList<>(Arrays.asList(fix)));
        db.insertCarWizardGps("GPS1000000000004", new ArrayList<>(Arrays.asList(fix)));
        assertEquals(LON, db.getCarWizardGpsFromTable(SN).get(0).getLon(), 0);
        db.delectCarWizardGps(SN);
        assertEquals(0, db.getCarWizardGpsFromTable(SN).size());
        assertEquals(1, db.getCarWizardGpsFromTable("GPS1000000000004").size());
    }

    /** Arm and disarm; after the "wait for the check" dialog the state is read back. */
    @Test
    public void armAndDisarm() {
        Activity main = card();
        main.findViewById(R.id.tv_on_line_str).performClick();
        Activity f = next(main);
        ToggleButton toggle = (ToggleButton) f.findViewById(R.id.forti_switch_btn);
        assertFalse(toggle.isChecked());
        assertEquals("车辆已撤防，点击开关可设防", text(f, R.id.forti_note_txt));
        String[] states = {"车辆已设防，点击开关可撤防", "车辆已撤防，点击开关可设防"};
        for (String expected : states) {
            toggle.performClick();
            waitFor("the check dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("指令已发送，请等待系统检测完成后再试", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the state read back", () -> expected.equals(text(f, R.id.forti_note_txt)));
        }
        assertFalse(toggle.isChecked());
        assertTrue(http("rkb_ueStatus", SN).contains("\"status\":\"12\""));
    }

    /** Tracker details and SIM details; recharging shows the hint. */
    @Test
    public void details() {
        Activity main = card();
        main.findViewById(R.id.round_image_two_border).performClick();
        Activity ue = next(main);
        assertEquals(SN, text(ue, R.id.ueSnTxt));
        assertEquals("860000000000011", text(ue, R.id.imeiTxt));
        assertEquals("2024-03-01 10:00:00", text(ue, R.id.bindTimeTxt));
        Activity sim = tap(main, R.id.operator_muc);
        assertEquals("14400000011", text(sim, R.id.simcard_detail_sim_txt));
        assertEquals("2024-03-01", text(sim, R.id.simcard_detail_act_time_txt));
        assertEquals("2026-03-01", text(sim, R.id.simcard_detail_effect_date_txt));
        sim.findViewById(R.id.simcard_detail_recharge_btn).performClick();
        assertEquals("请联系客服为SIM卡充值",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** The vendor row opens the firm's page (rkb_vendorAD) under the firm's name. */
    @Test
    public void vendorPage() {
        Activity main = card();
        main.findViewById(R.id.vendor_muc).findViewById(R.id.detail_layout).performClick();
        waitFor("the vendor page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity web = next(main);
        assertEquals("示例车业", web.getTitle().toString());
        assertEquals(server.getBaseUrl() + "vendor/1",
                shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    /** A pushed alarm, opened from the message tab: its time, text, tips for its type and its map. */
    @Test
    public void alarmDetail() {
        Activity main = card();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .addCategory("com.dalbetia.car")
                .putExtra(JPushInterface.EXTRA_ALERT, "05月06日 07时08分09秒 车辆被非法移动")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"sn\":\"" + SN + "\",\"type\":\"T8\"}");
        new MyReceiver().onReceive(app, push); // as JPush hands it over
        idle(0);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("Message");
        idle(0);
        ListFragment list = (ListFragment)
                ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("Message");
        list.getListView().performItemClick(null, 0, 0);
        Activity alarm = next(main);
        assertEquals("越界告警", alarm.getTitle().toString());
        assertEquals(LocalDate.now().getYear() + "年05月06日 07时08分09秒", text(alarm, R.id.alarm_time));
        assertEquals("05月06日 07时08分09秒 车辆被非法移动", text(alarm, R.id.alarm_content));
        assertEquals(SN, text(alarm, R.id.alarm_ue));
        ViewGroup tips = (ViewGroup) alarm.findViewById(R.id.tips);
        assertEquals(3, tips.getChildCount());
        assertEquals("距离最后停车位置的位移超过300米。", text(tips.getChildAt(1), R.id.TipText));
        waitFor("the car on the map", () -> map(alarm).getInfoWindow() != null);
        same(bd(LAT, LON), ((Marker) overlay(map(alarm), MarkerOptions.class, 0)).getPosition());
    }

    /**
     * Harmless mistakes the tracker screens check for: a tap before the status is loaded, a firm
     * with no vendor page, a day with no track (the last track day is offered), a calendar day
     * with no track, an end time before the start, the track screen left as its first reply comes in.
     */
    @Test
    public void trackerMistakes() throws InterruptedException {
        signInOwning("13700137004", "abc123", "GPS1000000000004");
        serverAt("http://127.0.0.1:9/");
        Activity main = launch(); // the cloud can't be reached: no status
        idle(0);
        for (int id : new int[] {R.id.location_muc, R.id.track_muc, R.id.tv_on_line_str}) {
            View v = main.findViewById(id);
            (id == R.id.tv_on_line_str ? v : v.findViewById(R.id.detail_layout)).performClick();
            idle(0);
            assertEquals("暂未获取到设备状态", toast());
            assertEquals(null, shadowOf(main).peekNextStartedActivity());
        }
        serverAt(server.getBaseUrl());
        pull(main);
        waitFor("the status", () -> "在线/已设防".equals(text(main, R.id.tv_on_line_str)));

        main.findViewById(R.id.vendor_muc).findViewById(R.id.detail_layout).performClick();
        waitFor("no vendor info", () -> "暂无厂商信息".equals(ShadowToast.getTextOfLatestToast()));

        Activity r = tap(main, R.id.track_muc);
        waitFor("the offer of the last track day", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否查询最近一次的轨迹？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the last day's track", () -> overlay(map(r), PolylineOptions.class, 0) != null);
        same(Arrays.asList(bd(22.531000, 114.047000), bd(22.533000, 114.049500), bd(22.535000, 114.052000)),
                ((PolylineOptions) overlay(map(r), PolylineOptions.class, 0)).getPoints());
        assertEquals("轨迹时间：" + LocalDate.now().minusDays(2) + " 16:00～16:10", text(r, R.id.title_trackTime));

        shadowOf(r).clickMenuItem(R.id.menu_date_pick);
        Activity d = start(DatePickActivity.class,
                shadowOf(r).getNextStartedActivityForResult().intent);
        GridView grid = calendar(d);
        touch(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.tv_calendar_day)); // today: no track
        assertEquals("当天没有轨迹记录", ShadowToast.getTextOfLatestToast());
        ((Spinner) d.findViewById(R.id.select_hour_start)).setSelection(17);
        search(d);
        assertEquals("开始时间必须早于结束时间", toast());
        assertFalse(d.isFinishing());

        // the track screen is left as its first reply comes in: the reply lands after it is gone
        // (the cloud holds it while the screen comes up, since setup runs the looper)
        ActivityController<RouteMapActivity> left;
        synchronized (server) {
            left = Robolectric.buildActivity(RouteMapActivity.class, r.getIntent()).setup();
        }
        awaitReplies(false);
        left.pause().stop().destroy();
        landReplies();
    }
}
