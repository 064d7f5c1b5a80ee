/*
 * Lets the user pick a vehicle type from the types stored in the local database and then either
 * hands it on or writes it to the device. In the normal wizard flow, "Next" starts
 * AddDeviceBTActivates with the device and the chosen type. In "MSA" mode the screen connects over
 * Bluetooth and sends a chain of requests instead. onDeviceConnected calls authOK, which sends the
 * pole pairs and wheel size. Each successful reply parsed in parseMCU triggers the next step:
 * battery parameters, then the speed-limit percentage, then finishing with RESULT_OK. selectType
 * must be set by onClick before this chain runs, because every step reads from it.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.VehicleTypeData;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;

import java.util.Arrays;
import java.util.List;

/***
 * 选择车型
 */
public class VehicleTypeChooseActivity extends BTBaseActivity
		implements View.OnClickListener, ISimpleDialogListener {
	/**
	 * Extra key under which the chosen VehicleTypeData is passed to AddDeviceBTActivates.
	 */
	public static final String VEHICLE_TYPE = "VT";
	/**
	 * Sent as the "CFF" extra so the next screen can tell it was opened from here.
	 */
	public static final String COME_FROM = "VehicleTypeChooseActivity";
	private CGDevice mCGDevice;
	private VehicleTypeData selectType;
	/**
	 * Vehicle types loaded in onCreate. Spinner position p (p ≥ 1) maps to data.get(p - 1),
	 * because position 0 is the placeholder entry.
	 */
	private List<VehicleTypeData> data;
	private Spinner vtspinner;     //显示车型
	private ImageView imageView1;  
	private TextView textView2;
	private LinearLayout tipLayout;  //显示提示
	private ActionProcessButton  nextStep;  //下一步按钮
	private TextView brandTxt;  //显示本地
	private StepView stepView;  //小圆点

	private SweetAlertDialog mProgressDialog = null;

	private View menuView;

	/**
	 * "CFF" extra from the caller. "MSA" switches to save-to-device mode. null also controls
	 * whether the options menu is shown.
	 */
	private String comeFrom = null;

	/**
	 * Request code 1 is used for the AddDeviceBTActivates launch instead, see onActivityResult.
	 */
	public static final int REQUEST_VEHICLE_TYPE = 14;

	/**
	 * Request code of the skip dialog, matched in onPositiveButtonClicked.
	 */
	public static final int REQUEST_VT_SKIP = 11;
	
	
	/**
	 * Returns 0 for null, empty or blank text, so missing database fields become 0. Other text
	 * goes to Integer.parseInt, which throws NumberFormatException for non-numeric values such as
	 * "12a".
	 */
	private int formatValue(String format) {
		int i = 0;
		if (format != null && !"".equals(format.trim())) {
			i = Integer.parseInt(format);
		}
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the device being set up. connect() later reads its two MAC addresses.
		mCGDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		comeFrom = getIntent().getStringExtra("CFF");
		initActionBar(); //返回按钮
		setContentView(R.layout.activity_vehicle_choose);
		// The database is opened only long enough to load all vehicle types and is closed right
		// after. data is kept in memory for the life of the screen.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, "CGApp-db", null)
				.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();

		data = daoSession.getVehicleTypeDao().loadAll();  //获取数据库里面的车型数据
		db.close();

		brandTxt = (TextView) findViewById(R.id.brandTxt);  //显示本地车品牌
		vtspinner = (Spinner) findViewById(R.id.vtspinner);  //显示车型
		imageView1 = (ImageView) findViewById(R.id.imageView1);  
		textView2 = (TextView) findViewById(R.id.textView2);
		tipLayout = (LinearLayout) findViewById(R.id.tipLayout);  //显示提示
		nextStep = (ActionProcessButton) findViewById(R.id.next_step_btn);  //下一步按钮
		stepView = (StepView) findViewById(R.id.step_view);  //小圆点
		stepView.showStep(1);
		stepView.setStepCounts(2);
		nextStep.setOnClickListener(this);  //设置监听
		// MSA mode hides the wizard step dots, picture and tip and relabels the button as save.
		// Every other mode stops the proxy's auto-connect for this screen.
		if (comeFrom != null && comeFrom.equals("MSA")) {
			setTitle(getString(R.string.choose_vehicle_title));
			stepView.setVisibility(View.GONE);  //不显示
			nextStep.setText(getString(R.string.choose_save));
			imageView1.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		}else{
			BluetoothProxy.getInstance().stopAutoConnect(this);
		}
		//适配显示车型
		ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(this,
				R.layout.car_type_spinner_item, R.id.tv_spinner, getVehicleType(data));
		vtspinner.setAdapter(spinneradapter);
		//显示本地车品牌
		if (data != null&& data.size() >=1) {
			// The brand is taken from the first stored type only. With no types, a download hint
			// is shown instead.
			brandTxt.setText(data.get(0).getBrandName());
		}else{
			brandTxt.setText(getResources().getString(R.string.downloadcar));
		}
		initActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The skip menu appears only when no "CFF" extra was passed, so MSA mode and other callers
		// get none.
		if (comeFrom == null) {
			getMenuInflater().inflate(R.menu.activity_vt_choose, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// "Next" in the menu asks for confirmation. Only the positive answer (REQUEST_VT_SKIP)
		// goes on, through onCancel.
		case R.id.next:
			SimpleDialogFragment
					.createBuilder(VehicleTypeChooseActivity.this,
							getSupportFragmentManager())
					.setRequestCode(REQUEST_VT_SKIP)
					.setTitle(R.string.add_device_skip)
					.setMessage(getResources().getString(R.string.entry_system_setting)).setPositiveButtonText(R.string.dialog_yes)
					.setNegativeButtonText(R.string.dialog_no).show();
			return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds the spinner labels with a placeholder in front. For example, two stored types A and B
	 * give ["请选择", "A", "B"], so the array is always one longer than data.
	 */
	public String[] getVehicleType(List<VehicleTypeData> data) {
		String[] type = new String[data.size() + 1];
		for (int i = 0; i < data.size() + 1; i++) {
			if (i == 0) {
				type[i] = "请选择";
			} else {
				type[i] = data.get(i - 1).getVehicleType();
			}
		}
		return type;
	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this,
				mCGDevice.getMac(), mCGDevice.getMac2());  
	}

	/**
	 * Bytes 18 and 19 of the message are read as the command pair. The payload runs from byte 20
	 * up to the last two bytes, and its first byte is a status where 0 means success. For example,
	 * a 24-byte message has payload bytes 20–21. Any status other than 0 closes the progress
	 * dialog and shows a failure toast. Exceptions, including short messages, are caught and
	 * printed.
	 */
	@Override
	protected void parseMCU(byte[] messages) {
		byte[] commandData = Arrays.copyOfRange(messages, 18, 20);
		int cmdfirst = (commandData[0] & 0xff);
		int cmdsecond = (commandData[1] & 0xff);

		// Reply 0x91/0x02 with status 0 moves the chain on to sending battery parameters.
		if (cmdfirst == 0x91 && cmdsecond == 0x02) {
			try {
				byte[] data = Arrays.copyOfRange(messages, 20,
						messages.length - 2);
				byte ifsuc = data[0];
				if (ifsuc == 0x00) {  //设置轮径尺寸成功
					
					Log.d("cyy","------vt: 轮径重置成功"); 
					setBatteryParame();
				} else {
					cancelDialog();
					ToastUtil.showInfoToast(
							VehicleTypeChooseActivity.this,
							"参数重置失败",
							ToastUtil.Position.MID);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (cmdfirst == 0x91 && cmdsecond == 0x03) {		
			try {
				byte[] data = Arrays.copyOfRange(messages, 20,
						messages.length - 2);
				byte ifsuc = data[0];
				if (ifsuc == 0x00) {
					Log.d("cyy","------vt: 电池参数重置成功");  
					// The cast keeps only the low 8 bits, so 80 stays 80 but 200 becomes -56.
					byte Hipp = (byte) formatValue(selectType.getPercentageSpeed());  //limit_speed
					//设置限速百分比
					BTProtocol.requestElectricity(
							BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
							new byte[] { Hipp, 0x00, 0x05 });
		
				}else{
					cancelDialog();
					ToastUtil.showInfoToast(
							VehicleTypeChooseActivity.this,
							"参数重置失败",
							ToastUtil.Position.MID);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		
		
		}else if (cmdfirst == 0x81 && cmdsecond == 0x00) {

			try {
				byte[] data = Arrays.copyOfRange(messages, 20,
						messages.length - 2);
				byte ifsuc = data[0];
				if (ifsuc == 0x00) {
					ToastUtil.showInfoToast(VehicleTypeChooseActivity.this, "参数重置成功", ToastUtil.Position.MID);
					cancelDialog();
					setResult(RESULT_OK);
					finish();
					Log.d("cyy","------vt: 限速百分比设置成功!"); 
				} else {
					cancelDialog();
					ToastUtil.showInfoToast(
							VehicleTypeChooseActivity.this,
							"参数重置失败",
							ToastUtil.Position.MID);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Progress dialog shown while the MSA-mode chain runs. cancelDialog closes it on the final
	 * success or on any failure status.
	 */
	void dialog() {
		mProgressDialog = new SweetAlertDialog(VehicleTypeChooseActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);
		mProgressDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.main_color));
		mProgressDialog.setTitleText(getString(R.string.device_connecting));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();

	};

	void cancelDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Outside MSA mode the screen takes itself off the Bluetooth proxy's delegate list on
		// every resume.
		if (comeFrom== null || !comeFrom.equals("MSA")) {
			BluetoothProxy.getInstance().removeDelegate(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The button is re-enabled for every returning activity.
		nextStep.setEnabled(true);
		switch (requestCode) {
		// Request 1 is the AddDeviceBTActivates launch from onClick or onCancel. The connection is
		// dropped whatever the result, and RESULT_OK is passed back to this screen's caller.
		case 1:
			BluetoothProxy.getInstance().disConnect();
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_step_btn:
			int i = vtspinner.getSelectedItemPosition();
			// Position 0 is the placeholder label, so nothing is selected yet.
			if (i == 0) {
				ToastUtil.showInfoToast(VehicleTypeChooseActivity.this,
						"请选择车型", ToastUtil.Position.TOP);
			} else {
				selectType = data.get(i - 1);
				Log.i("cyy","------selectType: "+selectType.toString());
				if (comeFrom != null
						&& comeFrom.equals("MSA")) {
					// MSA mode connects to the device itself. Success arrives in
					// onDeviceConnected, which starts the request chain.
					dialog();
					BluetoothProxy.getInstance().getBluetoothSPP();
					connect();
				} else {
					Intent intentWZ = new Intent(
							VehicleTypeChooseActivity.this,
							AddDeviceBTActivates.class);
					Bundle bWZ = new Bundle();
					bWZ.putString("CFF", COME_FROM);
					bWZ.putSerializable("CarWizardMessageObj", mCGDevice);
					bWZ.putSerializable(VEHICLE_TYPE, selectType);
					intentWZ.putExtras(bWZ);
					startActivityForResult(intentWZ, 1);
				}
				break;
			}
		default:
			break;
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	private void initActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
	}

	/**
	 * Skip path: opens the same next screen as onClick but without the VEHICLE_TYPE extra.
	 */
	public void onCancel(View v) {

		Intent intentWZ = new Intent(VehicleTypeChooseActivity.this,
				AddDeviceBTActivates.class);
		Bundle bWZ = new Bundle();
		bWZ.putString("CFF", COME_FROM);
		bWZ.putSerializable("CarWizardMessageObj", mCGDevice);
		intentWZ.putExtras(bWZ);
		startActivityForResult(intentWZ, 1);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

		if (requestCode == REQUEST_VT_SKIP) {

			onCancel(null);

		}

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}
	
	
	/**
	 * Builds the 14-byte battery block. Bytes 0–2 come from Byte.parseByte, which throws for
	 * non-numeric text or values outside -128..127. When called from parseMCU, that exception is
	 * caught there. The rest is filled in by setDiffBatteryValue.
	 */
	private void setBatteryParame() {
		int k = 14;
		byte[] battery = new byte[k];
		battery[0] = Byte.parseByte(selectType.getBatteryVoltage());  // battery_voltage  电池电压
		battery[1] = Byte.parseByte(selectType.getBatteryNum());  //battery_num  电池串联数
		battery[2] = Byte.parseByte(selectType.getBatteryCapacity());  //battery_mah  电池容量

		setDiffBatteryValue(battery,
				formatValue(selectType.getDischargeCoefficient()), // battery_cc_current  放电电流系数
				formatValue(selectType.getBatteryAttenuationCoefficient()), // battery_decay_factor   电池衰减系数
				formatValue(selectType.getTemperatureCoefficient()), // battery_temperature_factor   电池温度系数
				formatValue(selectType.getDefaultCrusingDis()), // battery_default_mileage  电池默认续航里程
				formatValue(selectType.getCrusiseDisCpsParameter()), // battery_mile_compensation   电池续航里程补偿参数
				formatValue(selectType.getEmptyUpperlimitVoltage()), // battery_voltage_full  空电压上限
				formatValue(selectType.getEmptyLowerlimitVoltage()), // battery_voltage_alert   空电压下限
				formatValue(selectType.getEmptyWarnVoltage())); // battery_voltage_min 空电压警号 
		BTProtocol.requestBattery(
				BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
				battery); // 电池参数重置
	}
	
	/**
	 * 电池参数设置
	 * 
	 * @param param
	 *            要给设备的数据
	 * @param battery_cc_current
	 *            电池放电电流系数
	 * @param battery_decay_factor
	 *            电池衰减系数
	 * @param battery_temperature_factor
	 *            电池温度系数
	 * @param battery_default_mileage
	 *            电池默认续航里程
	 * @param battery_mile_compensation
	 *            电池续航里程补偿参数
	 * @param battery_voltage_full
	 *            空电压上限
	 * @param battery_voltage_alert
	 *            空电压下限
	 * @param battery_voltage_min
	 *            空电压警号
	 */
	private void setDiffBatteryValue(byte[] param, int battery_cc_current,
			int battery_decay_factor, int battery_temperature_factor,
			int battery_default_mileage, int battery_mile_compensation,
			int battery_voltage_full, int battery_voltage_alert,
			int battery_voltage_min) {
		// Bytes 3–7 are single-byte casts, so only the low 8 bits of each coefficient are sent.
		param[3] = (byte) battery_cc_current;
		param[4] = (byte) battery_decay_factor;
		param[5] = (byte) battery_temperature_factor;
		param[6] = (byte) battery_default_mileage;
		param[7] = (byte) battery_mile_compensation;
		// Each voltage takes two bytes: elements 2 and 3 of the four returned by
		// ByteConvert.intToBytes. Full, alert and min go to bytes 8–9, 10–11 and 12–13.
		byte[] fullBytes = ByteConvert.intToBytes(battery_voltage_full);
		param[8] = fullBytes[2];
		param[9] = fullBytes[3];
		byte[] alertBytes = ByteConvert.intToBytes(battery_voltage_alert);
		param[10] = alertBytes[2];
		param[11] = alertBytes[3];
		byte[] minBytes = ByteConvert.intToBytes(battery_voltage_min);
		param[12] = minBytes[2];
		param[13] = minBytes[3];
	}
	
	@Override
	protected void parseBLE_MCU(Bundle bundle, byte[] bytes) {
				
	}

	/**
	 * 认证成功后调用方法
	 */
	@Override
	protected void authOK() {
		
		// First request of the chain, sent as two bytes: pole pairs, then wheel size.
		// Byte.parseByte throws here too for text outside -128..127.
		int k = 2;
		byte[] battery = new byte[k];
		battery[0] = Byte.parseByte(selectType.getPolepairs());
		battery[1] = Byte.parseByte(selectType.getWheelSize());
		
		BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
				battery);
	}

	@Override
	public void onDeviceConnected(String address, String name) {
		super.onDeviceConnected(address, name);
		// mDevice must be set before authOK, because each request uses mDevice.getSpiritSn().
		mDevice = mCGDevice;
		authOK();
	}

	@Override
	protected void onActionScreenOff() {
		
		// Turning the screen off only closes this screen in MSA mode.
		if (comeFrom != null && comeFrom.equals("MSA")) {
			finish();
		}
	}
	


}
