package com.tallefen.car.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.R;
import com.tallefen.car.activity.fragment.BTDeviceFragment;
import com.tallefen.car.activity.fragment.DiscoverFragment;
import com.tallefen.car.activity.fragment.MainFragment;
import com.tallefen.car.activity.fragment.UserProfileFragment;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoMaster.DevOpenHelper;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.MessageDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.PushMessage;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.PushUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.view.BadgeView;
import android.support.v4.app.FragmentTabHost;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Hosts the four bottom tabs ("Genius", "Message", "Discover", "My"), keeps the latest location
 * fix, and handles the logout confirmation dialog.
 */
public class MainActivity extends BaseActivity implements ISimpleDialogListener {
	private FragmentTabHost mTabHost;
	private TabWidget mTabWidget;
	
	RelativeLayout msgListLayout;
	
	CarWizardUser carWizardUser;
	
	public static final int REQUEST_DIALOG_LOGOUT = 10001;
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	BDLocation location;
	
	BadgeView badgeView;
	
	
	

	

	

	/**
	 * Switches to tab index 1, the "Message" tab, only when the "MSG" extra equals "MSG". No
	 * extras or any other value leave the current tab as it is.
	 */
	private void changeToMsgTab(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String flag = bundle.getString("MSG");
			if (flag != null && "MSG".equals(flag)) {
				mTabHost.setCurrentTab(1);
			}
		}
	}

	/**
	 * Deletes every device row in "CGApp-db". Exceptions are only printed, and the database is
	 * closed in all cases.
	 */
	final void cleanDBUeList() {
		SQLiteDatabase helper = new DaoMaster.DevOpenHelper(MainActivity.this,
				"CGApp-db", null).getWritableDatabase();
		try {

			DaoSession session = new DaoMaster(helper).newSession();
			session.getCgDeviceDao().deleteAll();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (helper != null) {
				helper.close();
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		changeToMsgTab(intent);

	}

	/**
	 * This only acts on the "Genius" tab in landscape when the BTDevice child fragment exists. If
	 * connected, the screen follows the sensor and the gauges open. If not, the screen is forced
	 * back to portrait and sensor rotation is allowed again after 1000 ms.
	 */
	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);

		if (mTabHost.getCurrentTabTag().equals("Genius")
				&& config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MainFragment fm = (MainFragment) getSupportFragmentManager()
					.findFragmentByTag("Genius");
			if (fm != null) {
				BTDeviceFragment devF = (BTDeviceFragment) fm
						.getChildFragmentManager().findFragmentByTag(
								"KeyMainFragment");
				if (devF != null) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

					if (BluetoothProxy.getInstance().isConnected()) {
						devF.onCanshu(null);
						ToastUtil.showInfoToast(this, "横屏模式，自动打开仪表",
								Position.MID);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

							}
						}, 1000);
					}
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BTDeviceFragment is nested in MainFragment's child manager, so results for request 385
		// are passed to it here.
		if (requestCode == 385) {
			MainFragment fm = (MainFragment) getSupportFragmentManager()
					.findFragmentByTag("Genius");
			if (fm != null) {
				BTDeviceFragment devF = (BTDeviceFragment) fm
						.getChildFragmentManager().findFragmentByTag(
								"KeyMainFragment");
				if (devF != null) {
					devF.onActivityResult(requestCode, resultCode, data);
				}
			}
		}

	}

	/**
	 * MainFragment gets the back press first. A true return means it consumed it, and the activity
	 * stays open.
	 */
	@Override
	public void onBackPressed() {
		boolean handle = false;
		
		MainFragment fm = (MainFragment)getSupportFragmentManager()
				.findFragmentByTag("Genius");
		
		if (fm != null) {
			handle = fm.onBackPressed();
		}
		if (!handle) {
			super.onBackPressed();
		}

	}

	/**
	 * The helper is opened when the task is built and closed in onPostExecute after the overdue
	 * messages are deleted.
	 */
	private void delOldMsgData() {
		new AsyncTask<Void, Void, Void>() {

			DevOpenHelper helper = new DevOpenHelper(MainActivity.this,
					"messages-db", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			MessageDao msgDao = daoSession.getMessageDao();

			@Override
			protected Void doInBackground(Void... params) {
				msgDao.delOverdue_Msg();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (helper != null) {

					helper.close();
				}
			}
		}.execute();

	}


	/**
	 * Auto popup is off, so the update dialog appears only when the listener gets status 0. Every
	 * dialog button is ignored.
	 */
	private void requestUpdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 在任意网络环境下都检查更新
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(MainActivity.this,
							updateInfo);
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
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	/**
	 * Logs in again with the stored credentials. State 0 refreshes the stored user and its data.
	 * State 2 asks for verification. Any other state, a null body, or no network shows the session
	 * timeout toast. Request failures are ignored.
	 */
	private void syncData() {

		if (CarWizardDBHelper.getInstance() != null) {
			carWizardUser = CarWizardDBHelper.getInstance()
					.getCarWizardUserFromTable();
		}

		CGAppClientPush push = new CGAppClientPush();
		if (PushUtils.hasBind(this)) {
			push.bindDevice(carWizardUser.getmUserKey(),
					PushUtils.getDeviceID(this));
		}
		CarWizardApplication carWizardApplication = (CarWizardApplication) this
				.getApplication();

		if (carWizardApplication.checkNetwork()) {
			CGAppClient.newLogin(MainActivity.this,
					carWizardUser.getmUserName(),
					carWizardUser.getmPassword(), null,
					new HttpResponseHandler<ResponseJsonObj>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString, ResponseJsonObj bean) {

							if (bean != null) {
								if (bean.getState() == 0) {

									// The old row is deleted before the insert, so one user row
									// remains. It has the new key and the previous name and
									// password.
									CarWizardDBHelper.getInstance()
											.delectCarWizardUser();

									CarWizardUser user = new CarWizardUser();
									user.setmUserKey(bean.getData()
											.getUserKey());
									user.setmUserName(carWizardUser
											.getmUserName());
									user.setmPassword(carWizardUser
											.getmPassword());
									CarWizardDBHelper.getInstance()
											.insertCarWizardUser(user);

									if (PushUtils.hasBind(MainActivity.this)) {
										CGAppClientPush push = new CGAppClientPush();
										push.bindDevice(user.getmUserKey(),
												PushUtils
														.getDeviceID(MainActivity.this));
									}
									// Lock settings are saved only when a lock password is
									// present, and the lock type is stored as an int.
									if (!TextUtils.isEmpty(bean.getData()
											.getLockpass())) {
										PreferenceUtils.saveLockPSW(
												MainActivity.this, Integer
														.parseInt(bean
																.getData()
																.getLocktype()),
												bean.getData().getLockpass());
									}

									CGAppClient.getUEList(MainActivity.this,
											user.getmUserKey(),
											getUEListListener);
								} else if (bean.getState() == 2) {
									requestVerification();
								} else {
									ToastUtil
											.showInfoToast(
													MainActivity.this,
													MainActivity.this
															.getString(R.string.session_timeout),
													Position.BTM);
								}
							} else {
								ToastUtil.showInfoToast(MainActivity.this,
										MainActivity.this
												.getString(R.string.session_timeout),
										Position.BTM);
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								String errorResponse, ResponseJsonObj bean) {

						}
					});

		} else {
			ToastUtil.showInfoToast(this,
					getString(R.string.session_timeout), Position.BTM);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		

		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Tab order matters: changeToMsgTab selects by index, and "Message" must stay second.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realContent);

		mTabHost.addTab(
				mTabHost.newTabSpec("Genius").setIndicator(
						getLayoutInflater().inflate(R.layout.tab_car,
								mTabWidget, false)), MainFragment.class, null);

		View view = getLayoutInflater().inflate(R.layout.tab_msg, mTabWidget,
				false);
		msgListLayout = (RelativeLayout) view
				.findViewById(R.id.itemMsgIcontLayout);

		mTabHost.addTab(mTabHost.newTabSpec("Message").setIndicator(view),
				MessageListActivity.MessageListFragment.class, null);

		mTabHost.addTab(mTabHost.newTabSpec("Discover").setIndicator(
				getLayoutInflater().inflate(R.layout.tab_location, mTabWidget,
						false)), DiscoverFragment.class, null);

		mTabHost.addTab(mTabHost.newTabSpec("My").setIndicator(
				getLayoutInflater().inflate(R.layout.tab_my, mTabWidget, false)),
				UserProfileFragment.class, null);
		mTabHost.setCurrentTab(0);

		badgeView = new BadgeView(this, msgListLayout);
		

		// This must run after the tabs are added, because it selects one by index.
		changeToMsgTab(getIntent());
		syncData();
		

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				ActionBar actionBar = getSupportActionBar();
				if (tabId.equals("Genius")) {
					// 24 is DISPLAY_SHOW_TITLE (8) plus DISPLAY_SHOW_CUSTOM (16). Other tabs show
					// only the title.
					actionBar.setDisplayOptions(24);
				} else {
					actionBar.setDisplayOptions(8);
				}
			}

		});

		// The tab may already have changed above, before the listener existed, so the bar is set
		// once from the current tag.
		if (mTabHost.getCurrentTabTag().equals("Genius")) {
			getSupportActionBar().setDisplayOptions(24);
		} else {
			getSupportActionBar().setDisplayOptions(8);
		}


		delOldMsgData();
		requestUpdate();
		// Starts locked to portrait. onConfigurationChanged may switch to sensor rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		PushUtils.initPush(getApplicationContext());
		
		// This receiver is unregistered in onDestroy.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		
		
		// Requests a fix every 1000 ms in bd09ll coordinates with GPS on. The client is stopped in
		// onDestroy.
		if(mLocClient == null){
	                // 声明LocationClient类
	                mLocClient = new LocationClient(this);
	                mLocClient.registerLocationListener(myListener);
	                LocationClientOption option = new LocationClientOption();
	                option.setOpenGps(true);// 打开gps
	                option.setCoorType("bd09ll"); // 设置坐标类型
	                option.setScanSpan(1000);
	                mLocClient.setLocOption(option);
		}
		mLocClient.start();
		
		
	}

	@Override
	protected void onDestroy() {

		BluetoothProxy.getInstance().stopAutoConnect(null);
		
		unregisterReceiver(mReceiver);
		if(mLocClient != null){
			mLocClient.stop();
		}

		
		

		super.onDestroy();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onEvent maps type 1 to checkUnReadMsg, so the badge is refreshed on every resume.
		EventBus.getDefault().post(new MyEvent(1));
	}
	
	/**
	 * Shows the badge when any unread message exists and removes it otherwise. It is added only
	 * when it has no parent, so repeated checks never attach it twice.
	 */
	public void checkUnReadMsg() {
		new AsyncTask<Void, Void, List<PushMessage>>() {

			DevOpenHelper helper = new DevOpenHelper(MainActivity.this,
					"messages-db", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			MessageDao msgDao = daoSession.getMessageDao();

			@Override
			protected List<PushMessage> doInBackground(Void... params) {
				return msgDao.queryUnread_Msg(0);

			}

			@Override
			protected void onPostExecute(List<PushMessage> result) {

				if (helper != null) {

					helper.close();
				}

				if (result != null && result.size() > 0) {
					if(badgeView.getParent() == null){
						badgeView.beAddToViewGroup();
					}
				} else {
					badgeView.beRemovedFromViewGroup();
				}
			}
		}.execute();
	}

	

	

	/**
	 * Only a successful response is saved to the database. Failures leave stored data unchanged.
	 */
	HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {
		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse, UEListBean bean) {

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, UEListBean bean) {
			if (bean != null) {
				bean.saveInDB(getApplicationContext());
			}
		}

	};

	



	

	/**
	 * If push is bound, local user data is cleared only after the server unbind succeeds. A
	 * failure keeps the user signed in. Without a binding, logout is immediate. Both paths open
	 * LoginStepTwoActivity with "PJC"="DC" and the phone number.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case REQUEST_DIALOG_LOGOUT: {
			// This is read before any deletion so the callback can still pass the phone number.
			final CarWizardUser carWizardUser = CarWizardDBHelper.getInstance()
					.getCarWizardUserFromTable();
			CGAppClientPush push = new CGAppClientPush();
			if (PushUtils.hasBind(this)) {
				push.unBindDevice(carWizardUser.getmUserKey(),
						PushUtils.getDeviceID(this),
						new HttpResponseHandler<BaseResponse>() {

							@Override
							public void onStart() {
								showProgressDialog("正在注销，请稍候...");
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString, BaseResponse bean) {
								cancelProgressDialog();
								ToastUtil.showInfoToast(MainActivity.this, "注销成功",
										Position.BTM);
								CarWizardDBHelper.getInstance().delectCarWizardUser();
								MainActivity.this.cleanDBUeList();
								Intent i = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("PJC", "DC");
								bundle.putString("phoneNum",
										carWizardUser.getmUserName());
								i.putExtras(bundle);
								i.setClass(MainActivity.this,
										LoginStepTwoActivity.class);
								MainActivity.this.startActivity(i);
								MainActivity.this.finish();

							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, String errorResponse,
									BaseResponse bean) {
								cancelProgressDialog();
								ToastUtil.showInfoToast(
										MainActivity.this,
										MainActivity.this
												.getString(R.string.logout_fail),
										Position.BTM);
							}
						});
			}else{
				this.cleanDBUeList();
				CarWizardDBHelper.getInstance().delectCarWizardUser();
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("PJC", "DC");
				bundle.putString("phoneNum",
						carWizardUser.getmUserName());
				i.putExtras(bundle);
				i.setClass(MainActivity.this,
						LoginStepTwoActivity.class);
				MainActivity.this.startActivity(i);
				MainActivity.this.finish();
			}
			break;
		}

		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}
	
	/**
	 * The extras are filled from carWizardUser before the stored row is deleted.
	 */
	public void requestVerification() {
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("PJC", "UP");
		bundle.putString("phoneNum", carWizardUser.getmUserName());
		bundle.putString("password", carWizardUser.getmPassword());
		i.putExtras(bundle);
		i.setClass(this, LoginVeriCodeActivity.class);
		startActivity(i);
		this.finish();
		CarWizardDBHelper.getInstance().delectCarWizardUser();
	}
	
	/**
	 * Types 1 and 2 refresh the unread badge. Type 3 hands the event to
	 * LoginActivity.sessionTimeOut.
	 */
	@Override
	public void onEvent(MyEvent event) {
		switch (event.getType()) {
		case 1:
		case 2:
			checkUnReadMsg();
			break;
		case 3: {
			LoginActivity.sessionTimeOut(MainActivity.this, event);
		}
			break;
		default:
			break;
		}
	}



	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}

	
	private SDKReceiver mReceiver;
	/**
	 * Null fixes and fixes with zero latitude are ignored, so the last usable location is kept.
	 */
	public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
    		if(location.getLatitude() != 0) {
    			MainActivity.this.location = location;
    		}
        }

		public void onReceivePoi(BDLocation location) {
			
		}
	}
}
