/*
 * Looks up a device by serial number and opens its detail screen. The user types the number or
 * fills it by scanning a barcode through CaptureActivity. The query button, or an incoming
 * MyEvent, runs queryUEAction, which normalizes the text and passes it to loadData. loadData sends
 * the request with the user key stored in CarWizardDBHelper, shows a progress dialog when the
 * request starts and closes it on every outcome. A state 0 reply with data starts
 * DeviceDetailActivity; other replies end in a toast or a posted event.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.client.android.CaptureActivity;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UeDetailResponse;
import com.tallefen.car.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class SNSearchActivity extends BaseActivity{
	
	/**
	 * Put in the launch bundle under key CFF, so DeviceDetailActivity can tell that this screen
	 * started it.
	 */
	public static final String COME_FROM = "SNSA";
	
	/**
	 * Only one progress dialog is tracked: dialog() replaces it and cancelDialog() closes it.
	 */
	SweetAlertDialog mProgressDialog = null;
	
	private EditText mSpiritNumberEditText = null;
	
	InputMethodManager mInputMethodManager;
	
	/**
	 * Does nothing when the field is empty; otherwise the text is trimmed and upper-cased, so "
	 * ab12 " is sent as "AB12". Text of only spaces passes the empty check and is sent as an empty
	 * string.
	 */
	final void queryUEAction(){
		String edit = mSpiritNumberEditText.getText().toString();
		if(!TextUtils.isEmpty(edit)){
			loadData(edit.trim().toUpperCase());
		}
	}
	
	void cancelDialog() {
		if (null != mProgressDialog) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * Each call closes any earlier dialog before replacing mProgressDialog with a new one.
	 */
	void dialog() {
		cancelDialog();
		mProgressDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		mProgressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.holo_blue_bright));
		mProgressDialog.setTitleText(getString(R.string.query_is_processing));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	
	public void loadData(final String sn){

		// The request callbacks drive the dialog: onStart opens it, and both onFailure and
		// onSuccess close it before reporting.
		CGAppClient.queryUeDetail(this,
		CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(), sn,
		new HttpResponseHandler<UeDetailResponse> () {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, UeDetailResponse bean) {
				cancelDialog();
				ToastUtil.showErrorToast(SNSearchActivity.this, getString(R.string.server_error),ToastUtil.Position.TOP);
			}

			@Override
			public void onStart() {
				dialog();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					UeDetailResponse bean) {
				cancelDialog();
				if(null!= bean){
					// Here state 0 means success. State 1 posts MyEvent(17, 3) and shows nothing.
					// Any other state shows the server's message, or a generic server error when
					// that message is null.
					if(bean.getState() == 0 ){
						if(null != bean.getData()){
							Intent intent = new Intent();
							intent.setClass(SNSearchActivity.this, DeviceDetailActivity.class);
							Bundle mBundle = new Bundle();
							// Only the serial number is set on this CGDevice; the fetched details
							// travel separately under key UD.
							CGDevice gDevice = new CGDevice();
							gDevice.setSpiritSn(sn);
							mBundle.putSerializable("CarWizardMessageObj", gDevice);
							mBundle.putSerializable("UD", bean.getData());
							mBundle.putString("CFF", COME_FROM);
							intent.putExtras(mBundle);
							startActivity(intent);
						}else {
							ToastUtil.showInfoToast(SNSearchActivity.this, getString(R.string.no_car_info), ToastUtil.Position.TOP);
						}
					}else if(bean.getState() == 1 ){
						EventBus.getDefault().post(
								new MyEvent(17, 3));
					}else if(null != bean.getMessage()){
						ToastUtil.showInfoToast(SNSearchActivity.this, bean.getMessage(), ToastUtil.Position.TOP);
					}else {
						ToastUtil.showErrorToast(SNSearchActivity.this, getString(R.string.server_error), ToastUtil.Position.TOP);	
					}
				}else{
					ToastUtil.showErrorToast(SNSearchActivity.this, getString(R.string.server_error),ToastUtil.Position.TOP);	
				}
			}
		});
	}

	/**
	 * 扫一扫
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 20 matches the one the scan button uses, so only scanner results fill the
		// field; a scan does not start a query by itself.
		switch (requestCode) {
		//条形码
			case 20 :
				if(resultCode==RESULT_OK)
				{
					Bundle b = data.getExtras();
					String strScanResult = b.getString("RESULT");
					mSpiritNumberEditText.setText(strScanResult);
					// Moves the cursor to the end of the scanned text.
					mSpiritNumberEditText.setSelection(strScanResult.length());
				}
			break;
			default:break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("查一查");
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_small_search);
		mSpiritNumberEditText = (EditText) findViewById(R.id.et_sn);
		findViewById(R.id.bt_scan_sn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard before handing over to the scanner.
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Intent intent = new Intent();
				intent.setClass(SNSearchActivity.this, CaptureActivity.class);
				SNSearchActivity.this.startActivityForResult(intent, 20);
			}
		});
		
		
		
		findViewById(R.id.bt_query).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queryUEAction();
			}
		});
	}

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		
		// An event of type 4 with action 17 repeats the query with whatever is in the field at
		// that moment.
		if (event.getType() == 4) {
			
			
			
			if (event.getActionID() == 17) {
			
				queryUEAction();
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
