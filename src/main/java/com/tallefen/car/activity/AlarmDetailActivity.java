/*
 * Shows the details of one alarm push message. It takes a PushMessage from the launching intent,
 * shows its formatted time, content and device id, and embeds a LocationMapFragment configured
 * with that device id. It then appends explanatory tip rows that depend on the message type. The
 * fragment is added only when the FragmentManager does not already hold one, so a recreated
 * activity reuses the restored fragment. onRestoreInstanceState hands the saved Bundle on to that
 * fragment.
 */
package com.tallefen.car.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.PushMessage;

import java.text.SimpleDateFormat;

public class AlarmDetailActivity extends BaseActivity {

	/**
	 * Read from the intent in onCreate; every view on the screen is filled from it.
	 */
	private PushMessage mMessage;
	private TextView alarm_time;
	private TextView alarm_content;
	private TextView alarm_ue;
	/**
	 * Container for the tip rows; it must be bound in onCreate before addTipsView runs.
	 */
	private LinearLayout tips;
	/**
	 * Intent extra key under which callers must put the PushMessage Parcelable.
	 */
	public static final String KEY_MESSAGE = "KEY_MESSAGE";

	/**
	 * Inflates one item_tip row per sentence into tips. T4 and T21 add two rows, T7 and T8 add
	 * three, and any other type adds nothing. A null type throws, because equals is called on it.
	 */
	public void addTipsView(String type) {
		if (type.equals("T4")) {
			// attachToRoot is false so the row gets layout params from tips but is only attached
			// by the explicit addView below.
			LinearLayout infoLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			TextView infoText = (TextView) infoLayout
					.findViewById(R.id.TipText);
			infoText.setText("布防状态下车辆受到非法断电后，立即发送一条车辆被非法断电告警信息。");
			tips.addView(infoLayout);

			LinearLayout infoLayout1 = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			// Only the rows after the first get pad_bs_big top padding, which spaces consecutive
			// sentences apart.
			infoLayout1.setPadding(0,
					getResources().getDimensionPixelSize(R.dimen.pad_bs_big), 0,
					0);
			TextView infoText1 = (TextView) infoLayout1
					.findViewById(R.id.TipText);
			infoText1.setText("一次车辆断电告警后，不会再次发送车辆断电告警信息。");
			tips.addView(infoLayout1);
		} else if (type.equals("T7")) {
			LinearLayout infoLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			TextView infoText = (TextView) infoLayout
					.findViewById(R.id.TipText);
			infoText.setText("和设防/撤防、电门锁状态无关。");
			tips.addView(infoLayout);

			LinearLayout infoLayout1 = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			infoLayout1.setPadding(0,
					getResources().getDimensionPixelSize(R.dimen.pad_bs_big), 0,
					0);
			TextView infoText1 = (TextView) infoLayout1
					.findViewById(R.id.TipText);
			infoText1.setText("车辆电池不再给GPS定位器供电，直到GPS定位器内置电池达到低电状态（即电量低于设定的低电状态值），立即发送一条GPS定位器电池低电量告警短信和手机客户端通知。");
			tips.addView(infoLayout1);

			LinearLayout infoLayout2 = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			infoLayout2.setPadding(0,
					getResources().getDimensionPixelSize(R.dimen.pad_bs_big), 0,
					0);
			TextView infoText2 = (TextView) infoLayout2
					.findViewById(R.id.TipText);
			infoText2
					.setText("一次GPS定位器低电量告警后，不会再次发送GPS定位器电池低电量告警短信和手机客户端通知。");
			tips.addView(infoLayout2);
		} else if (type.equals("T8")) {
			LinearLayout infoLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			TextView infoText = (TextView) infoLayout
					.findViewById(R.id.TipText);
			infoText.setText("仅在设防状态下产生车辆被非法移动发送告警短信和手机客户端通知。");
			tips.addView(infoLayout);

			LinearLayout infoLayout1 = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			infoLayout1.setPadding(0,
					getResources().getDimensionPixelSize(R.dimen.pad_bs_big), 0,
					0);
			TextView infoText1 = (TextView) infoLayout1
					.findViewById(R.id.TipText);
			infoText1.setText("距离最后停车位置的位移超过300米。");
			tips.addView(infoLayout1);

			LinearLayout infoLayout2 = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			infoLayout2.setPadding(0,
					getResources().getDimensionPixelSize(R.dimen.pad_bs_big), 0,
					0);
			TextView infoText2 = (TextView) infoLayout2
					.findViewById(R.id.TipText);
			infoText2.setText("一次非法位移告警后，不会再次发送非法移动告警短信和手机客户端通知。");
			tips.addView(infoLayout2);
		} else if (type.equals("T21")) {
			LinearLayout infoLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			TextView infoText = (TextView) infoLayout
					.findViewById(R.id.TipText);
			infoText.setText("设防状态下车辆受到非法持续震动后，立即发送一条车辆震动告警短信和手机客户端通知。");
			tips.addView(infoLayout);

			LinearLayout infoLayout1 = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.item_tip, tips, false);
			infoLayout1.setPadding(0,
					getResources().getDimensionPixelSize(R.dimen.pad_bs_big), 0,
					0);
			TextView infoText1 = (TextView) infoLayout1
					.findViewById(R.id.TipText);
			infoText1.setText("一次车辆震动警告后5分钟内不会再次发送车辆震动信息。");
			tips.addView(infoLayout1);
		}

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		// Specify that the Home button should show an "Up" caret, indicating
		// that touching the button will take the user one step up in the
		// application's hierarchy.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		// If the extra is missing, mMessage is null and the next line throws.
		mMessage = getIntent().getParcelableExtra(KEY_MESSAGE);
		setTitle(mMessage.getTitle());
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_alarm_detail);

		tips = (LinearLayout) findViewById(R.id.tips);
		alarm_time = (TextView) findViewById(R.id.alarm_time);
		alarm_content = (TextView) findViewById(R.id.alarm_content);
		alarm_ue = (TextView) findViewById(R.id.alarm_ue);

		// Fields are zero-padded, so month 3 prints as "03"; the lint warning is suppressed
		// because the formatter uses the default locale.
		SimpleDateFormat alarmFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");

		alarm_time.setText(alarmFormat.format(mMessage.getDate()));
		alarm_content.setText(mMessage.getContent());

		alarm_ue.setText(mMessage.getDeviceID());

		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the FragmentManager re-creates the map fragment itself, so
		// this lookup stops a second copy from being added.
		Fragment fragment = fm.findFragmentById(R.id.carAddress);

		if (fragment == null) {
			fragment = new LocationMapActivity.LocationMapFragment();

			Bundle bundle = new Bundle();
			// Only the spirit serial number is set, taken from the message's device id; it reaches
			// the fragment under the "CarWizardMessageObj" key.
			CGDevice cgd = new CGDevice();

			cgd.setSpiritSn(mMessage.getDeviceID());
			bundle.putSerializable("CarWizardMessageObj", cgd);
			// activitytype 1 is passed as an argument alongside the device object.
			bundle.putInt("activitytype", 1);
			fragment.setArguments(bundle);

			fm.beginTransaction().add(R.id.carAddress, fragment).commit();
		}

		// Runs on every onCreate against a freshly inflated layout, so tips are rebuilt rather
		// than duplicated.
		addTipsView(mMessage.getType());

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// The cast assumes the carAddress slot holds a LocationMapFragment; this calls that
		// class's own onRestoreInstanceState method and passes the activity's Bundle.
		Fragment fragment = (LocationMapActivity.LocationMapFragment) fm
				.findFragmentById(R.id.carAddress);

		if (fragment != null) {
			((LocationMapActivity.LocationMapFragment) fragment)
					.onRestoreInstanceState(savedInstanceState);
		}
	}
}
