/*
 * Entry screen that goes straight to MainActivity when CarWizardDBHelper returns a stored user.
 * Otherwise it shows a version label, login and register buttons, a shimmering text and an update
 * check. Login opens LoginActivity and closes this screen, while register opens
 * RegisterStepOneActivity for a result under request code 1000. A RESULT_OK from it opens
 * MainActivity with KEY_REFRESH set. The network-error dialog's buttons either open system
 * settings or close the screen.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.PushUtils;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SplashActivity extends BaseActivity implements View.OnClickListener,ISimpleDialogListener {
	
	private static final String TAG = "Welcome";
	private TextView textView = null;
	private Button loginBtn,registerBtn;
	private LinearLayout btnLayout,load_ind_layout;
	
	private TextView loadText;
	private PackageInfo pi;
	private CarWizardUser carWizardUser;
	ShimmerTextView myShimmerTextView;
	Shimmer shimmer;
	/**
	 * Makes the Umeng update check run on any network and suppresses its automatic popup, so the
	 * dialog appears only when the listener gets status 0. The dialog button listener ignores
	 * every status. The check starts only after both listeners are set.
	 */
	private void requestUpdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SplashActivity.this, updateInfo);
					break;
				}
			}
		});

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}
	
	/**
	 * No-argument overload, distinct from the framework's startActivity(Intent). With no stored
	 * user it swaps the loading indicator for the buttons and, if PushUtils reports a binding,
	 * unbinds push for this device ID.
	 */
	private void  startActivity(){
		if(carWizardUser==null){
			CGAppClientPush carWizardAppClientPush = new CGAppClientPush();
			btnLayout.setVisibility(View.VISIBLE);
			load_ind_layout.setVisibility(View.GONE);
			if(PushUtils.hasBind(SplashActivity.this)){
				carWizardAppClientPush.unBindDevice("", PushUtils.getDeviceID(this), null);
			}
			
		}else{
			Intent i = new Intent();
			i.setClass(SplashActivity.this, MainActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Dismisses any progress dialog the base class shows before handling the result.
		cancelProgressDialog();
		switch (requestCode) {
		case 1000:
			Intent intent = new Intent();
			// Any other result code leaves the splash open with its buttons.
			if(resultCode==RESULT_OK){
				intent.setClass(SplashActivity.this, MainActivity.class);
				intent.putExtra("KEY_REFRESH", true);
				startActivity(intent);
				finish();
			}
			break;

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			Intent i = new Intent();
			i.setClass(SplashActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.register_btn:
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, RegisterStepOneActivity.class);
			startActivityForResult(intent, 1000);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CarWizardDBHelper dbHelper = CarWizardDBHelper.getInstance();
		if (dbHelper != null) {
			carWizardUser = dbHelper.getCarWizardUserFromTable();
		}
		if (carWizardUser != null) {
			Intent i = new Intent();
			i.setClass(SplashActivity.this, MainActivity.class);
			startActivity(i);
			finish();			
		}else{
			
			getSupportActionBar().hide();
			setContentView(2130903128);
			textView = (TextView)findViewById(R.id.welcomeText);
			btnLayout = (LinearLayout)findViewById(R.id.btnlayout);
			load_ind_layout = (LinearLayout)findViewById(R.id.load_ind_layout);
			loadText = (TextView)findViewById(R.id.loadText);
			loginBtn=(Button)findViewById(R.id.login_btn);
			registerBtn=(Button)findViewById(R.id.register_btn);
			myShimmerTextView = (ShimmerTextView) findViewById(R.id.VersionShimTxt); 

			PackageManager packageManager = getPackageManager();
			try {
				pi = packageManager.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			String versionName = "V"+ pi.versionName;
			
			// Marks builds whose VERSION_TYPE metadata is 0 with the version code; for example,
			// version name 1.2 and code 15 give V1.2-b15.
			if(AndroidTool.getAppMetaDataInt(this, "VERSION_TYPE") == 0){
				versionName = versionName +"-"+"b"+AndroidTool.getCurrentAppVersionCode(this);
			}
			textView.setText(versionName);
			loginBtn.setOnClickListener(this);
			registerBtn.setOnClickListener(this);
			// The indicator is shown and then hidden again by startActivity() on the next call,
			// because this branch runs only without a stored user.
			load_ind_layout.setVisibility(View.VISIBLE);
			loadText.setText("加载中...");
			startActivity();

			shimmer = new Shimmer();
			shimmer.setDuration(2000);
			shimmer.start(myShimmerTextView);

			/** 友盟同步 */
			requestUpdate();
		}
	}
	
	@Override
	protected void onDestroy() {
		// shimmer exists only when the layout branch of onCreate ran, which is also the only path
		// that registers the update listener, so both are cleared together.
		if (shimmer != null) {
			shimmer.cancel();
			UmengUpdateAgent.setUpdateListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (CODE_DIALOG_NETWOEK_ERROR == requestCode) {
			try {
				// Opens the system settings screen by its action string and closes the splash; if
				// starting it throws, the error is printed and the splash stays open.
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (CODE_DIALOG_NETWOEK_ERROR == requestCode) {
			finish();
		}

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}
	/**
	 * Request code that both dialog button callbacks check; clicks from dialogs with other codes
	 * are ignored.
	 */
	private static final int CODE_DIALOG_NETWOEK_ERROR = 1;
}
