/*
 * Settings screen for the account password and a guest lock. It persists an on/off switch for the
 * guest lock, lets a spinner pick a lock delay from two paired resource arrays, and opens other
 * activities to change or recover either password. The switch state lives in preferences under one
 * key, which getGuestPSWState exposes to other callers. Toggling the switch enables or disables
 * the spinner. Changing the guest lock takes two steps: LockActivity is started for a result, and
 * only a RESULT_OK opens LockSetupActivity.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnobex.LockActivity;
import com.galnobex.LockSetupActivity;
import com.tallefen.car.R;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.util.PreferenceUtils;

public class PasswordManagerActivity extends BaseActivity {

	public static final int REQUEST_CODE_MODIFY_GUEST_PSW = 1;
	private static final String KEY_SWITCH_GUEST_PSW= "KEY_SWITCH_GUEST_PSW";

	/**
	 * Returns true when nothing was saved yet, so the guest lock counts as on by default.
	 */
	public static boolean  getGuestPSWState(Context context){
		return PreferenceUtils.getPrefBoolean(context,KEY_SWITCH_GUEST_PSW,true);
	}

	public static void setGuestPSWSwitch(Context context, boolean isCheck){
		// Turning the switch on also sets BaseActivity.ALLOW_ENTER; turning it off leaves that
		// flag as it was.
		if(isCheck){
			BaseActivity.ALLOW_ENTER=true;
		}
		PreferenceUtils.setPrefBoolean(context,KEY_SWITCH_GUEST_PSW,isCheck);
	}
	/**
	 * Each of these handlers takes a View so it can serve as a click callback, and each reads the
	 * user row from the local database table when it is called.
	 */
	public void modifyPSW(View view) {

		Intent it = new Intent();
		Bundle data = new Bundle();
		final CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		data.putString("userKey", user.getmUserKey());
		data.putString("PJC", "FA");
		it.putExtras(data);
		it.setClass(this, ChangePwdActivity.class);
		startActivity(it);
	}

	public void modifyGuestPSW(View view) {
		Intent it = new Intent(this, LockActivity.class);
		it.putExtra("PJC", "FA");
		startActivityForResult(it,REQUEST_CODE_MODIFY_GUEST_PSW);

	}

	public void findPSW(View view) {
		final CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("PJC", "FA");
		bundle.putString("phoneNum", user.getmUserName());
		// This is the only extra that differs from findGuestPSW, which sends 1 instead of 0.
		bundle.putInt("KEY_PSW_TYPE", 0);
		intent.setClass(PasswordManagerActivity.this, RegisterStepTwoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}
	public void findGuestPSW(View view) {
		final CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("PJC", "FA");
		bundle.putString("phoneNum", user.getmUserName());
		bundle.putInt("KEY_PSW_TYPE", 1);
		intent.setClass(PasswordManagerActivity.this, RegisterStepTwoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}
	/**
	 * Delay values parallel to delay_lock_timeNames: the spinner shows the names, and the selected
	 * position indexes this array.
	 */
	int[] delay_lock_timeValues;

	Spinner spinner;
	String[] delay_lock_timeNames;
	SwitchCompat mSwitch;
	TextView gpcLockStatus;
 /**
  * Created with the instance, but it reads delay_lock_timeValues only when a selection fires, and
  * onCreate fills that array before attaching the listener.
  */
 AdapterView.OnItemSelectedListener oisl=new LockDelayListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar=getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.password_manager_activity);
		delay_lock_timeValues= getResources().getIntArray(R.array.delay_lock_timeValues);
		delay_lock_timeNames= getResources().getStringArray(R.array.delay_lock_timeNames);
		ArrayAdapter<String> adapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,  delay_lock_timeNames);
        mSwitch=(SwitchCompat)findViewById(R.id.switch_gpc);
        spinner=(Spinner)findViewById(R.id.lock_time_delay);
        gpcLockStatus=(TextView)findViewById(R.id.gpc_lock_status);
		// The label and the switch both start from the saved preference.
		if(getGuestPSWState(this)){
			gpcLockStatus.setText("已开启");
		}else{
			gpcLockStatus.setText("已关闭");
		}
        spinner.setOnItemSelectedListener(oisl);
        spinner.setAdapter(adapter);
		mSwitch.setChecked(getGuestPSWState(this));
		// The listener is attached after setChecked, so setting the initial state does not write
		// the preference again.
		mSwitch.setOnCheckedChangeListener(new GuestLockSwitchListener(this));
        setTitle("密码管理");
	}

    @Override
    protected void onResume() {
        super.onResume();
		// Selects the entry whose value equals the saved delay; for example, a saved 60 that is
		// the third entry selects index 2. A value with no match, such as the -1 saved for a zero
		// delay when the array holds no -1, leaves the current selection.
		long time= PreferenceUtils.getPrefLong(this,"LAST_LOCK_DELAY_TIME_KEY",0);
		for(int i = 0; i< delay_lock_timeValues.length; i++){
			int t= delay_lock_timeValues[i];
			if(time==t){
				spinner.setSelection(i,true);
				break;
			}
		}
		// The spinner can be used only while the guest lock switch is on.
		if(mSwitch.isChecked()){
			spinner.setEnabled(true);
		}else{
			spinner.setEnabled(false);
		}
    }

    /**
     * Flips the switch; setChecked fires GuestLockSwitchListener, which saves the state and
     * updates the screen.
     */
    public void gesturePwdSwitch(View view){
        if(mSwitch.isChecked()){
            mSwitch.setChecked(false);
        }else{
            mSwitch.setChecked(true);
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from LockActivity continues to LockSetupActivity; cancels and
		// other request codes do nothing.
		if(resultCode==RESULT_OK){
			switch (requestCode){
				case REQUEST_CODE_MODIFY_GUEST_PSW:{
                    Intent it=new Intent();
                    CarWizardUser user=CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                    it.putExtra("phoneNum",user.getmUserName());
                    it.putExtra("PJC","FA");
                    it.setClass(this,LockSetupActivity.class);
                    startActivity(it);
				}
				break;
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Saves the new state first, then mirrors it in the spinner's enabled flag and the status
	 * label.
	 */
	static class GuestLockSwitchListener implements CompoundButton.OnCheckedChangeListener {
		final PasswordManagerActivity activity;

		GuestLockSwitchListener(PasswordManagerActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			PasswordManagerActivity.setGuestPSWSwitch(activity, isChecked);
			if(isChecked)
			{
				activity.spinner.setEnabled(true);
				activity.gpcLockStatus.setText("\u5DF2\u5F00\u542F");
			} else
			{
				activity.spinner.setEnabled(false);
				activity.gpcLockStatus.setText("\u5DF2\u5173\u95ED");
			}
		}
	}

	static class LockDelayListener implements AdapterView.OnItemSelectedListener {
		final PasswordManagerActivity activity;

		LockDelayListener(PasswordManagerActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// position indexes delay_lock_timeValues, which must line up with the adapter's names.
			int delay = activity.delay_lock_timeValues[position];
			// A zero delay is saved as -1 and any other value is saved unchanged; onResume reads
			// the same key with a default of 0.
			if(delay == 0)
			{
				PreferenceUtils.setSettingLong(activity, "LAST_LOCK_DELAY_TIME_KEY", -1L);
			} else
			{
				PreferenceUtils.setSettingLong(activity, "LAST_LOCK_DELAY_TIME_KEY", delay);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
}
