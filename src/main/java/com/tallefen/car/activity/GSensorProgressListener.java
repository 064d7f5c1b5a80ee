/*
 * Handles each change on the G-sensor bar of the safety screen. It shows the level, sends it to
 * the device as a single byte and stores it in preferences.
 */
package com.tallefen.car.activity;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.util.PreferenceUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

class GSensorProgressListener implements DiscreteSeekBar.OnProgressChangeListener {

    final DeviceSafetyActivity activity;

    GSensorProgressListener(DeviceSafetyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        activity.g_sensor.setText(progress + "");
        // The level goes through the label text and is parsed as a signed byte. Progress must stay
        // within -128 to 127, or parseByte throws.
        BTProtocol.requestG_Sensor(BluetoothProxy.getInstance().getBluetoothSPP(), activity.mDevice.getSpiritSn(), new byte[]{
                Byte.parseByte(activity.g_sensor.getText().toString())});
        PreferenceUtils.setPrefFloat(this.activity, DeviceServiceActivity.KEY_G_SENSOR, Float.valueOf(activity.g_sensor.getText().toString()));
    }
}
