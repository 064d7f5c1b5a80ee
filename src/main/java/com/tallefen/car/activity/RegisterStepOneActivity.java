/*
 * Asks for a phone number, checks its format locally, and asks the server through
 * CGAppClient.checkAccount whether it is already registered. State 1 opens RegisterStepTwoActivity
 * with the number under request code 1000. State 2 shows a warning, and any other state shows the
 * server message. checkAccountListener disables the button and input from onStart until a result
 * arrives. onActivityResult passes RESULT_OK or 11 from step two up to this activity's caller and
 * then finishes.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.custom.PhoneNumEditText;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.view.StepView;

import org.apache.http.Header;

public class RegisterStepOneActivity extends BaseActivity implements View.OnClickListener,
        ISimpleDialogListener {

    private static final String TAG = "RegisterStepOneActivity";

    /**
     * State codes in the checkAccount response, compared in checkAccountListener.onSuccess.
     */
    private static final int ACCOUNT_NOT_EXIST = 1;
    private static final int ACCOUNT_EXIST = 2;

    private ActionProcessButton getVerifyCodeBtn;

    PhoneNumEditText registPhoneNumTxt;

    private StepView stepView;

    private SweetAlertDialog mProgressDialog;

    /**
     * Unlike the form-field toggling in RealNameActivity, this also disables the button itself, so
     * repeated taps during a request cannot start a second one.
     */
    final void setWidgetState(boolean b) {
        if (b)
            getVerifyCodeBtn.setProgress(0);
        else
            getVerifyCodeBtn.setProgress(1);

        getVerifyCodeBtn.setEnabled(b);
        registPhoneNumTxt.setEnabled(b);
    }

    public void cancelDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Uses a fixed title string here, not a string resource.
     */
    public void dialog() {
        mProgressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mProgressDialog.getProgressHelper().setBarColor(
                getResources().getColor(R.color.default_progress_bar));
        mProgressDialog.setTitleText("验证中...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void init() {
        registPhoneNumTxt = (PhoneNumEditText) findViewById(R.id.register_phone_num_edit_text);
        stepView = (StepView) findViewById(R.id.stepView);
        // The step indicator has three steps, and this screen is the first.
        stepView.setStepCounts(3);
        stepView.showStep(1);
        getVerifyCodeBtn = (ActionProcessButton) findViewById(R.id.get_verify_code);
        // In ENDLESS mode, any progress set by setWidgetState(false) shows a continuous animation
        // rather than a percentage.
        getVerifyCodeBtn.setMode(ActionProcessButton.Mode.ENDLESS);
        getVerifyCodeBtn.setColorScheme(getResources().getColor(R.color.green_submit),
                getResources().getColor(R.color.green_submit_focused),
                getResources().getColor(R.color.green_submit_unfocused),
                getResources().getColor(R.color.green_submit_pressed));
        getVerifyCodeBtn.setOnClickListener(this);

        // Fills in a number passed by the caller. Both the bundle and the value may be missing,
        // and either case leaves the field empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String phoneNum = bundle.getString("phoneNum");
            if (phoneNum != null)
                registPhoneNumTxt.setText(phoneNum);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancels any dialog still showing when step two returns.
        if (mProgressDialog != null)
            mProgressDialog.cancel();
        switch (requestCode) {
            // Request 1000 is the step-two launch. RESULT_OK and 11 are both forwarded to this
            // activity's own caller before finishing, so the registration chain unwinds together.
            // Any other result keeps this screen open.
            case 1000:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == 11) {
                    setResult(11);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code:
                // An empty number or one rejected by Common.isPhoneNumberValid stops here with a
                // toast, and no request is sent.
                String phoneNum = registPhoneNumTxt.getmText().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showInfoToast(RegisterStepOneActivity.this,
                            getString(R.string.regist_phone_num_no_null), Position.TOP);
                } else if (!Common.isPhoneNumberValid(phoneNum)) {
                    ToastUtil.showInfoToast(RegisterStepOneActivity.this,
                            getString(R.string.toast_invalid_phone_num), Position.TOP);
                } else {
                    CGAppClient.checkAccount(RegisterStepOneActivity.this, phoneNum,
                            checkAccountListener);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_regist_step_one);
        init();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Request code 100 opens step two the same way the ACCOUNT_NOT_EXIST branch does, again with
     * request code 1000.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case 100:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("phoneNum", registPhoneNumTxt.getmText());
                intent.putExtras(bundle);
                intent.setClass(RegisterStepOneActivity.this, RegisterStepTwoActivity.class);
                startActivityForResult(intent, 1000);
                break;
        }
    }

    /**
     * Every success and failure path calls setWidgetState(true) again, undoing the lock from
     * onStart.
     */
    HttpResponseHandler<ResponseJsonObj> checkAccountListener = new HttpResponseHandler<ResponseJsonObj>() {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                java.lang.String responseString, ResponseJsonObj response) {
            setWidgetState(true);
            if (response != null && response.getMessage() != null) {
                ToastUtil.showInfoToast(RegisterStepOneActivity.this, response.getMessage(),
                        Position.MID);
            } else {
                ToastUtil.showErrorToast(RegisterStepOneActivity.this,
                        getString(R.string.process_warn), Position.MID);
            }
        }

        @Override
        public void onStart() {
            setWidgetState(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonString,
                ResponseJsonObj response) {
            if (response != null) {
                switch (response.getState()) {
                    // The number is passed as the "phoneNum" extra. The result comes back through
                    // onActivityResult under code 1000.
                    case ACCOUNT_NOT_EXIST:
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneNum", registPhoneNumTxt.getmText());
                        intent.putExtras(bundle);
                        intent.setClass(RegisterStepOneActivity.this, RegisterStepTwoActivity.class);
                        startActivityForResult(intent, 1000);
                        break;
                    case ACCOUNT_EXIST:
                        ToastUtil.showWarnToast(RegisterStepOneActivity.this, "当前手机号码已经被注册",
                                Position.TOP);
                        break;
                    // The server message is shown as it is, even if it is null.
                    default:
                        ToastUtil.showInfoToast(RegisterStepOneActivity.this, response.getMessage(),
                                Position.TOP);
                        break;

                }
            } else {
                ToastUtil.showErrorToast(RegisterStepOneActivity.this,
                        getString(R.string.process_warn), Position.TOP);
            }
            setWidgetState(true);
        }
    };

    /**
     * Finishes without calling setResult, so the caller gets the activity's default
     * RESULT_CANCELED.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    
}
