/*
 * Final step of both the register flow and the password-reset flow. It reads the phone number and
 * flow markers from the launching Intent, then checks that the two typed passwords are non-empty,
 * pass Common.isPassWordValid and match. It then calls CGAppClient.register or
 * CGAppClient.setPassword, and either success handler logs straight in with the same phone number
 * and password through loginListener, which builds a CarWizardUser. The reset path then returns
 * RESULT_OK. The register path shows a confirmation dialog that leads to LockSetupActivity, and
 * RESULT_OK or 11 from that screen is passed back to this activity's caller.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.dd.processbutton.iml.ActionProcessButton.Mode;
import com.galnobex.LockSetupActivity;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;

import org.apache.http.Header;

public class RegisterStepThreeActivity extends BaseActivity implements
		View.OnClickListener, ISimpleDialogListener {

	private static final String TAG = "RegisterStepThreeActivity";
	/**
	 * Extra keys used when launching LockSetupActivity: USER carries the CarWizardUser built after
	 * login, and IS_REGISTER is always put as true.
	 */
	public static final String USER="USER";
	public static final String IS_REGISTER="IS_REGISTER";

	/**
	 * Both password fields are read in onClick and are disabled together with the active button
	 * while a request runs.
	 */
	EditText passwordOneTxt;
	private EditText passwordTwoTxt;
	private ActionProcessButton registerBtn;
	private ActionProcessButton findPwdBtn;
	/**
	 * Filled in init from the "phoneNum" extra; it is sent to the server unchanged and reused as
	 * the user name for the automatic login.
	 */
	String phoneNum;
	/**
	 * Value of the "PJC" extra; when non-null, onClick takes the setPassword branch instead of
	 * register, and the login handler finishes with RESULT_OK instead of showing the dialog.
	 */
	String pageCome;
	private String comeFrom;
	private String loadingDialogString;
	/**
	 * Null until loginListener succeeds; it is then handed to LockSetupActivity under USER.
	 */
	CarWizardUser mCarWizardUser;

	private StepView stepView;

	private SweetAlertDialog mProgressDialog;

	/**
	 * Only one of the two buttons is looked up and wired, chosen by the "PJC" extra: "FA" shows
	 * register_three_confirm (findPwdBtn), and anything else shows register_three_register
	 * (registerBtn). The launching Intent must carry an extras Bundle, because getExtras() is
	 * dereferenced directly.
	 */
	public void init() {
		passwordOneTxt = (EditText) findViewById(R.id.register_password_one);
		passwordTwoTxt = (EditText) findViewById(R.id.register_password_two);
		stepView = (StepView) findViewById(R.id.stepview);
		stepView.setStepCounts(3);
		stepView.showStep(3);
		Bundle extras = this.getIntent().getExtras();
		phoneNum = extras.getString("phoneNum");
		pageCome = extras.getString("PJC");
		comeFrom = extras.getString("CFF");
		if (pageCome != null && pageCome.equals("FA")) {
			loadingDialogString = getString(R.string.setting_password_progress);
			// Within the "FA" path, a "CFF" extra of "LSTA" shrinks the step view from step 3 of 3
			// to step 2 of 2.
			if (comeFrom != null && comeFrom.equals("LSTA")) {
				stepView.setStepCounts(2);
				stepView.showStep(2);
			}
			findPwdBtn = (ActionProcessButton) findViewById(R.id.register_three_confirm);
			findPwdBtn.setMode(Mode.ENDLESS);// Endless mode
			findPwdBtn.setColorScheme(getResources()
					.getColor(R.color.material_blue_grey_800),
					getResources().getColor(R.color.material_blue_grey_500),
					getResources().getColor(R.color.material_blue_grey_300),
					getResources().getColor(R.color.material_blue_grey_100));
			findPwdBtn.setVisibility(View.VISIBLE);
			findPwdBtn.setOnClickListener(this);

		} else {
			loadingDialogString = getString(R.string.register_progress);
			registerBtn = (ActionProcessButton) findViewById(R.id.register_three_register);
			registerBtn.setMode(Mode.ENDLESS);// Endless mode
			registerBtn.setColorScheme(getResources().getColor(
					R.color.material_blue_grey_800),
					getResources().getColor(R.color.material_blue_grey_500),
					getResources().getColor(R.color.material_blue_grey_300),
					getResources().getColor(R.color.material_blue_grey_100));
			registerBtn.setVisibility(View.VISIBLE);
			registerBtn.setOnClickListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_register_three);
		// init has to run after setContentView, since every view it touches is found by id in that
		// layout.
		init();
	}

	/**
	 * Progress 1 puts the ActionProcessButton into its running state and 0 returns it to normal;
	 * the password fields are toggled with it so they cannot be edited mid-request. This method
	 * drives registerBtn, while setFindPwdWidgetState drives findPwdBtn.
	 */
	final void setWidgetState(boolean enable) {
		if (enable) {
			registerBtn.setProgress(0);
		} else {
			registerBtn.setProgress(1);
		}
		passwordOneTxt.setEnabled(enable);
		passwordTwoTxt.setEnabled(enable);
	}

	final void setFindPwdWidgetState(boolean enable) {
		if (enable) {
			findPwdBtn.setProgress(0);
		} else {
			findPwdBtn.setProgress(1);
		}
		passwordOneTxt.setEnabled(enable);
		passwordTwoTxt.setEnabled(enable);
	}

	void cancelDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	void dialog(String loadingContent) {
		mProgressDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		mProgressDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.blue_btn_bg_color));
		mProgressDialog.setTitleText(loadingContent);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	@Override
	public void onClick(View v) {

		// Checks run in order and the first one that fails shows a toast and stops. For example,
		// two passwords that are each valid but differ by one character reach only the mismatch
		// toast, and no request is sent.
		if (v.getId() == R.id.register_three_register
				|| v.getId() == R.id.register_three_confirm) {

			String passwordOne = passwordOneTxt.getText().toString().trim();
			String passwordTwo = passwordTwoTxt.getText().toString().trim();

			if (TextUtils.isEmpty(passwordOne)) {
				ToastUtil.showInfoToast(getApplicationContext(),
						getString(R.string.register_password_hint),
						ToastUtil.Position.TOP);
			} else if (!Common.isPassWordValid(passwordOne)) {
				ToastUtil.showInfoToast(getApplicationContext(),
						getString(R.string.serv_password_hint3),
						ToastUtil.Position.TOP);
			} else if (TextUtils.isEmpty(passwordTwo)) {
				ToastUtil.showInfoToast(getApplicationContext(),
						getString(R.string.register_confirm_password_hint),
						ToastUtil.Position.TOP);
			} else if (!Common.isPassWordValid(passwordTwo)) {
				ToastUtil.showInfoToast(getApplicationContext(),
						getString(R.string.serv_password_hint3),
						ToastUtil.Position.TOP);
			} else if (!passwordOne.equals(passwordTwo)) {
				ToastUtil.showInfoToast(getApplicationContext(),
						getString(R.string.login_pass_not_same_hint),
						ToastUtil.Position.TOP);
			} else if (pageCome != null) {
				if (pageCome.equals("FA")) {
					setFindPwdWidgetState(false);

					CGAppClient
							.setPassword(this, phoneNum, passwordOneTxt
									.getText().toString(), setPwdListener);
				}
			} else {
				setWidgetState(false);
				CGAppClient.register(this, phoneNum, passwordOneTxt.getText()
						.toString(), registerListener);
			}
		}
	}

	HttpResponseHandler<ResponseJsonObj> registerListener = new HttpResponseHandler<ResponseJsonObj>() {
		@Override
		public void onStart() {
		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String error, ResponseJsonObj errorResponse) {
			// On a network failure the button and fields are re-enabled so the user can submit
			// again.
			setWidgetState(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content,
				ResponseJsonObj successResponse) {
			setWidgetState(true);
			// State 1 means the account was created and triggers an automatic login with the
			// trimmed password; state 0 shows register_failed, and any other state re-enables the
			// form without a message.
			if (successResponse.getState() == 1) {

				CGAppClient.newLogin(RegisterStepThreeActivity.this, phoneNum,
						passwordOneTxt.getText().toString().trim(), null,
						loginListener);

			} else if (successResponse.getState() == 0) {
				ToastUtil.showInfoToast(getApplicationContext(),
						getString(R.string.register_failed),
						ToastUtil.Position.TOP);
			}
		}
	};

	HttpResponseHandler<ResponseJsonObj> setPwdListener = new HttpResponseHandler<ResponseJsonObj>() {
		@Override
		public void onStart() {
		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String error, ResponseJsonObj errorResponse) {
			setFindPwdWidgetState(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content,
				ResponseJsonObj successResponse) {
			setFindPwdWidgetState(true);
			// Unlike registerListener, every state other than 1 is reported as
			// set_password_failed.
			if (successResponse.getState() == 1) {

				CGAppClient.newLogin(RegisterStepThreeActivity.this, phoneNum,
						passwordOneTxt.getText().toString().trim(), null,
						loginListener);

			} else {
				ToastUtil.showInfoToast(getApplicationContext(),
						getString(R.string.set_password_failed),
						ToastUtil.Position.MID);
			}
		}
	};

	HttpResponseHandler<ResponseJsonObj> loginListener = new HttpResponseHandler<ResponseJsonObj>() {
		@Override
		public void onStart() {
		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String error, ResponseJsonObj errorResponse) {
			// The account or new password already exists on the server at this point, so a failed
			// automatic login only asks the user to sign in by hand.
			ToastUtil.showInfoToast(getApplicationContext(),
					"自动登录失败，请返回登录页面手动登录", ToastUtil.Position.MID);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content,
				ResponseJsonObj successResponse) {
			// This handler treats state 0 as a successful login; other states leave the screen
			// unchanged.
			if (successResponse.getState() == 0) {

				// 保存用户信息
                mCarWizardUser = new CarWizardUser();
                // When the response has no data, the user key stays unset and only name and
                // password are stored.
                if(successResponse.getData()!=null){

                    mCarWizardUser.setmUserKey(successResponse.getData().getUserKey());
                }
                mCarWizardUser.setmUserName(phoneNum);
                mCarWizardUser.setmPassword(passwordOneTxt.getText().toString().trim());
				// The reset path ends here with RESULT_OK. The register path waits on the dialog,
				// whose positive button continues in onPositiveButtonClicked.
				if (pageCome != null) {
					ToastUtil.showSuccessToast(getApplicationContext(),
							"密码设置成功，请牢记您的密码！", ToastUtil.Position.MID);
					setResult(RESULT_OK);
					finish();
				} else {
					mAlertDialog("注册成功，请牢记您的密码！");
				}
			}
		}
	};

	/**
	 * Request code 101 ties this dialog to the matching case in onPositiveButtonClicked, which
	 * this activity receives as the ISimpleDialogListener.
	 */
	void mAlertDialog(String message) {
		SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager())
				.setTitle("提示")
				.setRequestCode(101).setMessage(message)
				.setPositiveButtonText("确认").show();

	}

	/**
	 * The dialog sets only a positive button, so the negative and neutral callbacks have nothing
	 * to handle.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	// 这里的requestCode就是在mAlertDialog中setRequestCode传入的值
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case 101:
			Intent intent = new Intent();
			intent.putExtra("phoneNum", phoneNum);
			if (pageCome != null && pageCome.equals("FA")) {
				intent.putExtra("PJC", "FA");
			}
			intent.putExtra(IS_REGISTER, true);
            // mAlertDialog is called only after loginListener has assigned mCarWizardUser, so it
            // is non-null when this runs.
            intent.putExtra(USER,mCarWizardUser);
			intent.setClass(this, LockSetupActivity.class);
			startActivityForResult(intent, 1000);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Any result from LockSetupActivity closes this screen. RESULT_OK and 11 are forwarded to
		// this activity's caller, and other codes leave the result that was already set.
		case 1000:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			} else if (resultCode == 11) {
				setResult(11);
			}
			finish();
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
		// The toolbar_about item and the Up arrow both simply close the screen.
		case R.id.toolbar_about:
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
