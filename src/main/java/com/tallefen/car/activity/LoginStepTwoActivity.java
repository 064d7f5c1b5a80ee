package com.tallefen.car.activity;

import android.os.Bundle;

/**
 * The login screen opened after logout (extras "PJC"="DC", "phoneNum"): LoginActivity with the
 * phone number already filled in.
 */
public class LoginStepTwoActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String phoneNum = getIntent().getStringExtra("phoneNum");
		if (phoneNum != null) {
			phoneNumEditTxt.setText(phoneNum);
			phoneNumEditTxt.setmText(phoneNum);
		}
	}
}
