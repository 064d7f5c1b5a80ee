/*
 * Settings screen whose action bar Up arrow closes it and whose two public handlers open
 * AboutActivity and PasswordManagerActivity.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.tallefen.car.R;

public class SettingActivity extends BaseActivity {

	/**
	 * Takes a View and sets no listener in this class, which matches the signature of a click
	 * handler named in a layout's onClick attribute.
	 */
	public void about(View view) {
		Intent intent = new Intent();
		intent.setClass( this, AboutActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle("设置");
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
	
	public void passwordManager(View view){
		Intent intent = new Intent();
		intent.setClass(this,PasswordManagerActivity.class);
		startActivity(intent);
	}
}
