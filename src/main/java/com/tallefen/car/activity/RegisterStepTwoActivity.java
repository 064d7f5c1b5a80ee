/*
 * Middle step of the register and password-reset flows. It asks the server to send an SMS
 * verification code for the phone number from the launching Intent, keeps the code the server
 * returns, and compares the user's typed code with it. Pressing the send button starts a resend
 * countdown and a progress dialog through getVeriCodeListener's onStart. A successful reply stores
 * veriCode and starts a five-minute timer that clears it. A matching code opens
 * RegisterStepThreeActivity, or LockSetupActivity when a non-zero "KEY_PSW_TYPE" extra is present,
 * and RESULT_OK or 11 from that screen is passed back to this activity's caller.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.galnobex.LockSetupActivity;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;

import org.apache.http.Header;

public class RegisterStepTwoActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "RegisterStepTwoActivity";

	private TextView registPhoneNo;
	private TextView veriCodeEditText;

	Button reSendVeriCodeBtn;

	private Button registerBtn;
	String phoneNum;
	/**
	 * Holds the code from the last successful send. It is null before any send and again after
	 * expiredTimer finishes, and onClick reports a null value as an expired code.
	 */
	String veriCode;
	/**
	 * "RA" by default, switched to "FA" in init when the "PJC" extra is "FA". It is sent with the
	 * code request and decides whether "PJC" is forwarded to the next screen.
	 */
	private String getVeriType = "RA";
	private String comeFrom;

	private StepView stepView;

	/**
	 * State codes compared in onSuccess: 1 stores the code, 0 shows a send failure, and every
	 * other value is reported as the number already being registered.
	 */
	private static final int VERI_CODE_SENT_SUCCESS = 1;
	private static final int VERI_CODE_SENT_FAIL = 0;
	private static final int INVALID_PARAMETER = 3;
	private SweetAlertDialog mProgressDialog;

	void cancelDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * The same send_progress dialog is also shown briefly while onClick compares the typed code.
	 */
	void dialog() {
		mProgressDialog = new SweetAlertDialog(RegisterStepTwoActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);
		mProgressDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.blue_btn_bg_color));
		mProgressDialog.setTitleText(getString(R.string.send_progress));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	HttpResponseHandler<ResponseJsonObj> getVeriCodeListener = new HttpResponseHandler<ResponseJsonObj>() {
		@Override
		public void onStart() {
			// The resend countdown begins before any reply, so the send button stays disabled for
			// the full countdown even if the request then fails.
			startCountDownTime();
			dialog();
		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String error, ResponseJsonObj errorResponse) {
			cancelDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content,
				ResponseJsonObj successResponse) {
			cancelDialog();
			// A null response body only dismisses the dialog.
			if (successResponse != null) {
				if (successResponse.getState() == VERI_CODE_SENT_SUCCESS) {
					RegisterStepTwoActivity.this.veriCode = successResponse
							.getData().getVeryCode();
					countExpiredTimer();
					// For an 11-digit number, both spans below cover indices 16 to 27, so exactly
					// the digits are coloured orange and enlarged 1.5 times.
					SpannableStringBuilder builder = new SpannableStringBuilder(
							"验证码已经用短信形式发送给手机号"
									+ phoneNum
									+ "，1分钟后如果没有收到，请再次获取验证码。");
					// 16 为手机号在提示文字中的起始位置
					builder.setSpan(
							new ForegroundColorSpan(
									getResources().getColor(R.color.orange_btn_bg_color)), 16, 16
									+ phoneNum.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					builder.setSpan(new RelativeSizeSpan(1.5f), 16,
							16 + phoneNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// This message is informational: no request code is set, and no button result
					// is handled here.
					SimpleDialogFragment
							.createBuilder(
									RegisterStepTwoActivity.this,
									RegisterStepTwoActivity.this
											.getSupportFragmentManager())
							.setTitle("提示").setMessage(builder)
							.setPositiveButtonText("确认")
							.setNegativeButtonText("取消").show();

				} else if (successResponse.getState() == VERI_CODE_SENT_FAIL) {
					ToastUtil.showErrorToast(getApplicationContext(),
							getString(R.string.veri_code_send_fail),
							ToastUtil.Position.TOP);
				} else {
					ToastUtil.showInfoToast(getApplicationContext(),
							getString(R.string.mobile_is_registered_error),
							ToastUtil.Position.TOP);
				}
			}
		}
	};

	public void init() {
		registPhoneNo = (TextView) findViewById(R.id.register_two_phoneNo);
		veriCodeEditText = (EditText) findViewById(R.id.register_two_veriCode);
		reSendVeriCodeBtn = (Button) findViewById(R.id.get_veri_code);
		registerBtn = (Button) findViewById(R.id.register_two_register);
		stepView = (StepView) findViewById(R.id.stepview);
		stepView.setStepCounts(3);
		stepView.showStep(2);

		// The launching Intent must carry an extras Bundle, because getExtras() is dereferenced
		// without a check.
		Bundle extras = this.getIntent().getExtras();
		phoneNum = extras.getString("phoneNum");
		String pageComeFrom = extras.getString("PJC");
		comeFrom = extras.getString("CFF");
		// The formatted number is only for display; the raw phoneNum is what gets sent and
		// forwarded.
		registPhoneNo.setText(Common.formatPhoneNum(phoneNum));
		reSendVeriCodeBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);

		if (pageComeFrom != null && pageComeFrom.equals("FA")) {
			getVeriType = "FA";
			// A "CFF" value of "LSTA" turns the step view into step 1 of 2 for the "FA" flow.
			if (comeFrom != null && comeFrom.equals("LSTA")) {
				stepView.setStepCounts(2);
				stepView.showStep(1);
			}
		}
	}

	public void getVeriCode() {
		CGAppClient.getVeriCode(this, phoneNum, getVeriType,
				getVeriCodeListener);
	}

	public void startCountDownTime() {
		countDownTimer.start();
		reSendVeriCodeBtn.setEnabled(false);
	}

	private android.os.CountDownTimer expiredTimer;

	// 验证码5分钟后失效
	public void countExpiredTimer() {

		// 5 × 60 × 1000 = 300000 ms, ticking every 1000 ms.
		int timeLimit = 5 * 60 * 1000;

		// Cancelling the older timer first means a resend restarts the full window, instead of the
		// old timer clearing the newly received code early.
		if (expiredTimer != null) {
			expiredTimer.cancel();
		}
		expiredTimer = new android.os.CountDownTimer(timeLimit, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				veriCode = null;
			}
		}.start();
	}

	com.tallefen.car.custom.CountDownTimer countDownTimer = new com.tallefen.car.custom.CountDownTimer() {

		@Override
		public void onTick(long millisUntilFinished) {
			// The remaining milliseconds from the custom timer are shown as-is on the button.
			reSendVeriCodeBtn.setText(String.valueOf(millisUntilFinished));
		}

		@Override
		public void onFinish() {
			reSendVeriCodeBtn.setText(getResources().getString(
					R.string.re_send_veri_hint));
			// The button is re-enabled only when the countdown ends, so a new code can be
			// requested only then.
			reSendVeriCodeBtn.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_register_two);
		init();
	}

	@Override
	protected void onDestroy() {
		// Stops the expiry timer so its onFinish cannot run after the activity has been destroyed.
		if (expiredTimer != null) {
			expiredTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.get_veri_code) {
			getVeriCode();
		} else if (v.getId() == R.id.register_two_register) {
			// Checks run in order: empty input first, then an expired or never-received code, and
			// only then the comparison.
			if (TextUtils.isEmpty(veriCodeEditText.getText().toString().trim())) {
				ToastUtil.showInfoToast(getApplicationContext(),
						getString(R.string.veri_code_hint),
						ToastUtil.Position.TOP);
			} else if (veriCode == null) {
				ToastUtil.showInfoToast(getApplicationContext(),
						getString(R.string.veri_code_expired),
						ToastUtil.Position.TOP);
			} else {
				dialog();
				if (veriCodeEditText.getText().toString().trim().equals(veriCode)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("phoneNum", phoneNum);
					if (getVeriType == "FA") {
						bundle.putString("PJC", "FA");
					}
					if (comeFrom != null && comeFrom.equals("LSTA")) {
						bundle.putString("CFF", comeFrom);
					}

					intent.putExtras(bundle);

					// A missing or 0 "KEY_PSW_TYPE" extra continues to step three; any other value
					// is forwarded to LockSetupActivity instead.
					if (getIntent().getIntExtra("KEY_PSW_TYPE", 0) == 0) {
						intent.setClass(this, RegisterStepThreeActivity.class);
					} else {
						intent.putExtra("KEY_PSW_TYPE", getIntent()
								.getIntExtra("KEY_PSW_TYPE", 999));
						intent.setClass(this, LockSetupActivity.class);
					}
					startActivityForResult(intent, 1000);
				} else {
					ToastUtil.showInfoToast(getApplicationContext(),
							getString(R.string.veri_code_error),
							ToastUtil.Position.TOP);
				}
				cancelDialog();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		cancelDialog();
		switch (requestCode) {
		case 1000:
			// Unlike step three, result codes other than RESULT_OK and 11 keep this screen open so
			// the user can try again.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}else if (resultCode == 11) {
				setResult(11);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// This is called when the Home (Up) button is pressed
		// in the Action Bar.
		finish();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.toolbar_about:
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
