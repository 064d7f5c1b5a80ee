/*
 * Runs the main screen for one selected vehicle device. It connects over Bluetooth through
 * BluetoothProxy, decodes reply frames, and shows lock state, remaining range, the battery gauge,
 * the fault indicator and firmware-update badges. Classic frames enter at parseMCU and BLE
 * characteristic data at parseBLE_MCU. Both paths update shared state (mElectricCar, the battery
 * and drive-config fields, lastData), which initInstrument then turns into views. After a
 * connection, authorization is requested and authOK runs any lock or search queued while offline.
 * A drive-config reply leads to a battery request, and the battery reply starts a 5-second status
 * poll on mTimer. The text of tv_more doubles as a state flag that several methods compare
 * against.
 */
package com.tallefen.car.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.baidu.location.BDLocation;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.tallefen.car.R;
import com.tallefen.car.activity.ActivatesBluetoothDevice;
import com.tallefen.car.activity.AuthRecordActivity;
import com.tallefen.car.activity.BTBaseFragment;
import com.tallefen.car.activity.DeviceDetail;
import com.tallefen.car.activity.DeviceMainActivity;
import com.tallefen.car.activity.DeviceSafetyActivity;
import com.tallefen.car.activity.DeviceSetDetail;
import com.tallefen.car.activity.FaultActivity;
import com.tallefen.car.activity.KeyManagerActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.UESettingActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UEUpdateDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEUpdateData;
import com.tallefen.car.model.Version;
import com.tallefen.car.model.VersionResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.LockTask;
import com.tallefen.car.util.LockTask.LockStautsUiUpdateCallBack;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.SingleTask;
import com.tallefen.car.util.SingleTask.SingleTaskCallBack;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.view.BadgeView;
import com.tallefen.car.view.PopMenuAction;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives Bluetooth callbacks inherited from BTBaseFragment, view clicks and LockTask results.
 * Its EventBus registration lasts from onAttach to onDetach.
 */
@SuppressWarnings("deprecation")
public class BTDeviceFragment extends BTBaseFragment implements View.OnClickListener,LockStautsUiUpdateCallBack{
	/**
	 * The device this screen controls. It is resolved in onCreate and replaced by switchDevice,
	 * and most commands address it by getSpiritSn.
	 */
	CGDevice selectedDevice;
	/**
	 * Holds a lock or unlock request made while disconnected. onClick arms it and authOK runs it
	 * once the link is authorized.
	 */
	LockTask lockTask;
	/**
	 * Same deferred pattern for the search command, armed by the more-area click while
	 * disconnected.
	 */
	SingleTask searchCarTask;
	CircleImageView vendor_logo;
	TextView vendor_text;

	ImageView btImage;
	View btn_wangdian;
	View btn_lock;
	View btn_unlock;

	TextView bt_tips;
	ImageView ic_bt_connect;
	ArcProgress progressBar;
	TextView tv_ShengYu_LiCheng;

	View key_manager;
	View zijian;
	View qixingpeizhi;
	View setting;
	RelativeLayout acMoreLayout;
	RelativeLayout settingActionLayout;
	
	/**
	 * Update badges for the more area and the setting menu entry. Before any add or remove,
	 * getParent is checked so a badge is never added twice.
	 */
	BadgeView ueversion_acMoreBadge;
	BadgeView ueversion_settingBadge;
	
	TextView tv_more;
	/**
	 * Non-null only while the popup menu is shown; it is reset on dismiss, on back press and when
	 * disconnected.
	 */
	PopMenuAction moreAction;
	View moreActionView;

	ImageView lockStatusImg;
	TextView lockStatusTxt;

	TextView tv_lock;
	TextView tv_unlock;
	AnimatorSet animatorSet;
	ObjectAnimator alphaAnim;
	/**
	 * Battery bytes stored by setBatteryValue and passed to electricQuantity and maxMileage. Both
	 * stay 0 until a classic battery reply arrives.
	 */
	private int dianyaVlaue;
	private int jieshuValue;
	/**
	 * Stored only in preferences; no other code in this class reads it.
	 */
	private int anshiValue;
	View guZhangInd;
	/**
	 * Payload of the latest instrument frame. onResume replays it so the screen is filled before a
	 * fresh frame arrives.
	 */
	private byte[] lastData;
	
	/**
	 * Taken from the drive-config reply and copied into every ElectricCar rebuilt from a frame.
	 */
	private int percentSpeed;
	private int gearsSwitch;

    ElectricCar mElectricCar;
    ViewPropertyAnimator icBtConnectAnimator;
	ViewPropertyAnimator tvMoreAnimator;
	/**
	 * A single timer shared by the restart countdown and the status polling. Starting either one
	 * cancels whatever the field held before.
	 */
	Timer mTimer;
	Vibrator mVibrator01;
	/**
	 * Seconds left on the countdown; it is reset to 30 each time a restart event arrives.
	 */
	int restartTime = 30;
	/**
	 * True while the countdown runs, so onPause keeps mTimer alive.
	 */
	boolean restarting;

	/**
	 * Set when the countdown ends, so the next successful connection shows the upgrade-success
	 * dialog once.
	 */
	boolean showSuccessUpdate;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Registered here and unregistered in onDetach, so events arrive even while the fragment
		// has no view.
		EventBus.getDefault().register(this);
	}

	/**
	 * Dispatches by event type: 6 hides the fault indicator, 7 shows it, and 8 starts a restart
	 * countdown. Any other type is ignored.
	 */
	public void onEvent(MyEvent event) {
		if (event.getType() == 6) {
			hideFault();
		} else if (event.getType() == 7) {
			showFault();
		} else if (event.getType() == 8) {
			restartTime = 30;
			restarting = true;
			final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
			pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.login_btn));
			// The post-decrement shows 30 first and leaves restartTime at 29.
			pDialog.setTitleText("重启中(" + (restartTime--) + "秒)");
			pDialog.setCancelable(false);
			pDialog.show();
			// Any running poll or earlier countdown on mTimer is cancelled before the new timer
			// replaces it.
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			// Worked trace: the dialog shows 30, the tick at 0 ms shows 29, later ticks reach 0 at
			// about 29 s, and the tick at 30 s takes the else branch to dismiss and reconnect.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the timer's own thread, so each dialog update is
					// posted to the UI thread.
					getActivity().runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							if (restartTime >= 0) {
								pDialog.setTitleText("重启中(" + (restartTime--) + "秒)");
							} else {
								if (mTimer != null) {
									mTimer.cancel();
								}
								pDialog.dismiss();
								restarting = false;
								showSuccessUpdate = true;
								connect();
							}
						}
					});
				}
			}, 0, 1000);
		}
	}

	@Override
	protected void authOK() {
		lockTask.run();
		searchCarTask.run();
		// 查寻驱动状态
		BTProtocol.requestSwitchStatus(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
	    BTProtocol.requestVersion(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn());
	}
	
	@Override
	protected void setRefreshing(boolean refreshing) {
		if (refreshing)
			startAni(btImage);
		else
			stopAni();
	}

	@Override
	public void setStatus(CharSequence status) {
		bt_tips.setText(status);
		btImage.setAlpha(0.26f);
		if (status.equals("蓝牙未启用")) {
			if (BluetoothProxy.getInstance().getBLE() != null) {
				btImage.setImageResource(R.drawable.bt_ble_disabled);
			} else {
				btImage.setImageResource(R.drawable.bt_disabled);
			}
		} else if (status.equals("连接失败")) {
			if (BluetoothProxy.getInstance().getBLE() != null) {
				btImage.setImageResource(R.drawable.bt_ble_off);
			} else {
				btImage.setImageResource(R.drawable.bt_off);
			}
		} else if (status.equals("连接中...")) {
			if (BluetoothProxy.getInstance().getBLE() != null) {
				btImage.setImageResource(R.drawable.bt_ble_connecting);
			} else {
				btImage.setImageResource(R.drawable.bt_connecting);
			}
		} else if (status.equals("已连接")) {
			if (BluetoothProxy.getInstance().getBLE() != null) {
				btImage.setImageResource(R.drawable.bt_ble_on);
			} else {
				btImage.setImageResource(R.drawable.bt_on);
			}
			btImage.setAlpha(1.0f);

		} else if (status.equals("未连接")) {
			if (BluetoothProxy.getInstance().getBLE() != null) {
				btImage.setImageResource(R.drawable.bt_ble_off);
			} else {
				btImage.setImageResource(R.drawable.bt_off);
			}
		} else if (status.equals("当前设备不支持蓝牙连接")) {
			if (BluetoothProxy.getInstance().getBLE() != null) {
				btImage.setImageResource(R.drawable.bt_ble_disabled);
			} else {
				btImage.setImageResource(R.drawable.bt_disabled);
			}
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	public void connect() {
		if (selectedDevice.getAuthStatus() == 0) {
			Intent i = new Intent(getActivity(), ActivatesBluetoothDevice.class);
			i.putExtras(getActivity().getIntent().getExtras());
			getActivity().startActivityFromFragment(getParentFragment(), i, 1);
			getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			BluetoothProxy.getInstance().autoConnect(getActivity(),BTDeviceFragment.this,selectedDevice.getMac(),selectedDevice.getMac2());
		}
	}

	@Override
	public void notConnected() {
		// 关闭更多
		if (moreAction != null) {
			moreAction.dismiss();
			moreAction = null;
		}

		tv_ShengYu_LiCheng.setTextColor(getResources().getColor(R.color.bt_disconnected));
		tv_more.setText(getString(R.string.bt_status_disconnected));
		
		if(ueversion_acMoreBadge.getParent()!=null){
			ueversion_acMoreBadge.beRemovedFromViewGroup();
		}
		if(ueversion_settingBadge.getParent()!=null){
			ueversion_settingBadge.beRemovedFromViewGroup();
		}
		ic_bt_connect.setImageResource(R.drawable.ic_bt_connect);
		key_manager.setAlpha(0.26f);
		zijian.setAlpha(0.26f);
		qixingpeizhi.setAlpha(0.26f);
		setting.setAlpha(0.26f);
		hideFault();
		setShenYuLicheng(null, true);
		isShowLockStatus(false);
	}



	@Override
	public void onAutoConnectionStarted() {
		super.onAutoConnectionStarted();
		// The device may still be null if onCreate could not resolve one.
		if (selectedDevice != null) {
			selectedDevice.setConnectedStatus(1);
		}
	}

	@Override
	public void onDeviceConnected(String address, String address2) {
		super.onDeviceConnected(address, address2);
		// mDevice is set before any reply is handled, because authOK and checkUEVersion read it.
		// Authorization is requested again on every connection.
		mDevice = selectedDevice;
		BTProtocol.requestAuthorization(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
		// The flag is cleared first, so the dialog appears for only one connection after a
		// countdown.
		if (showSuccessUpdate) {
			showSuccessUpdate = false;
			SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager()).setTitle("提示").setMessage("恭喜您,升级成功!")
					.setPositiveButtonText("确认").show();
		}
	}
	
	@Override
	public void onDeviceDisconnected() {
		super.onDeviceDisconnected();
	}

	final void deleteUEUpdateVersion(){
		// Empties the update table. The instance initializer runs while the task is constructed,
		// so the database opens on the calling thread; only deleteAll runs in the background, and
		// the helper closes in onPostExecute.
		new AsyncTask<Void, Void, Void>() {
			SQLiteDatabase db;
			DaoMaster.DevOpenHelper helper;
			DaoMaster daoMaster;
			DaoSession daoSession;
			UEUpdateDao ueUpdateDao;

			{
				helper = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null);
				db = helper.getWritableDatabase();
				daoMaster = new DaoMaster(db);
				daoSession = daoMaster.newSession();
				ueUpdateDao = daoSession.getUeUpdateDao();
			}

			@Override
			protected Void doInBackground(Void... voids) {
				ueUpdateDao.deleteAll();
				return null;
			}

			@Override
			protected void onPostExecute(Void data) {
				if (helper != null) {
					helper.close();
				}
			}
		}.execute();
	}

	private void checkUEVersionFromDB(){
		// The label is read on the UI thread before the task starts, so the result is judged
		// against the state at call time.
		final boolean isTvMore = tv_more.getText().toString().trim().equals(getString(R.string.bt_status_connected).trim());
		// Shows both badges only if the label reads connected and queryUnread_Verson(0) returns a
		// record; otherwise it removes any shown badge. The database is opened in the initializer
		// and closed in onPostExecute, as in deleteUEUpdateVersion.
		new AsyncTask<Void, Void, UEUpdateData>() {
			DaoMaster.DevOpenHelper helper;
			SQLiteDatabase db;
			DaoMaster daoMaster;
			DaoSession daoSession;
			UEUpdateDao ueUpdateDao;

			{
				helper = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null);
				db = helper.getWritableDatabase();
				daoMaster = new DaoMaster(db);
				daoSession = daoMaster.newSession();
				ueUpdateDao = daoSession.getUeUpdateDao();
			}

			@Override
			protected UEUpdateData doInBackground(Void... voids) {
				return ueUpdateDao.queryUnread_Verson(0);
			}

			@Override
			protected void onPostExecute(UEUpdateData listen) {
				if (helper != null) {
					helper.close();
				}
				if (isTvMore && listen != null) {
					if (ueversion_acMoreBadge.getParent() == null){
						ueversion_acMoreBadge.beAddToAcMoreView();
					}
					if (ueversion_settingBadge.getParent() == null){
						ueversion_settingBadge.beAddToSettingView();
					}
				} else {
					if (ueversion_acMoreBadge.getParent() != null){
						ueversion_acMoreBadge.beRemovedFromViewGroup();
					}
					if (ueversion_settingBadge.getParent() != null){
						ueversion_settingBadge.beRemovedFromViewGroup();
					}
				}
			}
		}.execute();
	}
	private void checkUEVersion(final String sVersion,final String hVersion){
		// Either version string being empty skips the server call.
		if(TextUtils.isEmpty(sVersion) || TextUtils.isEmpty(hVersion)){
			return;
		}
		CarWizardUser carWizardUserFromTable = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		// Sends the user key from the local user table, the device serial and both version strings
		// to the server.
		BTCGAppClient.getVersion(getActivity(),carWizardUserFromTable.getmUserKey(),mDevice.getSpiritSn(),sVersion,hVersion, new HttpResponseHandler<VersionResponse>() {
			@Override
			public void onStart() {}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, VersionResponse object) {
				// The reply can arrive after the fragment has detached; getActivity is then null
				// and the resource lookups below would fail.
				if (getActivity() == null) {
					return;
				}
				// State 0 with data sets the badges from the label and stores the offered version.
				// State 0 without data removes the badges and clears the table. Any other state,
				// and onFailure, change nothing.
				if(object.getState() == 0){
					if(object.getData() != null){
						if (tv_more.getText().toString().trim().equals(getString(R.string.bt_status_connected).trim())) {
							if(ueversion_acMoreBadge.getParent() ==null){
								ueversion_acMoreBadge.beAddToAcMoreView();
							}
							if(ueversion_settingBadge.getParent() ==null){
								ueversion_settingBadge.beAddToSettingView();
							}
						}else{
							if(ueversion_acMoreBadge.getParent()!=null){
								ueversion_acMoreBadge.beRemovedFromViewGroup();
							}
							if(ueversion_settingBadge.getParent()!=null){
								ueversion_settingBadge.beRemovedFromViewGroup();
							}
						}
						insertVersion(object.getData(),sVersion,hVersion);
					}else{
						if(ueversion_acMoreBadge.getParent()!=null){
							ueversion_acMoreBadge.beRemovedFromViewGroup();
						}
						if(ueversion_settingBadge.getParent()!=null){
							ueversion_settingBadge.beRemovedFromViewGroup();
						}
						deleteUEUpdateVersion();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String responseString, VersionResponse errorResponse) {

			}
		});
	}


	/**
	 * Cancels the current mTimer, then sends a status request after delay ms and every 5000 ms
	 * after that. Each send is posted to the UI thread and skipped while no device is selected.
	 */
	final void cycleSendStatusQuery(int delay) {
		stopSendStatusQuery();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						if (selectedDevice != null) {
							BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(),
									selectedDevice.getSpiritSn());
						}
					}
				});
			}
		}, delay, 5000);
	}

	private void stopSendStatusQuery() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 获得电池信息
	 * @param data
	 */
	private void setBatteryValue(byte[] data) {
		// The first three payload bytes are kept as ints and also saved as float preferences for
		// other screens.
		dianyaVlaue = data[0];
		jieshuValue = data[1];
		anshiValue = data[2];
		PreferenceUtils.setPrefFloat(getActivity(), "KEY_DIANYA",dianyaVlaue);
		PreferenceUtils.setPrefFloat(getActivity(), "KEY_JIESHU",jieshuValue);
		PreferenceUtils.setPrefFloat(getActivity(), "KEY_RONGLIANG",anshiValue);
		// On the classic path, a battery reply is what starts the periodic status poll.
		cycleSendStatusQuery(0);
	}

	/**
	 * 初始化驱动配置
	 * @param data
	 */
	private void initDriveConfig(byte[] data){
		// gearsSwitch is bits 1 and 2 of data[2], because >> binds tighter than &. For example,
		// data[2] = 0x06 gives (0x06 >> 1) & 0x03 = 3.
		percentSpeed = data[0];
		gearsSwitch = (byte)(data[2] >> 1 & 0x03);
		// 发送电池查询命令
		BTProtocol.requestBatteryStatus(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
	}

	private void initBLEDriveConfig(byte[] data){
		percentSpeed = data[0];
		// The BLE config carries the same bits in data[1] and starts polling directly, so on this
		// path the battery fields are not refreshed.
		gearsSwitch = (byte)(data[1] >> 1 & 0x03);
		cycleSendStatusQuery(0);
	}

	/**
	 * 初始化故障
	 * @param data
	 */
	private void initFailureRead(byte[] data){
		// Rebuilds the fault state from the payload; a non-null failure list shows the indicator,
		// otherwise it fades out.
		mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,data);
		mElectricCar.setGearsSwitch(gearsSwitch);
		mElectricCar.setPercentSpeed(percentSpeed);
		if (mElectricCar.getFailureList() != null) {
			showFault();
		}else{
			hideFault();
		}
	}

	/**
	 * Same as initFailureRead, but first acknowledges the fault notification to the device.
	 */
	private void initFailureNotify(byte[] data){
		// 回复故障指令
		BTProtocol.responseFault(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
		mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,data);
		mElectricCar.setGearsSwitch(gearsSwitch);
		mElectricCar.setPercentSpeed(percentSpeed);
		if (mElectricCar.getFailureList() != null) {
			showFault();
		}else{
			hideFault();
		}
	}

	private void initInstrument(byte[] data,boolean moveFraction){
		// A lock status of 1, which setCarLock shows as unlocked, fills the gauge and sets the
		// label to connected; any other status empties the gauge and sets it to disconnected. The
		// icon spin plays only when the label actually changes state. The lock icon and update
		// badges are refreshed afterwards.
		mElectricCar = ElectricCar.createElectricCar(mElectricCar,data);
		mElectricCar.setGearsSwitch(gearsSwitch);
		mElectricCar.setPercentSpeed(percentSpeed);
		if(mElectricCar.getLockStatus() == 1 ){
			setShenYuLicheng(mElectricCar,moveFraction);
			if (tv_more.getText().toString().trim().equals(getString(R.string.bt_status_disconnected).trim())) {
				connected(getString(R.string.bt_status_connected).trim(), true);
			}else{
				connected(getString(R.string.bt_status_connected).trim(), false);
			}
		}else{
			setShenYuLicheng(null,moveFraction);
			if (tv_more.getText().toString().trim().equals(getString(R.string.bt_status_connected).trim())) {
				connected(getString(R.string.bt_status_disconnected).trim(), true);
			}else{
				connected(getString(R.string.bt_status_disconnected).trim(), false);
			}
		}
		setCarLock(mElectricCar);
		checkUEVersionFromDB();
	}

	private void resumeInstrument(byte[] data,boolean moveFraction){
		// Same decoding as initInstrument, but it never spins the icon and skips the badge check;
		// it is used to replay lastData in onResume.
		mElectricCar = ElectricCar.createElectricCar(mElectricCar,data);
		mElectricCar.setGearsSwitch(gearsSwitch);
		mElectricCar.setPercentSpeed(percentSpeed);
		// The label follows the lock status carried in the stored frame, as in initInstrument.
		if(mElectricCar.getLockStatus() == 1){
			tv_more.setText(getString(R.string.bt_status_connected).trim());
			setShenYuLicheng(mElectricCar,moveFraction);
			connected(getString(R.string.bt_status_connected).trim(), false);
		}else{
			tv_more.setText(getString(R.string.bt_status_disconnected).trim());
			setShenYuLicheng(null, moveFraction);
			connected(getString(R.string.bt_status_disconnected).trim(), false);
		}
		setCarLock(mElectricCar);
	}

	@Override
	protected void parseMCU(byte[] input) {
		// Frame layout: command bytes at offsets 18 and 19, then the payload up to two bytes
		// before the end. A 30-byte input yields a payload of bytes 20 to 27. Inputs shorter than
		// 22 bytes make this copy throw before any try block.
		byte[] head = Arrays.copyOfRange(input, 18, 20);
		byte[] dataByte = Arrays.copyOfRange(input, 20, input.length - 2);
		// Each handler has its own try block, so a malformed payload is only logged and later
		// frames are still handled.
		if ((head[0] & 0xff) == 0x85 && (head[1] & 0xff) == 0x00) {
			try {
				lastData = dataByte;
				initInstrument(dataByte, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((head[0] & 0xff) == 0x82 && (head[1] & 0xff) == 0x01) {
			// 故障数据 -- isResponse
			try {
				initFailureRead(dataByte);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((head[0] & 0xff) == 0x41 && (head[1] & 0xff) == 0x00) {
			try {
				initFailureNotify(dataByte);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((head[0] & 0xff) == 0x82 && (head[1] & 0xff) == 0x00) {
			try {
				initDriveConfig(dataByte);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((head[0] & 0xff) == 0x92 && (head[1] & 0xff) == 0x03) {
			try {
				// Repeats the copy made above with the same bounds.
				dataByte = Arrays.copyOfRange(input, 20, input.length - 2);
				setBatteryValue(dataByte);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((head[0] & 0xff) == 0x82 && (head[1] & 0xff) == 0x30) {
			try {
				dataByte = Arrays.copyOfRange(input, 20, input.length - 2);
				// Example: payload bytes 1, 2, 3, 1, 0, 2 give sVersion "0102.03" and hVersion
				// "1.0.2".
				String sVersion = String.format("%02d",dataByte[0]) + String.format("%02d",dataByte[1]) + "." + String.format("%02d",dataByte[2]);
				String hVersion = (int)dataByte[3] + "." + (int)dataByte[4] + "." + (int)dataByte[5];
                checkUEVersion(sVersion, hVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void parseBLE_MCU(Bundle bundle, byte[] input) {
		if (input == null)
			return;

		String uuid = bundle.getString("uuid");
		String from = bundle.getString("dataFrom");

		if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
			BLEDataProtocol protocol = new BLEDataProtocol(input);
			// For a write-parameter characteristic, the data is only checked for being non-empty;
			// an empty result shows an error toast.
			if (protocol.getOrg().length > 0) {
				protocol.getIndex();
			} else {
				ToastUtil.showErrorToast(getActivity(), "数据异常", Position.MID);
			}
		} else if (uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)) {
			BLEDataProtocol protocol = new BLEDataProtocol(input);
			int index = protocol.getIndex();
			// Only parameter index 0x09, the drive configuration, is handled; other indexes are
			// ignored.
			switch (index) {
			case 0x09:
				initBLEDriveConfig(protocol.getOrg());
				break;
			default:
				break;
			}
		} else if (uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA)) {
			if (from.equals("READ")) {
				try {
					initFailureRead(input);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (from.equals("NOTIFY")) {
				try {
					initFailureNotify(input);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA)) {
			if (from.equals("NOTIFY")) {
				// Only notified sync data updates the screen; it is kept in lastData for replay in
				// onResume.
				lastData = input;
				try {
					initInstrument(input,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVibrator01 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		if (selectedDevice == null)
			selectedDevice = (CGDevice) getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");
		if (selectedDevice == null) {
			selectedDevice = ((MainFragment) getParentFragment()).getSelectedDevice();
		}
		if (selectedDevice == null) {
			ToastUtil.showInfoToast(getActivity(), "内存占用高即将重新启动", Position.MID);
			getActivity().finish();
			startActivity(new Intent(getActivity(), MainActivity.class));
			return;
		}
		
		// The tasks are bound to this device's serial; switchDevice does not rebuild them.
		lockTask = new LockTask(selectedDevice.getSpiritSn());
		lockTask.setLockStautsUiUpdateCallBack(this);
		
		searchCarTask = new SingleTask(selectedDevice.getSpiritSn());
		searchCarTask.setSingleTaskCallBack(new SingleTaskCallBack() {
			@Override
			public void executeTask() {
				searchCar();
			}
		});
	}
	
	/**
	 * Sends the search command; a false return means the send failed and a warning is shown.
	 */
	final void searchCar(){
		if(!BTProtocol.requestSearch(BluetoothProxy.getInstance().getBluetoothSPP(),selectedDevice.getSpiritSn())){
			ToastUtil.showWarnToast(getActivity(), "发送失败", Position.MID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		moreActionView = inflater.inflate(R.layout.devices_set_action, null, false);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.menu_height));
		moreActionView.setLayoutParams(parms);
		key_manager = moreActionView.findViewById(R.id.key_manager);
		key_manager.setOnClickListener(this);
		zijian = moreActionView.findViewById(R.id.zijian);
		zijian.setOnClickListener(this);
		qixingpeizhi = moreActionView.findViewById(R.id.qixingpeizhi);
		qixingpeizhi.setOnClickListener(this);
		setting = moreActionView.findViewById(R.id.setting);
		setting.setOnClickListener(this);

		View authRecord = moreActionView.findViewById(R.id.auth_record);
		authRecord.setOnClickListener(this);
		moreActionView.findViewById(R.id.device_main).setOnClickListener(this);

		// Same view as setting above, cast so the badge can attach to it.
		settingActionLayout = (RelativeLayout) moreActionView.findViewById(R.id.setting);
		ueversion_settingBadge = new BadgeView(getActivity(),settingActionLayout);

		View view = inflater.inflate(R.layout.devices_set, container, false);
		view.findViewById(R.id.devicesWeather).setOnClickListener(this);
		view.findViewById(R.id.devicesInfo).setOnClickListener(this);
		view.findViewById(R.id.devicesWangDian).setOnClickListener(this);
		btImage = (ImageView) view.findViewById(R.id.bt_tips_img);
		ic_bt_connect = (ImageView) view.findViewById(R.id.ic_bt_connect);
		bt_tips = (TextView) view.findViewById(R.id.bt_tips);
		vendor_logo = (CircleImageView) view.findViewById(R.id.vendor_logo);
		vendor_text = (TextView) view.findViewById(R.id.vendor_text);
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		vendor_logo.setImageResource(AppConfig.getDetailLogoByFirmId(selectedDevice.getFirmId()));
		vendor_text.setText(AppConfig.getDetailVenderTextByFirmId(selectedDevice.getFirmId()));
		acMoreLayout = (RelativeLayout) view.findViewById(R.id.more);
		ueversion_acMoreBadge = new BadgeView(getActivity(),acMoreLayout);
		// Click rules: while disconnected, arm the search task and connect; if the label reads
		// disconnected, send a search; otherwise toggle the menu.
		acMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!BluetoothProxy.getInstance().isConnected()){
					searchCarTask.setRunned(false);
					connect();
					return;
				}
				if(tv_more.getText().toString().trim().equals(getString(R.string.bt_status_disconnected).trim())){
					searchCar();
					return;
				}
				showMoreAction();
			}
		});

		return view;
	}
	
	
	
	@Override
	@SuppressLint("WrongViewCast")
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.lock).setOnClickListener(this);
		view.findViewById(R.id.unlock).setOnClickListener(this);

		btn_lock = view.findViewById(R.id.btn_lock);
		btn_unlock = view.findViewById(R.id.btn_unlock);

		lockStatusImg = (ImageView) view.findViewById(R.id.img_header_lockstatus);
		lockStatusTxt = (TextView) view.findViewById(R.id.tx_header_lockstatus);

		tv_lock = (TextView) view.findViewById(R.id.tv_lock);
		tv_unlock = (TextView) view.findViewById(R.id.tv_unlock);

		guZhangInd = view.findViewById(R.id.guzhang_ind);
		guZhangInd.setAlpha(0);

		tv_ShengYu_LiCheng = (TextView) view.findViewById(R.id.ShengYu_LiCheng);
		progressBar = (ArcProgress) view.findViewById(R.id.arc_progress);

		if (!BluetoothProxy.getInstance().isConnected())
			notConnected();
	}

	/**
	 * Animates the gauge and the range text to match a car, or to empty and gray when electricat
	 * is null. The color depends on the percentage: for example, a fraction of 35 gives the orange
	 * color and progress 35.
	 */
	private void setShenYuLicheng(ElectricCar electricat, boolean moveFraction) {
		int endColor;
		float fraction;
		if (electricat == null) {
			endColor = getResources().getColor(R.color.lightgray);
			fraction = 0.00f;
		} else {
			fraction = electricat.electricQuantity(dianyaVlaue, jieshuValue);
			if (fraction >= 50) {
				endColor = getResources().getColor(R.color.blue_button50);
			} else if (fraction >= 20) {
				endColor = getResources().getColor(R.color.orange_button20);
			} else {
				endColor = getResources().getColor(R.color.red_button19);
			}
		}
		
		// While the link is down the color is forced to gray, even if car data is given.
		if(!BluetoothProxy.getInstance().isConnected()){
			endColor = getResources().getColor(R.color.lightgray);
		}

		@SuppressLint("ObjectAnimatorBinding") ObjectAnimator mArcAnim = ObjectAnimator.ofInt(progressBar, "finishedStrokeColor", progressBar
				.getFinishedStrokeColor(), endColor);
		mArcAnim.setEvaluator(new ArgbEvaluator());

		@SuppressLint("ObjectAnimatorBinding") ObjectAnimator mTvAnim = ObjectAnimator.ofInt(progressBar, "textColor", progressBar.getTextColor(),
				endColor);
		mTvAnim.setEvaluator(new ArgbEvaluator());

		@SuppressLint("ObjectAnimatorBinding") ObjectAnimator mProgressAnim = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(),
				(int) fraction);
		String objText = tv_ShengYu_LiCheng.getText().toString();
		// The number sits between the first 驶 and the last two characters and must parse as an
		// int. For text ending in 驶, 12, then two more characters, the count starts at 12.
		String substring = objText.substring(objText.indexOf("驶") + 1, objText.length() - 2);
		final SpannableStringBuilder builder = new SpannableStringBuilder(objText);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(endColor);
		builder.setSpan(redSpan, objText.indexOf("驶") + 1, objText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(1.5f), objText.indexOf("驶") + 1, objText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ValueAnimator tvAni02 = ValueAnimator.ofInt(Integer.parseInt(substring), (electricat != null) ? electricat.maxMileage(dianyaVlaue,
				jieshuValue) : 0);
		tvAni02.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer) animation.getAnimatedValue();
				String objText = builder.toString();
				// Each frame rewrites only that number span and keeps the two trailing characters.
				builder.replace(objText.indexOf("驶") + 1, objText.length() - 2, "" + currentValue);
				tv_ShengYu_LiCheng.setText(builder);
			}
		});

		// A previous run is cancelled so two sets never animate the same properties at once.
		if (animatorSet != null) {
			animatorSet.cancel();
			animatorSet = null;
		}

		animatorSet = new AnimatorSet();
		animatorSet.play(mProgressAnim).with(mArcAnim).with(mTvAnim).with(tvAni02);
		// Only a real car with moveFraction animates over 800 ms; every other case jumps to the
		// end values at once.
		if (moveFraction && electricat != null) {
			animatorSet.setDuration(800L);
		} else {
			animatorSet.setDuration(0L);
		}
		animatorSet.start();

	}

	/**
	 * Does nothing while a pulse is already running, so repeated refreshing calls do not restart
	 * it.
	 */
	private void startAni(View view) {
		if (alphaAnim == null || !alphaAnim.isRunning()) {
			stopAni();
			alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
			alphaAnim.setDuration(800);
			alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
			alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
			alphaAnim.start();
		}
	}

	/**
	 * Only acts if a pulse exists. After 800 ms, one pulse length, it sets btImage alpha to 1 when
	 * connected or 0.26 otherwise.
	 */
	private void stopAni() {
		if (alphaAnim != null) {
			alphaAnim.cancel();
			alphaAnim = null;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (btImage != null) {
						if (BluetoothProxy.getInstance().isConnected()) {
							btImage.setAlpha(1f);
						} else {
							btImage.setAlpha(0.26f);
						}
					}
				}
			}, 800);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		BluetoothProxy.getInstance().addDelegate(this);
		if (BluetoothProxy.getInstance().isConnected()) {
			setStatus("已连接");
			setRefreshing(false);// 停止进度动画
			if (lastData != null) {
				try {
					resumeInstrument(lastData,false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			BTProtocol.requestSwitchStatus(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
		} else if (BluetoothProxy.getInstance().isConnecting()) {
			setStatus("连接中...");
			setRefreshing(true);
			notConnected();
		} else {
			setStatus("未连接");
			setRefreshing(false);
			notConnected();
		}
	}

	private void removeBTNotify() {
		// Stops polling and detaches from the proxy together; used on destroy.
		stopSendStatusQuery();
		BluetoothProxy.getInstance().removeDelegate(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BluetoothProxy.getInstance().removeDelegate(this);
		// Polling stops while paused. It restarts only from a battery reply, a BLE drive config or
		// an unlock. A running restart countdown is left to finish.
		if (!restarting) {
			stopSendStatusQuery();
		}
		stopAni();
	}

	@Override
	public void onDestroy() {
		removeBTNotify();
		stopAni();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the badges from the local table each time the fragment starts.
		checkUEVersionFromDB();
	}

	/**
	 * Returns true when the open menu consumes the back press, false otherwise.
	 */
	public boolean onBackPressed() {
		if (moreAction != null) {
			moreAction.dismiss();
			moreAction = null;
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
        connect();
	}
	
	@Override
	public void onNewConnection(String address, String name) {
		super.onNewConnection(address, name);
		// Animates the gauge from a fresh ElectricCar built for the selected device.
		setShenYuLicheng(new ElectricCar(selectedDevice),true);
	}

	/**
	 * Toggles the menu. The reused content view is first removed from any earlier container,
	 * because a view that has a parent cannot be added again.
	 */
	final void showMoreAction() {
		ViewGroup parent = (ViewGroup) moreActionView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		if (moreAction != null) {
			moreAction.dismiss();
			moreAction = null;
		} else {
			moreAction = PopMenuAction.createBuilder(getActivity(), getFragmentManager()).setContentView(moreActionView)
					.setFrom(1).setCancelableOnTouchOutside(true).show();
			moreAction.setActionSheetListener(new PopMenuAction.ActionSheetListener() {

				@Override
				public void onOtherButtonClick(PopMenuAction actionSheet, int whichButton) {

				}

				// Clearing the field lets the next call show the menu again instead of closing it.
				@Override
				public void onDismiss(PopMenuAction actionSheet, boolean isCancel) {
					// 关闭显示更多
					moreAction = null;
				}
			});
		}
	}

	/**
	 * Sets the label and the connect icon, optionally spins both around the Y axis for 1.5 s, then
	 * enables the lock buttons and menu entries and shows the lock icon.
	 */
	private void connected(String tx_more, boolean startAni) {
		if (tx_more != null) {
			tv_more.setText(tx_more);
			if (tx_more.equals(getString(R.string.bt_status_connected))) {
				ic_bt_connect.setImageResource(R.drawable.disconnect_bt);
			} else if (tx_more.equals(getString(R.string.bt_status_disconnected))) {
				ic_bt_connect.setImageResource(R.drawable.ic_bt_connect);
			}
		}
		if (startAni) {
			if (icBtConnectAnimator != null)
				icBtConnectAnimator.cancel();
			if (tvMoreAnimator != null)
				tvMoreAnimator.cancel();

			// Each spin adds 360 degrees to the current rotation; the end listeners pin the final
			// value at 360.
			icBtConnectAnimator = ic_bt_connect.animate().setDuration(1500).rotationYBy(360);
			tvMoreAnimator = tv_more.animate().setDuration(1500).rotationYBy(360);

			icBtConnectAnimator.start();
			tvMoreAnimator.start();

			icBtConnectAnimator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					ic_bt_connect.setRotationY(360);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			tvMoreAnimator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					tv_more.setRotationY(360);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
		}
		// These steps run whether or not the label changed.
		btn_lock.setBackgroundResource(R.drawable.btn_locking_shape50);
		btn_unlock.setBackgroundResource(R.drawable.btn_locking_shape60);
		tv_lock.setTextColor(getResources().getColor(R.color.lock_txt));
		tv_unlock.setTextColor(getResources().getColor(R.color.lock_txt));

		tv_ShengYu_LiCheng.setTextColor(getResources().getColor(R.color.lock_txt));
		key_manager.setAlpha(1f);
		zijian.setAlpha(1f);
		qixingpeizhi.setAlpha(1f);
		setting.setAlpha(1f);
		isShowLockStatus(true);
	}

	/**
	 * Hiding only dims the lock icon to 0.26 and sets the text to unknown; the icon image stays.
	 */
	private void isShowLockStatus(boolean showLockStatus) {
		if (showLockStatus) {
			lockStatusImg.animate().alpha(1f).start();
		} else {
			lockStatusImg.animate().alpha(0.26f).start();
			lockStatusTxt.setText("未知");
		}
	}

	/**
	 * Shows the locked icon and empties the gauge, and switches a connected label to disconnected
	 * with a spin.
	 */
	private void lockStatus() {
		showLockStatus();
		setShenYuLicheng(null, true);
		if (tv_more.getText().toString().trim().equals(getString(R.string.bt_status_connected).trim())) {
			connected(getString(R.string.bt_status_disconnected).trim(), true);
		}
	}
	
	/**
	 * Shows the unlocked icon, switches a disconnected label to connected, then restarts status
	 * polling after 100 ms.
	 */
	private void unlockStatus() {
		showUnLockStatus();
		if (tv_more.getText().toString().trim().equals(getString(R.string.bt_status_disconnected).trim())) {
			connected(getString(R.string.bt_status_connected).trim(), true);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				cycleSendStatusQuery(0);
			}
		}, 100);
	}

	private void showLockStatus() {
		isShowLockStatus(true);
		lockStatusImg.setImageResource(R.drawable.latch);
		lockStatusTxt.setText("已锁");
	}

	private void showUnLockStatus() {
		isShowLockStatus(true);
		lockStatusImg.setImageResource(R.drawable.lock);
		lockStatusTxt.setText("未锁");
	}

	private void showFault() {
		guZhangInd.setVisibility(View.VISIBLE);
		guZhangInd.animate().alpha(1f).setDuration(800).start();
	}

	private void hideFault() {
		guZhangInd.setVisibility(View.VISIBLE);
		guZhangInd.animate().alpha(0f).setDuration(800).start();
	}

	/**
	 * Maps 0 to locked, 1 to unlocked and -1 to unknown; any other value leaves the lock display
	 * unchanged.
	 */
	private void setCarLock(ElectricCar electricCar) {
		if(electricCar.getLockStatus() == 0){
			showLockStatus();
		}else if(electricCar.getLockStatus() == 1){
			showUnLockStatus();
		}else if(electricCar.getLockStatus() == -1){
			isShowLockStatus(false);
		}
	}
	
	/**
	 * A device with a different serial resets the screen and stops auto-connect for the old one.
	 * The first assignment, or the same serial, only replaces the object.
	 */
	public void switchDevice(CGDevice newSelectedDevice) {
		
		if(selectedDevice != null && (!selectedDevice.getSpiritSn().equals(newSelectedDevice.getSpiritSn()))){
			selectedDevice = newSelectedDevice;
			notConnected();
			onDeviceDisconnected();
			BluetoothProxy.getInstance().stopAutoConnect(BTDeviceFragment.this);
		}else{
			selectedDevice = newSelectedDevice;
		}
		
		// The views are null until onCreateView has run, so the logo and text update only when
		// they exist.
		if (vendor_logo != null) {
			vendor_logo.setImageResource(AppConfig.getDetailLogoByFirmId(selectedDevice.getFirmId()));
		}
		if (vendor_text != null) {
			vendor_text.setText(AppConfig.getDetailVenderTextByFirmId(selectedDevice.getFirmId()));
		}
	}

	public void onCanshu(View v) {
		Intent i = new Intent(getActivity(), DeviceDetail.class);
		i.putExtra("CarWizardMessageObj", selectedDevice);
		startActivity(i);
	}

	public void onKeyManager(View v) {
		// Only a device with an isBind value of 20 may open key management; all others get a
		// permission toast.
		if(selectedDevice.getIsBind() == 20){
			Intent i = new Intent(getActivity(), KeyManagerActivity.class);
			i.putExtra("CarWizardMessageObj", selectedDevice);
			startActivity(i);
		}else{
			ToastUtil.showInfoToast(getActivity(), "您没有该项功能的权限", Position.TOP);
		}
	}

	public void onFault(View v) {
		Intent i = new Intent(getActivity(), FaultActivity.class);
		i.putExtra("CarWizardMessageObj", selectedDevice);
		startActivity(i);
	}

	public void onSetting(View v) {
		Intent i = new Intent(getActivity(), DeviceSetDetail.class);
		i.putExtra("CarWizardMessageObj", selectedDevice);
		startActivity(i);
	}

	public void onGoToSetting(View v) {
		// Same isBind value of 20 check as onKeyManager.
		if(selectedDevice.getIsBind() == 20){
			Intent i = new Intent(getActivity(), UESettingActivity.class);
			i.putExtra("CarWizardMessageObj", selectedDevice);
			startActivity(i);
		}else{
			ToastUtil.showInfoToast(getActivity(), "您没有该项功能的权限", Position.TOP);
		}
	}

	public void onGoToSafety(View v) {
		Intent i = new Intent(getActivity(), DeviceSafetyActivity.class);
		i.putExtra("CarWizardMessageObj", selectedDevice);
		startActivity(i);
	}

	public void authRecord(View v) {
		Intent i = new Intent(getActivity(), AuthRecordActivity.class);
		i.putExtra("CarWizardMessageObj", selectedDevice);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.devicesInfo) {
			Intent it = new Intent();
			it.setClass(getActivity(), WebContentActivity.class);
			it.putExtra("TAG_TITLE", AppConfig.getDetailVenderTextByFirmId(selectedDevice.getFirmId()));
			it.putExtra("TAG_FIRM_ID", selectedDevice.getFirmId());
			startActivity(it);
			return;
		} else if (v.getId() == R.id.devicesWangDian) {
			Intent it = new Intent();
			it.setClass(getActivity(), WebContentActivity.class);
			it.putExtra("TAG_TITLE", "网点");
			// The host must be MainActivity, which supplies the last known location.
			BDLocation baiduLocationFormSystem = ((MainActivity)getActivity()).getLocation();
			if(baiduLocationFormSystem!=null){
				// When a location exists, its latitude and longitude are added as query
				// parameters; otherwise the page opens without them.
				it.putExtra("TAG_URL", "http://www.service-sites.example/html/mobile/site.html?lat="+baiduLocationFormSystem.getLatitude()+"&lng="+baiduLocationFormSystem.getLongitude());
			}else{
				it.putExtra("TAG_URL", "http://" + "www" + ".service-sites.example/html/mobile/site.html");
			}
			startActivity(it);
			return;
		} else if(!BluetoothProxy.getInstance().isConnected()){
			connect();
			if(v.getId() == R.id.lock){
				lockTask.setLockStatus(1);
				lockTask.setRunned(false);
			}else if(v.getId() == R.id.unlock){
				lockTask.setLockStatus(-1);
				lockTask.setRunned(false);
			}
			if(selectedDevice.getAuthStatus()==1){
				ToastUtil.showInfoToast(getActivity(), "蓝牙连接中...",Position.MID);
			}
			return;
		}

		if (v != null) {
			switch (v.getId()) {
			case R.id.devicesWeather:
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				return;
			case R.id.zijian:
				onFault(null);
				return;
			case R.id.key_manager:
				onKeyManager(null);
				return;
			case R.id.qixingpeizhi:
				onSetting(null);
				return;
			case R.id.setting:
				onGoToSetting(null);
				return;
			case R.id.device_main:
				startActivity(new Intent(getActivity(), DeviceMainActivity.class).putExtra("CarWizardMessageObj", selectedDevice));
				return;
			default:
				break;
			}
		}

		// Every click that gets this far vibrates for 50 ms, including the auth record entry.
		mVibrator01.vibrate(50);
		if (v.getId() == R.id.lock) {
			// The lock display changes as soon as the send succeeds, without waiting for the
			// device's answer.
			if (BTProtocol.requestLock(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn())) {
				lockStatus();
				checkUEVersionFromDB();
			} else {
				ToastUtil.showWarnToast(getActivity(), "发送失败", Position.MID);
			}

		} else if (v.getId() == R.id.unlock) {
			if (BTProtocol.requestUnlock(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn())) {
				unlockStatus();
				checkUEVersionFromDB();
			} else {
				ToastUtil.showWarnToast(getActivity(), "发送失败", Position.MID);
			}
		} else if (v.getId() == R.id.auth_record) {
			authRecord(null);
		}
	}

	@Override
	public void updateLockStatusUI(int lockStatus, boolean locked) {
		switch (lockStatus) {
		case 1:
			if (locked) {
				lockStatus();
			}else {
				ToastUtil.showWarnToast(getActivity(), "发送失败", Position.MID);
			}
			break;
		case -1:
			if (locked) {
				unlockStatus();
			}else {
				ToastUtil.showWarnToast(getActivity(), "发送失败", Position.MID);
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Copies the server's version into a record marked unread (isRead 0) with the device's current
	 * versions. The background task deletes every row before inserting, so the table ends with
	 * this single record.
	 */
	public void insertVersion(Version version, String sVersion, String hVersion) {

		final UEUpdateData aData = new UEUpdateData();
		aData.setCreateTime(version.getCreateTime());
		aData.setCurrentVersion(version.getCurrentVersion());
		aData.setHardwareVersion(version.getHardwareVersion());
		aData.setId(Long.valueOf(version.getId()));
		aData.setMd5(version.getMd5());
		aData.setReleaseNote(version.getReleaseNote());
		aData.setUeType(version.getUeType());
		aData.setUpgradeAddress(version.getUpgradeAddress());
		aData.setUpgradeVersion(version.getUpgradeVersion());
		aData.setIsRead(0);
		aData.setsVersion(sVersion);
		aData.sethVersion(hVersion);

		new AsyncTask<Void, Void, Void>() {
			SQLiteDatabase db;
			DaoMaster.DevOpenHelper helper;
			DaoMaster daoMaster;
			DaoSession daoSession;
			UEUpdateDao ueUpdateDao;

			{
				helper = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null);
				db = helper.getWritableDatabase();
				daoMaster = new DaoMaster(db);
				daoSession = daoMaster.newSession();
				ueUpdateDao = daoSession.getUeUpdateDao();
			}

			@Override
			protected Void doInBackground(Void... params) {
				ueUpdateDao.deleteAll();
				ueUpdateDao.insert(aData);
				return null;
			}

			@Override
			protected void onPostExecute(Void data) {
				if (helper != null) {
					helper.close();
				}
			}
		}.execute();
	}
}
