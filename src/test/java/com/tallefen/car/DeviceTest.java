package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.tallefen.car.activity.AddDeviceActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.model.CGDevice;

import org.junit.Test;

/** Jobs C1-C10: add, borrow, activate, delete and look up devices. */
public class DeviceTest extends AppTestBase {

    /** C1: bind a scanned GPS tracker from the main screen's menu; it shows on the main screen. */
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

    /** Hands a finished screen's result back to the screen that started it. */
    private void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
