/*
 * Shows one device's details: brand, type, production month and warranty period. The device, an
 * optional "CFF" flag and an optional UeDetailBean come from the launching intent. When "CFF" is
 * "SNSA", the fields are filled at once from the bean and the list section is hidden. Otherwise
 * loadData starts a server query, and UeDetailResponseHandler writes the result straight into the
 * package-visible views below, swapping each progress bar for its text field. loadFail puts a
 * fallback string in all three fields, and an event with type 4 and action 17 reruns the query.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UeDetailBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceDetailActivity extends BaseActivity {
	/**
	 * Production month, paired with progressBar2.
	 */
	TextView time;
	/**
	 * Warranty period "start到end", paired with progressBar1.
	 */
	TextView zbDate;
	// 品牌型号
	TextView brandTxt;
	LinearLayout brandLayout;
	/**
	 * Despite its name, this shows the type name, paired with progressBar3.
	 */
	TextView sn;
	View brandBottomLine;
	View topLine1;
	View bottomLine1;
	LinearLayout listDetailLayout;
	/**
	 * The device passed under "CarWizardMessageObj"; setUpActionBar, loadData and both navigation
	 * handlers read it, so it must be set before any of them run.
	 */
	CGDevice mCGDevice;

	/**
	 * Each bar stands in for one field while the query runs: 1 for zbDate, 2 for time, 3 for sn.
	 */
	ProgressBar progressBar1, progressBar2, progressBar3;

	/**
	 * Used on the "SNSA" path, where no query is started, so the spinners are hidden along with
	 * the list section.
	 */
	private void hideListDetail() {

		topLine1.setVisibility(View.GONE);
		bottomLine1.setVisibility(View.GONE);
		listDetailLayout.setVisibility(View.GONE);

		progressBar1.setVisibility(View.GONE);
		progressBar2.setVisibility(View.GONE);
		progressBar3.setVisibility(View.GONE);
	}

	private void hideView() {
		progressBar1.setVisibility(View.GONE);
		zbDate.setVisibility(View.GONE);

		progressBar2.setVisibility(View.GONE);
		time.setVisibility(View.GONE);
		progressBar3.setVisibility(View.GONE);
		sn.setVisibility(View.GONE);

	}

	/**
	 * Package-visible so the response handler can call it; it stops all three spinners and shows
	 * each field with the same cgtxt45 text in place of data.
	 */
	final void loadFail() {
		progressBar1.setVisibility(View.GONE);
		zbDate.setVisibility(View.VISIBLE);

		progressBar2.setVisibility(View.GONE);
		time.setVisibility(View.VISIBLE);
		progressBar3.setVisibility(View.GONE);
		sn.setVisibility(View.VISIBLE);
		sn.setText(getString(R.string.cgtxt45));
		time.setText(getString(R.string.cgtxt45));
		zbDate.setText(getString(R.string.cgtxt45));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_detail_activity);
		// getExtras() must be non-null here; a missing "CFF" gives null, which takes the loadData
		// branch.
		String cff = getIntent().getExtras().getString("CFF");
		final UeDetailBean mUeDetailBean = (UeDetailBean) getIntent()
				.getExtras().getSerializable("UD");
		sn = (TextView) findViewById(R.id.sn);
		time = (TextView) findViewById(R.id.time);
		zbDate = (TextView) findViewById(R.id.zbdate);
		brandTxt = (TextView) findViewById(R.id.brand);

		topLine1 = findViewById(R.id.topLine1);
		bottomLine1 = findViewById(R.id.bottomLine1);

		brandBottomLine = findViewById(R.id.brandBottomLine);
		listDetailLayout = (LinearLayout) findViewById(R.id.listDetailLayout);
		brandLayout = (LinearLayout) findViewById(R.id.brandLayout);

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		// Must be read before setUpActionBar, which puts this device's serial in the title.
		mCGDevice = (CGDevice) getIntent().getExtras().getSerializable(
				"CarWizardMessageObj");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM");
		setUpActionBar();
		// The two views are looked up by raw id values rather than R constants.
		if (mCGDevice.getIsBind() == 21) { // 是授权 设备,拥有者的信息不显示
			findViewById(2131427508).setVisibility(View.GONE);
			findViewById(2131427509).setVisibility(View.GONE);
		}

		// The "SNSA" path uses data already in hand; if no "UD" bean came with it, the fields keep
		// whatever the layout holds.
		if (cff != null && cff.equals("SNSA")) {
			hideListDetail();
			if (mUeDetailBean != null) {
				showQueryDetail(mUeDetailBean);
			}
		} else {
			loadData();
		}

	}

	/**
	 * Unlike the response handler, a missing value here leaves its field visible with the layout
	 * text rather than hiding it.
	 */
	private void showQueryDetail(final UeDetailBean mUeDetailBean) {
		brandLayout.setVisibility(View.VISIBLE);
		brandTxt.setVisibility(View.VISIBLE);
		brandBottomLine.setVisibility(View.VISIBLE);
		sn.setVisibility(View.VISIBLE);
		time.setVisibility(View.VISIBLE);
		zbDate.setVisibility(View.VISIBLE);
		if (mUeDetailBean.getBrandName() != null) {
			brandTxt.setText("" + mUeDetailBean.getBrandName() + "");
		}
		if (mUeDetailBean.getTypeName() != null) {
			sn.setText(mUeDetailBean.getTypeName());
		}
		if (mUeDetailBean.getProduceDate() != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
			Date date;
			try {
				// parse(String) reads only a leading match, so "2016-03-15" yields "2016-03"; on a
				// parse error the stack trace is printed and the text is left unchanged.
				date = format.parse(mUeDetailBean.getProduceDate());
				time.setText(format.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (mUeDetailBean.getBuyTime() != null) {
			// Buy time is trimmed before the emptiness check, but expiration date is not; both
			// must be present to show a period.
			if (!"".equals(mUeDetailBean.getBuyTime().trim())) {
				if (mUeDetailBean.getExpirationDate() != null
						&& !"".equals(mUeDetailBean.getExpirationDate())) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Date date;
					Date date1;
					try {
						date = format.parse(mUeDetailBean.getBuyTime());

						date1 = format.parse(mUeDetailBean.getExpirationDate());
						// For example, buy "2016-03-15" and expiry "2018-03-15" show
						// "2016-03-15到2018-03-15".
						zbDate.setText(format.format(date) + "到"
								+ format.format(date1));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 添加ActionBar
	 */
	private void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// cgtxt255 is formatted with the device serial, so mCGDevice must already be set.
		setTitle(getString(R.string.cgtxt255, mCGDevice.getSpiritSn()));
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation just finishes, returning to whatever screen lies beneath.
		finish();
		return true;
	}

	/**
	 * Opens the authorization log for this device, passing it under the same extra key.
	 */
	public void authLog(View v) {
		Intent it = new Intent(this, AuthRecordActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("CarWizardMessageObj", mCGDevice);
		it.putExtras(b);
		startActivity(it);
	}

	/**
	 * Opens UeDetailActivity for this device under the same extra key.
	 */
	public void qrCode(View v) {
		Intent it = new Intent(this, UeDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("CarWizardMessageObj", mCGDevice);
		it.putExtras(b);
		startActivity(it);
	}

	public void loadData() {
		// The key comes from the user row in the local database and identifies the caller for the
		// query.
		String uk = CarWizardDBHelper.getInstance().getCarWizardUserFromTable()
				.getmUserKey();
		// The handler is bound to this activity; its onStart shows the spinners before the
		// response arrives.
		CGAppClient.queryUeDetail(this, uk, mCGDevice.getSpiritSn(),
				new UeDetailResponseHandler(this));
	}

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		// Type 4 with action 17 triggers a fresh query.
		if (event.getType() == 4
				&& event.getActionID() == 17) {
			loadData();
		}

	}
}
