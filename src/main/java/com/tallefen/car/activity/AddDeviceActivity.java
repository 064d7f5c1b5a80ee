/*
 * Lets the signed-in user type or scan a device serial, then runs a server flow that checks that
 * device and binds it, asks its owner for authorization, or opens a follow-up screen. A click on
 * the next button, or a type-4 event with the Wi-Fi action ID, stores the normalized serial in mSn
 * and calls checkUE. checkUeCallBack then branches on the response state into bindUe,
 * getVehicleType or an authorization prompt, and bindUeListener goes on to fetch the device list,
 * request authorization, or launch another activity. Those activities report back through
 * onActivityResult, which either retries the bind or finishes with RESULT_OK. The handlers share
 * mSn, mCarWizardUser, mCGDevice, one progress dialog and the next button's enabled flag.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.avast.android.dialogs.fragment.ListDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IListDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.zxing.client.android.CaptureActivity;
import com.galnobex.LockSetupActivity;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.CheckUeData;
import com.tallefen.car.model.CheckUeResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.model.UEstateBean;
import com.tallefen.car.model.VehicleTypeBean;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;

import me.valrerel.SimpleNumberLock.NumberLockActivity;

import org.apache.http.Header;

/**
 * Silences deprecation warnings such as those from Resources.getColor(int), which is called below.
 */
@SuppressWarnings("deprecation")
public class AddDeviceActivity extends BaseActivity implements IListDialogListener, ISimpleDialogListener {

    protected static final String TAG = "AddDeviceActivity";

    /**
     * Request code of the notice shown after an authorization request succeeds;
     * onPositiveButtonClicked finishes the activity when that notice is confirmed.
     */
    private static final int REQUEST_DIALOG_AUTH = 111000;

    /**
     * Request code of the borrower's confirm dialog; onPositiveButtonClicked answers it by calling
     * requestAuth.
     */
    private static final int AUTH_CONFRIM_DIALOG = 222111;
    /**
     * Activity request codes matched in onActivityResult. Other codes are literals: 9 (the same
     * value as ADD_DEVICE), 14 and 20.
     */
    private final int REQUEST_CODE_ICCID = 11;
    private final int REQUEST_CODE_GESTURE_LOCK = 12;
    private final int REQUEST_CODE_ADD_DEVICE_AGAIN = 13;
    EditText mSpiritNumberEditText = null;
    InputMethodManager mInputMethodManager;
    /**
     * Upper-cased, trimmed serial, set before each checkUE call. The callbacks and the extras
     * passed to later activities all read it from here.
     */
    String mSn;
    CarWizardUser mCarWizardUser;
    ActionProcessButton mNextStep;
    private TextView inputTipsTxt;
    private Button scanBtn;
    private SweetAlertDialog mProgressDialog = null;
    private static final int ADD_DEVICE = 9;
    /**
     * Built only when checkUE reports a device with a nonzero uetype, and then handed to
     * VehicleTypeChooseActivity.
     */
    CGDevice mCGDevice;
    /**
     * Read from the IS_FROM_CAR_BORROWER extra. It changes how check states 3 and 5 are handled.
     */
    boolean isFromCarBorrower;
    /**
     * Handles the vehicle-type fetch. On success it does not re-enable the next button;
     * onActivityResult does that when the chooser returns with code 14.
     */
    HttpResponseHandler<VehicleTypeBean> getVehicleTypeCallBack = new HttpResponseHandler<VehicleTypeBean>() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, VehicleTypeBean response) {
            cancelDialog();
            // A null response or any nonzero state counts as failure: the button is released and a
            // generic string resource is shown.
            if (response == null || response.getState() != 0) {
                mNextStep.setEnabled(true);
                ToastUtil.showInfoToast(AddDeviceActivity.this, getString(2131558786),
                        Position.TOP);
                return;
            }
            // Persists the fetched data before the chooser opens, then passes the device built in
            // checkUeCallBack as a serializable extra.
            response.saveInDB(getApplicationContext());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("CarWizardMessageObj", mCGDevice);
            intent.putExtras(bundle);
            intent.setClass(AddDeviceActivity.this, VehicleTypeChooseActivity.class);
            startActivityForResult(intent, 14);
        }

        @Override
        public void onStart() {
            dialog();
            mNextStep.setEnabled(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                VehicleTypeBean response) {
            mNextStep.setEnabled(true);
            cancelDialog();
        }
    };
    /**
     * Dispatches on the checkUE state: 1 posts MyEvent(1, 3), 3 means the device can be bound, 5
     * means it belongs to someone else, and any other value shows the server message if there is
     * one.
     */
    HttpResponseHandler<CheckUeResponse> checkUeCallBack = new HttpResponseHandler<CheckUeResponse>() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, CheckUeResponse response) {
            if (response == null) {
                cancelDialog();
                mNextStep.setEnabled(true);
                ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(2131558502),
                        Position.TOP);
                return;
            }
            // Every branch except the successful state-3 paths cancels the dialog and re-enables
            // the button. The state-3 paths leave the dialog up for the next request.
            switch (response.getState()) {
                case 1: {
                    cancelDialog();
                    mNextStep.setEnabled(true);
                    // Posts the event and closes nothing else; any reaction to it comes from other
                    // EventBus subscribers.
                    EventBus.getDefault().post(new MyEvent(1, 3));
                    break;
                }
                case 3: {
                    // A borrower cannot take a device that has no owner yet, so only a toast is
                    // shown.
                    if (isFromCarBorrower) {
                        cancelDialog();
                        mNextStep.setEnabled(true);
                        ToastUtil.showInfoToast(AddDeviceActivity.this, "该设备还未被任何用户绑定", Position.TOP);
                    } else {
                        CheckUeData data = response.getData();
                        if (data != null) {
                            // A uetype of 0 binds right away. The progress dialog stays up because
                            // dialog() does not create a new one while one is showing.
                            if (data.getUetype() == 0) {
                                CGAppClient
                                        .bindUe(AddDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn,
                                                bindUeListener);
                            } else {
                                // The button is enabled here, but getVehicleTypeCallBack.onStart
                                // disables it again as soon as that request begins.
                                mNextStep.setEnabled(true);
                                mCGDevice = new CGDevice();
                                mCGDevice.setSpiritSn(mSn);
                                mCGDevice.setMac(response.getData().getMac1());
                                mCGDevice.setMac2(response.getData().getMac2());
                                CGAppClient.getVehicleType(AddDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn,
                                        getVehicleTypeCallBack);
                            }
                        } else {
                            cancelDialog();
                            mNextStep.setEnabled(true);
                        }
                    }
                    break;
                }
                // The device is already bound. A borrower is asked whether to send a borrow
                // request, and a "yes" leads to requestAuth through onPositiveButtonClicked;
                // everyone else gets a toast.
                case 5: {
                    cancelDialog();
                    mNextStep.setEnabled(true);
                    getString(2131558484, mSn);
                    if (isFromCarBorrower) {
                        SimpleDialogFragment
                                .createBuilder(AddDeviceActivity.this, getSupportFragmentManager())
                                .setRequestCode(AUTH_CONFRIM_DIALOG).setTitle("提示")
                                .setMessage("是否向该设备拥有者发送借车请求？")
                                .setPositiveButtonText("确认")
                                .setNegativeButtonText("取消").show();
                    } else {
                        ToastUtil.showInfoToast(AddDeviceActivity.this, getString(2131559028),
                                Position.MID);
                    }
                    break;
                }
                default: {
                    cancelDialog();
                    mNextStep.setEnabled(true);
                    // With no server message this state ends silently, apart from releasing the
                    // button.
                    if (response.getMessage() != null) {
                        ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), Position.TOP);
                    }
                    break;
                }
            }
        }

        @Override
        public void onStart() {
            dialog();
            mNextStep.setEnabled(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                CheckUeResponse response) {
            mNextStep.setEnabled(true);
            cancelDialog();
            // Falls back to a generic string resource when the failed response has no message to
            // show.
            if (response == null || response.getMessage() == null) {
                ToastUtil.showErrorToast(AddDeviceActivity.this, getString(2131558786),
                        Position.MID);
            } else {
                ToastUtil.showInfoToast(AddDeviceActivity.this, response.getMessage(), Position.MID);
            }
        }
    };
    /**
     * Handles bindUe, which is called from several places: checkUeCallBack, checkBind and
     * onActivityResult.
     */
    HttpResponseHandler<BaseResponse> bindUeListener = new HttpResponseHandler<BaseResponse>() {

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content,
                BaseResponse response) {
            mNextStep.setEnabled(true);
            cancelDialog();
            if (response == null) {
                ToastUtil.showErrorToast(getApplicationContext(), getString(2131558786),
                        Position.TOP);
                return;
            }
            if (response.getMessage() != null) {
                ToastUtil.showErrorToast(getApplicationContext(), response.getMessage(), Position.TOP);
            }
        }

        @Override
        public void onStart() {
            dialog();
            mNextStep.setEnabled(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content, BaseResponse response) {
            // Releases the UI before branching. getUEList's onStart does nothing, so no progress
            // dialog is shown while the list loads.
            mNextStep.setEnabled(true);
            cancelDialog();
            if (response != null) {
                // State 0 means bound: the device list is refreshed. State 3 asks the owner for
                // authorization. State 6 opens RealNameActivity with ADD_DEVICE (9), whose
                // RESULT_OK triggers another bind. State 9 opens SixNumInputActivity, whose
                // RESULT_OK finishes this screen.
                if (response.getState() == 0) {
                    CGAppClient.getUEList(AddDeviceActivity.this, mCarWizardUser.getmUserKey(), getUEListListener);
                } else if (response.getState() == 3) {
                    requestAuth();
                } else if (response.getState() == 6) {
                    Intent intent = new Intent();
                    intent.setClass(AddDeviceActivity.this, RealNameActivity.class);
                    intent.putExtra("phoneNum", mCarWizardUser.getmUserName());
                    startActivityForResult(intent, ADD_DEVICE);
                } else if (response.getState() == 9) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("userKey", mCarWizardUser.getmUserKey());
                    bundle.putString("mSn", mSn);
                    intent.putExtras(bundle);
                    intent.setClass(AddDeviceActivity.this, SixNumInputActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE_AGAIN);
                } else if (response.getMessage() != null) {
                    ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), Position.TOP);
                }
                return;
            }
            // Reached only when the body could not be turned into a BaseResponse.
            ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(2131558502),
                    Position.TOP);
        }
    };
    /**
     * Here state 1, not 0, means success. The list is saved, RESULT_OK is set and the screen
     * closes. State 0 with the message "sessionout" posts MyEvent(2, 3) instead.
     */
    HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                UEListBean response) {
            setWidgetState(true);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, UEListBean response) {
            setWidgetState(true);
            if (response != null) {
                if (response.getState() == 1) {
                    response.saveInDB(getApplicationContext());
                    setResult(RESULT_OK);
                    AddDeviceActivity.this.finish();
                } else if (response.getState() == 0
                        && !TextUtils.isEmpty(response.getMessage())
                        && response.getMessage().equals("sessionout")) {
                    EventBus.getDefault().post(new MyEvent(2, 3));
                }
            }
        }
    };

    /**
     * For the ENDLESS-mode button, progress 1 shows the running animation and 0 restores the
     * normal look. The serial field is locked while a request runs.
     */
    final void setWidgetState(boolean enable) {
        if (enable) {
            mNextStep.setProgress(0);
        } else {
            mNextStep.setProgress(1);
        }
        mSpiritNumberEditText.setEnabled(enable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // The layout must be set before init(), because init looks up its views with findViewById.
        setContentView(2130903067);
        init();

        // This runs after init() because it writes to mNextStep and inputTipsTxt, which init
        // assigns. The borrower extra defaults to false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isFromCarBorrower = getIntent().getExtras().getBoolean("IS_FROM_CAR_BORROWER", false);
            if (isFromCarBorrower) {
                setTitle("借车");
                mNextStep.setText("借车");
                inputTipsTxt.setText(getString(2131558976));
            }
        }
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    void cancelDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    private void init() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The stored user supplies the user key for every request and the user name passed as
        // phoneNum.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        mSpiritNumberEditText = (EditText) findViewById(R.id.SpiritNumberEditText);
        mNextStep = (ActionProcessButton) findViewById(R.id.next);
        mNextStep.setMode(ActionProcessButton.Mode.ENDLESS);
        mNextStep.setColorScheme(getResources().getColor(2131296336), getResources().getColor(2131296335),
                getResources().getColor(2131296334), getResources().getColor(2131296333));
        scanBtn = (Button) findViewById(R.id.scan_btn);
        inputTipsTxt = (TextView) findViewById(R.id.txt_tip);
        mNextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Empty input is ignored without a message. Otherwise " ab12 " becomes "AB12"
                // before checkUE is called.
                mSn = mSpiritNumberEditText.getText().toString();
                if (TextUtils.isEmpty(mSn)) {
                    return;
                }
                mSn = mSn.trim().toUpperCase();
                CGAppClient.checkUE(AddDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn, checkUeCallBack);
            }
        });
        scanBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard before opening the scanner. The scanner returns with code 20,
                // and onActivityResult only fills the field with the scanned text; it does not
                // submit it.
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent();
                intent.setClass(AddDeviceActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 20);
            }
        });
    }

    /**
     * Asks the server for the device's type and bind flag in one GET, sending the user key and
     * serial joined by "|". Progress is shown through the button via setWidgetState instead of the
     * dialog.
     */
    public void checkBind(String userKey, final String sn) {
        CGAppClientBase.get(this, "rkb_check_bind_ue?i=" + userKey + "|" + sn, null,
                new BaseJsonHttpResponseHandler<UEstateBean>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response,
                            UEstateBean errorResponse) {
                        Logger.d(response);
                        setWidgetState(true);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        setWidgetState(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response, UEstateBean resp) {
                        Logger.d(response);
                        setWidgetState(true);
                        // If the state flag is false, only the server message is shown.
                        if (resp.isState()) {
                            UEstateBean.UEstate UEData = resp.getData();
                            int type = Integer.parseInt(UEData.getType());
                            int isBind = Integer.parseInt(UEData.getIsBind());
                            // For type 1, an unbound device (0) opens a chooser between gesture
                            // and number lock, handled in onListItemSelected. A flag of 1 or 2
                            // means it is already bound.
                            if (type == 1) {
                                if (isBind == 0) {
                                    ListDialogFragment
                                            .createBuilder(AddDeviceActivity.this, AddDeviceActivity.this.getSupportFragmentManager())
                                            .setTitle("请选择安全登录加密方式")
                                            .setItems(new String[]{"设置手势密码", "设置数字密码"})
                                            .setCancelButtonText("取消").show();
                                } else if (isBind == 2 || isBind == 1) {
                                    ToastUtil.showInfoToast(AddDeviceActivity.this, "当前设备已经绑定", Position.TOP);

                                }
                            } else {
                                // For other types, 0 opens ICCIDModifyActivity with the current
                                // ICCID, and its RESULT_OK triggers a bind. A flag of 1 binds
                                // immediately, and 2 means it is already bound.
                                if (isBind == 0) {
                                    Intent intent = new Intent(AddDeviceActivity.this, ICCIDModifyActivity.class);
                                    intent.putExtra("originalICCID", UEData.getIccid());
                                    intent.putExtra("sn", sn);
                                    startActivityForResult(intent, REQUEST_CODE_ICCID);
                                } else if (isBind == 1) {
                                    CGAppClient.bindUe(AddDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn, bindUeListener);
                                } else if (isBind == 2) {// 已经绑定
                                    ToastUtil.showInfoToast(AddDeviceActivity.this, "当前设备已经绑定", Position.TOP);
                                }
                            }
                        } else {
                            ToastUtil.showInfoToast(AddDeviceActivity.this, resp.getMessage(), Position.TOP);
                        }
                    }

                    // Both success and failure bodies are parsed into UEstateBean the same way.
                    @Override
                    protected UEstateBean parseResponse(String response, boolean isFailure) {
                        return GsonTools.getPerson(response, UEstateBean.class);
                    }
                });
    }

    /**
     * Builds a new cancelable progress dialog only when none is showing, so chained requests such
     * as checkUE followed by bindUe share one dialog.
     */
    void dialog() {
        if ((mProgressDialog == null) || (!mProgressDialog.isShowing())) {
            mProgressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            mProgressDialog.getProgressHelper().setBarColor(getResources().getColor(2131296287));
            mProgressDialog.setTitleText(getString(2131558811));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity re-enables the button and closes the dialog first, since the
        // flows that launched it left the UI busy.
        mNextStep.setEnabled(true);
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    BluetoothProxy.getInstance().disConnect();
                    this.setResult(RESULT_OK);
                    this.finish();
                } else {
                    mNextStep.setEnabled(true);
                }
                break;
            // Code 9 is used by RealNameActivity and by both lock setup screens; like the ICCID
            // screen, their RESULT_OK retries the bind with the current mSn.
            case 9:
            case REQUEST_CODE_ICCID:
                if (resultCode == RESULT_OK) {
                    CGAppClient.bindUe(AddDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn, bindUeListener);
                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    // The scanner's text comes in the "RESULT" extra, and the cursor is moved to
                    // the end of it.
                    String result = data.getExtras().getString("RESULT");
                    mSpiritNumberEditText.setText(result);
                    mSpiritNumberEditText.setSelection(result.length());
                }
                break;
            case REQUEST_CODE_ADD_DEVICE_AGAIN:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
            // Code 14 is the vehicle-type chooser. Accepting it ends this screen with RESULT_OK,
            // the same as code 13.
            case 14:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so it does not outlive the activity's window.
        cancelDialog();
    }

    @Override
    public void onEvent(MyEvent eventInfo) {
        super.onEvent(eventInfo);
        // Runs only for a type-4 event whose action ID equals ConnectivityManager.TYPE_WIFI. It
        // re-reads the user and repeats the same normalize-and-check steps as the next button.
        if (eventInfo.getType() == 4
                && eventInfo.getActionID() == ConnectivityManager.TYPE_WIFI) {
            mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
            mSn = mSpiritNumberEditText.getText().toString();
            if (TextUtils.isEmpty(mSn)) {
                return;
            }
            mSn = mSn.trim().toUpperCase();
            CGAppClient.checkUE(this, mCarWizardUser.getmUserKey(), mSn, checkUeCallBack);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaves without setting a result, so the caller receives RESULT_CANCELED.
        this.finish();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also cancels the dialog when another activity covers this one.
        cancelDialog();
    }

    /**
     * Handles the lock-type list from checkBind: index 0 opens gesture setup and 1 opens
     * number-lock setup. Both get the user key, serial and phone number and use code 9, so their
     * RESULT_OK leads to a bind.
     */
    @Override
    public void onListItemSelected(CharSequence value, int number, int requestCode) {
        if (number == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("userKey", mCarWizardUser.getmUserKey());
            bundle.putString("mSn", mSn);
            bundle.putString("phoneNum", mCarWizardUser.getmUserName());
            intent.putExtras(bundle);
            intent.setClass(AddDeviceActivity.this, LockSetupActivity.class);
            startActivityForResult(intent, 9);
        } else if (number == 1) { // 数字
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("userKey", mCarWizardUser.getmUserKey());
            bundle.putString("mSn", mSn);
            bundle.putString("phoneNum", mCarWizardUser.getmUserName());
            intent.putExtras(bundle);
            intent.setClass(AddDeviceActivity.this, NumberLockActivity.class);
            startActivityForResult(intent, 9);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The borrower's "yes" sends the authorization request. Confirming the later success
        // notice closes the screen.
        if (requestCode == AUTH_CONFRIM_DIALOG) {
            requestAuth();
        } else if (requestCode == REQUEST_DIALOG_AUTH) {
            AddDeviceActivity.this.finish();
        }

    }

    /**
     * Declining either dialog leaves the user on this screen with nothing else done.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Sends an authorization request to the device's owner. It uses the base class's
     * showProgressDialog and cancelProgressDialog, not mProgressDialog, so cancelDialog does not
     * close this progress indicator.
     */
    final void requestAuth() {
        new CGAppClientPush().requestAuthorize(mCarWizardUser.getmUserKey(), mSn,
                new HttpResponseHandler<BaseResponse>() {
                    @Override
                    public void onStart() {
                        showProgressDialog("授权请求发送中");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
                        cancelProgressDialog();
                        if (response == null) {
                            ToastUtil.showErrorToast(AddDeviceActivity.this, getString(2131558786), Position.MID);
                            return;
                        }
                        // State 0 shows a notice formatted with mSn, and confirming it finishes
                        // the activity. A "sessionout" message posts MyEvent(3), and any other
                        // result shows the server message.
                        if (response.getState() == 0) {
                            SimpleDialogFragment
                                    .createBuilder(AddDeviceActivity.this,
                                            AddDeviceActivity.this.getSupportFragmentManager())
                                    .setRequestCode(REQUEST_DIALOG_AUTH).setTitle("提示")
                                    .setMessage(getString(2131558493, mSn))
                                    .setPositiveButtonText("确认").show();
                        } else if ("sessionout".equals(response.getMessage())) {
                            EventBus.getDefault().post(new MyEvent(3));
                        } else {
                            ToastUtil.showErrorToast(AddDeviceActivity.this, response.getMessage(), Position.MID);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {
                        cancelProgressDialog();
                        // Any transport failure shows the same generic string resource, whatever
                        // status code came back.
                        ToastUtil.showErrorToast(AddDeviceActivity.this, getString(2131558786), Position.MID);
                    }
                });
    }
}
