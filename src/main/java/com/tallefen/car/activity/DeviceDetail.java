/*
 * Shows a vehicle's live state (charge, range, speed, lights, turn signals and faults) and keeps
 * it refreshed over Bluetooth. Frames arrive through parseBLE_MCU, chosen by characteristic UUID
 * and by read or notify source, or through parseMCU, chosen by a two-byte command tag; HTTP data
 * reaches parseMCU through parse. Each branch rebuilds mElectricCar and redraws the views from it.
 * A drive-config reply stores speed percent and gear and starts a status request every
 * REFRESH_INTERVAL ms, which stops on pause and destroy. Theme (saved under THEME_MODEL) and
 * orientation decide colors, and faults show as a fading panel in landscape or as a menu item in
 * portrait.
 */
package com.tallefen.car.activity;

import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tallefen.car.R;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.ElectricCarView;
import com.tallefen.car.view.MyProgressBar;

import java.util.Arrays;
import java.util.Timer;

/**
 * 处理车辆状态
 * 1、电量、电机转速
 * 2、故障信息
 * 3、档位及驾驶模式
 */
public class DeviceDetail extends BTBaseActivity {

    /**
     * Timer period in ms between status requests; the first request goes out with no delay.
     */
    public static final int REFRESH_INTERVAL = 5000;
    public static final int MAX_FAULT_SIZE = 30;
    /**
     * Request code used when opening FaultListActivity from showResult.
     */
    private static final int REQUEST_FAULT = 3;
    TextView tv_shengyu_dianliang;
    TextView shengyu_licheng;
    private View progressBarEnd;
    /**
     * Package-visible because ApplyLandscapeTheme and HideGuzhangListener change its alpha and
     * visibility.
     */
    LinearLayout guzhangBtn;
    ArcProgress arc_progress;
    private Button btnBack, btnSwitchModel;
    private ImageView indLeft, indRight, beamImg, switchScreenImg;
    CGDevice mDevice;
    private ElectricCarView mECPanel;
    private ElectricCar mElectricCar;
    /**
     * At most one live timer: cycleSendStatusQuery cancels the previous one before creating
     * another. The field is not cleared after cancel.
     */
    Timer mTimer;
    /**
     * Single blink animator shared by both turn indicators, so only one indicator blinks at a
     * time.
     */
    ObjectAnimator oa;
    /**
     * Last instrument payload; it stays null until initInstrument runs, and until then
     * createUploadData returns null.
     */
    byte[] uploadValue;
    private MyProgressBar progressBar1;
    /**
     * Read by onCreateOptionsMenu to decide whether the fault menu item fades in or out.
     */
    private boolean haveFault = false;
    private View superParent;
    /**
     * Taken from the last drive-config reply and copied onto every car rebuilt in initInstrument;
     * both are 0 until such a reply arrives.
     */
    private int percentSpeed, gearsSwitch;

    private void cycleSendStatusQuery() {
        // Cancelling first keeps repeated drive-config replies from stacking several timers that
        // would each send requests.
        stopSendStatusQuery();
        mTimer = new Timer();
        // Delay 0, then every 5000 ms; StatusQueryTask moves each tick to the UI thread.
        mTimer.schedule(new StatusQueryTask(this), 0, REFRESH_INTERVAL);
    }

    /**
     * 初始化车辆速度与档位驾驶模式
     * <p/>
     * 第一位：车辆百分速度
     * 第二位：右移一位后取低两位为档位
     */
    private void initBLEDriveConfig(byte[] values) {
        try {
            // Signed byte, so the stored percent can range from -128 to 127.
            percentSpeed = values[0];
            byte dSwitch = values[1];
            // Example: 0x0D (00001101) shifted right gives 00000110, and masking with 0x03 gives
            // gear 2; only bits 1 and 2 of the byte matter.
            dSwitch >>= 1;
            gearsSwitch = (byte) (dSwitch & 0x03);

            // Polling starts only here and in initDriveConfig. A payload shorter than two bytes
            // throws before this point, so polling does not start.
            cycleSendStatusQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化车辆速度与档位驾驶模式
     * <p/>
     * 第一位：车辆百分速度
     * 第三位：右移一位后取低两位为档位
     */
    private void initDriveConfig(byte[] values) {
        try {
            percentSpeed = values[0];
            // Same decoding as the BLE variant, except the gear byte is at index 2; a payload
            // shorter than three bytes is caught and polling does not start.
            byte dSwitch = values[2];
            dSwitch >>= 1;
            gearsSwitch = (byte) (dSwitch & 0x03);

            cycleSendStatusQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化故障信息
     */
    private void initFailureNotify(byte[] values) {
        // Acknowledges the pushed fault to the device before decoding it, then shows or hides the
        // fault note from the result.
        try {
            // 响应故障指令
            BTProtocol.responseFault(BluetoothProxy.getInstance()
                    .getBluetoothSPP(), mDevice.getSpiritSn());

            // The car object is replaced by the returned one; a null failure list means no faults
            // are present.
            mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,
                    values);

            if (mElectricCar.getFailureList() != null) {
                // 故障提示
                showFaultNote();
            } else {
                // 无故障
                hideFaultNote();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a fault read the app asked for. It updates the fault state and gives only the
     * all-clear toast; unlike initFailureNotify it neither shows nor hides the fault note.
     */
    private void initFailureRead(byte[] values) {
        try {
            mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,
                    values);
            if (mElectricCar.getFailureList() == null) {
                // 无故障
                ToastUtil.showInfoToast(getApplicationContext(),
                        "检查完成，您的机车运行非常好", ToastUtil.Position.MID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化仪表信息
     */
    private void initInstrument(byte[] values) {
        try {
            // Kept so createUploadData can resend this payload under tag 0x85 0x00, the same tag
            // (133, 0) that parseMCU uses to route here.
            uploadValue = values;
            mElectricCar = ElectricCar.createElectricCar(mElectricCar, values);
            // Speed percent and gear come from the last drive-config reply, not from this payload.
            mElectricCar.setPercentSpeed(percentSpeed);
            mElectricCar.setGearsSwitch(gearsSwitch);

            mECPanel.bindView(mElectricCar);

            setShenYuLicheng(mElectricCar);
            setCarLightStatus(mElectricCar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the first two and last two bytes before parseMCU; for example, 40 bytes in gives 36
     * passed on. Input shorter than four bytes throws.
     */
    final void parse(byte[] value) {
        parseMCU(Arrays.copyOfRange(value, 2, value.length - 2));
    }

    /**
     * Lights and signals are shown only when the lock status is 1: high beam takes precedence over
     * low beam, and the left signal over the right. Status 0 clears all of them, and any other
     * status leaves them as they are.
     */
    private void setCarLightStatus(ElectricCar car) {
        int lockStatus = mElectricCar.getLockStatus();
        if (lockStatus == 1) {
            if (car.isHighBeam()) {
                // 开远光
                showBeam(true, true);
            } else if (car.isLowBean()) {
                // 开近光
                showBeam(false, true);
            } else {
                // 关灯
                showBeam(false, false);
            }

            if (car.isLeftSignal()) {
                startLeftAni();
            } else if (car.isRightSignal()) {
                startRightAni();
            } else {
                hideAllInd();
            }
        } else if (lockStatus == 0) {
            showBeam(false, false);
            hideAllInd();
        }
    }

    /**
     * Widens the first two payload bytes (signed) to float and stores them both in preferences and
     * on the panel, so they last across launches and also apply at once.
     */
    private void setCurrentState(byte[] values) {
        try {
            float jidu;
            jidu = (float) values[0];
            PreferenceUtils.setPrefFloat(this, "KEY_JIDUISHU", jidu);
            float jingxiang;
            jingxiang = (float) values[1];
            PreferenceUtils.setPrefFloat(this, "KEY_LUNJING", jingxiang);
            mECPanel.LUNJING = jingxiang;
            mECPanel.JIDUISHU = jidu;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Model 1 applies the dark style, with the switch button offering 白天模式 (day mode). Any other
     * value applies the light style and offers 夜间模式 (night mode).
     */
    final void setCurrentTheme(int model) {
        if (model == 1) {
            arc_progress
                    .setFinishedStrokeColor(getResources().getColor(2131296349));
            arc_progress.setTextColor(getResources().getColor(2131296349));
            arc_progress.invalidate();
            superParent.setBackgroundResource(2131296273);
            mECPanel.setNightModel();

            tv_shengyu_dianliang.setTextColor(getResources().getColor(
                    R.color.off_white));
            shengyu_licheng.setTextColor(getResources().getColor(
                    R.color.off_white));

            Drawable toTop = getResources().getDrawable(
                    R.drawable.day_icon);
            toTop.setBounds(0, 0, toTop.getMinimumWidth(),
                    toTop.getMinimumHeight());
            btnSwitchModel.setCompoundDrawables(null, null, toTop, null);
            btnSwitchModel.setText("白天模式");
            btnSwitchModel.setTextColor(getResources().getColor(
                    R.color.off_white));

            btnBack.setTextColor(getResources().getColor(R.color.off_white));

            Drawable toBack = getResources().getDrawable(
                    R.drawable.ic_action_previous_item_light);
            toBack.setBounds(0, 0, toBack.getMinimumWidth(),
                    toBack.getMinimumHeight());
            btnBack.setCompoundDrawables(toBack, null, null, null);

            switchScreenImg.setImageResource(R.drawable.ic_action_switch_black);
        } else {
            arc_progress.setFinishedStrokeColor(getResources().getColor(
                    R.color.green_progress));
            arc_progress.setTextColor(getResources().getColor(R.color.green_progress));
            arc_progress.invalidate();

            superParent.setBackgroundResource(R.color.off_white);

            mECPanel.setLightModel();

            tv_shengyu_dianliang.setTextColor(getResources().getColor(
                    2131296273));
            shengyu_licheng.setTextColor(getResources().getColor(
                    2131296273));
            Drawable toTop = getResources().getDrawable(
                    R.drawable.night_icon);
            toTop.setBounds(0, 0, toTop.getMinimumWidth(),
                    toTop.getMinimumHeight());
            btnSwitchModel.setCompoundDrawables(null, null, toTop, null);
            btnSwitchModel.setText("夜间模式");
            btnSwitchModel.setTextColor(getResources().getColor(
                    R.color.ordinary_font_color));

            btnBack.setTextColor(getResources().getColor(
                    R.color.ordinary_font_color));
            Drawable toBack = getResources().getDrawable(
                    R.drawable.ic_action_previous_item);
            toBack.setBounds(0, 0, toBack.getMinimumWidth(),
                    toBack.getMinimumHeight());
            btnBack.setCompoundDrawables(toBack, null, null, null);

            switchScreenImg
                    .setImageResource(R.drawable.ic_action_switch_light);
        }

        // Charge and range text colors depend on the theme, so they are recomputed after every
        // switch.
        setShenYuLicheng(mElectricCar);
    }

    /**
     * 设置剩余电量 剩余里程 信息
     */
    private void setShenYuLicheng(ElectricCar car) {
        if (car != null) {
            // Color bands by charge: 50 and above, from 20 to below 50, and below 20. For example,
            // 35.5 falls in the middle band and is orange in portrait or in the landscape light
            // theme.
            float power = car.electricQuantity(0, 0);
            int model = PreferenceUtils.getPrefInt(this,
                    "THEME_MODEL", 0);
            int ori = getResources().getConfiguration().orientation;
            int color;
            if (power >= 50) {
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    if (model == 0) {
                        color = getResources().getColor(
                                R.color.green_land_text_color);
                    } else {
                        color = getResources().getColor(2131296353);
                    }
                } else {
                    color = getResources().getColor(
                            R.color.green_land_text_color);
                }
            } else if (power >= 20) {
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    if (model == 0) {
                        color = getResources().getColor(
                                R.color.orange_progress);
                    } else {
                        color = getResources().getColor(
                                R.color.orange_land_text_color);
                    }
                } else {
                    color = getResources().getColor(R.color.orange_progress);
                }
            } else {
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    if (model == 0) {
                        color = getResources().getColor(
                                R.color.red_progress);
                    } else {
                        color = getResources().getColor(
                                R.color.red_progress);
                    }
                } else {
                    color = getResources().getColor(R.color.red_progress);
                }
            }
            // When disconnected, gray overrides the charge color and the progress bar is disabled.
            if (!BluetoothProxy.getInstance().isConnected()) {
                color = getResources().getColor(R.color.gray_light_1);
                progressBar1.setEnable(false);
                progressBarEnd.setBackgroundColor(color);
            } else {
                progressBar1.setEnable(true);
            }

            // Assumes the charge text has five leading characters followed by the number and a %.
            // The span covers the number and the % sign; for example, in a text of that shape
            // ending in "80%", it covers indices 5 to 8.
            String percentage = tv_shengyu_dianliang.getText().toString();
            SpannableStringBuilder builder1 = new SpannableStringBuilder(
                    percentage);
            builder1.setSpan(new ForegroundColorSpan(color), 5,
                    percentage.indexOf("%") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(new RelativeSizeSpan(1.5f), 5,
                    percentage.indexOf("%") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The range number sits between the character 驶 and the last two characters, and it
            // must parse as an integer. Otherwise parseInt throws and nothing animates.
            String updatable = shengyu_licheng.getText().toString();
            String licheng = updatable.substring(updatable.indexOf("驶") + 1, updatable.length()-2);
            SpannableStringBuilder builder2 = new SpannableStringBuilder(
                    updatable);
            builder2.setSpan(new ForegroundColorSpan(color),
                    updatable.indexOf("驶") + 1, updatable.length()-2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder2.setSpan(new RelativeSizeSpan(1.5f),
                    updatable.indexOf("驶") + 1, updatable.length()-2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Starts from the bar's current progress, not from the text, so an interrupted
            // animation resumes from what is drawn.
            ValueAnimator percentageAnimator = ValueAnimator.ofInt(
                    progressBar1.getProgress(), (int) power);
            percentageAnimator.addUpdateListener(new PowerTextUpdater(this, builder1));
            ValueAnimator milageAnimator = ValueAnimator.ofInt(
                    Integer.parseInt(licheng), car.maxMileage(0, 0));
            milageAnimator.addUpdateListener(new MileageTextUpdater(this, builder2));

            progressBarEnd.setBackgroundColor(color);
            android.animation.ObjectAnimator animProgress = android.animation.ObjectAnimator.ofInt(
                    progressBar1, "progress", new int[]{
                            progressBar1.getProgress(), (int) power});
            animProgress.setEvaluator(new IntEvaluator());
            AnimatorSet set = new AnimatorSet();
            AnimatorSet.Builder builder = set.play(animProgress)
                    .with(percentageAnimator).with(milageAnimator);
            // The arc's max is never below 60: a speed of 75 sets max 75, and a speed of 40 sets
            // max 60.
            float speed = (float) mECPanel.getSpeed(car.getSpeed());
            int progress = (int) speed;
            // A speed animator joins the set only when the value changed, which avoids a pointless
            // one-second animation.
            if (progress != arc_progress.getProgress()) {
                if (progress > 60)
                    arc_progress.setMax(progress);
                else
                    arc_progress.setMax(60);
                android.animation.ObjectAnimator speedAnimator = android.animation.ObjectAnimator.ofInt(
                        arc_progress, "progress", new int[]{
                                arc_progress.getProgress(), progress});
                builder.with(speedAnimator);
            }
            // All animators in the set share this one-second duration and start together.
            set.setDuration(1000);
            set.start();
        }
    }

    /**
     * Timer.cancel may be called repeatedly, so calling this on an already cancelled timer does no
     * harm.
     */
    private void stopSendStatusQuery() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Called after connection from onDeviceConnected; it asks the device for switch status and
     * parameter status.
     */
    @Override
    protected void authOK() {
        BTProtocol.requestSwitchStatus(BluetoothProxy.getInstance()
                .getBluetoothSPP(), mDevice.getSpiritSn());
        BTProtocol.requestParameStatus(BluetoothProxy.getInstance()
                .getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    protected void connect() {
        // Passes both MAC values stored on the device to the proxy, with this activity as context
        // and delegate.
        BluetoothProxy.getInstance().autoConnect(this, this,
                mDevice.getMac(), mDevice.getMac2());
    }

    /**
     * Wraps the last instrument payload with tag 0x85 0x00, or returns null if none has arrived
     * yet.
     */
    @Override
    protected String createUploadData() {
        if (uploadValue == null) {
            return null;
        }
        return BTProtocol.createUploadValue(mDevice.getSpiritSn(),
                new byte[]{(byte) 0x85, (byte) 0x00}, uploadValue);
    }

    /**
     * Fetches device data over HTTP for the stored user key and device; DataResponseHandler passes
     * the hex result to parse.
     */
    public void getBTData() {
        String userKey = CarWizardDBHelper.getInstance().getCarWizardUserFromTable()
                .getmUserKey();
        BTCGAppClient.getData(this, userKey, mDevice.getSpiritSn(), "768",
                new DataResponseHandler(this));
    }

    /**
     * Requests portrait orientation. In landscape, onBackPressed routes here instead of closing.
     */
    public void goBack(View view) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    void hideAllInd() {
        // INVISIBLE rather than GONE, so the layout does not shift when the signals blink or stop.
        indRight.setVisibility(View.INVISIBLE);
        indLeft.setVisibility(View.INVISIBLE);
    }

    /**
     * In landscape it fades the fault panel out, and HideGuzhangListener then sets it GONE. In
     * portrait it rebuilds the menu so that onCreateOptionsMenu fades the item out. In any other
     * orientation only the flag changes.
     */
    public void hideFaultNote() {
        haveFault = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(guzhangBtn,
                    "alpha", 1, 0);
            alphaAnimator.setDuration(1000);
            alphaAnimator.addListener(new HideGuzhangListener(this));
            alphaAnimator.start();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_car);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSwitchModel = (Button) findViewById(R.id.btnSwitchModel);
        superParent = findViewById(R.id.root_car);
        arc_progress = (ArcProgress) findViewById(R.id.arc_progress);
        tv_shengyu_dianliang = (TextView) findViewById(R.id.tv_shengyu_dianliang);
        shengyu_licheng = (TextView) findViewById(R.id.shengyu_licheng);
        progressBarEnd = findViewById(R.id.view_bottom);
        progressBar1 = (MyProgressBar) findViewById(R.id.progressBar1);
        guzhangBtn = (LinearLayout) findViewById(R.id.btn_error);
        mECPanel = (ElectricCarView) findViewById(R.id.mecPanel);
        indLeft = (ImageView) findViewById(R.id.img_indicator_left);
        indRight = (ImageView) findViewById(R.id.img_indicator_right);
        beamImg = (ImageView) findViewById(R.id.img_beam);
        switchScreenImg = (ImageView) findViewById(R.id.switchScreen);

        // Shows a placeholder car built from the device until the first instrument payload
        // arrives.
        mECPanel.bindView(new ElectricCar(mDevice));
        setShenYuLicheng(new ElectricCar(mDevice));

        // A negative padding pulls the suffix text closer to the number; updateLandStyle later
        // replaces it in landscape.
        arc_progress.setSuffixTextPadding(-getResources().getDimensionPixelSize(
                R.dimen.textpadding));

        // The landscape theme is posted so it runs after initView returns. Portrait applies only
        // the green arc colors and not the saved theme.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            int prefInt = PreferenceUtils.getPrefInt(this, "THEME_MODEL", 0);
            new Handler().post(new ApplyLandscapeTheme(this, prefInt));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            new Handler().post(new ApplyPortraitColors(this));
        }
    }

    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            goBack(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device and a fresh car are set before super.onCreate, so any code reached from the
        // superclass during creation already sees them.
        this.mDevice = (CGDevice) getIntent().getSerializableExtra(
                "CarWizardMessageObj");
        mElectricCar = new ElectricCar(mDevice);

        super.onCreate(savedInstanceState);

        setTitle("机车状况");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_detail, menu);
        MenuItem fault = menu.findItem(R.id.menu_error);
        // Fades the fault item in when a fault is flagged. Otherwise it fades the item out, and
        // HideMenuItemListener hides it when the fade ends.
        if (haveFault) {
            fault.setVisible(true);
            ObjectAnimator animator = ObjectAnimator.ofFloat(fault, "alpha",
                    0, 1);
            animator.setDuration(1000);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(fault, "alpha",
                    1, 0);
            animator.setDuration(1000);
            animator.addListener(new HideMenuItemListener(this, fault));
            animator.start();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Stops Bluetooth callbacks, polling and blinking before the base class tears down; the
        // upload runs last.
        BluetoothProxy.getInstance().removeDelegate(this);
        stopSendStatusQuery();
        stopAni();
        super.onDestroy();
        uploadData();
    }

    @Override
    public void onDeviceConnected(String mac, String devName) {
        super.onDeviceConnected(mac, devName);
        // The base class keeps its own mDevice field, hidden by this class's field; this copies
        // the device into it before authOK sends requests.
        super.mDevice = mDevice;

        authOK();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retB = true;
        // Share and orientation items are consumed here and return true. The fault item opens the
        // fault list and is still passed to the base class.
        if (item.getItemId() == R.id.menu_item_share) {

            shareMsg("车精灵", "星驰智能电动车只为更懂你。");

        } else if (item.getItemId() == R.id.menu_screenOrientation) {
            switchScreen(null);
        } else {
            if (item.getItemId() == R.id.menu_error) {
                showResult(null);
            }
            retB = super.onOptionsItemSelected(item);
        }
        return retB;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is paused; it resumes only when a drive-config reply
        // calls cycleSendStatusQuery again.
        stopSendStatusQuery();
    }

    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();

        connect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reconnects through onRefresh.
        onRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void parseBLE_MCU(Bundle b, byte[] value) {
        String uuid = b.getString("uuid");
        String dataFrom = b
                .getString("dataFrom");
        // A null value is ignored; uuid must be present, since each branch calls equals on it.
        if (value != null) {
            // 处理指令数据
            if ((uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM))) {
                BLEDataProtocol protocol = new BLEDataProtocol(value);
                // An empty payload on the write-parameter characteristic shows a data-error toast.
                if (protocol.getOrg().length > 0) {
                    protocol.getIndex();
                } else {
                    ToastUtil.showErrorToast(this, "数据异常", ToastUtil.Position.MID);
                }
                // 状态上报
            } else if (uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)) {
                BLEDataProtocol protocol = new BLEDataProtocol(value);
                int index = protocol.getIndex();

                // Index 2 carries the parameters for setCurrentState, and index 9 carries the
                // drive config; other indexes are ignored.
                switch (index) {

                    case 2:

                        try {
                            setCurrentState(protocol.getOrg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 9:

                        initBLEDriveConfig(protocol.getOrg());
                        break;

                    default:
                        break;
                }

                // 处理故障数据
            } else if (uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA)) {
                // 数据读格式解析
                if (dataFrom.equals("READ")) {
                    try {
                        initFailureRead(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 主动推送格式处理
                } else if (dataFrom.equals("NOTIFY")) {
                    try {
                        initFailureNotify(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 处理同步数据
            } else if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA)) {
                // Sync data is handled only when pushed; read replies on this characteristic are
                // dropped.
                if (dataFrom.equals("NOTIFY")) {
                    try {
                        initInstrument(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void parseMCU(byte[] value) {
        // The command tag is bytes 18 and 19, and the body runs from byte 20 up to the last two
        // bytes. The input needs at least 22 bytes or copyOfRange throws.
        byte[] fromIndex = Arrays.copyOfRange(value, 18, 20);

        byte[] body = Arrays.copyOfRange(value, 20, value.length - 2);
        // Masking with 0xFF reads each byte as unsigned: byte 0x85 is -123 as a Java byte but 133
        // after the mask. Tags that match no branch are ignored.
        if ((fromIndex[0] & 0x000000FF) == 133 && (fromIndex[1] & 0x000000FF) == 0) {
            // 设置车辆状态信息
            initInstrument(body);
        } else if ((fromIndex[0] & 0x000000FF) == 132 && (fromIndex[1] & 0x000000FF) == 0) {
            // 解析车辆故障状态
            initFailureRead(body);
        } else if ((fromIndex[0] & 0x000000FF) == 65 && (fromIndex[1] & 0x000000FF) == 0) {
            // 解析车辆故障状态
            initFailureNotify(body);
        } else if ((fromIndex[0] & 0x000000FF) == 130 && (fromIndex[1] & 0x000000FF) == 0) {
            // 设置档位及驾驶模式信息
            initDriveConfig(body);
        } else if ((fromIndex[0] & 0x000000FF) == 146 && (fromIndex[1] & 0x000000FF) == 2) {
            // 设置极对数及轮径参数
            try {
                setCurrentState(body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First flag picks the far-beam image when true and the near-beam image when false; the second
     * flag decides whether the beam image is shown at all.
     */
    void showBeam(boolean bigOrSmall, boolean showBeam) {
        if (showBeam) {
            beamImg.setVisibility(View.VISIBLE);
            if (bigOrSmall) {
                beamImg.setBackgroundResource(R.drawable.far_beam_light);
            } else {
                beamImg.setBackgroundResource(R.drawable.near_beam_light);
            }
        } else {
            beamImg.setVisibility(View.INVISIBLE);
        }
    }

    public void showFaultNote() {
        // Landscape makes the panel visible before fading it in from 0, and portrait rebuilds the
        // menu so the fault item fades in.
        haveFault = true;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            guzhangBtn.setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(guzhangBtn,
                    "alpha", 0, 1);
            alphaAnimator.setDuration(1000);
            alphaAnimator.start();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            supportInvalidateOptionsMenu();
        }
    }

    public void showResult(View view) {
        Intent intent = new Intent(this, FaultListActivity.class);
        // The current car, with its fault state, is passed to the fault list as the ElectricCar
        // extra.
        intent.putExtra("ElectricCar", mElectricCar);
        startActivityForResult(intent, REQUEST_FAULT);
    }

    void startAni(View view) {
        // The previous blink is cancelled first, so switching from one signal to the other never
        // leaves two animators running.
        stopAni();
        // Fades from 0 to 1 over 500 ms, then reverses, repeating forever: one blink per second
        // until stopAni.
        oa = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        oa.setDuration(500);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.start();
    }

    void startLeftAni() {
        // Alpha is set to 0 before showing the view, so it appears at the start of the fade and
        // not at full opacity.
        indLeft.setAlpha(0f);
        indLeft.setVisibility(View.VISIBLE);
        indRight.setVisibility(View.INVISIBLE);
        startAni(indLeft);
    }

    void startRightAni() {
        indRight.setAlpha(0f);
        indRight.setVisibility(View.VISIBLE);
        indLeft.setVisibility(View.INVISIBLE);
        startAni(indRight);
    }

    void stopAni() {
        if (oa != null) {
            oa.cancel();
            oa = null;
        }
    }

    /**
     * Toggles the theme between 0 and 1 and saves it; any other stored value is saved back
     * unchanged and applied as the light style.
     */
    public void switchModel(View view) {
        int model = PreferenceUtils.getPrefInt(this,
                "THEME_MODEL", 0);
        if (model == 1) {
            model = 0;
        } else if (model == 0) {
            model = 1;
        }

        PreferenceUtils.setPrefInt(this, "THEME_MODEL", model);
        setCurrentTheme(model);
    }

    /**
     * Only explicit landscape or portrait configurations flip; any other orientation value leaves
     * the request unchanged.
     */
    public void switchScreen(View view) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Landscape sizing for the arc: larger main text and a positive suffix offset, replacing the
     * negative padding set in initView.
     */
    public void updateLandStyle() {
        arc_progress.setTextSize(getResources().getDimensionPixelSize(R.dimen.mainTextSize));
        arc_progress.setSuffixTextPadding(getResources().getDimensionPixelOffset(R.dimen.suffix_margin_top));
    }
}
