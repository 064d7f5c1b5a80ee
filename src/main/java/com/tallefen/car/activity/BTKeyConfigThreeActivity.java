/*
 * Final device step of the Bluetooth-key setup. On each resume it asks the server for an
 * authorization code for the car, Base64-decodes it, and auto-connects over BLE to the key's MAC.
 * Once connected, it writes the car's MAC into a key slot and then writes the code, resending each
 * until the key acknowledges on SPIRIT_SET_PARAM. When both acknowledgements are in, it confirms
 * the binding with the server and opens FinalConfirmActivity (request 11), whose RESULT_OK is
 * passed back up. The ack flags, the two resend timers and destroyed are shared between the main
 * thread and Timer threads, and are guarded by the activity's monitor.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.tallefen.car.R;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.AuthCodeResponse;
import com.tallefen.car.model.BTKeyInfo;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.apache.http.Header;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class BTKeyConfigThreeActivity extends BTKeyActivateActivity implements View.OnClickListener, ISimpleDialogListener {
    /**
     * Sent under "CFF" to FinalConfirmActivity so that screen can tell which step opened it.
     */
    public static final String BTKEY_CONFIG_THREE ="BKCT";
    /**
     * Dialog request code that onPositiveButtonClicked checks before closing with success.
     */
    private static final int BT_KEY_CONFIG_SUCCESS = 112;
    CarWizardUser mCarWizardUser;
    ImageView imageView;
    TextView textView;
    TextView textView2;
    TextView carSnTxt,btKeySnTxt;
    BTKeyInfo btKeyInfo;
    CGDevice mDevice;
    Timer mTimerMacConfig;
    Timer mTimerAuthCodeConfig;
    /**
     * Decoded authorization code from connect's success callback; it must be set before a MAC
     * acknowledgement leads to cycleConfigAuthCode sending it.
     */
    byte[] code;
    CircularProgressBar progressBar;
    boolean connected;
    StepView stepView;
    /**
     * Volatile because Timer threads read it while parseBLE_MCU sets it on an acknowledgement.
     */
    volatile boolean configCarMacOK = false;
    volatile boolean configAuthCodeOK = false;
    /**
     * Set in onDestroy under the activity lock; stops the resend loops from scheduling again.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are required, since they are dereferenced below without null checks.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        btKeyInfo = (BTKeyInfo) getIntent().getSerializableExtra("BKI");
        setContentView(R.layout.activity_btkey_config_three);
        imageView = (ImageView) findViewById(R.id.car_gif);
        textView = (TextView) findViewById(R.id.status_txt);
        carSnTxt = (TextView) findViewById(R.id.car_sn);
        btKeySnTxt = (TextView) findViewById(R.id.bt_key_sn);
        textView2 = (TextView) findViewById(R.id.tips2);
        progressBar = (CircularProgressBar) findViewById(R.id.progressbar);

        carSnTxt.setText(mDevice.getSpiritSn());
        btKeySnTxt.setText(btKeyInfo.getSn());
        addTips();
        stepView = (StepView) findViewById(R.id.step_view);
        stepView.showStep(3);
        mCarWizardUser = CarWizardDBHelper.getInstance()
                .getCarWizardUserFromTable();
        setStatus("等待连接...");

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code bindBTKeyCallBack uses for FinalConfirmActivity.
        if (requestCode == 11) {//蓝牙钥匙激活成功之后
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Holding the same lock as the cycle methods lets a send in progress finish before
        // destroyed is set, and afterwards no new timer can be created.
        synchronized (this) {
            destroyed = true;
            if (mTimerMacConfig != null) {
                mTimerMacConfig.cancel();
                mTimerMacConfig = null;
            }
            if (mTimerAuthCodeConfig != null) {
                mTimerAuthCodeConfig.cancel();
                mTimerAuthCodeConfig = null;
            }
        }
        super.onDestroy();
        BluetoothProxy.getInstance().stopAutoConnect(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops any earlier auto-connect before connect() runs the fetch-then-connect sequence
        // again, which happens on every resume.
        BluetoothProxy.getInstance().stopAutoConnect(this);

        connect();
    }

    @Override
    public void onDeviceDisconnectedForTimeOut() {
        super.onDeviceDisconnectedForTimeOut();
        finish();
    }

    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        if (event.getType() == 4 && event.getActionID() == 18) {
            connect();
        }
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        imageView.setImageResource(R.drawable.car_gif);
        // Copies the device into the superclass field of the same name, which this class's own
        // field hides.
        super.mDevice = mDevice;
        setStatus("配置中...");
        // The slot index is a decimal string, parsed, mapped by WhiteListBean.server2ue, and cut
        // to a byte; a non-numeric index throws NumberFormatException.
        cycleConfigMacAddess((byte) WhiteListBean.server2ue(Integer.parseInt(btKeyInfo.getIndex())));
    }

    /**
     * Sends the MAC write and replaces any pending resend with a new 2000 ms timer, which fires
     * again if no ack has arrived. It is synchronized on the activity so Timer threads,
     * main-looper retries and ack handling never interleave, and it stops once acknowledged or
     * destroyed.
     */
    final synchronized void cycleConfigMacAddess(final byte macIndex) {
        if (destroyed || configCarMacOK) {
            return;
        }
        /*write device mac*/
        boolean result = BTProtocol.configMacAddess(CGGattAttributes.SPIRIT_SET_PARAM, (byte) 0x01, macIndex, CHexConver.hexStr2Bytes(mDevice.getMac2().toUpperCase().replace(":", "")));

        // Cancelling first leaves at most one pending resend timer.
        if (mTimerMacConfig != null) {
            mTimerMacConfig.cancel();
            mTimerMacConfig = null;
        }

        mTimerMacConfig = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!configCarMacOK) {
                    cycleConfigMacAddess(macIndex);
                }
            }
        };
        mTimerMacConfig.schedule(mTimerTask, 2000);
        // When the write call returns false, a 200 ms retry is queued on the main looper; it runs
        // before the 2000 ms timer and replaces that timer by calling in again.
        if (!result) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    cycleConfigMacAddess(macIndex);
                }
            }, 200);
        }
    }

    /**
     * Same resend scheme as the MAC write, using command 0x02 and the decoded code.
     */
    final synchronized void cycleConfigAuthCode() {
        if (destroyed || configAuthCodeOK) {
            return;
        }
        boolean result = BTProtocol.configAuthCode(CGGattAttributes.SPIRIT_SET_PARAM, (byte) 0x02, code);
        if (mTimerAuthCodeConfig != null) {
            mTimerAuthCodeConfig.cancel();
            mTimerAuthCodeConfig = null;
        }
        mTimerAuthCodeConfig = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!configAuthCodeOK) {
                    cycleConfigAuthCode();
                }
            }
        };
        mTimerAuthCodeConfig.schedule(mTimerTask, 2000);
        if (!result) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    cycleConfigAuthCode();
                }
            }, 200);
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle data, byte[] values) {
        String dataFrom = data.getString("dataFrom");
        String uuid = data.getString("uuid");
        if (values != null && uuid.equals(CGGattAttributes.SPIRIT_SET_PARAM)) {
            if (values.length == 2) {
                switch (values[0]) {
                    //MAC配置返回
                    case 0x01:
                        if (values[1] == 0) {
                            synchronized (this) {
                                // Setting the flag and cancelling the timer under the lock makes a
                                // concurrent cycle call see the flag and return.
                                configCarMacOK = true;
                                if (mTimerMacConfig != null) {
                                    mTimerMacConfig.cancel();
                                    mTimerMacConfig = null;
                                }
                            }
                            // The code is written only after the MAC write is acknowledged, which
                            // fixes the order of the two writes.
                            cycleConfigAuthCode();
                        } else {
                            ToastUtil.showErrorToast(getApplicationContext(), "写入地址配置失败", ToastUtil.Position.MID);
                            finish();
                        }
                        break;
                    //授权配置返回
                    case 0x02:
                        if (values[1] == 0) {
                            synchronized (this) {
                                configAuthCodeOK = true;
                                if (mTimerAuthCodeConfig != null) {
                                    mTimerAuthCodeConfig.cancel();
                                    mTimerAuthCodeConfig = null;
                                }
                            }
                        } else {
                            ToastUtil.showErrorToast(getApplicationContext(), "写入授权配置失败", ToastUtil.Position.MID);
                            finish();
                        }
                        break;
                }

                // Both flags are cleared before the server call, so a further confirm needs both
                // acknowledgements again.
                if (configCarMacOK && configAuthCodeOK) {
                    configCarMacOK = false;
                    configAuthCodeOK = false;
                    CGAppClient.confirmBTKey(this, mCarWizardUser.getmUserKey(),
                            btKeyInfo.getSn(), mDevice.getSpiritSn(), bindBTKeyCallBack);
                }
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "配置蓝牙钥匙失败", ToastUtil.Position.MID);
                finish();
            }
        }
    }

    @Override
    protected void parseMCU(byte[] values) {
        // copyOfRange throws if values has fewer than 18 bytes, and pads with zeros if it has 18
        // or 19. Masking with 0xFF turns the signed byte into 0..255 so the comparison with 0x96
        // can match.
        byte[] MCUSyCodeArr = Arrays.copyOfRange(values, 18, 20);
        int SyCode = MCUSyCodeArr[0] & 0x000000FF;
        if (SyCode == 0x96 && (MCUSyCodeArr[1] & 0x000000FF) == 0) {
        }
    }

    /**
     * Replaces the first "[img]" in the do_activate string with the tips_listen drawable, drawn as
     * a square message_pic_panel_margin pixels wide. The string must contain "[img]", since a -1
     * index makes setSpan throw.
     */
    private void addTips() {
        Drawable drawable = getResources().getDrawable(R.drawable.tips_listen);
        String tips = getString(R.string.do_activate);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.message_pic_panel_margin),
                getResources().getDimensionPixelSize(R.dimen.message_pic_panel_margin));
        SpannableString spannableString = new SpannableString(tips);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(span,
                tips.indexOf("[img]"),
                tips.indexOf("[img]") + "[img]".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView2.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void startScan(String mac) {
        super.startScan(mac);
        setStatus("正在搜索蓝牙钥匙...");
        ToastUtil.showInfoToast(this, "正在搜索蓝牙钥匙...", ToastUtil.Position.MID);

    }

    @Override
    protected void lostConnect() {
        ToastUtil.showInfoToast(this, "连接丢失,请重试!", ToastUtil.Position.MID);
        finish();
    }

    /**
     * Behaves like the back button.
     */
    public void onCancel(View v) {
        onBackPressed();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only the dialog with BT_KEY_CONFIG_SUCCESS closes this screen with success.
        if (requestCode == BT_KEY_CONFIG_SUCCESS) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Handles the server's reply to confirmBTKey. State 0 drops the BLE link and opens
     * FinalConfirmActivity with the origin marker and the device; any other reply shows a message
     * when there is one and finishes.
     */
    HttpResponseHandler<BaseResponse> bindBTKeyCallBack = new HttpResponseHandler<BaseResponse>() {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResponse response) {
            if (response == null) {
                ToastUtil.showInfoToast(BTKeyConfigThreeActivity.this.getApplicationContext()
                        , getString(R.string.network_error), ToastUtil.Position.TOP);
            } else if (response.getMessage() != null) {
                ToastUtil.showInfoToast(BTKeyConfigThreeActivity.this.getApplicationContext()
                        , response.getMessage(), ToastUtil.Position.TOP);
            }
            finish();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s, BaseResponse response) {
            if (response != null) {
                if (response.getState() == 0) {
                    BluetoothProxy.getInstance().disConnect();
                    Intent nextStepIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("CFF", BTKEY_CONFIG_THREE);
                    mBundle.putSerializable("CarWizardMessageObj", mDevice);
                    nextStepIntent.putExtras(mBundle);
                    nextStepIntent.setClass(BTKeyConfigThreeActivity.this, FinalConfirmActivity.class);
                    startActivityForResult(nextStepIntent, 11);

                } else {
                    if (response.getMessage() != null) {
                        ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), ToastUtil.Position.TOP);

                    }
                    finish();
                }
            } else {
                ToastUtil.showInfoToast(BTKeyConfigThreeActivity.this.getApplicationContext()
                        , getResources().getString(R.string.service_response_format_error), ToastUtil.Position.TOP);
                finish();
            }
        }
    };

    /*获取蓝牙钥匙授权码*/
    @Override
    protected void connect() {
        // The user is reloaded on each call, because connect runs on every resume and on matching
        // events.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        new CGAppClientPush().getAuthorizeCode(mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(),
                new HttpResponseHandler<AuthCodeResponse>() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, AuthCodeResponse response) {
                        if (response != null) {
                            ToastUtil.showInfoToast(BTKeyConfigThreeActivity.this, response.getMessage(), ToastUtil.Position.MID);
                        } else {
                            ToastUtil.showInfoToast(BTKeyConfigThreeActivity.this, getString(R.string.network_error), ToastUtil.Position.TOP);
                        }

                        finish();
                    }

                    @Override
                    public void onStart() {
                        setStatus("获取授权码...");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s, AuthCodeResponse response) {
                        if (response != null) {
                            if (response.getState() == 0) {
                                setStatus("开始连接蓝牙钥匙...");
                                // The code must be in place before the first MAC acknowledgement,
                                // which then leads to cycleConfigAuthCode sending it.
                                code = Base64.decode(response.getData().getCode(), Base64.DEFAULT);
                                BluetoothProxy.getInstance().autoConnect(BTKeyConfigThreeActivity.this, BTKeyConfigThreeActivity.this, "", btKeyInfo.getMacAddress(), true);
                            } else if (response.getState() == 1) {
                                EventBus.getDefault().post(new MyEvent(18, 3));
                            } else {
                                if (response.getMessage() != null) {
                                    ToastUtil.showInfoToast(BTKeyConfigThreeActivity.this, "" + response.getMessage(), ToastUtil.Position.MID);
                                } else {
                                    ToastUtil.showInfoToast(BTKeyConfigThreeActivity.this, getString(R.string.network_error), ToastUtil.Position.MID);
                                }
                                finish();
                            }

                        } else {
                            ToastUtil.showInfoToast(BTKeyConfigThreeActivity.this, getString(R.string.network_error), ToastUtil.Position.TOP);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void authOK() {

    }

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void setStatus(CharSequence status) {
        textView.setText(status);
    }
}
