package com.tallefen.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.tallefen.car.bluetooth.BluetoothProxy;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Jobs E: the Bluetooth car, played by the test. */
public class VehicleTest extends AppTestBase {

    private static final String SN = "BLE1000000000001";
    private static final String MAC = "02:1A:00:00:01:01";

    private Vehicle car;
    private Activity main;

    /** The proxy is one per JVM: a link left by an earlier test must not count as this car's. */
    @Before
    public void forgetEarlierLinks() {
        BluetoothProxy.getInstance().stopAutoConnect(null);
        BluetoothProxy.getInstance().mBluetoothSPP = null;
    }

    /** E1: the dashboard connects to the car, shows charge, range, lock state and faults, then a lost link. */
    @Test
    public void dashboardShowsTheCar() throws Exception {
        connectDashboard();
        byte[] request = Vehicle.value(car.frames().get(0));
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC},
                Arrays.copyOfRange(request, 16, 22));

        int sent = car.frames().size();
        car.reply(0x82, 0x00, 100, 0, 0x04);
        waitFor("the battery question", () -> car.frames().size() > sent);
        car.reply(0x92, 0x03, 12, 4, 20);
        instrument(true);
        waitFor("the instruments", () -> "未锁".equals(text(main, R.id.tx_header_lockstatus)));
        settle();
        ArcProgress arc = (ArcProgress) main.findViewById(R.id.arc_progress);
        assertEquals(75, arc.getProgress());
        assertEquals("预计可行驶31公里", text(main, R.id.ShengYu_LiCheng));
        assertEquals("未锁", text(main, R.id.tx_header_lockstatus));
        assertEquals("更多", text(main, R.id.tv_more));

        car.reply(0x41, 0x00, 0x00, 0x01, 0, 0, 0, 0);
        waitFor("the fault answered", () -> attr(last()) == 0xC100);
        settle();
        assertEquals(1f, main.findViewById(R.id.guzhang_ind).getAlpha(), 0f);

        socket().getInputStreamFeeder().close();
        waitFor("the link lost", () -> "连接失败".equals(text(main, R.id.bt_tips)));
        settle();
        assertEquals("未知", text(main, R.id.tx_header_lockstatus));
        assertEquals("寻车", text(main, R.id.tv_more));
        assertEquals(0, arc.getProgress());
    }

    /** E2: unlock tapped while away is sent once the car authorizes; lock, then find the car. */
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

    /** Dashboard mistakes: an unlock queued while away fails when the link drops as the car authorizes. */
    @Test
    public void commandWhenTheLinkDrops() throws Exception {
        car = new Vehicle(MAC, SN);
        main = signInOwning("13900139000", "abc123", SN);
        click(main, R.id.unlock);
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

    private byte[] last() {
        return car.frames().get(car.frames().size() - 1);
    }

    private static int attr(byte[] frame) {
        return ((frame[18] & 0xff) << 8) | (frame[19] & 0xff);
    }

    /** Lets the screen's animations run to their end. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The car's end of the link (one shared socket under Robolectric). */
    private ShadowBluetoothSocket socket() throws Exception {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }
}
