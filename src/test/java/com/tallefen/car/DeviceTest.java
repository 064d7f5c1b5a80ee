package com.tallefen.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.activity.ActivatesBluetoothDevice;
import com.tallefen.car.activity.AddDeviceActivity;
import com.tallefen.car.activity.ICCIDModifyActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.CGDevice;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Add, borrow, activate, delete and look up devices. */
public class DeviceTest extends AppTestBase {

    /** Bind a scanned GPS tracker from the main screen's menu; it shows on the main screen. */
    @Test
    public void bindScannedTracker() {
        Activity main = signIn("13800138001", "abc123");
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_device));
        Activity add = next(main);
        assertTrue(add instanceof AddDeviceActivity);
        shadowOf(add).setCurrentFocus(add.findViewById(R.id.SpiritNumberEditText)); // the window's first field
        click(add, R.id.scan_btn);
        Intent scan = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "gps1000000000001"));
        assertEquals("gps1000000000001", text(add, R.id.SpiritNumberEditText));
        click(add, R.id.next);
        waitFor("the device bound", add::isFinishing);
        assertEquals(20, stored("GPS1000000000001").getIsBind());
        back(main, add);
        assertEquals("车精灵[GPS1000000000001]", main.getTitle().toString());
    }

    /** Borrow a car another user owns: confirm, the owner is asked, the info dialog closes the screen. */
    @Test
    public void borrowCar() {
        register("13800138002", "abc123");
        String owner = loginKey("13800138002", "abc123");
        http("add_device", owner + "|GPS1000000000002");
        Activity main = signIn("13800138003", "abc123");
        tab(main, "Discover").findViewById(R.id.car_cg).performClick();
        Activity add = next(main);
        assertEquals("借车", text(add, R.id.next));
        type(add, R.id.SpiritNumberEditText, "GPS1000000000002");
        click(add, R.id.next);
        positive("the confirm dialog");
        positive("the info dialog");
        assertTrue(add.isFinishing());
        assertTrue(http("authorize_record", owner + "|GPS1000000000002|0").contains("\"submitter\":\"13800138003\""));
    }

    /** A tracker that needs the owner's identity: name, ID number and address, then the bind goes on. */
    @Test
    public void bindAfterRealName() {
        Activity add = addDevice(signIn("13800138004", "abc123"), "GPS1000000000003");
        Activity realName = awaitNext(add);
        type(realName, R.id.real_name_editText, "张三");
        type(realName, R.id.identity_no_editText, "110101199003070011");
        type(realName, R.id.address_editText, "广东省深圳市南山区科技园");
        click(realName, R.id.confirm_button);
        positive("the identity bound");
        back(add, realName);
        waitFor("the device bound", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(20, stored("GPS1000000000003").getIsBind());
    }

    /** A tracker whose SIM is registered to someone else: the last six characters of that ID bind it. */
    @Test
    public void bindWithLastSix() {
        Activity add = addDevice(signIn("13800138005", "abc123"), "GPS1000000000005");
        Activity six = awaitNext(add);
        type(six, R.id.sim_num_txt, "07002X");
        click(six, R.id.input_num_confirm_btn);
        waitFor("the device bound", six::isFinishing);
        back(add, six);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(20, stored("GPS1000000000005").getIsBind());
    }

    /**
     * The SIM ICCID screen shows the tracker's ICCID, confirming it binds; an empty ICCID shows
     * the service dialog. Its only entry, AddDeviceActivity.checkBind, has no caller: the test calls it.
     */
    @Test
    public void bindAfterIccid() {
        Activity main = signIn("13800138006", "abc123");
        shadowOf(main).clickMenuItem(R.id.action_add_device);
        AddDeviceActivity add = (AddDeviceActivity) next(main);
        add.checkBind(CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(), "GPS1000000000002");
        Activity iccid = awaitNext(add);
        assertEquals("89860000000000000012", text(iccid, R.id.iccid));
        assertEquals("修改", text(iccid, R.id.modify));
        click(iccid, R.id.btnNext);
        waitFor("the device bound", iccid::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(iccid).getResultCode());
        assertEquals(20, stored("GPS1000000000002").getIsBind());

        Activity empty = start(ICCIDModifyActivity.class, new Intent(app, ICCIDModifyActivity.class).putExtra("sn", "GPS1000000000001"));
        AlertDialog service = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前设备对应的SIM卡信息为空请致电客服12345678901", shadowOf(service).getMessage().toString());
        service.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_DIAL, shadowOf(empty).getNextStartedActivity().getAction());
    }

    /**
     * A new Bluetooth car: its vehicle type chosen, activated with the authorization code, the
     * type's parameters written to the car, this phone's key synced; the final page opens the main screen.
     * Bluetooth is off at first: the app asks for it.
     */
    @Test
    public void activateNewBluetoothCar() throws Exception {
        Vehicle car = new Vehicle("02:1A:00:00:01:02", "BLE1000000000002");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity add = addDevice(signIn("13800138011", "abc123"), "BLE1000000000002");
        Activity choose = awaitNext(add);
        ((Spinner) choose.findViewById(R.id.vtspinner)).setSelection(1);
        click(choose, R.id.next_step_btn);
        Activity activate = next(choose);
        idleFor(300);
        waitFor("the request to turn Bluetooth on", () -> shadowOf(activate).peekNextStartedActivity() != null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activate).receiveResult(shadowOf(activate).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(16 + 6, frame(car, 0).length); // the authorization code and this phone's address
        assertEquals(3, frame(car, 1).length); // the time of day
        car.reply(0x96, 0x00, 0x00);
        assertArrayEquals(new byte[] {1, 1, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC}, frame(car, 2));
        car.reply(0x91, 0x0C, 0x00);
        assertArrayEquals(new byte[] {30, 14}, frame(car, 3));
        car.reply(0x91, 0x02, 0x00);
        assertEquals(14, frame(car, 4).length);
        car.reply(0x91, 0x03, 0x00);
        assertArrayEquals(new byte[] {45, 0, 5}, frame(car, 5));
        car.reply(0x81, 0x00, 0x00);
        Activity last = awaitNext(activate);
        click(last, R.id.next_btn);
        Activity main = next(last);
        assertEquals("车精灵[BLE1000000000002]", main.getTitle().toString());
        assertEquals(1, stored("BLE1000000000002").getAuthStatus());
    }

    /** My Bluetooth car, not yet activated on this phone: a tap activates it and syncs its keys. */
    @Test
    public void activateOwnBluetoothCar() throws Exception {
        register("13800138012", "abc123");
        http("add_device", loginKey("13800138012", "abc123") + "|BLE1000000000001");
        Vehicle car = new Vehicle("02:1A:00:00:01:01", "BLE1000000000001");
        Activity main = signIn("13800138012", "abc123");
        assertEquals(0, stored("BLE1000000000001").getAuthStatus());
        click(main, R.id.more);
        pause(main);
        Activity activate = next(main);
        assertEquals(16 + 6, frame(car, 0).length);
        car.reply(0x96, 0x00, 0x00);
        frame(car, 2 + 1 + 18 - 1); // this phone into slot 1, the server's keys into slots 2 to 19
        assertTrue(car.frames().stream().anyMatch(f -> Arrays.equals(Vehicle.value(f),
                new byte[] {1, 1, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC})));
        car.reply(0x91, 0x0C, 0x00);
        waitFor("activated", activate::isFinishing);
        back(main, activate);
        waitFor("the key synced", () -> stored("BLE1000000000001").getAuthStatus() == 1);
    }

    /** Delete my Bluetooth car from the main screen's menu: its keys cleared on the car, unbound, gone. */
    @Test
    public void deleteBluetoothCar() throws Exception {
        Vehicle car = new Vehicle("02:1A:00:00:01:01", "BLE1000000000001");
        Activity main = signInOwning("13800138013", "abc123", "BLE1000000000001");
        shadowOf(main).clickMenuItem(R.id.action_delete_device);
        pause(main);
        Activity delete = next(main);
        idleFor(300);
        waitFor("connected", () -> BluetoothProxy.getInstance().isConnected());
        idleFor(200);
        assertEquals(16 + 6, frame(car, 0).length); // authorization of this phone
        car.reply(0x96, 0x00, 0x00);
        assertArrayEquals(new byte[] {17}, frame(car, 2)); // unlock, after the time of day
        car.reply(0x95, 0x00, 0x00);
        waitFor("the car deleted", delete::isFinishing);
        for (int slot = 1; slot <= 19; slot++) {
            assertEquals(slot, frame(car, 2 + slot)[1]); // the key in the slot removed
        }
        back(main, delete);
        assertNull(stored("BLE1000000000001"));
        assertEquals("车精灵", main.getTitle().toString());
    }

    /** A car not yet activated on this phone asks for its activation first; backing out of it asks no more. */
    @Test
    public void deleteCarNotActivatedHere() {
        register("13800138014", "abc123");
        http("add_device", loginKey("13800138014", "abc123") + "|BLE1000000000001");
        Activity main = signIn("13800138014", "abc123");
        shadowOf(main).clickMenuItem(R.id.action_delete_device);
        Activity delete = next(main);
        idleFor(300);
        Intent activation = shadowOf(delete).getNextStartedActivity();
        assertEquals(ActivatesBluetoothDevice.class.getName(), activation.getComponent().getClassName());
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(delete), "controller");
        screen.pause().stop().restart();
        shadowOf(delete).receiveResult(activation, Activity.RESULT_CANCELED, null);
        screen.resume();
        idleFor(300);
        assertNull(shadowOf(delete).getNextStartedActivity());
    }

    /** Look up a device by SN: its type, production month and warranty, then its SN as a QR code. */
    @Test
    public void lookUpBySn() {
        Activity main = signIn("13800138009", "abc123");
        tab(main, "Discover").findViewById(R.id.car_borrower).performClick();
        Activity search = next(main);
        type(search, R.id.et_sn, "ble1000000000001");
        click(search, R.id.bt_query);
        Activity detail = awaitNext(search);
        assertTrue(detail.findViewById(R.id.sn).isShown());
        assertEquals("蓝牙中控", text(detail, R.id.sn));
        assertEquals("2024-02", text(detail, R.id.time));
        assertEquals("2024-06-01到2026-06-01", text(detail, R.id.zbdate));
        assertEquals("示例车业", text(detail, R.id.brand));
        detail.findViewById(R.id.qr_code_row).performClick();
        Activity qr = next(detail);
        assertTrue(qr.getTitle().toString().contains("BLE1000000000001"));
        assertNotNull(((ImageView) qr.findViewById(R.id.qrCodeImg)).getDrawable());
    }

    /** The Bluetooth key wizard asks CarSelectActivity for a car: only my own Bluetooth cars are offered. */
    @Test
    public void pickCarForWizard() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity main = signInOwning("13800138010", "abc123", "GPS1000000000001", "BLE1000000000002");
        tab(main, "Discover").findViewById(R.id.btkey).performClick();
        Activity wizard = next(main);
        click(wizard, R.id.car_select);
        Activity select = next(wizard);
        ListView list = (ListView) select.findViewById(R.id.list_devices);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        back(wizard, select);
        assertEquals("BLE1000000000002", text(wizard, R.id.car_sn));
    }

    /**
     * Harmless mistakes: an empty SN sends nothing, an unknown SN is refused, an ID number failing
     * its check is not sent; refusing to turn Bluetooth on closes the activation screen.
     */
    @Test
    public void mistakesAreRefused() {
        register("13800138014", "abc123");
        http("add_device", loginKey("13800138014", "abc123") + "|BLE1000000000001");
        Activity main = signIn("13800138014", "abc123");
        Activity add = addDevice(main, "");
        assertNull(ShadowDialog.getLatestDialog());
        type(add, R.id.SpiritNumberEditText, "GPS1999999999999");
        click(add, R.id.next);
        waitFor("the refusal", () -> "设备序列号不存在".equals(toast()));
        type(add, R.id.SpiritNumberEditText, "GPS1000000000003");
        click(add, R.id.next);
        Activity realName = awaitNext(add);
        type(realName, R.id.real_name_editText, "张三");
        type(realName, R.id.identity_no_editText, "110101199003070012");
        type(realName, R.id.address_editText, "广东省深圳市南山区科技园");
        click(realName, R.id.confirm_button);
        assertEquals(app.getString(R.string.identify_not_valid), ShadowToast.getTextOfLatestToast());
        assertNull(stored("GPS1000000000003"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(main, R.id.more);
        pause(main);
        Activity activate = next(main);
        waitFor("the request to turn Bluetooth on", () -> shadowOf(activate).peekNextStartedActivity() != null);
        shadowOf(activate).receiveResult(shadowOf(activate).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(activate.isFinishing());
    }

    /** The screen goes to the background, as when another one opens over it. */
    private void pause(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /** The value bytes of the n-th frame the app sent to the car, once it has come. */
    private byte[] frame(Vehicle car, int n) {
        waitFor("frame " + n + " to the car", () -> car.frames().size() > n);
        return Vehicle.value(car.frames().get(n));
    }

    /** Lets the app's delayed tasks of the next ms milliseconds run. */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** From the main screen's menu, types an SN on the add-device screen and sends it. */
    private Activity addDevice(Activity main, String sn) {
        shadowOf(main).clickMenuItem(R.id.action_add_device);
        Activity add = next(main);
        type(add, R.id.SpiritNumberEditText, sn);
        click(add, R.id.next);
        return add;
    }

    /** Waits for an alert dialog, then taps its positive button. */
    private void positive(String what) {
        waitFor(what, () -> (ShadowDialog.getLatestDialog() instanceof AlertDialog
                || ShadowDialog.getLatestDialog() instanceof MaterialDialog) && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device row the app stored, or null. */
    private CGDevice stored(String sn) {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(app, "CGApp-db", null).getWritableDatabase();
        try {
            for (CGDevice d : new DaoMaster(db).newSession().getCgDeviceDao().loadAll()) {
                if (sn.equals(d.getSpiritSn())) {
                    return d;
                }
            }
            return null;
        } finally {
            db.close();
        }
    }
}
