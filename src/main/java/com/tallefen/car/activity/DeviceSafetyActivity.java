/*
 * A Bluetooth screen for one vehicle's lock switch, auto-lock delay and G-sensor level. It reads
 * and writes those settings over Bluetooth. Connecting enables the controls, and then authOK asks
 * the device for lock status, general status and the G-sensor value. Replies come in through
 * parseMCU (serial frames) or parseBLE_MCU (BLE characteristics). They reach the controls through
 * setLockState and setGSensor. User changes go back out: the switch and delay bar both call
 * sendLockCommand, which always sends the switch state and delay together. G-sensor changes go
 * through GSensorProgressListener. The shared switchLock field holds the lock byte between
 * incoming replies and outgoing commands.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.tallefen.car.R;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;

import java.util.Arrays;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/***
 * 机车安全界面
 */
public class DeviceSafetyActivity extends BTBaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final int UNLOCK_WITH_KEYS_REQUEST = 11;
    private static final int TO_BT_KEY_REQUEST = 22;
    private static final int AUTH_RECORD_REQUEST = 33;

    SwitchCompat switch_Lock;
    DiscreteSeekBar discreteSeekBar;
    DiscreteSeekBar g_sensorSeekBar;
    TextView autoLockTimeTxt, g_sensor;
    CGDevice mDevice;
    private ElectricCar mElectricCar;
    String[] delay_lock_timeNames;
    int[] delay_lock_timeValues;
    /**
     * Last known lock byte, 0x01 on, 0x00 off. It is set by the switch or by device replies and is
     * re-sent with every delay change.
     */
    byte switchLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These assignments come before super.onCreate. The overridden initView reads
        // delay_lock_timeNames, and connect and the listeners need mDevice, so everything must be
        // ready before the base class starts work.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        delay_lock_timeNames = getResources().getStringArray(R.array.delay_lock_time_names);
        delay_lock_timeValues = getResources().getIntArray(R.array.delay_lock_time_values);
        mElectricCar = new ElectricCar(mDevice);
        super.onCreate(savedInstanceState);
        setTitle("机车安全");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_safety);

        switch_Lock = (SwitchCompat) findViewById(R.id.switch_lock);
        switch_Lock.setOnCheckedChangeListener(this);
        discreteSeekBar = (DiscreteSeekBar) findViewById(R.id.discrete1);
        autoLockTimeTxt = (TextView) findViewById(R.id.autolocktime);
        discreteSeekBar.setEnabled(false);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, delay_lock_timeNames);
        switch_Lock.setEnabled(false);
        switch_Lock.setEnabled(false);
        g_sensor = (TextView) findViewById(R.id.g_sensor_txt);
        g_sensorSeekBar = (DiscreteSeekBar) findViewById(R.id.Gsensorseekbar);
        g_sensorSeekBar.setEnabled(false);
        // The G-sensor label and bar start from the last stored level, default 6, truncated to an
        // int, until the device reports its own value.
        g_sensor.setText((int) PreferenceUtils.getPrefFloat(this, DeviceServiceActivity.KEY_G_SENSOR, 6) + "");
        g_sensorSeekBar.setProgress((int) PreferenceUtils.getPrefFloat(this, DeviceServiceActivity.KEY_G_SENSOR, 6));
        // The G-sensor listener is attached right away. The delay bar listener is only attached in
        // setLockState, so delay changes send nothing until the device has reported its lock
        // state.
        g_sensorSeekBar.setOnProgressChangeListener(gSensorSeekBarChangeListener);
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    /**
     * 去钥匙界面
     */
    public void toBTKey(View v) {
        Intent intent = new Intent(this, KeyManagerActivity.class);
        intent.putExtra("FROM", "DeviceSafetyActivity");
        intent.putExtra("CarWizardMessageObj", mDevice);
        startActivityForResult(intent, TO_BT_KEY_REQUEST);
    }

    /***
     * 钥匙解锁
     */
    public void unLockWithKeys(View view) {
        Intent intent = new Intent(this, UnLockByKeysActivity.class);
        startActivityForResult(intent, UNLOCK_WITH_KEYS_REQUEST);
    }

    public void authRecord(View view) {
        Intent intent = new Intent(this, AuthRecordActivity.class);
        intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
        startActivityForResult(intent, AUTH_RECORD_REQUEST);
    }

    /**
     * 设置指定车的锁状态
     */
    public void setCarLock(ElectricCar carLock) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == switch_Lock) {
            if (isChecked) {
                // The chosen byte is kept in switchLock, so a later delay change re-sends the same
                // on or off state.
                switchLock = 0x01;
            } else {
                switchLock = 0x00;
            }
            sendLockCommand();    //将锁状态发送出去
        }
    }

    /**
     * Field initializers run before any constructor body, so both listeners already hold this
     * activity when initView and setLockState use them.
     */
    DiscreteSeekBar.OnProgressChangeListener mOnSeekBarChangeListener = new AutoLockProgressListener(this);
    DiscreteSeekBar.OnProgressChangeListener gSensorSeekBarChangeListener = new GSensorProgressListener(this);

    /***
     * 发送锁状态及自动上锁时间命令
     */
    final void sendLockCommand() {

        try {
            // The delay bar's progress, in seconds, is split into two bytes by the library. The
            // payload is three bytes: switch state, then those two delay bytes. For example,
            // switch on with 90 seconds sends switchLock 0x01 followed by the bytes of 90.
            byte[] times = ByteConvert.shortToBytes((short) discreteSeekBar.getProgress());
            BTProtocol.requestUELock(
                    BluetoothProxy.getInstance().getBluetoothSPP(),
                    mDevice.getSpiritSn(),
                    new byte[]{switchLock, times[0], times[1]});

        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.showWarnToast(this, "请输入数字", ToastUtil.Position.MID);
        }
    }

    @Override
    void notConnected() {
        // Without a link, all three controls are locked so no command can be attempted.
        g_sensorSeekBar.setEnabled(false);
        switch_Lock.setEnabled(false);
        discreteSeekBar.setEnabled(false);
    }


    /**
     * Turns a delay in seconds into minutes and seconds text. Whole minutes drop the seconds part,
     * so 120 gives 2 minutes. Delays under a minute drop the minutes part, so 45 gives 45 seconds.
     * Other values give both, so 90 gives 1 minute 30 seconds. Zero gives 0 minutes, because the
     * whole-minute check comes first.
     */
    public String formatAutoLockTime(short time) {
        int min = time / 60;
        int second = time % 60;
        if (second == 0) {
            return min + "分钟";
        }
        if (min == 0) {
            return second + "秒";
        }
        return min + "分钟" + second + "秒";
    }

    @Override
    protected void authOK() {
        // Three reads are sent back to back, and their replies arrive asynchronously through
        // parseMCU or parseBLE_MCU.
        BTProtocol.requestLockStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        BTProtocol.requestGSensorValue(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared proxy before teardown, so no more replies reach this
        // finished screen.
        BluetoothProxy.getInstance().removeDelegate(this);
        super.onDestroy();
    }


    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        connect();
    }

    @Override
    protected void connect() {
        // Both stored MAC addresses of the device go to the proxy, and this screen registers as
        // its delegate.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        discreteSeekBar.setEnabled(true);
        g_sensorSeekBar.setEnabled(true);
        switch_Lock.setEnabled(true);
        // The base class keeps its own mDevice field, so the local device is copied into it once
        // connected.
        super.mDevice = mDevice;
        // The device's settings are requested only once the link is up and the controls are
        // enabled.
        authOK();
    }

    @Override
    protected void parseMCU(byte[] mcuData) {
        // Bytes 18 and 19 of the frame hold the two-byte command code. The payload runs from byte
        // 20 to the end, minus the last two bytes. A frame that is too short throws from
        // copyOfRange, and the catch below swallows it.
        byte[] cmdBytes = Arrays.copyOfRange(mcuData, 18, 20);
        try {
            // Reply to a settings write. A payload whose first byte is zero counts as success and
            // shows a toast. A nonzero byte shows nothing.
            if ((cmdBytes[0] & 0xFF) == 0x81 && (cmdBytes[1] & 0xFF) == 0x00) {
                byte[] data = Arrays.copyOfRange(mcuData, 20, mcuData.length - 2);
                if (data == null || data.length <= 0) {
                    return;
                }
                if (data[0] == 0) {
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.MID);
                }
            } else if ((cmdBytes[0] & 0xFF) == 0x92 && (cmdBytes[1] & 0xFF) == 0x0D) {
                // A lock state report. The payload is the switch byte followed by the two delay
                // bytes.
                setLockState(Arrays.copyOfRange(mcuData, 20, mcuData.length - 2));
            } else if ((cmdBytes[0] & 0xFF) == 0x91 && (cmdBytes[1] & 0xFF) == 0x0D) {
                // A second write reply code, handled the same way: a zero first byte means
                // success.
                byte[] data = Arrays.copyOfRange(mcuData, 20, mcuData.length - 2);
                if (data == null || data.length <= 0) {
                    return;
                }
                if (data[0] == 0) {
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.MID);
                }
            } else if ((cmdBytes[0] & 0xFF) == 0x85 && (cmdBytes[1] & 0xFF) == 0x00) {
                byte[] data = Arrays.copyOfRange(mcuData, 20, mcuData.length - 2);
                // A status report. The payload is merged into a new car object built from the
                // previous one.
                mElectricCar = ElectricCar.createElectricCar(mElectricCar, data);
            } else if ((cmdBytes[0] & 0xFF) == 0x92 && (cmdBytes[1] & 0xFF) == 0x04) {
                    // A G-sensor report. The first payload byte is the level.
                    setGSensor(Arrays.copyOfRange(mcuData, 20, mcuData.length - 2));
            }
        } catch (Exception e) {
            // Any parse or UI error from a malformed frame is logged and the frame is dropped.
            e.printStackTrace();
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle bundle, byte[] bytes) {
        String uuid = bundle.getString("uuid");
        bundle.getString("dataFrom");
        if (bytes != null) {
            // Write responses for settings arrive on SPIRIT_WRT_PARAM. Parameter readings arrive
            // on SPIRIT_PARAM_RST. Data from any other UUID is ignored.
            if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
                BLEDataProtocol p = new BLEDataProtocol(bytes);
                // An empty result body means the device gave no status byte, so an error toast is
                // shown instead of checking for success.
                if (p.getOrg().length <= 0) {
                    ToastUtil.showErrorToast(this, "数据异常", ToastUtil.Position.MID);
                    return;
                }
                switch (p.getIndex()) {
                    case BLEDataProtocol.Index.AutoLock:
                        if (p.getOrg()[0] == 0) {
                            ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.MID);
                        }
                        break;
                    case BLEDataProtocol.Index.GSensor:
                        if (p.getOrg()[0] == 0) {
                            ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.MID);
                        }
                        break;
                    default:
                        break;
                }

            } else if (uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)) {
                // The parameter index says whether the body is the lock state or the G-sensor
                // value. Other indexes are ignored.
                BLEDataProtocol p = new BLEDataProtocol(bytes);
                switch (p.getIndex()) {
                    case BLEDataProtocol.Index.AutoLock:
                        try {
                            setLockState(p.getOrg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case BLEDataProtocol.Index.GSensor:
                        try {
                            setGSensor(p.getOrg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    public void setLockState(byte[] data) {
        // Both listeners are detached while the controls are set from device data. Otherwise
        // setChecked and setProgress would fire sendLockCommand and echo the value straight back
        // to the device. They are reattached at the end.
        switch_Lock.setOnCheckedChangeListener(null);
        discreteSeekBar.setOnProgressChangeListener(null);
        // The raw byte is stored even when it is neither 0 nor 1. In that case the switch keeps
        // its current position.
        switchLock = data[0];
        if (switchLock == 0x01) {
            switch_Lock.setChecked(true);
        } else if (switchLock == 0x00) {
            switch_Lock.setChecked(false);
        }
        // Bytes 1 and 2 hold the delay in seconds, so data must have at least three bytes.
        short autoLockTime = ByteConvert.bytesToShort(data, 1);
        discreteSeekBar.setProgress(autoLockTime);
        autoLockTimeTxt.setText(formatAutoLockTime(autoLockTime));
        switch_Lock.setOnCheckedChangeListener(this);
        discreteSeekBar.setOnProgressChangeListener(mOnSeekBarChangeListener);

    }

    public void setGSensor(byte[] data) {
        // The byte is shown as a signed decimal and also stored as the level in preferences, so
        // the next initView starts from it.
        byte g = data[0];
        g_sensor.setText(g + "");
        g_sensorSeekBar.setProgress(g);
        PreferenceUtils.setPrefFloat(this, DeviceServiceActivity.KEY_G_SENSOR, Float.valueOf(g_sensor.getText().toString()));
    }


}
