/*
 * A base HttpResponseHandler for screen-bound requests. onStart shows a cancelable progress dialog
 * titled with the subclass's tipMsg(). onSuccess dismisses the dialog, and onFailure dismisses it
 * and also shows an error toast. Both do this only while the activity is still not finishing.
 */
package com.tallefen.car.content;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallefen.car.R;
import com.tallefen.car.util.ToastUtil;

import org.apache.http.Header;

public abstract class CGGeniusHttpResponse<T> implements HttpResponseHandler<T> {

	Activity mActivity;
	SweetAlertDialog mDialog;

	public CGGeniusHttpResponse(Activity mActivity) {
		super();
		this.mActivity = mActivity;
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
			T arg4) {
		// The toast appears only when a dialog was created. So a failure after onStart ran with a
		// null activity shows nothing.
		if(mDialog!=null&&mActivity!=null&&!mActivity.isFinishing()){
			mDialog.dismiss();
			ToastUtil.showErrorToast(mActivity,
					mActivity.getString(R.string.request_error), ToastUtil.Position.BTM);
		}
	}

	@Override
	public void onStart() {
		if (mActivity != null) {
			// This climbs to the outermost parent activity and keeps it in mActivity, so the
			// dialog and the later finishing checks use that activity.
			while (mActivity.getParent() != null) {
				mActivity = mActivity.getParent();
			}
			mDialog = new SweetAlertDialog(mActivity,
					SweetAlertDialog.PROGRESS_TYPE);
			mDialog.getProgressHelper().setBarColor(
					mActivity.getResources().getColor(R.color.colorRedAlert));
			mDialog.setTitleText(tipMsg());
			mDialog.setCancelable(true);
			mDialog.show();
		}
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2, T arg3) {
		if (mDialog != null && mActivity != null && !mActivity.isFinishing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 提示消息
	 */
	public abstract String tipMsg();
}
