package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;

/** Jobs E: the Bluetooth car, played by the test. */
public class VehicleTest extends AppTestBase {

    /** E1: a tap on the dashboard connects to the car, which authorizes this phone. */
    @Test
    public void dashboardConnects() throws Exception {
        Vehicle car = new Vehicle("02:1A:00:00:01:01", "BLE1000000000001");
        Activity main = signInOwning("13900139000", "abc123", "BLE1000000000001");
        click(main, R.id.more);
        waitFor("the authorization request", () -> car.frames().size() >= 1);
        byte[] request = Vehicle.value(car.frames().get(0));
        assertTrue(Arrays.equals(new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC},
                Arrays.copyOfRange(request, 16, 22)));
        car.reply(0x96, 0x00, 0x00);
        waitFor("connected", () -> "已连接".equals(text(main, R.id.bt_tips)));
    }
}
