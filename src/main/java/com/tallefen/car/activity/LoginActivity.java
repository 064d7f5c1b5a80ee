/*
 * Runs a sign-in screen that takes a phone number and a password. login() checks the input on the
 * device, then asks the server whether the account exists through checkAccountListener. If it
 * exists, the password is sent through loginListener. On success the credentials are stored in the
 * local database and the server's lock password is saved. The screen then either reports back to a
 * timed-out session or loads the UE list through getUEListListener before opening MainActivity.
 * setWidgetState locks the form while requests run, and side flows (register, lock setup,
 * verification code) return through onActivityResult.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.dd.processbutton.iml.ActionProcessButton.Mode;
import com.galnobex.LockSetupActivity;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.custom.PhoneNumEditText;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.PushUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements
		ISimpleDialogListener {
	private static final String TAG = "LoginStepOneActivity";
	
	EditText pwdTxt;
	PhoneNumEditText phoneNumEditTxt;
	private ActionProcessButton btnSignIn;
	private TextView phoneNumTip;
	private CheckBox psw_sec_button;

	/**
	 * Request code for the "number not registered" dialog; onPositiveButtonClicked matches on it.
	 */
	private static final int CODE_DIALOG_TOAST_REGISTER = 1;

	/**
	 * Request codes for startActivityForResult. CODE_REGISTER and CODE_LOGIN lead to MainActivity
	 * on RESULT_OK, while CODE_UPDATE_MOBILE has no case in onActivityResult.
	 */
	public static final int CODE_REGISTER = 1000;
	public static final int CODE_LOGIN = 1001;
	public static final int CODE_UPDATE_MOBILE = 1002;
	/**
	 * Extra set to true when loginListener opens LockSetupActivity.
	 */
	public static final String KEY_LOCK_FROM_LOGIN = "KEY_LOCK_FROM_LOGIN"; 

	/**
	 * Reopens this activity with the sessionTimeOut flag and the event's action ID. onCreate then
	 * logs in again with the stored credentials, and loginListener posts MyEvent(actionID, 4).
	 * FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
	 */
	public static void sessionTimeOut(final Context context,final MyEvent event){
		ToastUtil.showInfoToast(context, "登录超时，请重新登录", Position.MID);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("sessionTimeOut", true);
		intent.putExtra("ActionID", event.getActionID());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * 判断手机号是否存在返回状态 2 此号码存在 1 此号码不存在
	 */
	private static final int ACCOUNT_EXIST = 2;
	private static final int ACCOUNT_NOT_EXIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);

		setContentView(R.layout.activity_login_edition_2);

		// init must run before addSpan, which writes to phoneNumTip found in init.
		init();

		addSpan();
		// Automatic re-login after a timeout. Both setText and setmText are filled because login
		// reads getmText while the register dialog reads getText. With no stored user the form
		// stays empty.
		if(getIntent().getBooleanExtra("sessionTimeOut", false)){
			CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
			if(user != null){
				phoneNumEditTxt.setText(user.getmUserName());
				phoneNumEditTxt.setmText(user.getmUserName());
				pwdTxt.setText(user.getmPassword());
				login();
			}
		}
	}

	/**
	 * Colours the characters at index 5 and 6 of the hint (end 7 is exclusive), and makes them
	 * bold italic at 1.2x size. The string must have at least 7 characters or setSpan throws
	 * IndexOutOfBoundsException.
	 */
	public void addSpan() {

		String text = getString(R.string.login_hint_phone_number);
		SpannableString ss = new SpannableString(text);
		ForegroundColorSpan fcs = new ForegroundColorSpan(
				Color.parseColor("#A051AC"));

		StyleSpan bss1 = new StyleSpan(Typeface.BOLD_ITALIC);
		RelativeSizeSpan bss2 = new RelativeSizeSpan(1.2f);

		ss.setSpan(fcs, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(bss1, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(bss2, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		phoneNumTip.setText(ss);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both the forget-password menu item and the home button just close the screen.
		switch (item.getItemId()) {
		case R.id.action_forget_password:
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void findPSW(View view) {
		Intent intent = new Intent(this, FindPSWActivity.class);
		intent.putExtra("PJC", "FA");
		intent.putExtra("KEY_PSW_TYPE", 0);
		startActivity(intent);
	}

	public void init() {
		phoneNumEditTxt = (PhoneNumEditText) findViewById(R.id.login_edit_phonenum);
		pwdTxt = (EditText) findViewById(R.id.login_edit_password);
		phoneNumTip = (TextView) findViewById(R.id.txt_phone_number_tip);

		btnSignIn = (ActionProcessButton) findViewById(R.id.buttonSignIn);
		// In ENDLESS mode any nonzero progress shows a looping animation; setWidgetState uses 1 to
		// start it and 0 to stop it.
		btnSignIn.setMode(Mode.ENDLESS);

		btnSignIn.setColorScheme(
				getResources().getColor(R.color.red_pressed_progress),
				getResources().getColor(R.color.red_normal_progress),
				getResources().getColor(R.color.blue_pressed_progress),
				getResources().getColor(R.color.blue_normal_progress));

		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		// 是否明文显示密码
		psw_sec_button = (CheckBox) findViewById(R.id.psw_sec_btn);
		psw_sec_button
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Changing the transformation method moves the cursor, so each branch puts
						// it back at the end of the text.
						if (isChecked) {
							pwdTxt.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
							pwdTxt.setSelection(pwdTxt.getText().toString().length());
						} else {
							pwdTxt.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
							pwdTxt.setSelection(pwdTxt.getText().toString().length());
						}
					}
				});

		findViewById(R.id.todo_register).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						register(v);
					}
				});
		findViewById(R.id.todo_find_psw).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findPSW(v);
					}
				});
	}
	
	/**
	 * The guards run in order, and each failing one shows a toast and returns before the form is
	 * locked. Only the account check is sent here; the password goes out later from
	 * checkAccountListener.
	 */
	public void login() {
		String phoneNumber = phoneNumEditTxt.getmText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showInfoToast(LoginActivity.this,
					getString(R.string.login_hint_phone_number), Position.TOP);
			return;
		}
		if (!Common.isPhoneNumberValid(phoneNumber)) {
			ToastUtil.showInfoToast(LoginActivity.this,
					getString(R.string.register_toast_number_error),
					Position.TOP);
			return;
		}
		if (TextUtils.isEmpty(pwdTxt.getText().toString())) {
			ToastUtil.showInfoToast(LoginActivity.this,
					getString(R.string.login_hint_password), Position.TOP);

			return;
		}
		// Network is checked here and again in checkAccountListener before the second request.
		if (!AndroidTool.checkNetWork(this)) {
			ToastUtil.showErrorToast(LoginActivity.this,
					getString(R.string.network_hint), Position.TOP);
			return;
		}
		CGAppClient.checkAccount(LoginActivity.this, phoneNumber,checkAccountListener);
	}
	
	/**
	 * onStart locks the form. Every branch re-enables it except ACCOUNT_EXIST with network, which
	 * keeps it locked while newLogin runs.
	 */
	HttpResponseHandler<ResponseJsonObj> checkAccountListener = new HttpResponseHandler<ResponseJsonObj>(){

		@Override
		public void onStart() {
			setWidgetState(false);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, ResponseJsonObj responseJsonObj) {
			if (responseJsonObj != null) {
				int state = responseJsonObj.getState();
				if (state == ACCOUNT_EXIST) { // 该号码存在
					if (AndroidTool.checkNetWork(LoginActivity.this)) {
						String pwd = pwdTxt.getText().toString().trim();
						CGAppClient.newLogin(LoginActivity.this,
								phoneNumEditTxt.getmText().toString(), pwd, null, loginListener);

					} else {
						setWidgetState(true);
						ToastUtil.showErrorToast(LoginActivity.this,
								getString(R.string.network_hint),
								Position.TOP);
					}

				} else if (state == ACCOUNT_NOT_EXIST) { // 该号码不存在
					setWidgetState(true);
					// Positive button is handled in onPositiveButtonClicked under
					// CODE_DIALOG_TOAST_REGISTER; the negative button does nothing.
					SimpleDialogFragment.createBuilder(LoginActivity.this, getSupportFragmentManager())
							.setRequestCode(CODE_DIALOG_TOAST_REGISTER)
							.setTitle("提示")
							.setMessage("手机号码(+86)" + phoneNumEditTxt.getText().toString().trim() + "不存在，是否需要注册?")
							.setPositiveButtonText("确定")
							.setNegativeButtonText("取消").show();
					
				} else {
					// Any other state shows the server's own message.
					setWidgetState(true);
					ToastUtil.showInfoToast(LoginActivity.this,
							responseJsonObj.getMessage(), Position.TOP);
				}
			} else {
				setWidgetState(true);
				ToastUtil.showErrorToast(LoginActivity.this,
						getString(R.string.connect_error), Position.TOP);
			}
		}

		// Failure only unlocks the form; no message is shown.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				ResponseJsonObj responseJsonObj) {
			setWidgetState(true);
		}
		
	};
	
	/**
	 * onStart is empty because checkAccountListener already locked the form.
	 */
	HttpResponseHandler<ResponseJsonObj> loginListener = new HttpResponseHandler<ResponseJsonObj>(){

		@Override
		public void onStart() {
			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, ResponseJsonObj responseJsonObj) {
			if (responseJsonObj != null) {

				String password = pwdTxt.getText().toString();
				int resultState = responseJsonObj.getState();
				// State 0 means signed in, 2 sends the user to code verification, and anything
				// else shows login_error.
				if (resultState == 0) {
					BaseActivity.ALLOW_ENTER = true;
					// Replaces the stored user record; these are the credentials onCreate reloads
					// after a session timeout.
					CarWizardDBHelper.getInstance().delectCarWizardUser();
					CarWizardUser user = new CarWizardUser();
					user.setmUserKey(responseJsonObj.getData().getUserKey());
					user.setmUserName(phoneNumEditTxt.getmText().toString());
					user.setmPassword(password);
					CarWizardDBHelper.getInstance().insertCarWizardUser(user);

					if (!TextUtils.isEmpty(responseJsonObj.getData()
							.getLockpass())) {//服务器已经拥有了密码，本地应该被更新

						// locktype is parsed with Integer.parseInt, which throws
						// NumberFormatException if it is not an integer string.
						PreferenceUtils.saveLockPSW(LoginActivity.this, Integer
								.parseInt(responseJsonObj.getData()
										.getLocktype()), responseJsonObj
								.getData().getLockpass());
						// Timeout path: posts the event with the saved action ID and state 4, then
						// closes, leaving the form locked since the screen is going away. Normal
						// path: the form stays locked until getUEListListener answers.
						if(getIntent().getBooleanExtra("sessionTimeOut", false)){
							int actionID = getIntent().getIntExtra("ActionID", -1);
							EventBus.getDefault().post(new MyEvent(actionID, 4));
							finish();
							
						}else{
							CGAppClient.getUEList(LoginActivity.this, user.getmUserKey(),
									getUEListListener);
						}
						
						// Runs in both branches above, because finish() and the async request do
						// not stop this method.
						if(PushUtils.hasBind(LoginActivity.this)){
							CGAppClientPush push = new CGAppClientPush();
							push.bindDevice(user.getmUserKey(),PushUtils.getDeviceID(LoginActivity.this));
						}

					} else {//服务器没有密码
						// Server has no lock password: the user is already stored, and
						// LockSetupActivity is opened under CODE_LOGIN. A RESULT_OK result leads
						// to MainActivity through onActivityResult.
						setWidgetState(true);
						Intent intent = new Intent();
						intent.putExtra("phoneNum", phoneNumEditTxt.getmText()
								.toString());
						intent.putExtra(KEY_LOCK_FROM_LOGIN, true);
						intent.setClass(LoginActivity.this,
								LockSetupActivity.class);
						startActivityForResult(intent, CODE_LOGIN);
					}

				} else if (resultState == 2) {
					setWidgetState(true);
					requestVerification();
				} else {
					setWidgetState(true);
					ToastUtil.showInfoToast(LoginActivity.this,
							getString(R.string.login_error), Position.TOP);
				}
			} else {
				setWidgetState(true);
				ToastUtil.showErrorToast(LoginActivity.this,
						getString(R.string.connect_error), Position.TOP);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				ResponseJsonObj responseJsonObj) {
			setWidgetState(true);
		}
		
	};

	/**
	 * Sends the phone number, the untrimmed password and "PJC" set to "UP" to
	 * LoginVeriCodeActivity under CODE_UPDATE_MOBILE.
	 */
	public void requestVerification() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("PJC", "UP");
		data.putString("phoneNum", phoneNumEditTxt.getmText());
		data.putString("password", pwdTxt.getText().toString());
		intent.putExtras(data);

		intent.setClass(this, LoginVeriCodeActivity.class);
		startActivityForResult(intent, CODE_UPDATE_MOBILE);
	}
	
	/**
	 * false sets progress 1 and disables the button and both inputs; true sets progress 0 and
	 * enables them. The password checkbox and the register and find-password links are left alone.
	 */
	final void setWidgetState(boolean enable){
		if(enable){
			btnSignIn.setProgress(0);
		}else{
			btnSignIn.setProgress(1);
		}
		btnSignIn.setEnabled(enable);
		phoneNumEditTxt.setEnabled(enable);
		pwdTxt.setEnabled(enable);
	}

	/**
	 * Opens registration with no number; onPositiveButtonClicked opens the same screen with the
	 * typed number.
	 */
	public void register(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RegisterStepOneActivity.class);
		startActivityForResult(intent, CODE_REGISTER);
	}

	/**
	 * Final step of a normal login. A null bean shows connect_error and stays here; otherwise the
	 * list is saved, then MainActivity opens without the KEY_REFRESH extra that onActivityResult
	 * adds.
	 */
	HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>(){

		@Override
		public void onStart() {
			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, UEListBean uEListBean) {
			setWidgetState(true);
			if (uEListBean == null) {
				ToastUtil.showErrorToast(LoginActivity.this,
						getString(R.string.connect_error), Position.TOP);
				return;
			}
			uEListBean.saveInDB(getApplicationContext());
			ToastUtil.showInfoToast(LoginActivity.this, getString(R.string.login_success), Position.TOP);
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				UEListBean uEListBean) {
			// Failure only unlocks the form, so the user can press sign in again; the user stored
			// by loginListener stays in the database.
			setWidgetState(true);
		}
		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Called for every returning request code, before the switch.
		cancelProgressDialog();
		switch (requestCode) {
		case CODE_REGISTER:
		case CODE_LOGIN:
			// On any other result the user stays here with the form enabled, since both launching
			// paths unlock it before starting the child screen.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.putExtra("KEY_REFRESH", true);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case CODE_DIALOG_TOAST_REGISTER:
			Intent intent1 = new Intent();
			Bundle data = new Bundle();
			// Uses getText, the text as displayed, not getmText, which login sends.
			String phoneNum = phoneNumEditTxt.getText().toString();
			data.putString("phoneNum", phoneNum);
			intent1.putExtras(data);
			intent1.setClass(this, RegisterStepOneActivity.class);
			startActivityForResult(intent1, CODE_REGISTER);
			break;
		}
	}
	
	/**
	 * Neutral and negative buttons do nothing; the form was already unlocked before the dialog was
	 * shown.
	 */
	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
}
