/*
 * Checks a user-entered code of up to six characters against the server for the device named in
 * the launch extras, then refreshes the stored device list. onClick validates the text and calls
 * checkLastSixNum with the userKey and mSn extras from the intent. checkSimNumListener disables
 * the input while the request runs and, on success, requests the device list. That list's listener
 * saves it to the database, returns RESULT_OK and finishes. A MyEvent of type 4 and action 11
 * repeats the check using the user key from the database instead of the intent.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BasicResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class SixNumInputActivity extends BaseActivity implements
		View.OnClickListener {

	private ActionProcessButton numInputConfirmBtn;
	private EditText sixInputTxt;
	private SweetAlertDialog mProgressDialog = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setHomeButtonEnabled(true);
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_input_num);
		numInputConfirmBtn = (ActionProcessButton) findViewById(R.id.input_num_confirm_btn);
		sixInputTxt = (EditText) findViewById(R.id.sim_num_txt);
		numInputConfirmBtn.setOnClickListener(this);

	}

	/**
	 * Sets the button's progress to 0 when enabling and 1 when disabling, and enables or disables
	 * the text field to match. checkSimNumListener.onStart passes false; the success and failure
	 * callbacks of both listeners pass true.
	 */
	final void setWidgetState(boolean enable){
		if(enable){
			numInputConfirmBtn.setProgress(0);
		}else {
			numInputConfirmBtn.setProgress(1);
		}
		sixInputTxt.setEnabled(enable);
	}

	void cancelDialog(){
		if(null != mProgressDialog){
			mProgressDialog.cancel();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any progress dialog still showing, so it does not outlive the window; onStop
		// does the same.
		cancelDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelDialog();
	}

	void dialog() {
		mProgressDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		mProgressDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.holo_blue_bright));
		mProgressDialog.setTitleText(getString(R.string.is_commiting));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_num_confirm_btn:
			// Empty text and text longer than six characters get the same toast. Anything from one
			// to six characters, such as "1234", is sent as typed, without trimming.
			if (TextUtils.isEmpty(sixInputTxt.getText().toString())) {
				Toast.makeText(getApplicationContext(),
						R.string.six_char_message, Toast.LENGTH_SHORT).show();
			} else if (sixInputTxt.getText().toString().length() > 6) {
				Toast.makeText(getApplicationContext(),
						R.string.six_char_message, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = this.getIntent();
				Bundle mBundle = intent.getExtras();

				CGAppClient.checkLastSixNum(this, mBundle.getString("userKey"),
						mBundle.getString("mSn"), sixInputTxt.getText()
								.toString(), checkSimNumListener);
			}
			break;
		default:
			break;
		}

	}

	HttpResponseHandler<BasicResponse> checkSimNumListener = new HttpResponseHandler<BasicResponse>() {

		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorString, BasicResponse response) {
			setWidgetState(true);
		}

		public void onSuccess(int statusCode, Header[] headers,
				String responeString, BasicResponse response) {
			setWidgetState(true);
			if (response != null) {

				// On a true state, the device list is fetched with the same userKey extra that was
				// used for the check.
				if (response.isState()) {
					final String userKey = getIntent().getExtras().getString(
							"userKey");
					CGAppClient.getUEList(SixNumInputActivity.this, userKey,
							getUEListListener);

				} else if(AppConfig.checkSessionOut(response, 11)){
					if (response.getMessage() != null) {
						ToastUtil.showInfoToast(getApplicationContext(),
								response.getMessage(),ToastUtil.Position.TOP);
					}
				}
			} else {
				ToastUtil
						.showInfoToast(
								getApplicationContext(),
								SixNumInputActivity.this.getResources()
										.getString(R.string.server_error),ToastUtil.Position.TOP);
			}

		};

		@Override
		public void onStart() {

			setWidgetState(false);

		}
	};
	HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorString, UEListBean bean) {
			setWidgetState(true);
		}

		public void onSuccess(int statusCode, Header[] headers,
				String responeString, UEListBean bean) {
			setWidgetState(true);
			if (bean != null) {
				// This list response uses state 1 for success, unlike SNSearchActivity, where 0 is
				// success. RESULT_OK is reported to whichever activity started this screen for a
				// result.
				if (bean.getState() == 1) {
					bean.saveInDB(getApplicationContext());
					setResult(RESULT_OK);
					finish();
				} else if(bean.getState() == 0 && !TextUtils.isEmpty(bean.getMessage()) && bean.getMessage().equals("sessionout")){
					EventBus.getDefault().post(new MyEvent(3));
				}
			}
		};

		@Override
		public void onStart() {
		}
	};

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		if (event.getType() == 4) {
			
			if (event.getActionID() == 11) {
				// Re-sends the check with the user key read from the database rather than the
				// intent's userKey extra. It reuses the mSn extra and the current text.
				CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
				Intent intent = this.getIntent();
				Bundle mBundle = intent.getExtras();
				CGAppClient
						.checkLastSixNum(
								this,
								user.getmUserKey(),
								mBundle.getString("mSn"),
								sixInputTxt.getText()
										.toString(), checkSimNumListener);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = true;

		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.action_back:
			finish();
			break;
		default:
			itemSelected = super.onOptionsItemSelected(item);
			break;
		}

		return itemSelected;
	}

}
