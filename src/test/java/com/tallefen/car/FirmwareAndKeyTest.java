/*
 * Drives the app's firmware update, local-file firmware flasher and Bluetooth key wizard from end
 * to end, with a simulated car (Vehicle) answering the frames the app writes and a simulated BLE
 * key fob built by keyFob. Each test taps through the screens, waits for what the app sends, then
 * answers the way the hardware would: version replies through answerVersion, step answers through
 * car.reply, and key acknowledgements through answer. The versionsAnswered counter is shared
 * across one test's answerVersion calls, so those calls must come in the order the app asks for
 * versions. firmwareSent rebuilds the flashed file from the escaped firmware frames so it can be
 * compared byte for byte with the source file.
 */
package com.tallefen.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tallefen.car.activity.fragment.BTDeviceFragment;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.view.BadgeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Firmware update, the firmware flasher, the Bluetooth key (BLE fob) wizard. */
public class FirmwareAndKeyTest extends AppTestBase {

    private static final String SN = "BLE1000000000001";
    private static final String MAC = "02:1A:00:00:01:01";

    @After
    public void dropBluetooth() {
        // Runs after every test so the shared Bluetooth proxy stops reconnecting to a car the next
        // test no longer simulates.
        BluetoothProxy.getInstance().stopAutoConnect(null);
    }

    /**
     * The car's version finds new firmware on the cloud (badge); the user reads the notes,
     * downloads the file (MD5 checked) and flashes it in chunks; the car restarts and reconnects.
     */
    @Test
    public void firmwareUpdate() throws Exception {
        Vehicle car = new Vehicle(MAC, SN);
        Activity main = connected(car);
        // Answers the dashboard's first version request with hardware 1.2.3, the version the cloud
        // offers new firmware for.
        answerVersion(car, 3);
        // The 更多 entry with the badge is only reachable once the car is unlocked.
        click(main, R.id.unlock);
        waitFor("the badge on 更多", () -> hasBadge(main.findViewById(R.id.more)));
        Activity settings = settings(main);
        waitFor("the badge on the update row", () -> hasBadge(settings.findViewById(R.id.ueversion_ueSetting)));
        click(settings, R.id.ueversion_ueSetting);
        Activity update = next(settings);
        waitFor("the new version", () -> "开始升级".equals(text(update, R.id.button_slave_update)));
        assertEquals("010204.00", text(update, R.id.tv_slave_new_ver));
        click(update, R.id.ll_slave_newVer);
        Activity notes = next(update);
        assertEquals("010204.00", text(notes, R.id.release_version));
        assertTrue(text(notes, R.id.release_note).contains("优化蓝牙连接速度"));

        click(update, R.id.button_slave_update);
        waitFor("the download", () -> "升级中".equals(text(update, R.id.button_slave_update)));
        byte[] file = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "cjl_update.bin").toPath());
        // The downloaded file is 96 bytes; it is kept to compare against what reaches the car.
        assertEquals(96, file.length);
        // Leaving mid-update asks for confirmation; the negative button keeps the update running,
        // which the steps below rely on.
        update.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否确认停止升级，离开当前界面？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The car's 0xA1 answers step the update along: 0 makes the app wait for the erase, 1
        // starts the chunks, 2 leads to the restart request.
        car.reply(0xA1, 0x00, 0);
        waitFor("erasing", () -> wheel(update).startsWith("清除数据"));
        car.reply(0xA1, 0x00, 1);
        // An end frame starts with 0x7E and has 3 in the byte firmwareSent reads as the attribute
        // when nothing before it is escaped.
        waitFor("the end frame", () -> car.frames().stream().anyMatch(f -> f[0] == 0x7E && f[2] == 3));
        assertArrayEquals(file, firmwareSent(car.frames()));
        // The frame count is taken before answering step 2, so any later frame counts as the
        // restart request.
        int before = car.frames().size();
        car.reply(0xA1, 0x00, 2);
        waitFor("the restart request", () -> car.frames().size() > before);
        // The answer to the restart request; after it the app shows its restart countdown dialog.
        car.reply(0x91, 0x01);
        waitFor("the restart countdown", () -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);

        // Clears the simulated devices so the app's reconnection reaches the new Vehicle rather
        // than the old link.
        ShadowBluetoothDevice.reset(); // the restarted car takes a new link
        Vehicle restarted = new Vehicle(MAC, SN);
        ReflectionHelpers.setField(dashboard(main), "restartTime", 1); // spares the test the 30 s wait
        waitFor("the reconnection", () -> restarted.frames().size() >= 1);
        // The same authorization answer as in connected(), which completes the reconnection.
        restarted.reply(0x96, 0x00, 0x00);
        waitFor("the success message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "恭喜您,升级成功!".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        waitFor("connected again", () -> "已连接".equals(text(main, R.id.bt_tips)));
    }

    /** The flasher sends a file from the device's storage: versions, update mode, chunks, restart. */
    @Test
    public void firmwareFromFile() throws Exception {
        byte[] file = new byte[1601];
        // A fixed seed makes the file's content the same on every run.
        new Random(12).nextBytes(file);
        // The flasher sends the file named 1.bin in external storage; the assertion after the end
        // frame checks it arrived unchanged.
        Files.write(new File(Environment.getExternalStorageDirectory(), "1.bin").toPath(), file);
        Vehicle car = new Vehicle(MAC, SN);
        Activity main = connected(car);
        answerVersion(car, 3);
        click(main, R.id.unlock);
        Activity settings = settings(main);
        clickText(settings, "关于设备");
        Activity about = next(settings);
        // The about screen asks for versions again; each answerVersion call waits for one more
        // request than the call before it.
        answerVersion(car, 3);
        waitFor("the versions", () -> "W1.2.3".equals(text(about, R.id.RuanJian)));
        assertEquals("1.2.3", text(about, R.id.VingJian));
        // With the trailing 0xff bytes of answerVersion's reply, this third version shows 未知.
        assertEquals("未知", text(about, R.id.kRuanJian));
        clickText(about, "固件升级");
        Activity flasher = next(about);
        answerVersion(car, 3);
        waitFor("the versions", () -> text(flasher, R.id.textView1).startsWith("中控软件版本:W1.2.3\n中控硬件版本:1.2.3"));

        clickText(flasher, "开始升级");
        car.reply(0xA1, 0x00, 0);
        waitFor("erasing", () -> "即将进入升级模式，等待UE清除数据".equals(text(flasher, R.id.textView2)));
        car.reply(0xA1, 0x00, 1);
        waitFor("the end frame", () -> car.frames().stream().anyMatch(f -> f[0] == 0x7E && f[2] == 3));
        assertEquals("升级结束", text(flasher, R.id.textView2));
        assertArrayEquals(file, firmwareSent(car.frames()));
        car.reply(0xA1, 0x00, 2);
        waitFor("restarting", () -> "发送重启指令".equals(text(flasher, R.id.textView2)));
        // Here the restart answer is 0x00, which the flasher reports as a successful restart.
        car.reply(0x91, 0x00);
        waitFor("restarted", () -> "发送重启指令成功".equals(text(flasher, R.id.textView2)));
    }

    /**
     * The key wizard: pick my car, scan the key's SN (checked by the cloud), write the car's
     * address and an authorization code into the key over BLE (retried until acknowledged), confirm.
     */
    @Test
    public void bluetoothKeyWizard() throws Exception {
        // The fob has to exist before the wizard starts so the app's GATT connection reaches the
        // interceptor.
        BluetoothGattCharacteristic config = keyFob(FOB_MAC);
        Activity main = signInOwning("13900139015", "abc123", SN);
        Activity one = keyWizard(main);
        pickMyCar(one);
        assertEquals(SN, text(one, R.id.car_sn));
        click(one, R.id.finish_car_config);
        Activity two = next(one);
        click(two, R.id.scanner_qrcode);
        Activity scanner = next(two);
        // The scanner screen takes the key SN as typed text in whichever view has focus.
        type(((ViewGroup) scanner.findViewById(android.R.id.content)).findFocus(), "KEY1000000000001");
        clickText(scanner, "确定");
        returnResult(scanner, two);
        click(two, R.id.next_button);
        Activity three = awaitNext(two);

        waitFor("the car's address in the key", () -> config.getValue() != null && config.getValue().length == 8);
        // The first byte 1 is the command that answer(config, 1, 0) later acknowledges.
        assertArrayEquals(new byte[] {1, 13, 0x02, 0x1B, 0, 0, 1, 1}, config.getValue());
        config.setValue(new byte[0]); // the key neither answers nor takes the next write: it is tried again
        // Makes the app's writes report busy, so the value set above only returns to 8 bytes when
        // the app writes again.
        shadowOf(fobLink()).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        waitFor("the address again", () -> config.getValue().length == 8);
        // Writes succeed again before the key acknowledges, so the next write can go through.
        shadowOf(fobLink()).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        answer(config, 1, 0);
        waitFor("the authorization code in the key", () -> config.getValue()[0] == 2);
        // 17 bytes in all, the first being command 2.
        assertEquals(17, config.getValue().length);
        answer(config, 2, 0);
        Activity done = awaitNext(three);
        click(done, R.id.next_btn);
        returnResult(done, three);
        returnResult(three, two);
        returnResult(two, one);
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
        // The server's key list for the car now holds the fob's address without colons:
        // 02:4B:00:00:00:01 becomes 024B00000001.
        assertTrue(http("rk_querykeylists", loginKey("13900139015", "abc123") + "|" + SN).contains("024B00000001"));
    }

    /** Harmless mistakes the screens check: a downloaded firmware with a wrong MD5, no car picked, an empty key SN. */
    @Test
    public void mistakesAreRefused() throws Exception {
        Vehicle car = new Vehicle(MAC, SN);
        keyFob(FOB_MAC);
        Activity main = connected(car);
        answerVersion(car, 4); // the firmware for hardware 1.2.4 was published with a checksum its file does not match
        click(main, R.id.unlock);
        waitFor("the badge on 更多", () -> hasBadge(main.findViewById(R.id.more)));
        Activity settings = settings(main);
        click(settings, R.id.ueversion_ueSetting);
        Activity update = next(settings);
        waitFor("the new version", () -> "开始升级".equals(text(update, R.id.button_slave_update)));
        click(update, R.id.button_slave_update);
        File downloaded = new File(Environment.getExternalStorageDirectory(), "cjl_update.bin");
        // The wrongly published file is 48 bytes; waiting on its length shows the download
        // finished.
        waitFor("the download", () -> downloaded.length() == 48);
        long checked = System.currentTimeMillis() + 300;
        // Wall-clock wait of 300 ms to give the app time to check the file before the asserts.
        waitFor("its check", () -> System.currentTimeMillis() > checked);
        assertEquals("开始升级", text(update, R.id.button_slave_update));
        // The button and wheel still show the offer, so the mismatched file was not flashed.
        assertEquals("发现新版本", wheel(update));

        Activity one = keyWizard(main);
        click(one, R.id.finish_car_config);
        // Tapping finish with no car picked only shows this toast.
        assertEquals("请选择要配置蓝牙钥匙的车", toast());
        pickMyCar(one);
        click(one, R.id.finish_car_config);
        Activity two = next(one);
        click(two, R.id.next_button);
        // An empty key SN is refused at the next button.
        assertEquals("请输入蓝牙钥匙序列号", toast());
    }

    // ---- helpers ----

    private static final String FOB_MAC = "02:4B:00:00:00:01";

    /** The key fob on BLE: the SPIRIT_SERVICE with its configuration characteristic (write, notify). */
    private BluetoothGattCharacteristic keyFob(String mac) {
        // The wizard needs the Bluetooth permissions, the BLE feature and an enabled adapter
        // before it connects.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(CGGattAttributes.SPIRIT_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic config = new BluetoothGattCharacteristic(UUID.fromString(CGGattAttributes.SPIRIT_SET_PARAM),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The client configuration descriptor lets the app switch on notifications for the
        // characteristic.
        config.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CGGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(config);
        // Runs whenever the app opens a GATT connection to this address: the service becomes
        // discoverable, notifications are allowed and the link reports as connected.
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(config);
            shadowOf(gatt).notifyConnection(mac);
        });
        // Tests read this characteristic's value to see what the app last wrote to the key.
        return config;
    }

    /** The app's GATT link to the key. */
    private static BluetoothGatt fobLink() {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FOB_MAC)).getBluetoothGatts();
        // Takes the newest connection, since the app may open more than one to the key.
        return gatts.get(gatts.size() - 1);
    }

    /** The key notifies its answer on the configuration characteristic. */
    private static void answer(BluetoothGattCharacteristic config, int command, int status) {
        BluetoothGatt gatt = fobLink();
        // Delivers a two-byte notification (command, status) on the app's own callback, then
        // drains the main looper so the app handles it at once.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, config, new byte[] {(byte) command, (byte) status});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wizard's first step, opened from the Discover tab. */
    private Activity keyWizard(Activity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Discover");
        // The Discover tab's views exist only after the tab switch has run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.btkey);
        return next(main);
    }

    /** Step 1: the car picker lists my one Bluetooth car; the user picks it. */
    private void pickMyCar(Activity one) {
        click(one, R.id.car_select);
        Activity select = next(one);
        ListView cars = (ListView) select.findViewById(R.id.list_devices);
        // Exactly one row, the one car the signed-in user owns.
        assertEquals(1, cars.getAdapter().getCount());
        // Clicks with a freshly built row view, as the list would pass its own.
        cars.performItemClick(cars.getAdapter().getView(0, null, cars), 0, 0);
        returnResult(select, one);
    }

    /** The dashboard's system settings: 更多 (shown while the car is unlocked), then its settings row. */
    private Activity settings(Activity main) {
        click(main, R.id.more);
        // The 更多 dialog holds the settings row.
        ShadowDialog.getLatestDialog().findViewById(R.id.setting).performClick();
        return next(main);
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    private static void returnResult(Activity finished, Activity to) {
        // The screen must already be finishing, or there would be no result to hand back.
        assertTrue(finished.getClass().getSimpleName() + " finished", finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in owning the car, taps the dashboard and lets the car authorize this phone. */
    private Activity connected(Vehicle car) throws Exception {
        // Signs in owning SN, so the dashboard connects to this car.
        Activity main = signInOwning("13900139015", "abc123", SN);
        click(main, R.id.more);
        // Tapping 更多 starts the connection; the car's first frame is the authorization request.
        waitFor("the authorization request", () -> car.frames().size() >= 1);
        car.reply(0x96, 0x00, 0x00);
        waitFor("connected", () -> "已连接".equals(text(main, R.id.bt_tips)));
        return main;
    }

    /**
     * Counts version requests already answered in this test, starting from zero in each test
     * instance.
     */
    private int versionsAnswered;

    /** Waits for the app's next version request (0x02 0x30) and answers 0x82 0x30: W1.2.3, hardware 1.2.hw. */
    private void answerVersion(Vehicle car, int hw) throws Exception {
        // Example: the third call waits until three frames with 0x02 0x30 at positions 18 and 19
        // have been sent, then answers the latest.
        int answered = ++versionsAnswered;
        waitFor("the version request", () -> car.frames().stream().filter(f -> f[18] == 0x02 && f[19] == 0x30).count() >= answered);
        // 1,2,3 show as W1.2.3 and 1,2,hw as hardware 1.2.hw; the six 0xff bytes fill the rest of
        // the reply.
        car.reply(0x82, 0x30, 1, 2, 3, 1, 2, hw, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff);
    }

    /**
     * Breadth-first search of the activity's fragments and their child fragments for the Bluetooth
     * dashboard fragment.
     */
    private static Fragment dashboard(Activity main) {
        Fragment found = null;
        List<Fragment> all = new ArrayList<>(((FragmentActivity) main).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size() && found == null; i++) {
            if (all.get(i) != null) {
                List<Fragment> children = all.get(i).getChildFragmentManager().getFragments();
                // Children are appended to the same list, so the loop also visits them; a null
                // child list adds nothing.
                all.addAll(children == null ? new ArrayList<>() : children);
                // The loop stops at the first match; it returns null if no BTDeviceFragment
                // exists.
                found = all.get(i) instanceof BTDeviceFragment ? all.get(i) : null;
            }
        }
        return found;
    }

    /**
     * True when any direct child of the view is a BadgeView; the view must be a ViewGroup.
     */
    private static boolean hasBadge(View view) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof BadgeView) {
                return true;
            }
        }
        return false;
    }

    private static String wheel(Activity update) {
        // Reads the progress wheel's private text field, which is not exposed through a getter.
        return ReflectionHelpers.getField(update.findViewById(R.id.progress_wheel_slave_update), "text");
    }

    /**
     * The file carried by the firmware frames (0x7E ATTR LEN VALUE CRC 0x7E, escaped): the length
     * announced by the start frame (ATTR 1) and the chunks (ATTR 2, LEN = real length), ended by ATTR 3.
     */
    private static byte[] firmwareSent(List<byte[]> frames) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        int announced = -1;
        boolean ended = false;
        for (byte[] frame : frames) {
            // Frames not starting with 0x7E, such as command frames, carry no firmware.
            if (frame[0] != 0x7E) {
                continue;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Skips both 0x7E delimiters and unescapes: 0x7D 0x5E becomes 0x5E ^ 0x20 = 0x7E.
            for (int i = 1; i < frame.length - 1; i++) {
                body.write(frame[i] == 0x7D ? frame[++i] ^ 0x20 : frame[i]);
            }
            byte[] b = body.toByteArray();
            // Big-endian length from body bytes 2 and 3: 0x01 0x00 gives 256.
            int length = ((b[2] & 0xff) << 8) | (b[3] & 0xff);
            if (b[1] == 1) {
                // The start frame announces the whole file's size as a big-endian 32-bit number in
                // body bytes 8 to 11.
                announced = ((b[8] & 0xff) << 24) | ((b[9] & 0xff) << 16) | ((b[10] & 0xff) << 8) | (b[11] & 0xff);
            } else if (b[1] == 2) {
                // A chunk copies length bytes from body byte 4; the bytes after them are not read.
                file.write(b, 4, length);
            } else if (b[1] == 3) {
                ended = true;
            }
        }
        assertTrue("end frame", ended);
        // The chunks together must be exactly as long as the start frame announced.
        assertEquals(announced, file.size());
        return file.toByteArray();
    }
}
