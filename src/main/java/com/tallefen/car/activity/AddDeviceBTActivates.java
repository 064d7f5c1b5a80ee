/*
 * Runs the screen that activates a vehicle device over Bluetooth and adds it to the stored user's
 * account. It first asks the server for an authorization code, connects to the device's two MAC
 * addresses and sends the code. The device's replies arrive in parseMCU as framed bytes, or in
 * parseBLE_MCU keyed by a characteristic UUID, and each reply triggers the next step. A successful
 * authorization binds the device on the server, syncs the key list to the device, reports the sync
 * to the server, then pushes vehicle-type parameters one reply at a time. Timed Handler posts and
 * the UE_PARAMS_SET flag decide whether to open the final confirmation page or offer a retry.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dd.processbutton.FlatButton;
import com.orhanobut.logger.Logger;
import com.tallefen.car.R;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.AuthCodeResponse;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.model.VehicleTypeData;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.Arrays;

import org.apache.http.Header;

/**
 * Extends BTKeyActivateActivity, which supplies the Bluetooth callbacks overridden here
 * (onDeviceConnected, parseMCU, parseBLE_MCU and others) and an mDevice field of its own, filled
 * in onDeviceConnected.
 */
public class AddDeviceBTActivates extends BTKeyActivateActivity {

    public static final int REQUEST_ACTIVATE = 1;


    ImageView imageView;
    TextView textView;
    TextView carSnTxt;
    FlatButton nextStep;
    FlatButton nextStepEnabled;
    CircularProgressBar progressBar;
    CarWizardUser mCarWizardUser;
    CGDevice mDevice;
    StepView stepView;
    String comeFrom;
    /**
     * Raw authorization code decoded from the server's Base64 reply in connect().
     * onDeviceConnected sends it to the device, and the connection is only started after it has
     * been set.
     */
    byte[] code;

    /**
     * Vehicle parameters from the "VT" extra. This may be null, in which case ueParamsSetting
     * sends no device parameter requests.
     */
    private VehicleTypeData vehicleType;
    /**
     * Parameter-setup progress read by the check posted in ueParamsSetting. It starts at 0, is set
     * to 1 by the 0x81 0x00 reply in parseMCU and to 2 when there is no vehicle type, and nothing
     * in this class sets it back to 0. It is volatile so the posted check sees a write made on
     * another thread.
     */
    volatile int UE_PARAMS_SET = 0;
    /**
     * Read only when ueParamsSetting schedules its check, so each call uses the value it has just
     * assigned.
     */
    int delayTime = 0;

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    protected void setStatus(CharSequence status) {
        textView.setText(status);
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // mDevice must be present, because carSnTxt and every request below dereference it.
        // vehicleType may be absent.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        vehicleType = (VehicleTypeData) getIntent().getSerializableExtra("VT");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcar_activate);

        imageView = (ImageView) findViewById(R.id.addcar_activate_img);
        textView = (TextView) findViewById(R.id.addcar_activate_text);
        carSnTxt = (TextView) findViewById(R.id.cetc_auth_car_sn);
        nextStep = (FlatButton) findViewById(R.id.addcar_activate_next);
        nextStepEnabled = (FlatButton) findViewById(R.id.addcar_activate_next_enabled);
        progressBar = (CircularProgressBar) findViewById(R.id.addcar_activate_circularbar);

        stepView = (StepView) findViewById(R.id.step_view);
        // Only a caller that passes "VehicleTypeChooseActivity" as "CFF" sees the two-step
        // indicator on step 2. The value is also forwarded unchanged to FinalConfirmActivity by
        // startToFinalPage.
        comeFrom = getIntent().getStringExtra("CFF");
        if (comeFrom != null && comeFrom.equals("VehicleTypeChooseActivity")) {
            stepView.setStepCounts(2);
            stepView.showStep(2);//第二步的激活
        } else {
            stepView.setVisibility(View.GONE);
        }
        // Loaded here for the bindUe calls. connect() reloads it before each authorization-code
        // request.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        carSnTxt.setText(mDevice.getSpiritSn());

        // Tapping restarts the whole flow. The only place that makes this button visible again is
        // onDeviceConnectionFailed.
        nextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startUEActivate();
            }
        });
        setStatus("等待连接...");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Request code 11 is the one startToFinalPage uses. When the final page returns RESULT_OK,
     * this screen passes RESULT_OK to its own caller and closes. Any other result leaves it open
     * with the next button re-enabled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        nextStep.setEnabled(true);
        if (requestCode == 11 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Event type 4 with action 0 re-runs connect(), which fetches a fresh authorization code and
     * connects again.
     */
    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        if (event.getType() == 4 && event.getActionID() == 0) {
            connect();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Starts activation every time the screen becomes visible, not only on first creation, so
     * returning from another screen starts the flow again.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        startUEActivate();
    }

    /**
     * Swaps the tappable button for the disabled one and shows progress. It then stops the proxy's
     * automatic reconnection and calls connect() 300 ms later, through a Handler bound to the
     * calling thread's looper.
     */
    final void startUEActivate() {
        progressBar.setVisibility(View.VISIBLE);
        nextStep.setEnabled(false);
        nextStep.setVisibility(View.GONE);
        nextStepEnabled.setVisibility(View.VISIBLE);

        BluetoothProxy.getInstance().stopAutoConnect(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    connect();
            }
        }, 300);
    }

    @Override
    protected void connect() {
        // The user is reloaded on every call so the current user key is sent.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        // Requests an authorization code for this user key and device serial. The Bluetooth
        // connection only starts from the state 0 branch of the reply. An HTTP failure closes the
        // screen after a toast showing the server message, or a generic network error when there
        // is no parsed body.
        new CGAppClientPush().getAuthorizeCode(mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), new HttpResponseHandler<AuthCodeResponse>() {
            @Override
            public void onStart() {
                setStatus("获取授权码...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, AuthCodeResponse response) {
                // State 0 carries a Base64 authorization code. It is decoded into raw bytes here
                // and sent after the Bluetooth link is up. State 1 only posts an event, and any
                // other state, or an unreadable reply, closes the screen.
                if (response != null && response.getState() == 0) {
                    setStatus("开始连接蓝牙");
                    code = Base64.decode(response.getData().getCode(), Base64.DEFAULT);
                    BluetoothProxy.getInstance().autoConnect(AddDeviceBTActivates.this, AddDeviceBTActivates.this, mDevice.getMac(), mDevice.getMac2());
                } else if (response != null && response.getState() == 1) {
                    EventBus.getDefault().post(new MyEvent(0, 3));
                } else {
                    if (response != null)
                        ToastUtil.showInfoToast(AddDeviceBTActivates.this, "" + response.getMessage(), ToastUtil.Position.MID);
                    else
                        ToastUtil.showInfoToast(AddDeviceBTActivates.this, "未知异常", ToastUtil.Position.MID);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, AuthCodeResponse authCodeResponse) {
                if (authCodeResponse != null)
                    ToastUtil.showInfoToast(AddDeviceBTActivates.this, authCodeResponse.getMessage(), ToastUtil.Position.MID);
                else
                    ToastUtil.showInfoToast(AddDeviceBTActivates.this, getString(R.string.net_exception), ToastUtil.Position.MID);
                finish();
            }
        });
    }

    @Override
    protected void authOK() {
    }

    /**
     * Handles the server's bind reply, which is requested once the device accepts the
     * authorization code. State 0 moves on to syncWhiteLists. A non-zero state closes the screen
     * only when it carries a message; otherwise the screen stays as it is. A null body or an HTTP
     * failure closes the screen after a toast.
     */
    HttpResponseHandler<BaseResponse> bindUeListener = new HttpResponseHandler<BaseResponse>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String content, BaseResponse bindUeBean) {
            if (bindUeBean != null) {
                if (bindUeBean.getState() == 0) {
                    syncWhiteLists();
                } else {
                    if(bindUeBean.getMessage()!=null){
                        ToastUtil.showInfoToast(AddDeviceBTActivates.this.getApplicationContext(), bindUeBean.getMessage(), ToastUtil.Position.TOP);
                        AddDeviceBTActivates.this.finish();
                    }
                }
            } else {
                ToastUtil.showInfoToast(AddDeviceBTActivates.this.getApplicationContext(), AddDeviceBTActivates.this.getResources().getString(2131558502), ToastUtil.Position.TOP);
                AddDeviceBTActivates.this.finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable arg2,
                              String content, BaseResponse bindUeBean) {
            if (bindUeBean == null) {
                ToastUtil.showInfoToast(AddDeviceBTActivates.this.getApplicationContext(), AddDeviceBTActivates.this.getResources().getString(2131558502), ToastUtil.Position.TOP);
            } else {
                if (bindUeBean.getMessage() != null)
                    ToastUtil.showInfoToast(AddDeviceBTActivates.this.getApplicationContext(), bindUeBean.getMessage(), ToastUtil.Position.TOP);
            }
            AddDeviceBTActivates.this.finish();
        }
    };


    /**
     * Stores a successful list reply in the local database and closes the screen when the request
     * fails. A null body is ignored.
     */
    HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String content, UEListBean ueListBean) {
            if (ueListBean != null) {
                ueListBean.saveInDB(AddDeviceBTActivates.this.getApplicationContext());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable arg2,
                              String content, UEListBean bean) {
            finish();
        }
    };

    /**
     * Result of the server report made in syncKeySuccess. Only state 0 changes anything: the
     * device row gets auth status 1. A non-zero state or a null body only shows a toast, and only
     * an HTTP failure closes the screen. None of these stops parameter setup, which syncKeySuccess
     * has already started.
     */
    HttpResponseHandler<BaseResponse> syncWhiteListsCallBack = new HttpResponseHandler<BaseResponse>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
            if (response != null) {
                if (response.getState() == 0) {
                    // Opens "CGApp-db" just for this update. The helper is closed in finally, so
                    // it is released even if the update throws, and such an error is only printed.
                    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "CGApp-db", null);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    try {
                        CGDeviceDao dao = new DaoMaster(db).newSession().getCgDeviceDao();
                        mDevice.setAuthStatus(1);
                        dao.update(mDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        helper.close();
                    }
                } else {
                    ToastUtil.showInfoToast(AddDeviceBTActivates.this, response.getMessage(), ToastUtil.Position.MID);
                }
            } else {
                ToastUtil.showInfoToast(AddDeviceBTActivates.this, getString(R.string.net_exception), ToastUtil.Position.MID);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {
            ToastUtil.showInfoToast(AddDeviceBTActivates.this, getString(R.string.net_exception), ToastUtil.Position.MID);
            finish();
        }
    };

    /**
     * Pauses the calling thread 300 ms, then asks the device over Bluetooth to sync its key list.
     * It passes the hex string from BTProtocol.getCurrentMacAddress converted to bytes, plus the
     * device serial. The 0x91 0x0c frame in parseMCU and index 0x0A in parseBLE_MCU both lead on
     * to syncKeySuccess. If the sleep is interrupted, the sync is not sent.
     */
    public void syncWhiteLists() {
        try {
            Thread.sleep(300);
            BTProtocol.syncKeyList((byte) 1, (byte) 1, CHexConver.hexStr2Bytes(BTProtocol.getCurrentMacAddress()), mDevice.getSpiritSn());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A timeout disconnect ends the activation by closing the screen.
     */
    @Override
    public void onDeviceDisconnectedForTimeOut() {
        super.onDeviceDisconnectedForTimeOut();
        finish();
    }

    /**
     * 通知硬件
     */
    private void syncKeySuccess() {
        // The database helper is created on demand because the user key is read from it.
        if (CarWizardDBHelper.getInstance() == null)
            CarWizardDBHelper.Init(this);
        CGAppClient.syncWhiteLists(this,
                CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey()
                , mDevice.getSpiritSn(), "0", "0", BTProtocol.getCurrentMacAddress(), syncWhiteListsCallBack);
        // Parameter setup starts straight after the server report is sent, without waiting for
        // syncWhiteListsCallBack.
        ueParamsSetting();
    }

    /**
     * Opens FinalConfirmActivity with the same "CFF" and device extras this screen received, under
     * request code 11, which onActivityResult matches. It is reached from the 0x81 reply, from the
     * state-2 check in ueParamsSetting and from the dialog's give-up button.
     */
    final void startToFinalPage() {
        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putString("CFF", comeFrom);
        bundle.putSerializable("CarWizardMessageObj", mDevice);
        intent.putExtras(bundle);
        intent.setClass(this, FinalConfirmActivity.class);
        startActivityForResult(intent, 11);
    }


    /**
     * Copies this screen's device into the parent's mDevice field, then sends the code from
     * connect() over the SPP link. The flow continues on the 0x96 0x00 frame in parseMCU or on the
     * auth-code characteristic in parseBLE_MCU.
     */
    @Override
    public void onDeviceConnected(String mac, String deviceName) {
        super.onDeviceConnected(mac, deviceName);
        imageView.setImageResource(R.drawable.blue_loading_connected);
        super.mDevice = mDevice;
        setStatus("激活设备中...");
        BTProtocol.requestAuthByCode(
                BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), code);
    }

    /**
     * Restores the tappable next button and hides progress, so the user can start again through
     * startUEActivate.
     */
    @Override
    public void onDeviceConnectionFailed() {
        nextStep.setEnabled(true);
        nextStep.setVisibility(View.VISIBLE);
        nextStepEnabled.setEnabled(false);
        nextStepEnabled.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        setStatus("等待连接...");
        ToastUtil.showErrorToast(this, "连接失败，请重试", ToastUtil.Position.MID);
    }

    /**
     * Takes this activity out of the proxy's delegates. This pairs with connect(), which handed
     * the activity to autoConnect.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothProxy.getInstance().removeDelegate(this);
    }

    /**
     * Frame layout: bytes 18 and 19 identify the command, and the payload runs from byte 20 up to,
     * but not including, the last two bytes. For example, a 23-byte frame has a one-byte payload,
     * values[20], where 0x00 means success. Frames shorter than 18 bytes make the first
     * copyOfRange throw. The first two branches have no try block, so their frames must be at
     * least 23 bytes long.
     */
    @Override
    protected void parseMCU(byte[] values) {
        // Each command byte is masked with 0xff before comparison because Java bytes are signed.
        // 0x96 read as a byte is -106, and without the mask it would never equal the int 0x96.
        byte[] mcuProtocol = Arrays.copyOfRange(values, 18, 20);
        //授权命令
        if ((mcuProtocol[0] & 0xff) == 0x96 && (mcuProtocol[1]&0xff) == 0x00) {
            byte[] what = Arrays.copyOfRange(values, 20, values.length - 2);
            // Authorization accepted, so the device is registered with the server. bindUeListener
            // then continues with syncWhiteLists.
            if (what[0] == 0x00) {
                setStatus("添加设备中...");
                CGAppClient.bindUe(AddDeviceBTActivates.this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), bindUeListener);
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "鉴权失败", ToastUtil.Position.MID);
                finish();
            }
        }
        else if ((mcuProtocol[0]&0xff) == 0x91 && (mcuProtocol[1]&0xff) == 0x0c) {//同步白名单命令
            byte[] what = Arrays.copyOfRange(values, 20, values.length - 2);
            // Key list synced on the device, so the sync is reported to the server and parameter
            // setup starts.
            if (what[0] == 0x00) {
                Log.d("cyy", "同步白名单成功!");
                syncKeySuccess();
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "同步钥匙失败", ToastUtil.Position.MID);
                finish();
            }
        }
        else if ((mcuProtocol[0]&0xff) == 0x91 && (mcuProtocol[1]&0xff) == 0x02){
            // Reply to requestMoreSet from ueParamsSetting, logged as pole-pair and wheel-size
            // success. Success sends the battery parameters next. Failure only shows a toast, so
            // the flag stays 0 for the posted check. Any exception is printed and dropped,
            // including a bad number in setBatteryParame.
            try {
                byte[] what = Arrays.copyOfRange(values, 20, values.length - 2);
                if (what[0] == 0x00) {
                    Logger.i("极对数，轮径设置成功!");
                    Log.d("cyy", "极对数，轮径设置成功!");
                    setBatteryParame();
                } else {
                    ToastUtil.showErrorToast(this, "极对数，轮径初始化失败!", ToastUtil.Position.MID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if ((mcuProtocol[0]&0xff) == 0x91 && (mcuProtocol[1]&0xff) == 0x03){
            // Reply to the battery request. Success sends three bytes {val, 0x00, 0x05}, where val
            // is getPercentageSpeed cast to a byte: "80" gives 0x50, and a blank value gives 0. It
            // then uploads the vehicle parameters to the server without waiting for the device.
            try {
                byte[] what = Arrays.copyOfRange(values, 20, values.length - 2);
                if (what[0] == 0x00) {
                    Logger.i("电瓶参数设置成功!");
                    Log.d("cyy", "电瓶参数设置成功!");
                    byte val = (byte)formatValue(vehicleType.getPercentageSpeed());
                    BTProtocol.requestElectricity(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
                            new byte[]{val, 0X00, 0X05});
                    upLoadCarParas();
                } else {
                    ToastUtil.showErrorToast(this, "电瓶参数初始化失败!", ToastUtil.Position.MID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if ((mcuProtocol[0]&0xff) == 0x81 && (mcuProtocol[1]&0xff) == 0x00){//限速命令回复
            // Reply to requestElectricity and the last step of parameter setup. Success marks the
            // flag 1 and opens the final page. Failure only shows a toast, so the flag stays 0 and
            // the posted check shows the retry dialog if it has not already run.
            try {
                byte[] what = Arrays.copyOfRange(values, 20, values.length - 2);
                if (what[0] == 0x00) {
                    Log.d("cyy", "限速百分比设置成功!");
                    UE_PARAMS_SET = 1;
                    startToFinalPage();
                } else {
                    ToastUtil.showInfoToast(this, "参数重置失败", ToastUtil.Position.MID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if ((mcuProtocol[0]&0xff) == 0x91 && (mcuProtocol[1]&0xff) == 0x0f){
            // Reply to the remaining-mileage display request posted in ueParamsSetting. It is only
            // logged, and unlike the other branches it checks that the payload is non-empty first.
            try {
                byte[] what = Arrays.copyOfRange(values, 20, values.length - 2);
                if(what != null && what.length>0 && what[0] == 0x00){
                    Log.d("cyy", "剩余里程显示设置成功!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the 14-byte battery payload. It is only called after the 0x91 0x02 reply, which
     * follows requestMoreSet, and ueParamsSetting sends that only when vehicleType is set.
     */
    private void setBatteryParame() {
        // Bytes 0 to 2 come from Byte.parseByte, so each string must be a decimal from -128 to
        // 127. For example, "48" gives 48, while "200" throws NumberFormatException; the calling
        // parseMCU branch catches that, and nothing is sent.
        byte[] val = new byte[14];
        val[0] = Byte.parseByte(vehicleType.getBatteryVoltage());
        val[1] = Byte.parseByte(vehicleType.getBatteryNum());
        val[2] = Byte.parseByte(vehicleType.getBatteryCapacity());
        Log.d("cyy", "------vehicleType:"+vehicleType.toString());
        setDiffBatteryValue(val, formatValue(vehicleType.getDischargeCoefficient()), formatValue(vehicleType.getBatteryAttenuationCoefficient()),
                formatValue(vehicleType.getTemperatureCoefficient()), formatValue(vehicleType.getDefaultCrusingDis()),
                formatValue(vehicleType.getCrusiseDisCpsParameter()), formatValue(vehicleType.getEmptyUpperlimitVoltage()),
                formatValue(vehicleType.getEmptyLowerlimitVoltage()), formatValue(vehicleType.getEmptyWarnVoltage()));
        BTProtocol.requestBattery(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), val);
    }

    /*****
     *
     * @param val
     * @param dischargeCoefficient  放电电流系数
     * @param batteryAttenuationCoefficient  电池衰减系数
     * @param temperatureCoefficient 温度系数
     * @param defaultCrusingDis 默认巡航里程
     * @param crusiseDisCpsParameter 巡航里程补偿参数
     * @param emptyUpperlimitVoltage 电池空载上限电压
     * @param emptyLowerlimitVoltage 电池空载下限电压
     * @param emptyWarnVoltage 电池空载欠压电压
     */
    private void setDiffBatteryValue(byte[] val,
                                     int dischargeCoefficient,
                                     int batteryAttenuationCoefficient,
                                     int temperatureCoefficient,
                                     int defaultCrusingDis,
                                     int crusiseDisCpsParameter,
                                     int emptyUpperlimitVoltage,
                                     int emptyLowerlimitVoltage,
                                     int emptyWarnVoltage
                                     ) {
        // Each coefficient is cast to one byte, keeping only its low 8 bits. For example, 200
        // becomes (byte) -56, sent as 0xC8, and 300 becomes 44.
        val[3] = (byte) dischargeCoefficient;
        val[4] = (byte) batteryAttenuationCoefficient;
        val[5] = (byte) temperatureCoefficient;
        val[6] = (byte) defaultCrusingDis;
        val[7] = (byte) crusiseDisCpsParameter;
        // Each voltage takes two bytes. Only elements 2 and 3 of the four returned by
        // ByteConvert.intToBytes are kept, and they fill indexes 8-9, 10-11 and 12-13 in that
        // order.
        byte[] temp = ByteConvert.intToBytes(emptyUpperlimitVoltage);
        val[8] = temp[2];
        val[9] = temp[3];
        temp = ByteConvert.intToBytes(emptyLowerlimitVoltage);
        val[10] = temp[2];
        val[11] = temp[3];
        temp = ByteConvert.intToBytes(emptyWarnVoltage);
        val[12] = temp[2];
        val[13] = temp[3];
    }

    /**
     * Null or blank strings count as 0, so a missing vehicle field sends 0.
     */
    private int formatValue(String value){
        // Any other text must be a plain int, or Integer.parseInt throws NumberFormatException.
        // For example, "3.5" throws, and so does " 12", because trim is only used for the blank
        // test.
        if(value == null || "".equals(value.trim())){
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * Starts parameter setup. With a vehicle type it sends pole pairs and wheel size as two bytes
     * from Byte.parseByte, so each must fit -128..127, or the exception escapes to the caller. The
     * device's 0x91 0x02 reply then chains the battery and percentage requests in parseMCU.
     */
    final void ueParamsSetting() {
        if (vehicleType != null) {
            Log.d("cyy", "------vehicleType: "+vehicleType.toString());
            setStatus("参数设置中...");
            BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(),
                    mDevice.getSpiritSn(),new byte[]{Byte.parseByte(vehicleType.getPolepairs()), Byte.parseByte(vehicleType.getWheelSize())}
            );
            delayTime = 3000;
        } else {
            UE_PARAMS_SET = 2;//不弹框直接进入
            delayTime = 600;
        }
        // This request goes out on every call, whether or not a vehicle type is present. Its 0x91
        // 0x0f reply is only logged in parseMCU.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn(), new byte[]{(byte) 0x0, (byte) 0x01});
            }
        }, 50);//延迟50毫秒，设置剩余里程显示方式
        // Runs delayTime ms after the requests are sent: 3000 with a vehicle type, 600 without. If
        // the state is still 0, the user can resend or skip to the final page. State 1 does
        // nothing here, because the 0x81 reply has already opened that page. A screen left by
        // then does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (UE_PARAMS_SET == 0) {
                    new AlertDialogWrapper.Builder(AddDeviceBTActivates.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.it_is_important)
                            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Retry resends the whole parameter sequence and schedules a
                                    // new check. The flag is not reset, so a late 0x81 reply from
                                    // the first attempt still sets it to 1.
                                    ueParamsSetting();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Give up opens the final page without waiting any longer for
                                    // the device's parameter replies.
                                    startToFinalPage();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else if (UE_PARAMS_SET == 2) {
                    startToFinalPage();
                }
            }
        }, delayTime);
    }

    /**
     * Reports the vehicle type's pole pairs, wheel size and battery values to the server. All
     * three callbacks are empty, and any exception is caught and dropped, so the device flow
     * neither waits on nor reacts to this upload.
     */
    private void upLoadCarParas() {
        try {
            if (CarWizardDBHelper.getInstance() == null)
                CarWizardDBHelper.Init(this);
            CGAppClient.upLoadCarParameter(this,
                    CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(),
                    mDevice.getSpiritSn(), vehicleType.getPolepairs(), vehicleType.getWheelSize(),
                    vehicleType.getBatteryNum(), vehicleType.getBatteryVoltage(), vehicleType.getBatteryCapacity(),
                    new HttpResponseHandler<BaseResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse baseResponse) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle bundle, byte[] values) {
        // Set only by status 0x00 on the auth-code characteristic.
        boolean isAuthCode = false ;//是否需要绑定  true：需要
        // The bundle's "uuid" names the characteristic and must be present, because it is
        // dereferenced. Null values are ignored.
        String uuid = bundle.getString("uuid");
        String dataFrom = bundle.getString("dataFrom");
        if (values != null) {
            if(uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {
                // An auth reply shorter than 7 bytes counts as failure whatever its first byte.
                // Otherwise values[0] picks the outcome. For example, 0x02 shows the expired-code
                // toast and then, like every non-zero status, the generic failure toast, and the
                // screen closes.
                if (values.length >= 7) {
                    switch (values[0]) {
                        case (byte) 0x00:
                            ToastUtil.showInfoToast(this, "鉴权成功", ToastUtil.Position.MID);
                            isAuthCode = true;
                            break;
                        case (byte) 0x01:
                            ToastUtil.showErrorToast(this, "鉴权码错误", ToastUtil.Position.MID);
                            break;
                        case (byte) 0x02:
                            ToastUtil.showErrorToast(this, "鉴权码过期", ToastUtil.Position.MID);
                            break;
                        case (byte) 0x03:
                            ToastUtil.showErrorToast(this, "需要新的鉴权码", ToastUtil.Position.MID);
                            break;
                        case (byte) 0x04:
                            ToastUtil.showErrorToast(this, "钥匙列表已满", ToastUtil.Position.MID);
                        default:
                            break;
                    }
                    if (isAuthCode == true) {
                        // Same next step as the 0x96 0x00 frame in parseMCU: bind on the server,
                        // then sync keys.
                        CGAppClient.bindUe(AddDeviceBTActivates.this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), bindUeListener);
                    } else {
                        ToastUtil.showErrorToast(getApplicationContext(), "蓝牙鉴权失败", ToastUtil.Position.MID);
                        finish();
                    }
                } else {
                    ToastUtil.showErrorToast(getApplicationContext(), "蓝牙鉴权失败", ToastUtil.Position.MID);
                    finish();
                }
            }else if(uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)){
                BLEDataProtocol bleDataProtocol = new BLEDataProtocol(values);
                // BLEDataProtocol gives an index and a payload (getOrg). An empty payload only
                // shows a toast and leaves the screen open, and indexes other than 0x0A are
                // ignored.
                if(bleDataProtocol.getOrg().length>0){
                    switch (bleDataProtocol.getIndex()){
                        case 0x0A://同步钥匙
                            // Any first payload byte other than 0x01 counts as success, such as
                            // 0x00 or 0x02. Only 0x01 fails and closes the screen.
                            if (bleDataProtocol.getOrg()[0] != 0x01) {
                                ToastUtil.showInfoToast(this, "同步钥匙成功", ToastUtil.Position.MID);
                                syncKeySuccess();
                            } else {
                                ToastUtil.showErrorToast(getApplicationContext(), "同步钥匙失败", ToastUtil.Position.MID);
                                finish();
                            }
                            break;
                    }
                }else{
                    ToastUtil.showErrorToast(this, "数据异常", ToastUtil.Position.MID);
                }
            }
        }
    }

}
