/*
 * Checks the three password fields in order and sends one change request, stopping at the first
 * failed check with a hint toast. On success the stored user row is rewritten with the new
 * password and the screen closes. A failed request only shows an error toast and leaves the fields
 * as typed.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BasicResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import org.apache.http.Header;

/**
 * Changes the login password (extra "userKey"): the old password and the new one typed twice go to
 * the server (cp), and on success the stored user keeps the new password for the next auto-login.
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	EditText originalPwd;
	EditText newPwd;
	EditText confirmPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_change_password);
		setTitle("修改密码");
		originalPwd = (EditText) findViewById(R.id.originalPwd);
		newPwd = (EditText) findViewById(R.id.newPwd);
		confirmPwd = (EditText) findViewById(R.id.confirmPwd);
		findViewById(R.id.pwd_change).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three fields are trimmed, so surrounding spaces are neither sent nor compared.
		String oldPassword = originalPwd.getText().toString().trim();
		final String newPassword = newPwd.getText().toString().trim();
		String confirmPassword = confirmPwd.getText().toString().trim();
		// The old password is only checked for emptiness; the format rule applies to the new one,
		// and the match with the confirmation is checked last.
		if (TextUtils.isEmpty(oldPassword)) {
			ToastUtil.showInfoToast(this, "请输入原密码", Position.TOP);
		} else if (TextUtils.isEmpty(newPassword)) {
			ToastUtil.showInfoToast(this, getString(R.string.register_password_hint), Position.TOP);
		} else if (!Common.isPassWordValid(newPassword)) {
			ToastUtil.showInfoToast(this, getString(R.string.serv_password_hint3), Position.TOP);
		} else if (!newPassword.equals(confirmPassword)) {
			ToastUtil.showInfoToast(this, getString(R.string.login_pass_not_same_hint), Position.TOP);
		} else {
			// newPassword is final so the callback can store it after the reply.
			CGAppClient.changePassword(this, getIntent().getStringExtra("userKey"), oldPassword,
					newPassword, new HttpResponseHandler<BasicResponse>() {

						@Override
						public void onStart() {
							showProgressDialog("修改中...");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String raw,
								BasicResponse response) {
							cancelProgressDialog();
							if (response == null) {
								ToastUtil.showErrorToast(ChangePwdActivity.this, "修改密码失败", Position.TOP);
							} else if (response.isState()) {
								// The user is rewritten by deleting the row and inserting the
								// changed object; a null user skips this, but the success toast
								// and finish still follow.
								CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
								if (user != null) {
									user.setmPassword(newPassword);
									CarWizardDBHelper.getInstance().delectCarWizardUser();
									CarWizardDBHelper.getInstance().insertCarWizardUser(user);
								}
								ToastUtil.showSuccessToast(ChangePwdActivity.this, "修改密码成功", Position.MID);
								finish();
							} else if (AppConfig.checkSessionOut(response, MyEvent.ACTION_MODIFY_PSW)) {
								ToastUtil.showInfoToast(ChangePwdActivity.this,
										TextUtils.isEmpty(response.getMessage()) ? "修改密码失败"
												: response.getMessage(), Position.TOP);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								String raw, BasicResponse response) {
							cancelProgressDialog();
							ToastUtil.showErrorToast(ChangePwdActivity.this, "修改密码失败", Position.TOP);
						}
					});
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
