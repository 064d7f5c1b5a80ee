/*
 * Handles a device-list reply, showing an "adding" progress dialog while the request runs.
 * parseResponse turns the JSON into a UEListBean and, when it carries data, replaces every
 * CGDevice row in the CGApp-db database within one transaction. On success the bean is saved
 * through saveInDB and the screen returns OK and finishes. A null bean or a failure shows an error
 * toast instead.
 */
package com.galnobex;

import android.database.sqlite.SQLiteDatabase;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;

import org.apache.http.Header;

class UEListResponseHandler extends
		BaseJsonHttpResponseHandler<UEListBean> {

	final LockSetupActivity activity;

	UEListResponseHandler(LockSetupActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String responseString, UEListBean bean) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// The server message is shown when the failure body carries one; otherwise a generic
		// connection error is shown.
		if (bean == null || bean.getMessage() == null) {
			ToastUtil.showErrorToast(
					activity.getApplicationContext(),
					activity.getString(R.string.connect_err),
					ToastUtil.Position.TOP);
		} else {
			ToastUtil.showErrorToast(
					activity.getApplicationContext(), bean.getMessage(),
					ToastUtil.Position.TOP);
		}
	}

	SweetAlertDialog mProgressDialog;

	@Override
	public void onStart() {
		mProgressDialog = new SweetAlertDialog(activity,
				SweetAlertDialog.PROGRESS_TYPE);
		mProgressDialog.getProgressHelper().setBarColor(
				activity.getResources().getColor(
						R.color.blue_btn_bg_color));
		mProgressDialog.setTitleText("添加中...");
		mProgressDialog.show();
	}

	@Override
	public void onSuccess(int stateCode, Header[] headers, String jsonObj,
			UEListBean bean) {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if (bean == null) {
			ToastUtil.showErrorToast(
					activity.getApplicationContext(),
					activity.getString(R.string.connect_err),
					ToastUtil.Position.TOP);
			return;
		}

		// 刷新数据
		bean.saveInDB(activity.getApplicationContext());

		activity.setResult(LockSetupActivity.RESULT_OK);
		activity.finish();
	}

	@Override
	protected UEListBean parseResponse(String rawJsonData,
			boolean isFailure) {

		UEListBean bean = GsonTools.getPerson(rawJsonData,
				UEListBean.class);
		// A bean with no data is returned as is without touching the database, so onSuccess still
		// saves it and finishes.
		if (bean == null || bean.getData() == null) {
			return bean;
		}
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(activity
				.getApplicationContext(), "CGApp-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting and inserting inside one transaction means an exception skips
		// setTransactionSuccessful, so endTransaction rolls back and the old device rows stay.
		db.beginTransaction();
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			CGDeviceDao cgDeviceDao = daoSession
					.getCgDeviceDao();
			cgDeviceDao.deleteAll();
			// 保存数据
			cgDeviceDao.insertInTx(bean.getData());
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			// A failed database write discards the parsed bean, so the callback receives null and
			// shows the connection-error toast instead of finishing.
			bean = null;
		} finally {
			db.endTransaction();
			if(db!=null){
				db.close();
			}
		}

		return bean;

	}

}
