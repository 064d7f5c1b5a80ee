/*
 * Lets the user adjust device settings with discrete seek bars and push each change to a connected
 * Bluetooth device. resetValue loads every value from preferences. Releasing a bar whose value
 * differs from the stored one opens a confirm sheet; confirming sends the matching BTProtocol
 * request and saves the value, while dismissing reloads everything from preferences. After
 * onResume connects and the device answers, authOK asks for the current values, and parseMCU or
 * parseBLE_MCU write the replies into bars, labels and preferences. A menu item fetches vehicle
 * types over HTTP before opening VehicleTypeChooseActivity.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallefen.car.R;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.VehicleTypeBean;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.view.PopMenuAction;
import com.tallefen.car.view.PopMenuAction.ActionSheetListener;

import java.util.Arrays;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.NumericTransformer;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener;
import org.apache.http.Header;

public class MoreSetActivity extends BTBaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	/** 返回界面标号 */
	public final static String COME_FROM = "MSA";
	
	/**
	 * Each bar has a TextView with the same stem that shows its value. The dianya, jieshu and
	 * anshi bars and the eight bars from fangDianXiSu to gjDY all go into the 14-byte battery
	 * payload. The lunjing, jiduishu and g_sensor bars use their own requests.
	 */
	private DiscreteSeekBar lunjingSeekBar;
	private DiscreteSeekBar jiduishuSeekBar;
	private DiscreteSeekBar dianyaSeekBar;
	private DiscreteSeekBar anshiSeekBar;
	private DiscreteSeekBar jieshuSeekBar;
	DiscreteSeekBar g_sensorSeekBar;
	/**
	 * The confirm sheet's content is inflated once in initView and reused by every PopMenuAction
	 * that showConfirmView creates. It holds confirmBtn and cancelBtn.
	 */
	View popConfirmView;
	TextView g_sensor;
	TextView fangDianXiSu;
	TextView suiJianXiSu;
	TextView wenDuXiSu;
	TextView xuHang;
	TextView xuHangBuCang;
	TextView shangXianDY;
	TextView xiaXianDY;
	TextView gjDY;
	DiscreteSeekBar fangDianXiSuSeekBar;
	DiscreteSeekBar suiJianXiSuSeekBar;
	DiscreteSeekBar wenDuXiSuSeekBar;
	DiscreteSeekBar xuHangSeekBar;
	DiscreteSeekBar xuHangBuCangSeekBar;
	DiscreteSeekBar shangXianDYSeekBar;
	DiscreteSeekBar xiaXianDYSeekBar;
	DiscreteSeekBar gjDYSeekBar;
	
	TextView jiduishu;
	TextView lunjing;
	TextView dianya;
	TextView anshi;
	TextView jieshu;
	/**
	 * showConfirmView tags both buttons with the setting being confirmed, and onClick reads the
	 * tag from confirmBtn to pick the request.
	 */
	Button confirmBtn;
	Button cancelBtn;
	private CarWizardUser mCarWizardUser;
	/**
	 * Holds only the most recent dialog created by dialog(), so cancelDialog cancels that one. It
	 * stays null until the first vehicle-type request starts.
	 */
	private SweetAlertDialog mProgressDialog = null;
	
	/**
	 * Read from the intent in initView. Its spirit SN goes into every request and its two MACs are
	 * used by connect. It hides the base class field of the same name, which onDeviceConnected
	 * sets to this device.
	 */
	CGDevice mDevice;
	/**
	 * The sheet currently shown, or null. showConfirmView treats a non-null value as a request to
	 * close it, and both onDismiss and cancelConfirmAction reset it to null.
	 */
	PopMenuAction confirmAction;
	
	/**
	 * Tags stored on the confirm buttons to say which setting is being confirmed. They differ from
	 * the preference keys: for example, AN_SHI is saved under KEY_RONGLIANG and FANG_DIAN_XI_SU
	 * under KEY_FDXS.
	 */
	private final static String LUN_JING = "LJ";
	private final static String JI_DUI_SHU = "JDS";
	private final static String DIAN_YA = "DY";
	private final static String AN_SHI = "AS";
	private final static String JIE_SHU = "JS";
	private final static String G_SENSOR = "GS";
	private final static String GJ_DY = "GJDY";
	private final static String SHANG_XIAN_DY = "SXDY";
	private final static String XIA_XIAN_DY = "XXDY";
	private final static String XU_HANG = "XH";
	private final static String XU_HANG_BU_CANG = "XHBC";
	private final static String FANG_DIAN_XI_SU = "FDXS";
	private final static String SUI_JIAN_XI_SU = "SJXS";
	private final static String WEN_DU_XI_SU = "WDXS";
	
	/**
	 * Maps the two-position dianya bar to the value that is shown and sent: position 0 gives 12
	 * and any other position gives 16. The bar itself, its listener and onTouch all use it, so the
	 * label, the payload byte and KEY_DIANYA hold 12 or 16 rather than the position.
	 */
	NumericTransformer dianyaTransformer = new NumericTransformer() {

		@Override
		public int transform(int value) {

			return value == 0 ? 12 : 16;
		}
	};

	/**
	 * Maps anshi positions 0, 1 and 2 to 12, 16 and 18. Every other position, including anything
	 * above 3, gives 20.
	 */
	NumericTransformer anShiTransformer = new NumericTransformer() {

		@Override
		public int transform(int value) {

			return value == 0 ? 12 : (value == 1 ? 16 : (value == 2 ? 18 : 20));
		}
	};
	
	/**
	 * 返回电压对应的滑动条指示值
	 */
	int dianyaProgressValue(int value){
		// Inverse of dianyaTransformer: 12 gives position 0 and 16 gives position 1. Any other
		// value, such as 14, also yields position 0.
		int pos = 0;
		switch (value) {
		case 12:
			pos = 0;
			break;
		case 16:
			pos = 1;
			break;
		}
		return pos;
	}
	
	/**
	 * 返回安时对应的滑动条指示值
	 */
	int anShiProgressValue(int value){
		// Inverse of anShiTransformer: 12, 16, 18 and 20 give positions 0 to 3. An unlisted value
		// such as 15 gives 0, the same as 12.
		int pos = 0;
		switch (value) {
		case 12:
			pos = 0;
			break;
		case 16:
			pos = 1;
			break;
		case 18:
			pos = 2;
			break;
		case 20:
			pos = 3;
			break;
		}
		return pos;
	}
	
	/**
	 * Each of the eight battery-bar listeners below only copies the raw progress into its label.
	 * On confirm, onClick parses that label to save the preference, while setBatteryParame reads
	 * the bar's progress itself.
	 */
	OnProgressChangeListener fangDianXiSuSeekBarChangeListener = new OnProgressChangeListener() {
		
		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress, boolean fromUser) {
			fangDianXiSu.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
	};
	
	OnProgressChangeListener suiJianXiSuSeekBarChangeListener = new OnProgressChangeListener() {
		
		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress, boolean fromUser) {
			suiJianXiSu.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
	};
	
	OnProgressChangeListener wenDuXiSuSeekBarChangeListener = new OnProgressChangeListener() {
		
		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress, boolean fromUser) {
			wenDuXiSu.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
	};
	
	OnProgressChangeListener xuHangSeekBarChangeListener = new OnProgressChangeListener() {
		
		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress, boolean fromUser) {
			xuHang.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
	};
	
	OnProgressChangeListener xuHangBuCangSeekBarChangeListener = new OnProgressChangeListener() {
		
		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress, boolean fromUser) {
			xuHangBuCang.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
	};
	
	OnProgressChangeListener shangXianDYSeekBarChangeListener = new OnProgressChangeListener() {
		
		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress, boolean fromUser) {
			shangXianDY.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
	};
	
	OnProgressChangeListener xiaXianDYSeekBarChangeListener = new OnProgressChangeListener() {
		
		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress, boolean fromUser) {
			xiaXianDY.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
	};
	
	OnProgressChangeListener gjDYSeekBarChangeListener = new OnProgressChangeListener() {
		
		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress, boolean fromUser) {
			gjDY.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
	};
	
	/**
	 * The lunjing label must hold plain digits, because onClick parses it with both Byte.parseByte
	 * and Float.valueOf.
	 */
	OnProgressChangeListener lunjingSeekBarChangeListener = new OnProgressChangeListener() {

		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress,
				boolean fromUser) {
			lunjing.setText(""+progress);
		}

		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}

		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
		}
	};
	
	OnProgressChangeListener jiduishuSeekBarChangeListener = new OnProgressChangeListener() {

		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress,
				boolean fromUser) {
			jiduishu.setText(""+progress);
		}

		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
		}

		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
		}
	};
	
	/**
	 * Shows the transformed value rather than the position, so the label holds 12 or 16.
	 * setBatteryParame parses this label into byte 0 of the battery payload.
	 */
	OnProgressChangeListener dianyaSeekBarChangeListener = new OnProgressChangeListener() {

		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress,
				boolean fromUser) {
			dianya.setText(""+dianyaTransformer.transform(progress));
		}

		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
		}

		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
		}
	};
	
	/**
	 * Likewise puts 12, 16, 18 or 20 in the anshi label, which becomes byte 2 of the battery
	 * payload and the KEY_RONGLIANG preference.
	 */
	OnProgressChangeListener anshiSeekBarChangeListener = new OnProgressChangeListener() {

		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress,
				boolean fromUser) {
			anshi.setText(""+anShiTransformer.transform(progress));
		}

		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
		}

		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
		}
	};
	
	/**
	 * Raw progress, which setBatteryParame parses into byte 1 of the battery payload.
	 */
	OnProgressChangeListener jieshuSeekBarChangeListener = new OnProgressChangeListener() {

		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress,
				boolean fromUser) {
			jieshu.setText(""+progress);
		}

		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
		}

		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
		}
	};
	
	/**
	 * onClick parses this label as the single byte of the G-sensor request.
	 */
	OnProgressChangeListener gSensorSeekBarChangeListener = new OnProgressChangeListener() {
		
		@Override
		public void onProgressChanged(DiscreteSeekBar seekbar, int progress, boolean fromUser) {
			g_sensor.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
			
		}
	};

	@Override
	protected void initView() {
		Intent intent = getIntent();
		// The CGDevice passed by the caller under "CarWizardMessageObj". Later requests and
		// connect dereference mDevice, so the caller must supply this extra.
		mDevice = (CGDevice) intent.getSerializableExtra("CarWizardMessageObj");
		
		setContentView(R.layout.activity_more_set);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root so it stays detached until PopMenuAction takes it. Without a
		// root, the XML's own layout params are not applied, hence the explicit MATCH_PARENT width
		// and pop_menu_height height set next.
		popConfirmView = inflater.inflate(
				R.layout.pop_confirm_sheet, null,
				false);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.pop_menu_height));
		popConfirmView.setLayoutParams(layoutParams);
		confirmBtn = (Button) popConfirmView.findViewById(R.id.confirmBtn);
		cancelBtn = (Button) popConfirmView.findViewById(R.id.cancelBtn);
		// Both buttons go to onClick, which tells them apart by identity, not by id.
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		jiduishu = (TextView) findViewById(R.id.ji_dui_shu_value);
		lunjing = (TextView) findViewById(R.id.lun_jing_value);
		dianya = (TextView) findViewById(R.id.dian_Ya_value);
		anshi = (TextView) findViewById(R.id.anshi_value);
		jieshu = (TextView) findViewById(R.id.jie_shu_value);
		g_sensor = (TextView) findViewById(R.id.g_sensor_value);
		
		fangDianXiSu = (TextView) findViewById(R.id.fang_dian_xi_su_value);
		suiJianXiSu = (TextView) findViewById(R.id.sui_jian_xi_su_value);
		wenDuXiSu = (TextView) findViewById(R.id.wen_du_xi_su_value);
		xuHang = (TextView) findViewById(R.id.xu_hang_value);
		xuHangBuCang = (TextView) findViewById(R.id.xu_hang_bu_cang_value);
		shangXianDY = (TextView) findViewById(R.id.shang_xian_dy_value);
		xiaXianDY = (TextView) findViewById(R.id.xia_xian_dy_value);
		gjDY = (TextView) findViewById(R.id.gj_dy_value);
		fangDianXiSuSeekBar = (DiscreteSeekBar) findViewById(R.id.fang_dian_xi_su_seek_bar);
		suiJianXiSuSeekBar = (DiscreteSeekBar) findViewById(R.id.sui_jian_xi_su_seek_bar);
		wenDuXiSuSeekBar = (DiscreteSeekBar) findViewById(R.id.wen_du_xi_su_seek_bar);
		xuHangSeekBar = (DiscreteSeekBar) findViewById(R.id.xu_hang_seek_bar);
		xuHangBuCangSeekBar = (DiscreteSeekBar) findViewById(R.id.xu_hang_bu_cang_seek_bar);
		shangXianDYSeekBar = (DiscreteSeekBar) findViewById(R.id.shang_xian_dy_seek_bar);
		xiaXianDYSeekBar = (DiscreteSeekBar) findViewById(R.id.xia_xian_dy_seek_bar);
		gjDYSeekBar = (DiscreteSeekBar) findViewById(R.id.gj_dy_seek_bar);
		
		// The activity is the touch listener for every bar, so onTouch sees each finger release
		// and decides whether to ask for confirmation.
		fangDianXiSuSeekBar.setOnTouchListener(this);
		suiJianXiSuSeekBar.setOnTouchListener(this);
		wenDuXiSuSeekBar.setOnTouchListener(this);
		xuHangSeekBar.setOnTouchListener(this);
		xuHangBuCangSeekBar.setOnTouchListener(this);
		shangXianDYSeekBar.setOnTouchListener(this);
		xiaXianDYSeekBar.setOnTouchListener(this);
		gjDYSeekBar.setOnTouchListener(this);
		
		fangDianXiSuSeekBar.setOnProgressChangeListener(fangDianXiSuSeekBarChangeListener);
		suiJianXiSuSeekBar.setOnProgressChangeListener(suiJianXiSuSeekBarChangeListener);
		wenDuXiSuSeekBar.setOnProgressChangeListener(wenDuXiSuSeekBarChangeListener);
		xuHangSeekBar.setOnProgressChangeListener(xuHangSeekBarChangeListener);
		xuHangBuCangSeekBar.setOnProgressChangeListener(xuHangBuCangSeekBarChangeListener);
		shangXianDYSeekBar.setOnProgressChangeListener(shangXianDYSeekBarChangeListener);
		xiaXianDYSeekBar.setOnProgressChangeListener(xiaXianDYSeekBarChangeListener);
		gjDYSeekBar.setOnProgressChangeListener(gjDYSeekBarChangeListener);
		
		lunjingSeekBar = (DiscreteSeekBar) findViewById(R.id.lun_jing_seek_bar);
		jiduishuSeekBar = (DiscreteSeekBar) findViewById(R.id.ji_dui_shu_seekbar);
		dianyaSeekBar = (DiscreteSeekBar) findViewById(R.id.dian_Ya_seekbar);
		anshiSeekBar = (DiscreteSeekBar) findViewById(R.id.anshi_seekbar);
		jieshuSeekBar = (DiscreteSeekBar) findViewById(R.id.jie_shu_seekbar);
		g_sensorSeekBar = (DiscreteSeekBar) findViewById(R.id.g_sensor_seek_bar);
		
		// Only these two bars use transformers, so their bubbles show values from the transformer
		// tables instead of raw positions.
		dianyaSeekBar.setNumericTransformer(dianyaTransformer);
		anshiSeekBar.setNumericTransformer(anShiTransformer);
		
		lunjingSeekBar
				.setOnProgressChangeListener(lunjingSeekBarChangeListener);
		jiduishuSeekBar
				.setOnProgressChangeListener(jiduishuSeekBarChangeListener);
		dianyaSeekBar.setOnProgressChangeListener(dianyaSeekBarChangeListener);
		anshiSeekBar.setOnProgressChangeListener(anshiSeekBarChangeListener);
		jieshuSeekBar.setOnProgressChangeListener(jieshuSeekBarChangeListener);
		g_sensorSeekBar.setOnProgressChangeListener(gSensorSeekBarChangeListener);
		
		lunjingSeekBar.setOnTouchListener(this);
		jiduishuSeekBar.setOnTouchListener(this);
		dianyaSeekBar.setOnTouchListener(this);
		jieshuSeekBar.setOnTouchListener(this);
		anshiSeekBar.setOnTouchListener(this);
		g_sensorSeekBar.setOnTouchListener(this);
		// Must run last: it fills every label and bar from preferences, so all views above must
		// already be found.
		resetValue();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean selected = true;
		switch (item.getItemId()) {
		case R.id.action_change_car_type:
			// The stored user supplies the key for the vehicle-type request.
			// getVehicleTypeCallBack shows a progress dialog and opens VehicleTypeChooseActivity
			// when the response state is 0.
			mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
			CGAppClient.getVehicleType(this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), getVehicleTypeCallBack);
			break;

		default:
			selected = super.onOptionsItemSelected(item);
			break;
		}
		return selected;
	}
	
	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more_set_menu, menu);
		return true;
	}
	
	/**
	 * Handles the confirm sheet's buttons. For confirm, the tag set by showConfirmView picks which
	 * request to send and which preference to save; cancel sends nothing. In both cases the sheet
	 * is closed at the end.
	 */
	@Override
	public void onClick(View v) {
		if (v == confirmBtn) {
			// The tag comes from showConfirmView, which sets it before the sheet is shown.
			String tag = (String) v.getTag();
			if (tag.equals(LUN_JING)) {
				// The lunjing and jiduishu changes share one request that carries both values,
				// jiduishu first and lunjing second. This is the same order setCurrentState reads
				// from the device reply. Byte.parseByte accepts only -128 to 127, so both labels
				// must hold numbers in that range.
				BTProtocol.requestMoreSet(
						BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
						new byte[] {
								(byte) Byte.parseByte(jiduishu.getText()
										.toString()),
								(byte) Byte.parseByte(lunjing.getText()
										.toString()) });
				// The preference written here is what onTouch compares later releases against, so
				// the next release at the same value opens no sheet.
				PreferenceUtils.setPrefFloat(this, "KEY_LUNJING", Float.valueOf(lunjing.getText().toString()));
			} else if (tag.equals(JI_DUI_SHU)) {
				BTProtocol.requestMoreSet(
						BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
						new byte[] {
								(byte) Byte.parseByte(jiduishu.getText()
										.toString()),
								(byte) Byte.parseByte(lunjing.getText()
										.toString()) });
				// Same combined request as the lunjing case; only the preference key differs.
				PreferenceUtils.setPrefFloat(this, "KEY_JIDUISHU", Float.valueOf(jiduishu.getText().toString()));
			} else if (tag.equals(DIAN_YA)) {
				// Any battery field, whichever one changed, resends the full 14-byte payload built
				// from all current bars and labels. Only the changed field's preference is saved.
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_DIANYA", Float.valueOf(dianya.getText().toString()));
			} else if (tag.equals(JIE_SHU)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_JIESHU", Float.valueOf(jieshu.getText().toString()));
			} else if (tag.equals(AN_SHI)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_RONGLIANG", Float.valueOf(anshi.getText().toString()));
			} else if (tag.equals(FANG_DIAN_XI_SU)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_FDXS", Float.valueOf(fangDianXiSu.getText().toString()));
			} else if (tag.equals(SUI_JIAN_XI_SU)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_SJXS", Float.valueOf(suiJianXiSu.getText().toString()));
			} else if (tag.equals(WEN_DU_XI_SU)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_WDXS", Float.valueOf(wenDuXiSu.getText().toString()));
			} else if (tag.equals(XU_HANG)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_XH", Float.valueOf(xuHang.getText().toString()));
			} else if (tag.equals(XU_HANG_BU_CANG)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_XHBC", Float.valueOf(xuHangBuCang.getText().toString()));
			} else if (tag.equals(SHANG_XIAN_DY)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_SXDY", Float.valueOf(shangXianDY.getText().toString()));
			} else if (tag.equals(XIA_XIAN_DY)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_XXDY", Float.valueOf(xiaXianDY.getText().toString()));
			} else if (tag.equals(GJ_DY)) {
				setBatteryParame();
				PreferenceUtils.setPrefFloat(this, "KEY_GJDY", Float.valueOf(gjDY.getText().toString()));
			} else if (tag.equals(G_SENSOR)) {
				// A one-byte request. The g_sensor label must fit Byte.parseByte.
				BTProtocol.requestG_Sensor(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[] { (byte) Byte.parseByte(g_sensor.getText().toString())});
				PreferenceUtils.setPrefFloat(this, "KEY_G_SENSOR", Float.valueOf(g_sensor.getText().toString()));
			}
		} else if (v == cancelBtn) {

		}
		// Runs after the preference writes. If closing the sheet leads to resetValue through its
		// onDismiss listener, the reload already sees the confirmed value and does not move the
		// bar back.
		cancelConfirmAction();
	}
	
	/**
	 * 验证通过后读取当前参数、电池参数和G-Sensor值
	 */
	@Override
	protected void authOK() {
		// Three reads are sent in a row. Their replies are handled in parseMCU or parseBLE_MCU,
		// which fill the bars and preferences.
		BTProtocol.requestParameStatus(BluetoothProxy.getInstance()
				.getBluetoothSPP(), mDevice.getSpiritSn());
		BTProtocol.requestBatteryStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
		BTProtocol.requestGSensorValue(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}

	/**
	 * 设置电池参数
	 */
	private void setBatteryParame() {
		// Payload layout, shared with setBatteryValue: bytes 0 to 2 are dianya, jieshu and anshi
		// from their labels, bytes 3 to 7 are the five one-byte fields, and bytes 8 to 13 are
		// three two-byte fields.
		byte[] b = new byte[14];
		b[0] = (byte) Byte.parseByte(dianya.getText().toString());
		b[1] = (byte) Byte.parseByte(jieshu.getText().toString());
		b[2] = (byte) Byte.parseByte(anshi.getText().toString());
		// The (byte) cast keeps the low eight bits, so a progress of 150 is sent as 0x96, which is
		// -106 as a Java byte. setBatteryValue reads such bytes back through a zero-padded
		// four-byte array.
		b[3] = (byte) fangDianXiSuSeekBar.getProgress();
		b[4] = (byte) suiJianXiSuSeekBar.getProgress();
		b[5] = (byte) wenDuXiSuSeekBar.getProgress();
		b[6] = (byte) xuHangSeekBar.getProgress();
		b[7] = (byte) xuHangBuCangSeekBar.getProgress();
		// For each of the last three fields, only indices 2 and 3 of the four bytes from
		// intToBytes are kept. setBatteryValue joins the same pairs with bytesToShort.
		byte[] temps = ByteConvert.intToBytes(shangXianDYSeekBar.getProgress());
		b[8] = temps[2];
		b[9] = temps[3];
		temps = ByteConvert.intToBytes(xiaXianDYSeekBar.getProgress());
		b[10] = temps[2];
		b[11] = temps[3];
		temps = ByteConvert.intToBytes(gjDYSeekBar.getProgress());
		b[12] = temps[2];
		b[13] = temps[3];
		BTProtocol.requestBattery(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), b);
	}

	/**
	 * 重置各属性值
	 */
	final void resetValue(){
		// Reloads every label and bar from preferences. It is called at start-up and from the
		// sheet's onDismiss callback, which undoes any bar move that was not confirmed.
		setLunJingValue();
		setJiDuiShuValue();
		setDianYaValue();
		setAnShiValue();
		setGsensorValue();
		setJieShuValue();
		setFangDianXiSuValue();
		setSuiJianXiSuValue();
		setWenDuXiSuValue();
		setXuHangValue();
		setXuHangBuCangValue();
		setShangXianDYValue();
		setXiaXianDYValue();
		setGjDYValue();
	}
	
	public void setFangDianXiSuValue(){
		// The (int) cast truncates the stored float. The defaults for the eight battery bars are
		// 150, 100, 100, 60, 150, 100, 100 and 100. They must match the ones in onTouch, or an
		// untouched bar on a fresh install would ask for confirmation on release.
		int value = (int) PreferenceUtils.getPrefFloat(this, "KEY_FDXS", 150);
		fangDianXiSu.setText(""+value);
		fangDianXiSuSeekBar.setProgress(value);
	}
	
	public void setSuiJianXiSuValue(){
		int value = (int) PreferenceUtils.getPrefFloat(this, "KEY_SJXS", 100);
		suiJianXiSu.setText(""+value);
		suiJianXiSuSeekBar.setProgress(value);
	}
	
	public void setWenDuXiSuValue(){
		int value = (int) PreferenceUtils.getPrefFloat(this, "KEY_WDXS", 100);
		wenDuXiSu.setText(""+value);
		wenDuXiSuSeekBar.setProgress(value);
	}
	
	public void setXuHangValue(){
		int value = (int) PreferenceUtils.getPrefFloat(this, "KEY_XH", 60);
		xuHang.setText(""+value);
		xuHangSeekBar.setProgress(value);
	}
	
	public void setXuHangBuCangValue(){
		int value = (int) PreferenceUtils.getPrefFloat(this, "KEY_XHBC", 150);
		xuHangBuCang.setText(""+value);
		xuHangBuCangSeekBar.setProgress(value);
	}
	
	public void setShangXianDYValue(){
		int value = (int) PreferenceUtils.getPrefFloat(this, "KEY_SXDY", 100);
		shangXianDY.setText(""+value);
		shangXianDYSeekBar.setProgress(value);
	}
	
	public void setXiaXianDYValue(){
		int value = (int) PreferenceUtils.getPrefFloat(this, "KEY_XXDY", 100);
		xiaXianDY.setText(""+value);
		xiaXianDYSeekBar.setProgress(value);
	}
	
	public void setGjDYValue(){
		int value = (int) PreferenceUtils.getPrefFloat(this, "KEY_GJDY", 100);
		gjDY.setText(""+value);
		gjDYSeekBar.setProgress(value);
	}
	
	private void setJieShuValue() {
		// Reads the preference twice, once for the label and once for the bar, with the same
		// default of 4 that onTouch uses.
		jieshu.setText(""+(int)PreferenceUtils.getPrefFloat(this, "KEY_JIESHU", 4));
		jieshuSeekBar.setProgress((int)PreferenceUtils.getPrefFloat(this, "KEY_JIESHU", 4));
	}
	
	private void setDianYaValue(){
		// The label shows the stored value, 12 by default, while the bar gets a position through
		// dianyaProgressValue. For example, a stored 16 puts the bar at position 1.
		dianya.setText(""+(int)PreferenceUtils.getPrefFloat(this, "KEY_DIANYA", 12));
		dianyaSeekBar.setProgress(dianyaProgressValue((int)PreferenceUtils.getPrefFloat(this, "KEY_DIANYA", 12)));
	}

	private void setLunJingValue() {
		lunjing.setText(""+(int)PreferenceUtils.getPrefFloat(this, "KEY_LUNJING", 14));
		lunjingSeekBar.setProgress((int)PreferenceUtils.getPrefFloat(this, "KEY_LUNJING"	, 14));
	}
	
	private void setJiDuiShuValue() {
		jiduishu.setText(""+(int)PreferenceUtils.getPrefFloat(this, "KEY_JIDUISHU", 23));
		jiduishuSeekBar.setProgress((int)PreferenceUtils.getPrefFloat(this, "KEY_JIDUISHU", 23));
	}
	
	private void setAnShiValue() {
		// Same split for anshi: a stored 18 shows 18 in the label and puts the bar at position 2.
		anshi.setText(""+(int)PreferenceUtils.getPrefFloat(this, "KEY_RONGLIANG", 12));
		anshiSeekBar.setProgress(anShiProgressValue((int)PreferenceUtils.getPrefFloat(this, "KEY_RONGLIANG", 12)));
	}

	private void setGsensorValue() {
		// Default of 6, the same value onTouch compares against.
		g_sensor.setText(""+(int)PreferenceUtils.getPrefFloat(this, "KEY_G_SENSOR", 6));
		g_sensorSeekBar.setProgress((int)PreferenceUtils.getPrefFloat(this, "KEY_G_SENSOR", 6));
	}

	private void showConfirmView(String tag) {
		// Both buttons carry the tag so that onClick knows which setting to send.
		confirmBtn.setTag(tag);
		cancelBtn.setTag(tag);

		// The reused sheet view may still be attached to an earlier sheet's container, and Android
		// will not add a view that already has a parent. It is detached first, which clears every
		// child of that container.
		ViewGroup parent = (ViewGroup) popConfirmView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		// Acts as a toggle. If a sheet is already open, this call only closes it and shows
		// nothing, so a release while the sheet is up dismisses it rather than replacing it.
		if (confirmAction != null) {
			confirmAction.dismiss();
			confirmAction = null;
		} else {
			confirmAction = PopMenuAction.createBuilder(
					MoreSetActivity.this, getSupportFragmentManager())
					.setContentView(popConfirmView).setFrom(1)
					.setCancelableOnTouchOutside(true).show();
			// The listener is attached after show(). Its onDismiss clears confirmAction and calls
			// resetValue, so a sheet closed without confirming puts every bar back to its stored
			// value.
			confirmAction
					.setActionSheetListener(new ActionSheetListener() {

						@Override
						public void onDismiss(PopMenuAction actionSheet,
								boolean isCancle) {
							confirmAction = null;
							resetValue();
						}

						@Override
						public void onOtherButtonClick(
								PopMenuAction actionSheet, int index) {
						}
					});
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes any open confirm sheet before the default back handling runs.
		cancelConfirmAction();
		super.onBackPressed();
	}
	
	/**
	 * Does nothing when no sheet is open. It is used after either button press and on back.
	 */
	public void cancelConfirmAction() {
		if (confirmAction != null) {
			confirmAction.dismiss();
			confirmAction = null;
		}
	}

	/*manage activity*/
	@Override
	protected void onActionScreenOff() {
		super.onActionScreenOff();
		// The screen is closed whenever the base class reports screen off.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from BluetoothProxy's delegates.
		BluetoothProxy.getInstance().removeDelegate(this);
	}
	
	@Override
	public void onDeviceConnected(String mac1, String mac2) {
		super.onDeviceConnected(mac1, mac2);

		// This class's mDevice hides the base class field, so the base field is set to the same
		// device before authOK sends the reads.
		super.mDevice = MoreSetActivity.this.mDevice;
		authOK();
	}
	
	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();
		// Called from onResume, so each return to the screen attempts the connection again.
		connect();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		onRefresh();
	}
	
	@Override
	protected void connect() {
		// Passes both MAC addresses of the device taken from the intent.
		BluetoothProxy.getInstance().autoConnect(this, MoreSetActivity.this, mDevice.getMac(), mDevice.getMac2());
	}
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 14:
			
			break;

		default:
			break;
		}
	 }

	/*parse data*/
	@Override
	protected void parseBLE_MCU(Bundle bundle, byte[] data) {
		// Dispatches on the characteristic UUID in the bundle; null data is ignored.
		String uuid = bundle.getString("uuid");
		bundle.getString("dataFrom");
		if (data != null) {
			if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
				BLEDataProtocol protocol = new BLEDataProtocol(data);
				// Under SPIRIT_WRT_PARAM, an empty payload shows the error toast, and index 2 with
				// a first byte of 0 shows the success toast. Any other index or status byte shows
				// nothing.
				if (protocol.getOrg().length > 0) {
					switch (protocol.getIndex()) {
					case 2:
						if (protocol.getOrg()[0] == 0) {
							ToastUtil.showInfoToast(this, "设置成功", Position.MID);
						}
						break;

					default:
						break;
					}
				} else {
					ToastUtil.showErrorToast(this, "数据异常", Position.MID);
				}
			} else if (uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)) {
				BLEDataProtocol protocol = new BLEDataProtocol(data);
				// Under SPIRIT_PARAM_RST, index 2 carries the jiduishu and lunjing bytes passed to
				// setCurrentState.
				switch (protocol.getIndex()) {
				case 2:
					try {
						setCurrentState(protocol.getOrg());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	protected void parseMCU(byte[] data) {
		// 第18、19字节为命令字
		byte[] cmd = Arrays.copyOfRange(data, 18, 20);
		// In every branch the payload runs from byte 20 up to, but not including, the last two
		// bytes; a 24-byte frame gives payload indices 20 and 21. Frames 0x92 with 0x02, 0x04 or
		// 0x03 go to setCurrentState, setGSensor and setBatteryValue. Frames 0x91 with 0x02, 0x03
		// or 0x04 only check for a first payload byte of 0, which shows the success toast.
		if ((cmd[0] & 0xff) == 0x92 && (cmd[1] & 0xff) == 0x02) {
			try {
				// Each handler is wrapped so an index past the payload is logged and the rest of
				// the frame skipped. For example, a battery payload of only 8 bytes updates the
				// fields up to byte 7, then stops at byte 8.
				setCurrentState(Arrays.copyOfRange(data, 20, data.length - 2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((cmd[0] & 0xff) == 0x92 && (cmd[1] & 0xff) == 0x04) {
			try {
				setGSensor(Arrays.copyOfRange(data, 20, data.length - 2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((cmd[0] & 0xff) == 0x92 && (cmd[1] & 0xff) == 0x03) {
			try {
				setBatteryValue(Arrays.copyOfRange(data, 20, data.length - 2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((cmd[0] & 0xff) == 0x91 && (cmd[1] & 0xff) == 0x02) {
			try {
				// An empty payload makes [0] throw, which is logged, so no toast appears.
				if (Arrays.copyOfRange(data, 20, data.length - 2)[0] == 0) {
					ToastUtil.showInfoToast(this, "设置成功", Position.MID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((cmd[0] & 0xff) == 0x91 && (cmd[1] & 0xff) == 0x03) {
			try {
				if (Arrays.copyOfRange(data, 20, data.length - 2)[0] == 0) {
					ToastUtil.showInfoToast(this, "设置成功", Position.MID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((cmd[0] & 0xff) == 0x91 && (cmd[1] & 0xff) == 0x04) {
			try {
				if (Arrays.copyOfRange(data, 20, data.length - 2)[0] == 0) {
					ToastUtil.showInfoToast(this, "设置成功", Position.MID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setCurrentState(byte[] temp) {
		byte[] bytes = temp;
		// Reads only the first two payload bytes, jiduishu then lunjing, matching the order
		// onClick sends them in, and stores each in both its bar and its preference.
		try {
			// 极对数
			byte jdsValue = bytes[0];
			jiduishuSeekBar.setProgress(jdsValue);
			PreferenceUtils.setPrefFloat(this, "KEY_JIDUISHU", jdsValue);
			// 轮径
			byte ljValue = bytes[1];
			lunjingSeekBar.setProgress(ljValue);
			PreferenceUtils.setPrefFloat(this, "KEY_LUNJING", ljValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkSXDianya(){
		// True only when the shangXianDY bar is strictly above the xiaXianDY bar. Equal values
		// fail, for example both at 100 as on a fresh install.
		return (shangXianDYSeekBar.getProgress() > xiaXianDYSeekBar.getProgress())?true:false;
	}
	
	/**
	 * On each finger release, compares the bar with its stored preference and opens the confirm
	 * sheet only if they differ; down, move and cancel do nothing. Returning false leaves the
	 * event to the bar so it still slides.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == lunjingSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (lunjingSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_LUNJING", 14))) {
					showConfirmView(LUN_JING);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
		} else if (v == jiduishuSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (jiduishuSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_JIDUISHU", 23))) {
					showConfirmView(JI_DUI_SHU);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
		} else if (v == dianyaSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// Compares the transformed value, because KEY_DIANYA holds 12 or 16. With a stored
				// 12 and the bar at position 1, the transform gives 16, which differs, so the
				// sheet opens.
				if (dianyaTransformer.transform(dianyaSeekBar.getProgress()) != ((int)PreferenceUtils.getPrefFloat(this, "KEY_DIANYA", 12))) {
					showConfirmView(DIAN_YA);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
		} else if (v == jieshuSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (jieshuSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_JIESHU", 4))) {
					showConfirmView(JIE_SHU);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
		} else if (v == anshiSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// With a stored KEY_RONGLIANG of 18 and the bar at position 2, the transform also
				// gives 18, so no sheet opens.
				if (anShiTransformer.transform(anshiSeekBar.getProgress()) != ((int)PreferenceUtils.getPrefFloat(this, "KEY_RONGLIANG", 12))) {
					showConfirmView(AN_SHI);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
		} else if (v == g_sensorSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				if (g_sensorSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_G_SENSOR", 6))) {
					showConfirmView(G_SENSOR);					
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		} else if (v == fangDianXiSuSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				if (fangDianXiSuSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_FDXS", 150))) {
					showConfirmView(FANG_DIAN_XI_SU);					
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		} else if (v == suiJianXiSuSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				if (suiJianXiSuSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_SJXS", 100))) {
					showConfirmView(SUI_JIAN_XI_SU);					
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		} else if (v == wenDuXiSuSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				if (wenDuXiSuSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_WDXS", 100))) {
					showConfirmView(WEN_DU_XI_SU);					
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		} else if (v == xuHangSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				if (xuHangSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_XH", 60))) {
					showConfirmView(XU_HANG);					
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		} else if (v == xuHangBuCangSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				if (xuHangBuCangSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_XHBC", 150))) {
					showConfirmView(XU_HANG_BU_CANG);					
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		} else if (v == shangXianDYSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				// The two limits are checked as a pair. If they are not ordered, the moved bar
				// snaps back to its stored value and a toast explains why, instead of asking to
				// confirm. For example, with xiaXianDY at 120, releasing shangXianDY at 110
				// reverts shangXianDY.
				int shangxiandy = (int)PreferenceUtils.getPrefFloat(this, "KEY_SXDY", 100);
				if (checkSXDianya()) {
					if (shangXianDYSeekBar.getProgress() != shangxiandy) {
						showConfirmView(SHANG_XIAN_DY);					
					}
				} else{
					ToastUtil.showInfoToast(this, getString(R.string.set_fail_shang_xian_dy_tips), Position.TOP);
					shangXianDYSeekBar.setProgress(shangxiandy);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		} else if (v == xiaXianDYSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				// Same rule from the other side: releasing xiaXianDY at or above shangXianDY
				// reverts xiaXianDY to its stored value.
				int xiaxiandy = (int)PreferenceUtils.getPrefFloat(this, "KEY_XXDY", 100);
				if(checkSXDianya()){
					if (xiaXianDYSeekBar.getProgress() != xiaxiandy) {
						showConfirmView(XIA_XIAN_DY);					
					}
				}else{
					ToastUtil.showInfoToast(this, getString(R.string.set_fail_xia_xian_dy_tips), Position.TOP);
					xiaXianDYSeekBar.setProgress(xiaxiandy);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		} else if (v == gjDYSeekBar) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				if (gjDYSeekBar.getProgress() != ((int)PreferenceUtils.getPrefFloat(this, "KEY_GJDY", 100))) {
					showConfirmView(GJ_DY);					
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		}
		return false;
	}
	
	public void setGSensor(byte[] bytes) {
		// Only the first payload byte is used. The label text is parsed back to save the
		// preference, so the label and the preference agree.
		byte gSensor = bytes[0];
		g_sensor.setText(""+gSensor);
		g_sensorSeekBar.setProgress(gSensor);
		PreferenceUtils.setPrefFloat(this, "KEY_G_SENSOR", Float.valueOf(g_sensor.getText().toString()));
	}
	
	public void setBatteryValue(byte[] bytes) {
		// Decodes the 14-byte layout that setBatteryParame sends. Bytes 0 to 2 go into the labels
		// as they are, and the bars get positions through dianyaProgressValue and
		// anShiProgressValue. For example, a dianya byte of 16 shows 16 with the bar at position
		// 1.
		byte dianyaValue = bytes[0];
		byte jieshuValue = bytes[1];
		byte anshiValue = bytes[2];
		dianya.setText(String.valueOf(dianyaValue));
		dianyaSeekBar.setProgress(dianyaProgressValue(dianyaValue));
		PreferenceUtils.setPrefFloat(this, "KEY_DIANYA", Float.valueOf(dianya.getText().toString()));
		
		jieshu.setText(String.valueOf(jieshuValue));
		jieshuSeekBar.setProgress(jieshuValue);
		PreferenceUtils.setPrefFloat(this, "KEY_JIESHU", Float.valueOf(jieshu.getText().toString()));
		
		anshi.setText(String.valueOf(anshiValue));
		anshiSeekBar.setProgress(anShiProgressValue(anshiValue));
		PreferenceUtils.setPrefFloat(this, "KEY_RONGLIANG", Float.valueOf(anshi.getText().toString()));
		
		// Each one-byte field is placed in the last slot of a zeroed four-byte array before
		// bytesToInt, the counterpart of the (byte) casts in setBatteryParame. The same array is
		// cleared and refilled for each of the five fields.
		byte[] tempByte = new byte[4];
		tempByte[0] = 0x00;
		tempByte[1] = 0x00;
		tempByte[2] = 0x00;
		tempByte[3] = bytes[3];
		int fangdianxisuValue = ByteConvert.bytesToInt(tempByte);
		tempByte[0] = 0x00;
		tempByte[1] = 0x00;
		tempByte[2] = 0x00;
		tempByte[3] = bytes[4];
		int suijianxisuValue = ByteConvert.bytesToInt(tempByte);
		tempByte[0] = 0x00;
		tempByte[1] = 0x00;
		tempByte[2] = 0x00;
		tempByte[3] = bytes[5];
		int wenduxisuValue = ByteConvert.bytesToInt(tempByte);
		tempByte[0] = 0x00;
		tempByte[1] = 0x00;
		tempByte[2] = 0x00;
		tempByte[3] = bytes[6];
		int xuhangValue = ByteConvert.bytesToInt(tempByte);
		tempByte[0] = 0x00;
		tempByte[1] = 0x00;
		tempByte[2] = 0x00;
		tempByte[3] = bytes[7];
		int xuhangbucangValue = ByteConvert.bytesToInt(tempByte);
		fangDianXiSu.setText(String.valueOf(fangdianxisuValue));
		fangDianXiSuSeekBar.setProgress(fangdianxisuValue);
		PreferenceUtils.setPrefFloat(this, "KEY_FDXS", fangdianxisuValue);
		
		suiJianXiSu.setText(String.valueOf(suijianxisuValue));
		suiJianXiSuSeekBar.setProgress(suijianxisuValue);
		PreferenceUtils.setPrefFloat(this, "KEY_SJXS", suijianxisuValue);
		
		wenDuXiSu.setText(String.valueOf(wenduxisuValue));
		wenDuXiSuSeekBar.setProgress(wenduxisuValue);
		PreferenceUtils.setPrefFloat(this, "KEY_WDXS", wenduxisuValue);
		
		xuHang.setText(String.valueOf(xuhangValue));
		xuHangSeekBar.setProgress(xuhangValue);
		PreferenceUtils.setPrefFloat(this, "KEY_XH", xuhangValue);
		
		xuHangBuCang.setText(String.valueOf(xuhangbucangValue));
		xuHangBuCangSeekBar.setProgress(xuhangbucangValue);
		PreferenceUtils.setPrefFloat(this, "KEY_XHBC", xuhangbucangValue);
		
		// The last three fields are two bytes each. bytesToShort joins the same pairs that
		// setBatteryParame fills from intToBytes indices 2 and 3.
		short shangxiandianyaValue = ByteConvert.bytesToShort(new byte[] {bytes[8], bytes[9]});
		short xiaxiandianyaValue = ByteConvert.bytesToShort(new byte[] {bytes[10], bytes[11]});
		short gjdyValue = ByteConvert.bytesToShort(new byte[] {bytes[12], bytes[13]});
		shangXianDY.setText(String.valueOf(shangxiandianyaValue));
		shangXianDYSeekBar.setProgress(shangxiandianyaValue);
		PreferenceUtils.setPrefFloat(this, "KEY_SXDY", shangxiandianyaValue);
		
		xiaXianDY.setText(String.valueOf(xiaxiandianyaValue));
		xiaXianDYSeekBar.setProgress(xiaxiandianyaValue);
		PreferenceUtils.setPrefFloat(this, "KEY_XXDY", xiaxiandianyaValue);
		
		gjDY.setText(String.valueOf(gjdyValue));
		gjDYSeekBar.setProgress(gjdyValue);
		PreferenceUtils.setPrefFloat(this, "KEY_GJDY", gjdyValue);
	}
	
	void dialog() {
		// Each call creates a new dialog, which the user can cancel, and only the latest one is
		// kept in mProgressDialog.
		mProgressDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		mProgressDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.blue_btn_bg_color));
		mProgressDialog.setTitleText(getString(R.string.car_type_request_data_tips));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	
	void cancelDialog() {
		// Does nothing if dialog() has never run.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	/* message */
	HttpResponseHandler<VehicleTypeBean> getVehicleTypeCallBack = new HttpResponseHandler<VehicleTypeBean>() {
		
		@Override
		public void onStart() {
			dialog();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String body,
				VehicleTypeBean response) {
			cancelDialog();
			// A null response or a non-zero state shows the none_network toast. On state 0 the
			// response is saved and the chooser is opened with the same device under
			// "CarWizardMessageObj".
			if (response != null && response.getState() == 0) {
				response.saveInDB(getApplicationContext());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("CFF", COME_FROM);
				bundle.putSerializable("CarWizardMessageObj",
						mDevice);
				intent.putExtras(bundle);
				intent.setClass(MoreSetActivity.this,
						VehicleTypeChooseActivity.class);
				// Request code 14 is the case onActivityResult switches on.
				startActivityForResult(intent, 14);
			}else{
				ToastUtil.showInfoToast(MoreSetActivity.this, getString(R.string.none_network), Position.TOP);
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String body, VehicleTypeBean response) {
			// Failure only closes the progress dialog; no toast is shown.
			cancelDialog();
		}
	};
}
