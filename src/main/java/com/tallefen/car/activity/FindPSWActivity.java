package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;

import com.tallefen.car.R;
import com.tallefen.car.custom.PhoneNumEditText;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;

/**
 * 找回密码
 *
 */
public class FindPSWActivity extends BaseActivity {

	private StepView stepView;
	private PhoneNumEditText phoneNumEditTxt;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any child returning RESULT_OK closes this
		// screen.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;

		default:
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_findpassword);
        phoneNumEditTxt=(PhoneNumEditText)findViewById(R.id.phoneNum_fp);
        stepView=(StepView)findViewById(R.id.step_fp);
		// Three-step flow; this screen is step 1.
		stepView.setStepCounts(3);
		stepView.showStep(1);
    }

	public void smsFindPSW(View v) {
		String phoneNum = phoneNumEditTxt.getmText();
        // Empty input and bad format each get their own toast; only a valid number moves on.
        if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.showInfoToast(FindPSWActivity.this, getString(R.string.error_mobile_notify), ToastUtil.Position.TOP);
		}else if (!Common.isPhoneNumberValid(phoneNum)) {
			ToastUtil.showInfoToast(FindPSWActivity.this, getString(R.string.error_mobile_format_tip), ToastUtil.Position.TOP);
		}else{
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Passes PJC set to "FA", the phone number, and KEY_PSW_TYPE from this intent,
			// defaulting to 0.
			mBundle.putString("PJC", "FA");
			mBundle.putString("phoneNum", phoneNum);
			mBundle.putInt("KEY_PSW_TYPE", getIntent().getIntExtra("KEY_PSW_TYPE", 0));
			intent.setClass(FindPSWActivity.this, RegisterStepTwoActivity.class);
			intent.putExtras(mBundle);
			startActivity(intent);
			// startActivity is not for result, so this launch never reaches onActivityResult; this
			// screen closes right away.
			finish();
		}        
    }


	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
