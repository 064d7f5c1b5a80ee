/*
 * Screen for a Bluetooth-linked electric vehicle's ride settings: cruise switch, a speed-limit
 * slider, a remaining-mileage switch, and an arc gauge with range text. Incoming frames arrive
 * through parseMCU (sliced by two type bytes at offsets 18–19) or parseBLE_MCU (keyed by
 * characteristic UUID). They feed shared fields: speed, cruiseSwitch, gearsSwitch and the battery
 * values. setState, setCurrentMaxSpeed and updateUI then push those fields to the views. User
 * edits go the other way: a switch or a confirmed slider value updates the fields, sendCommand
 * packs them into a command, and a 5 s timer keeps requesting status until onDestroy.
 */
package com.tallefen.car.activity;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.orhanobut.logger.Logger;
import com.tallefen.car.R;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.PopMenuAction;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * 车辆设置
 */
@SuppressWarnings("deprecation")
public class DeviceSetDetail extends BTBaseActivity implements View.OnClickListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the smart-config screen; onActivityResult matches on it.
     */
    public static int REQUEST_CODE_SMART_CONFIG = 100;

    CGDevice mDevice;
    SwitchCompat switch3, switch4;
    TextView gpc_lock_status, sylc_lock_status;
    DiscreteSeekBar seekBar;
    TextView shengyu_licheng;
    private ElectricCar mElectricCar;
    TextView tv_shengyu_dianliang, tv_tip1, tv_tip2, tv_tip3;
    ArcProgress progressBar1;

    /**
     * Starts at -1, which matches none of the states 0–2, so the first setCurInd call always
     * recolours the tips.
     */
    int currentState = -1;
    /**
     * Set by setBatteryValue from a battery reply and passed with jieshuValue to ElectricCar for
     * the charge level and max mileage in updateUI.
     */
    int dianyaVlaue;
    int jieshuValue;
    int anshiValue;

    /**
     * Tag put on the confirm and cancel buttons so onClick knows the popup was raised by the speed
     * slider.
     */
    public static String XIAN_SU = "XS";
    View popConfirmView;
    Button confirmBtn, cancelBtn;
    PopMenuAction confirmAction;

    // 状态 1:有效，开启 0：无效关闭
    byte cruiseSwitch;
    /**
     * Gear value decoded from bits 1–2 of the status byte; setCurrentMaxSpeed maps 2, 1 and 0 to
     * 35, 30 and 25, and any other value to 0.
     */
    byte gearsSwitch;
    /**
     * Committed speed percentage from the slider; it changes only on confirm or on a status reply,
     * and restoreUI falls back to it when the popup closes.
     */
    byte speed;

    Timer mTimer;

    /**
     * Last status payload received; createUploadData sends it on.
     */
    byte[] uploadValue;

    /**
     * Cancels any running timer first, so repeated calls leave one timer; the new one fires at
     * once and then every 5000 ms, and posts each request to the UI thread.
     */
    private void cycleSendStatusQuery() {
        stopSendStatusQuery();

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BTProtocol.requestStatus(
                                BluetoothProxy.getInstance().getBluetoothSPP(),
                                mDevice.getSpiritSn());
                    }
                });
            }
        }, 0, 5000);
    }

    /**
     * Called for a BLE parameter reply; the control byte sits at index 1 of this payload, while
     * the MCU status frame puts it at index 2.
     */
    private void initBLEDriveConfig(byte[] uploaddata) {
        try {

            // Stored before uploadData so createUploadData sees this payload.
            this.uploadValue = uploaddata;
            uploadData();
            setState(uploaddata,1);

            cycleSendStatusQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If createElectricCar throws, the assignment is skipped and mElectricCar keeps its previous
     * object.
     */
    private void initInstrument(byte[] buffer) {
        try {
            mElectricCar = ElectricCar.createElectricCar(mElectricCar,
                    buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the slider, tip colours and arc back on the committed speed, undoing any drag that was
     * not confirmed.
     */
    final void restoreUI() {
        seekBar.setProgress(speed);
        setCurInd(speed);
        progressBar1.setProgress(speed);
    }

    // 巡航、档位
    private void sendCommand() {
        // The gear is forced to 2 before sending, whatever was decoded. Example: cruise on gives
        // 2<<1|1 = 5 as the third byte, which setState decodes back as cruise 1, gear 2.
        gearsSwitch = 2;
        BTProtocol.requestElectricity(
                BluetoothProxy.getInstance().getBluetoothSPP(),
                mDevice.getSpiritSn(), new byte[]{speed, 0,
                        (byte) (gearsSwitch << 1 | cruiseSwitch)});
    }

    /**
     * Takes the first three payload bytes as signed values and persists them as floats; the fields
     * keep the int values that updateUI uses.
     */
    private void setBatteryValue(byte[] data) {
        dianyaVlaue = data[0];
        jieshuValue = data[1];
        anshiValue = data[2];
        PreferenceUtils.setPrefFloat(this, "KEY_DIANYA",
                dianyaVlaue);
        PreferenceUtils.setPrefFloat(this, "KEY_JIESHU",
                jieshuValue);
        PreferenceUtils.setPrefFloat(this, "KEY_RONGLIANG",
                anshiValue);
    }

    /**
     * Maps a percentage onto the three tips using max 35: t=60 gives 60*35/100 = 21.0, above 20,
     * so tip3 lights; t=20 gives 7.0, so tip2; t=10 gives 3.5, so tip1. Colours are reset only
     * when the state changes.
     */
    final void setCurInd(byte t) {
        // t*35 is integer arithmetic and only the divide is in float.
        float value = t * 35 / 100.0f;
        if (value > 20) {
            if (currentState != 0) {
                currentState = 0;
                tv_tip3.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_tip1.setTextColor(getResources().getColor(R.color.text_black_3));
                tv_tip2.setTextColor(getResources().getColor(R.color.text_black_3));
            }
        } else if (value > 6) {
            if (currentState != 1) {
                currentState = 1;
                tv_tip2.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_tip1.setTextColor(getResources().getColor(R.color.text_black_3));
                tv_tip3.setTextColor(getResources().getColor(R.color.text_black_3));
            }
        } else {
            if (currentState != 2) {
                currentState = 2;
                tv_tip1.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_tip2.setTextColor(getResources().getColor(R.color.text_black_3));
                tv_tip3.setTextColor(getResources().getColor(R.color.text_black_3));
            }
        }
    }

    /**
     * Converts the percentage into a speed for the current gear. Example: gear 2 and speed 60 give
     * 35*60/100 = 21; speed 10 gives 3.5, which is raised to 7.5 and stored as 7.
     */
    private void setCurrentMaxSpeed() {
        float max = 0;
        if (gearsSwitch == 2) {
            max = 35;
        } else if (gearsSwitch == 1) {
            max = 30;
        } else if (gearsSwitch == 0) {
            max = 25;
        }

        float setValue = (max * speed) / 100;

        if (setValue <= 7.5f) {
            setValue = 7.5f;
        }

        mElectricCar.setSetSpeed((int) setValue);
        mElectricCar.setPercentSpeed(speed);
        mElectricCar.setGearsSwitch(gearsSwitch);
        updateUI();
    }

    /**
     * Acts as a toggle: if a popup is already open it is dismissed and nothing is shown, otherwise
     * a new bottom sheet shows the shared confirm view.
     */
    private void showConfirmView(String tag) {
        confirmBtn.setTag(tag);
        cancelBtn.setTag(tag);
        // The same popConfirmView is reused; a view must be detached from an old parent before it
        // can be added again, or Android throws IllegalStateException.
        ViewGroup parent = (ViewGroup) popConfirmView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        if (confirmAction != null) {
            confirmAction.dismiss();
            confirmAction = null;
        } else {
            confirmAction = PopMenuAction.createBuilder(this,
                    getSupportFragmentManager())
                    .setContentView(popConfirmView).setFrom(1)
                    .setCancelableOnTouchOutside(true).show();
            confirmAction
                    .setActionSheetListener(new PopMenuAction.ActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(PopMenuAction popMenuAction,
                                                       int index) {
                        }

                        @Override
                        public void onDismiss(PopMenuAction popMenuAction,
                                              boolean isCancel) {
                            // Clearing the field lets the next showConfirmView open a new popup.
                            // restoreUI resets the slider to the last committed speed.
                            confirmAction = null;
                            restoreUI();
                        }
                    });
        }
    }

    /**
     * Cancels without nulling; a cancelled Timer cannot be rescheduled, so cycleSendStatusQuery
     * always builds a new one.
     */
    private void stopSendStatusQuery() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Returns without change until mElectricCar is set. The charge value picks the colour: 50 and
     * up green, 20 to 49 orange, below 20 red, and grey whenever Bluetooth is disconnected.
     */
    private void updateUI() {
        if (mElectricCar != null) {
            float value = mElectricCar.electricQuantity(dianyaVlaue, jieshuValue);

            int needChangeColor;


            if (value >= 50) {
                needChangeColor = getResources().getColor(R.color.green_6bd871);
            } else if (value >= 20) {
                needChangeColor = getResources().getColor(R.color.orange_ed981e);
            } else {
                needChangeColor = getResources().getColor(R.color.red_e53b3b);
            }

            if (!BluetoothProxy.getInstance().isConnected()) {
                needChangeColor = getResources().getColor(R.color.grey_95A5A6);
            }

            String detailStr_top = "设置最高时速" + mElectricCar.getSetSpeed()
                    + "公里/小时";

            SpannableStringBuilder detailSp_top = new SpannableStringBuilder(detailStr_top);
            // The prefix before the number is 6 characters and the unit suffix is 5, so the span
            // covers only the digits; for speed 21 the text is 13 characters and the span runs
            // 6–8.
            detailSp_top.setSpan(new RelativeSizeSpan(1.5f), 6,
                    detailStr_top.length() - 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String str = shengyu_licheng.getText().toString();
            // The number slot is the text after the character 驶 and before the last two
            // characters; if 驶 is absent, indexOf gives -1 and the slot starts at 0.
            String preStr = str.substring(str.indexOf("驶") + 1, str.length() - 2);
            SpannableStringBuilder detailSp_licheng = new SpannableStringBuilder(str);
            detailSp_licheng.setSpan(new ForegroundColorSpan(needChangeColor),
                    str.indexOf("驶") + 1, str.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            detailSp_licheng.setSpan(new RelativeSizeSpan(1.5f), str.indexOf("驶") + 1,
                    str.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_shengyu_dianliang.setText(detailSp_top);

            int max = mElectricCar.maxMileage(dianyaVlaue, jieshuValue);

            String detatlMax = detailSp_licheng.toString();

            // The slot is located again in the current text and the old number is replaced by the
            // new maximum mileage.
            detailSp_licheng.replace(detatlMax.indexOf("驶") + 1, detatlMax.length() - 2, max + "");

            shengyu_licheng.setText(detailSp_licheng);

            // Colour and progress are animated together over one second, only when the arc's
            // current progress differs from the computed charge.
            if (progressBar1.getProgress() != (int) value) {
                ObjectAnimator finishedStrokeColorAnimator = ObjectAnimator
                        .ofInt(progressBar1, "finishedStrokeColor",
                                progressBar1.getFinishedStrokeColor(), needChangeColor);
                finishedStrokeColorAnimator.setEvaluator(new ArgbEvaluator());

                ObjectAnimator textColorAnimator = ObjectAnimator
                        .ofInt(progressBar1, "textColor",
                                progressBar1.getTextColor(),
                                needChangeColor);
                textColorAnimator.setEvaluator(new ArgbEvaluator());

                ObjectAnimator progressAnimator = ObjectAnimator
                        .ofInt(progressBar1, "progress",
                                progressBar1.getProgress(),
                                (int) value);

                AnimatorSet set = new AnimatorSet();
                set.play(progressAnimator).with(finishedStrokeColorAnimator)
                        .with(textColorAnimator);

                set.setDuration(1000);
                set.start();
            }
        }

    }

    /**
     * Two requests go out 50 ms apart: switch status first, then the remaining-mileage query from
     * the Handler.
     */
    @Override
    protected void authOK() {
        BTProtocol.requestSwitchStatus(
                BluetoothProxy.getInstance().getBluetoothSPP(),
                mDevice.getSpiritSn());

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                BTProtocol.queryShengYuLiCheng(BluetoothProxy.getInstance()
                        .getBluetoothSPP(), mDevice.getSpiritSn());
            }

        }, 50);

    }

    /**
     * Dismisses the popup if one is open and clears the field; it does nothing when none is open.
     */
    public void cancelConfirmAction() {
        if (confirmAction != null) {
            confirmAction.dismiss();
            confirmAction = null;
        }
    }

    @Override
    protected void connect() {
        // Passes both stored MAC addresses of the device to the shared proxy, with this activity
        // given for both the first and second arguments.
        BluetoothProxy.getInstance().autoConnect(this, this,
                mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        // Uses the same type bytes 0x82,0x00 that parseMCU reads as a status reply, followed by
        // the last stored status payload.
        return BTProtocol.createUploadValue(mDevice.getSpiritSn(), new byte[]{
                (byte) 0x82, 0}, uploadValue);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_instrument);
        switch3 = (SwitchCompat) findViewById(R.id.switch3);
        switch4 = (SwitchCompat) findViewById(R.id.switch4);
        gpc_lock_status = (TextView) findViewById(R.id.gpc_lock_status);
        sylc_lock_status = (TextView) findViewById(R.id.sylc_lock_status);
        // switch4 also gets this listener, but onCheckedChanged reacts only to switch3; switch4 is
        // driven through shengYuLiChengSwitch.
        switch3.setOnCheckedChangeListener(this);
        switch4.setOnCheckedChangeListener(this);
        seekBar = (DiscreteSeekBar) findViewById(R.id.seekBar);
        seekBar.setOnProgressChangeListener(mOnSeekBarChangeListener);
        // The touch listener shows the confirm popup when the finger lifts.
        seekBar.setOnTouchListener(this);

        // Controls stay disabled until onDeviceConnected enables them.
        switch3.setEnabled(false);
        seekBar.setEnabled(false);
        tv_shengyu_dianliang = (TextView) findViewById(R.id.tv_shengyu_dianliang);
        shengyu_licheng = (TextView) findViewById(R.id.shengyu_licheng);

        tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
        tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
        tv_tip3 = (TextView) findViewById(R.id.tv_tip3);

        progressBar1 = (ArcProgress) findViewById(R.id.progressBar1);

        // Draws the initial charge and mileage text with mElectricCar, which onCreate builds from
        // the intent's device.
        updateUI();
    }

    @Override
    void notConnected() {
        // Disabling the controls stops the user from changing settings while there is no link.
        switch3.setEnabled(false);
        seekBar.setEnabled(false);
    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();

        // Closes the screen when the screen turns off, after the base class handles the event.
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SMART_CONFIG) {
            // result code 189 from the smart config screen closes this screen as well
            if (resultCode == 189) {
                this.finish();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The status text follows the switch, and each change sends the cruise bit. setState
        // detaches this listener while it sets the switch, so a decoded status does not echo back
        // as a command.
        if (buttonView == switch3) {
            if (isChecked) {
                cruiseSwitch = 1;
                gpc_lock_status.setText("已开启");
            } else {
                cruiseSwitch = 0;
                gpc_lock_status.setText("已关闭");
            }
            sendCommand();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores which button was chosen: the gear is always sent as 2.
        gearsSwitch = 2;
        sendCommand();
    }

    @Override
    public void onClick(View view) {
        if (view == confirmBtn) {
            // Both buttons carry the tag set by showConfirmView; only a confirm with the slider
            // tag commits the slider value.
            String tag = (String) view.getTag();

            if (tag.equals(XIAN_SU)) {
                speed = (byte) seekBar.getProgress();
                sendCommand();
                setCurrentMaxSpeed();
            }
        } else if (view == cancelBtn) {

        }

        // Runs for either button, so cancel just closes the popup.
        cancelConfirmAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device and car model are set before super.onCreate, so they are ready for anything
        // the base class calls during creation.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        mElectricCar = new ElectricCar(mDevice);

        super.onCreate(savedInstanceState);
        setTitle("骑行设置");
        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused by every showConfirmView call.
        popConfirmView = lif.inflate(R.layout.pop_confirm_cancel, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.button_h4));
        popConfirmView.setLayoutParams(layoutParams);

        confirmBtn = (Button) popConfirmView.findViewById(R.id.ok_btn);
        cancelBtn = (Button) popConfirmView.findViewById(R.id.cancel_btn);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_set, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        stopSendStatusQuery();
        BluetoothProxy.getInstance().removeDelegate(this);
        super.onDestroy();
    }

    @Override
    public void onDeviceConnected(String name, String mac) {
        super.onDeviceConnected(name, mac);
        switch3.setEnabled(true);
        seekBar.setEnabled(true);
        // The subclass's own mDevice field hides the base class's field of the same name, so the
        // base copy has to be assigned explicitly.
        super.mDevice = mDevice;
        authOK();
    }

    /**
     * Opens the extra settings screen only while connected, passing the same device extra on.
     */
    public void onMoreSet(View view) {
        if (!BluetoothProxy.getInstance().isConnected()) {
            ToastUtil.showInfoToast(this, "蓝牙连接中...", ToastUtil.Position.MID);
            return;
        }

        Intent intent = new Intent(this, MoreSetActivity.class);
        intent.putExtra("CarWizardMessageObj",
                getIntent().getSerializableExtra("CarWizardMessageObj"));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The share item is handled here; every other item goes to the base class.
        boolean flag = true;

        switch (item.getItemId()) {
            case R.id.action_share:
                shareMsg(
                        "车精灵",
                        AppConfig
                                .getDetailVenderTextByFirmId(mDevice.getFirmId())
                                + "智能电动车,只为更懂你。");
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * A null view marks a call from code, which skips the connection check; clicks from the layout
     * are blocked while disconnected.
     */
    public void onSmartSet(View view) {
        if (view != null) {
            if (!BluetoothProxy.getInstance().isConnected()) {
                ToastUtil.showInfoToast(this, "蓝牙连接中...", ToastUtil.Position.MID);
                return;
            }
        }

        Intent intent = new Intent(this, SmartConfigConditionActivity.class);
        intent.putExtra("CarWizardMessageObj",
                getIntent().getSerializableExtra("CarWizardMessageObj"));
        // Started for a result so that result code 189 can close this screen too.
        startActivityForResult(intent, REQUEST_CODE_SMART_CONFIG);
    }

    /**
     * Returns false, so the slider still handles the touch itself; the popup opens on finger lift.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == seekBar) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    showConfirmView(XIAN_SU);
                    break;
            }
        }
        return false;
    }

    @Override
    protected void parseBLE_MCU(Bundle reponse, byte[] data) {
        // The UUID selects the handler; SYNCDATA frames are used only when they came by
        // notification.
        String uuid = reponse.getString("uuid");
        String dataFrom = reponse.getString("dataFrom");

        if (data != null) {
            if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
                BLEDataProtocol protocol = new BLEDataProtocol(data);
                // For a parameter write reply with index 9, a first byte of 0 means success; an
                // empty payload shows an error toast.
                if (protocol.getOrg().length > 0) {
                    switch (protocol.getIndex()) {
                        case 9:

                            if (protocol.getOrg()[0] == 0) {
                                ToastUtil.showInfoToast(this, "设置成功",
                                        ToastUtil.Position.MID);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtil.showErrorToast(this, "数据异常", ToastUtil.Position.MID);
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)) {

                BLEDataProtocol protocol = new BLEDataProtocol(data);

                switch (protocol.getIndex()) {
                    case 9:

                        // The parameter read reply for index 9 carries the drive settings with the
                        // control byte at index 1.
                        initBLEDriveConfig(protocol.getOrg());
                        break;
                    default:
                        break;
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA)) {
                if (dataFrom.equals("NOTIFY")) {
                    try {
                        initInstrument(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void parseMCU(byte[] data) {
        // Frame layout: bytes 18–19 give the type, and the payload runs from 20 up to the last two
        // bytes, which are dropped. A 25-byte frame gives a 3-byte payload, indices 20–22.
        byte[] dataType = Arrays.copyOfRange(data, 18, 20);
        byte[] newData = Arrays.copyOfRange(data, 20, data.length - 2);
        // Each byte is masked with 0xff because Java bytes are signed; 0x85 is stored as -123 and
        // would never equal the int 0x85 otherwise.
        if ((dataType[0] & 0xff) == 0x85
                && (dataType[1] & 0xff) == 0x00) {
            initInstrument(newData);
        } else if ((dataType[0] & 0xff) == 0x81
                && (dataType[1] & 0xff) == 0x00) {
            // 设置
            try {
                byte[] stateValue = Arrays.copyOfRange(data, 20, data.length - 2);
                if (stateValue != null && stateValue.length > 0) {
                    if (stateValue[0] == 0) {
                        ToastUtil.showInfoToast(this, "设置成功",
                                ToastUtil.Position.MID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ((dataType[0] & 0xff) == 0x82
                && (dataType[1] & 0xff) == 0x00) {
            // 读取状态
            try {
                // The status payload is stored for upload and decoded with the control byte at
                // index 2.
                uploadValue = newData;
                uploadData();
                setState(newData,2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((dataType[0] & 0xff) == 0x92
                && (dataType[1] & 0xff) == 0x03) {
            // 电池电压
            try {
                byte[] batterys = Arrays.copyOfRange(data, 20, data.length - 2);
                setBatteryValue(batterys);
                // A battery reply restarts the periodic status query.
                cycleSendStatusQuery();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if((dataType[0] & 0xff) == 0x92
                && (dataType[1] & 0xff) == 0x0f){
            //剩余里程
            try{
                // The second payload byte holds the mileage switch state.
                updateSylcUI(newData);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if((dataType[0] & 0xff) == 0x91
                && (dataType[1] & 0xff) == 0x0f){
            //剩余里程的设置
            try{
                byte[] stateValue = Arrays.copyOfRange(data, 20, data.length - 2);
                if (stateValue != null && stateValue.length > 0) {
                    // A first payload byte of 0 means the setting was accepted; any other value is
                    // ignored silently.
                    if (stateValue[0] == 0) {
                        ToastUtil.showInfoToast(this, "设置成功",
                                ToastUtil.Position.MID);
                    }
                }

            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * index picks the control byte: 1 for the BLE reply, 2 for the MCU frame. Bit 0 is cruise and
     * bits 1–2 are the gear, so 0x05 gives cruise 1, gear 2.
     */
    public void setState(byte[] data,int index) {
        // The listeners are detached while the views are set from data, so setChecked and
        // setProgress do not send commands or drive the live slider preview.
        switch3.setOnCheckedChangeListener(null);
        seekBar.setOnProgressChangeListener(null);
        speed = data[0];
        cruiseSwitch = (byte) (data[index] & 1);
        gearsSwitch = (byte) (data[index] >> 1 & 3);
        Logger.d(CHexConver.byte2HexStr(data, data.length));
        seekBar.setProgress(speed);
        setCurInd(speed);

        if (cruiseSwitch == 1) {
            switch3.setChecked(true);
            gpc_lock_status.setText("已开启");
        } else if (cruiseSwitch == 0) {
            switch3.setChecked(false);
            gpc_lock_status.setText("已关闭");
        }

        // A decoded gear other than 2 makes sendCommand reset it to 2 and send; setCurrentMaxSpeed
        // then uses max 35.
        if (gearsSwitch != 2) {
            sendCommand();
        }

        progressBar1.setProgress(speed);
        switch3.setOnCheckedChangeListener(this);
        seekBar.setOnProgressChangeListener(mOnSeekBarChangeListener);
        setCurrentMaxSpeed();
    }

    /**
     * Gives live feedback while dragging by updating only the tips and the arc; speed is not
     * changed until the popup is confirmed.
     */
    DiscreteSeekBar.OnProgressChangeListener mOnSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {
            byte newValue = (byte) value;
            setCurInd(newValue);
            progressBar1.setProgress(newValue);
        }

    };


    /**
     * Turning the switch off sends 0,0 at once; turning it on first needs agreement in a warning
     * dialog and then sends 0,1. Declining leaves the switch off.
     */
    public void shengYuLiChengSwitch(View v){
        if(switch4.isChecked()){
            sylc_lock_status.setText("已关闭");
            switch4.setChecked(false);
            BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance()
                    .getBluetoothSPP(), mDevice.getSpiritSn(),new byte[]{0,0});

        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.warning)
                    .customView(R.layout.dialog_content, true)
                    .positiveText(R.string.agree)
                    .negativeText(R.string.disagree)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog){
                            sylc_lock_status.setText("已开启");
                            switch4.setChecked(true);
                            BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance()
                                    .getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{0,1});
                        }
                    })
                    .show();
        }
    }

    public void updateSylcUI(byte[] data){
        // Any value other than 1 is shown as off.
        if(data[1] == (byte)0x01){
            switch4.setChecked(true);
            sylc_lock_status.setText("已开启");
        } else {
            switch4.setChecked(false);
            sylc_lock_status.setText("已关闭");
        }
    }

    /**
     * Flips switch3 from code; with its listener attached this runs onCheckedChanged, which
     * updates the text and sends the cruise command.
     */
    public void xunHangSwitch(View v){
        if(switch3.isChecked()){
            switch3.setChecked(false);
        } else {
            switch3.setChecked(true);
        }
    }
}
