/*
 * Shows a progress dialog when the add_lock request starts and dismisses it on either outcome. A
 * success reply with state 0 saves the lock value to preferences and stores any USER extra in the
 * database. It then returns OK from the setup screen and closes it; every other outcome only shows
 * a toast.
 */
package com.galnobex;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallefen.car.activity.BaseActivity;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;

import org.apache.http.Header;

 class SetLockResponseHandler implements HttpResponseHandler<BaseResponse> {

	 final LockSetupActivity activity;

	/**
	 * Created in onStart; the callbacks null-check it, so a result that arrives without onStart
	 * having run does not fail here.
	 */
	SweetAlertDialog mProgressDialog;
	final String lockValue;

	SetLockResponseHandler(LockSetupActivity activity, String lockValue) {
		super();
		this.activity = activity;
		this.lockValue = lockValue;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String responseString, BaseResponse response) {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// A missing parsed body gets a generic connection-error toast, while a body with a null
		// message shows nothing.
		if (response == null) {
			ToastUtil.showInfoToast(activity.getApplicationContext(),
					activity.getString(R.string.connect_err),
					ToastUtil.Position.TOP);
		} else {
			if (response.getMessage() != null) {
				ToastUtil.showInfoToast(activity.getApplicationContext(),
						response.getMessage(), ToastUtil.Position.TOP);
			}
		}
	}

	@Override
	public void onStart() {
		mProgressDialog = new SweetAlertDialog(
				activity, SweetAlertDialog.PROGRESS_TYPE);
		mProgressDialog.getProgressHelper().setBarColor(
				activity.getResources().getColor(R.color.blue_btn_bg_color));
		mProgressDialog.setTitleText("设置中...");
		mProgressDialog.show();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString, BaseResponse response) {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if (response != null) {
			// State 0 is the only value treated as success; any other state shows the server
			// message if there is one.
			if (response.getState() == 0) {

				// 保存密码
				PreferenceUtils.saveLockPSW(activity, 0, lockValue);

				// 保存到db
				CarWizardUser user = (CarWizardUser) activity.getIntent()
						.getExtras()
						.getSerializable("USER");
				if (user != null) {
					CarWizardDBHelper.getInstance().insertCarWizardUser(user);
					BaseActivity.ALLOW_ENTER = true;
				}
				ToastUtil.showSuccessToast(activity.getApplicationContext(),
						"设置手势解锁密码成功", ToastUtil.Position.MID);

				activity.setResult(LockSetupActivity.RESULT_OK);
				activity.finish();

			} else {
				if (response.getMessage() != null) {
					ToastUtil.showInfoToast(activity.getApplicationContext(),
							response.getMessage(), ToastUtil.Position.TOP);

				}
			}
		} else {
			// A success callback without a parsed body is reported as a bad network, not as a
			// connection error.
			ToastUtil.showInfoToast(activity.getApplicationContext(),
					activity.getResources().getString(R.string.bad_network),
					ToastUtil.Position.TOP);
		}
	}

}
