/*
 * Verifies the phone with an SMS code before logging in: the server texts a code and returns it,
 * the code is kept for five minutes and the typed code is compared with it. A successful login
 * replaces the stored user, binds push when already bound, and then either saves the server's lock
 * pattern and loads the UE list or opens the lock setup screen for a result. Both routes end in
 * openMain. The send-button countdown and the expiry timer run apart: the first only re-enables
 * the button, the second only clears the kept code.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnobex.LockSetupActivity;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.PushUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import org.apache.http.Header;

/**
 * Login state 2 (a new phone): an SMS code is requested for the account's number (type from the
 * "PJC" extra, "UP"), the typed code is compared with the one the server returned, and then the
 * account logs in again with "phoneNum"/"password" as LoginActivity does and MainActivity opens.
 */
public class LoginVeriCodeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Server states of the code request; any other state shows the server's message.
	 */
	private static final int VERI_CODE_SENT_SUCCESS = 1;
	private static final int VERI_CODE_SENT_FAIL = 0;
	/**
	 * Request code for the lock setup screen, checked in onActivityResult.
	 */
	private static final int CODE_LOCK_SETUP = 1001;

	TextView phoneNumTxt;
	EditText veriCodeEditText;
	Button getVeriCodeBtn;
	Button confirmBtn;

	String phoneNum;
	String password;
	String getVeriType;
	/**
	 * Null before the first send and after expiry; the confirm check reports null as an expired
	 * code.
	 */
	String veriCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_login_veri_code);
		setTitle("验证手机号");

		// The extras are read without a null check, so the screen needs an intent that carries
		// them.
		Bundle extras = getIntent().getExtras();
		phoneNum = extras.getString("phoneNum");
		password = extras.getString("password");
		getVeriType = extras.getString("PJC");

		phoneNumTxt = (TextView) findViewById(R.id.phoneNumTxt);
		veriCodeEditText = (EditText) findViewById(R.id.verifyCodeEditText);
		getVeriCodeBtn = (Button) findViewById(R.id.getVerifyCodeBtn);
		confirmBtn = (Button) findViewById(R.id.login_veri_confirm);
		phoneNumTxt.setText(Common.formatPhoneNum(phoneNum));
		getVeriCodeBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	com.tallefen.car.custom.CountDownTimer countDownTimer = new com.tallefen.car.custom.CountDownTimer() {

		@Override
		public void onTick(long millisUntilFinished) {
			// The button shows the remaining value as a bare number.
			getVeriCodeBtn.setText(String.valueOf(millisUntilFinished));
		}

		@Override
		public void onFinish() {
			// The button is enabled again only here, so it stays disabled for the whole countdown
			// even when the request fails.
			getVeriCodeBtn.setText(getString(R.string.re_send_veri_hint));
			getVeriCodeBtn.setEnabled(true);
		}
	};

	android.os.CountDownTimer expiredTimer;

	// 验证码5分钟后失效
	final void countExpiredTimer() {
		// A new code restarts the window; cancelling the old timer stops it from clearing the new
		// code early.
		if (expiredTimer != null) {
			expiredTimer.cancel();
		}
		// 5 * 60 * 1000 = 300000 ms; ticks do nothing and only onFinish matters.
		expiredTimer = new android.os.CountDownTimer(5 * 60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				veriCode = null;
			}
		}.start();
	}

	HttpResponseHandler<ResponseJsonObj> getVeriCodeListener = new HttpResponseHandler<ResponseJsonObj>() {
		@Override
		public void onStart() {
			// The countdown starts when the request starts, before any reply.
			countDownTimer.start();
			getVeriCodeBtn.setEnabled(false);
			showProgressDialog(getString(R.string.send_progress));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String error, ResponseJsonObj errorResponse) {
			cancelProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content,
				ResponseJsonObj response) {
			cancelProgressDialog();
			if (response == null) {
				ToastUtil.showErrorToast(LoginVeriCodeActivity.this,
						getString(R.string.connect_error), Position.TOP);
			} else if (response.getState() == VERI_CODE_SENT_SUCCESS) {
				// Only a state-1 reply stores a code and starts its expiry.
				veriCode = response.getData().getVeryCode();
				countExpiredTimer();
				ToastUtil.showInfoToast(LoginVeriCodeActivity.this,
						"验证码已经用短信形式发送给手机号" + phoneNum, Position.TOP);
			} else if (response.getState() == VERI_CODE_SENT_FAIL) {
				ToastUtil.showErrorToast(LoginVeriCodeActivity.this,
						getString(R.string.veri_code_send_fail), Position.TOP);
			} else {
				ToastUtil.showInfoToast(LoginVeriCodeActivity.this,
						response.getMessage(), Position.TOP);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.getVerifyCodeBtn) {
			CGAppClient.getVeriCode(this, phoneNum, getVeriType, getVeriCodeListener);
		} else if (v.getId() == R.id.login_veri_confirm) {
			// Checks run in order: empty input, no kept code, mismatch; only a match sends the
			// login with the phone number and password from the extras.
			String typed = veriCodeEditText.getText().toString().trim();
			if (TextUtils.isEmpty(typed)) {
				ToastUtil.showInfoToast(this, getString(R.string.veri_code_hint), Position.TOP);
			} else if (veriCode == null) {
				ToastUtil.showInfoToast(this, getString(R.string.veri_code_expired), Position.TOP);
			} else if (!typed.equals(veriCode)) {
				ToastUtil.showInfoToast(this, getString(R.string.veri_code_error), Position.TOP);
			} else {
				CGAppClient.newLogin(this, phoneNum, password, null, loginListener);
			}
		}
	}

	HttpResponseHandler<ResponseJsonObj> loginListener = new HttpResponseHandler<ResponseJsonObj>() {

		@Override
		public void onStart() {
			confirmBtn.setEnabled(false);
			showProgressDialog("登录中...");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString,
				ResponseJsonObj response) {
			cancelProgressDialog();
			confirmBtn.setEnabled(true);
			if (response == null) {
				ToastUtil.showErrorToast(LoginVeriCodeActivity.this,
						getString(R.string.connect_error), Position.TOP);
			} else if (response.getState() != 0) {
				// Every non-zero state gets the same generic login error.
				ToastUtil.showInfoToast(LoginVeriCodeActivity.this,
						getString(R.string.login_error), Position.TOP);
			} else {
				BaseActivity.ALLOW_ENTER = true;
				// Any earlier stored user is removed before the one with this login's key, phone
				// number and password is inserted.
				CarWizardDBHelper.getInstance().delectCarWizardUser();
				CarWizardUser user = new CarWizardUser();
				user.setmUserKey(response.getData().getUserKey());
				user.setmUserName(phoneNum);
				user.setmPassword(password);
				CarWizardDBHelper.getInstance().insertCarWizardUser(user);
				// The push binding is sent only when PushUtils.hasBind returns true.
				if (PushUtils.hasBind(LoginVeriCodeActivity.this)) {
					new CGAppClientPush().bindDevice(user.getmUserKey(),
							PushUtils.getDeviceID(LoginVeriCodeActivity.this));
				}

				// The lock type must parse as an integer or parseInt throws; the UE list is
				// fetched only after the lock password is saved.
				if (!TextUtils.isEmpty(response.getData().getLockpass())) {
					PreferenceUtils.saveLockPSW(LoginVeriCodeActivity.this,
							Integer.parseInt(response.getData().getLocktype()),
							response.getData().getLockpass());
					CGAppClient.getUEList(LoginVeriCodeActivity.this, user.getmUserKey(),
							getUEListListener);
				} else {
					// 服务器没有手势密码：先设置
					Intent intent = new Intent(LoginVeriCodeActivity.this, LockSetupActivity.class);
					intent.putExtra("phoneNum", phoneNum);
					intent.putExtra(LoginActivity.KEY_LOCK_FROM_LOGIN, true);
					// openMain follows only when setup returns RESULT_OK; otherwise the user stays
					// on this screen.
					startActivityForResult(intent, CODE_LOCK_SETUP);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String responseString, ResponseJsonObj response) {
			cancelProgressDialog();
			confirmBtn.setEnabled(true);
		}
	};

	HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString,
				UEListBean bean) {
			// A null body is not saved, yet login still completes and MainActivity opens.
			if (bean != null) {
				bean.saveInDB(getApplicationContext());
			}
			ToastUtil.showInfoToast(LoginVeriCodeActivity.this, getString(R.string.login_success),
					Position.TOP);
			openMain();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String responseString, UEListBean bean) {
			// The user is already stored at this point, but MainActivity does not open.
			ToastUtil.showErrorToast(LoginVeriCodeActivity.this,
					getString(R.string.connect_error), Position.TOP);
		}
	};

	/**
	 * The login screen (or nothing, when MainActivity asked for the code) lies below, so the task
	 * is cleared before MainActivity opens.
	 */
	final void openMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity of the task, so Back from MainActivity
		// can't come back here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_LOCK_SETUP && resultCode == RESULT_OK) {
			openMain();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
