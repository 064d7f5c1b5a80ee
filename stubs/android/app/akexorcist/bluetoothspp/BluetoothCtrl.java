// Stand-in for the app's own copy of the BluetoothSPP library (app.akexorcist.bluetoothspp), which is not served here.
package app.akexorcist.bluetoothspp;

import android.bluetooth.BluetoothDevice;

/**
 * Starts and removes the pairing (bond) with a device.
 */
public class BluetoothCtrl {

    public static boolean createBond(BluetoothDevice device) throws Exception {
        return device.createBond();
    }

    /**
     * removeBond is not public on every Android version, so it is reached by reflection.
     */
    public static boolean removeBond(BluetoothDevice device) throws Exception {
        return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
    }
}
