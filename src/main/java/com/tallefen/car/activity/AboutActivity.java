/*
 * Shows the app's version and checks for updates through the Umeng update agent. onCreate fills in
 * the version label and registers a result listener. It then starts a check by calling onClick on
 * the check button itself. When a result comes back, the listener hides the progress bar and,
 * depending on the returned status, re-enables the button or shows a "new version" or "latest
 * version" label. A second button places a phone call.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are compared against the status passed to the update listener, where 0 and 1 are
	 * matched as literals.
	 */
	final static public int FIND_UPDATE = 1;
	final static public int UNFIND_UPDATE = 2;
	final static public int NETWORK_ERROR = 3;
	final static public int SYSTEM_ERROR = 4;

	LinearLayout mCheckButton = null;
	ProgressBar mProgressBar = null;
	private TextView mVersionTextView = null;
	
	TextView version = null;
	ImageView rightIND = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_find_update:
			// The button stays disabled until the listener reports back, which stops a second
			// check from starting while one is running.
			mCheckButton.setEnabled(false);
			version.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);

			UmengUpdateAgent.update(this);
			break;
		case R.id.btn_serial_phone:
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + "01234567890"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_about);
		mCheckButton = (LinearLayout) findViewById(R.id.btn_find_update);
		mVersionTextView = (TextView) findViewById(R.id.tv_app_version);
		
		
		version = (TextView) findViewById(R.id.version);
		rightIND = (ImageView) findViewById(R.id.right);
		
		
		mProgressBar = (ProgressBar) findViewById(R.id.pb_progress_bar);
		// If the package lookup fails, the label keeps its layout text.
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// When the VERSION_TYPE metadata is 0, the build code is appended; e.g. versionName
			// 1.2 with code 15 shows V1.2-b15, while other values show just V1.2.
			int appVersionType = AndroidTool.getAppMetaDataInt(this,
					"VERSION_TYPE");
			String versionName = "V" + pi.versionName;
			if (appVersionType == 0) {
				versionName += "-b"
						+ AndroidTool.getCurrentAppVersionCode(this);
			}
			mVersionTextView.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		mCheckButton.setOnClickListener(this);
		
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case NETWORK_ERROR:
					mProgressBar.setVisibility(View.GONE);
					mCheckButton.setEnabled(true);
					ToastUtil.showErrorToast(AboutActivity.this, "请求超时", Position.BTM);
					break;
				case UNFIND_UPDATE:
					mProgressBar.setVisibility(View.GONE);
					mCheckButton.setEnabled(true);
					break;
				// Status 0 opens the update dialog with the response and marks the row as having a
				// new version, in red.
				case 0:
					UmengUpdateAgent.showUpdateDialog(AboutActivity.this,
							updateInfo);
					mProgressBar.setVisibility(View.GONE);
					mCheckButton.setEnabled(true);
					version.setVisibility(View.VISIBLE);
					version.setText("发现新版本");
					version.setTextColor(getResources().getColor(R.color.main_red));
					rightIND.setVisibility(View.GONE);
					break;
				// SYSTEM_ERROR leaves the progress bar visible and the button disabled.
				case SYSTEM_ERROR:
					break;
				// Status 1 labels the row as the latest version, in blue, and leaves the button
				// disabled, so no further checks can be started from it.
				case 1:
					mProgressBar.setVisibility(View.GONE);
					mCheckButton.setEnabled(false);
					version.setVisibility(View.VISIBLE);
					version.setText("最新版本");
					version.setTextColor(getResources().getColor(R.color.main_blue));
					rightIND.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				case UpdateStatus.Update:

					break;
				case UpdateStatus.Ignore:
					break;
				case UpdateStatus.NotNow:
					break;
				default:
					break;
				}
			}
		});
		
		// Runs the btn_find_update branch, so a check starts as soon as the screen opens; the
		// listeners above are already in place to receive its result.
		onClick(mCheckButton);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.title_back:
			finish();
			b = true;
			break;

		default:
			b = super.onOptionsItemSelected(item);
		}
	
		return b;
	}
}
