/*
 * Drives a firmware update of a Bluetooth-connected device from one screen. On resume it connects
 * and asks the device for its version, and parseMCU fills sVersion and hVersion from the reply.
 * checkVersion, wired to the button, uses the button's own label as its state: first it queries
 * the server for a newer Version, then it downloads and MD5-checks the update file, and start asks
 * the device to enter update mode. The device's replies reach doUpdate, which shows a countdown,
 * streams the file in chunks on a background thread through executeUpdate, or asks for a restart.
 * mTimer, rebootTime and the button label are shared between these steps and the UI thread.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UEUpdateDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEUpdateData;
import com.tallefen.car.model.Version;
import com.tallefen.car.model.VersionResponse;
import com.tallefen.car.util.FileUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.view.MyProgressWheel;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the dialog listener, so the leave-while-updating confirmation shown by
 * onSupportNavigateUp lands in onPositiveButtonClicked.
 */
public class DeviceUpdateActivity extends BTBaseActivity implements ISimpleDialogListener{

	MyProgressWheel mProgressWheel;
	/**
	 * Chunk size in bytes for each update packet; executeUpdate also divides the file length by it
	 * to count chunks for progress.
	 */
	int DEVIDER_SIZE = 800;
	/**
	 * Pause in milliseconds after each accepted chunk before the next is read and sent.
	 */
	private int SEND_INTERVAL = 80;
	Button mButton;
	View newVer,newVerDevider;
	TextView newVerText;
	Timer mTimer;
	/**
	 * Seconds left in the on-screen countdown; timer ticks post to the UI thread, which shows the
	 * value and then decrements it.
	 */
	int rebootTime;
	CGDevice mDevice;
	 TextView version;
	 Version mVersion;
	 /**
	  * Software and hardware version strings read from the device or restored from the database;
	  * checkVersion will not query the server while either is empty.
	  */
	 String sVersion, hVersion;
	 PowerManager pManager;
	 PowerManager.WakeLock mWakeLock;
	 
	public void onEvent(MyEvent myEvent) {
		super.onEvent(myEvent);
		// Only this event type and action start a version check, with the same effect as pressing
		// the button in its current label state.
		if (myEvent.getType() == 4 && myEvent.getActionID() == 14 ) {
			checkVersion(mButton);
		}
		
	}

	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();
		connect();
		
	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
	}

	@Override
	protected void authOK() {
		// Runs once connected (see onDeviceConnected); the device's version push comes back
		// through parseMCU.
		BTProtocol.requestVersion(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}

	@Override
	protected void parseMCU(byte[] data) {
		// Bytes 18 and 19 of each frame select the reply type; the payload used below starts at
		// byte 20 and stops two bytes before the end.
		byte cmdType[] = Arrays.copyOfRange(data, 18, 20);
		if (((cmdType[0]&0xff) == 0xa1) && (cmdType[1]&0xff) == 0) {
			// 发起升级响应
			try {
				byte extractData[] = Arrays.copyOfRange(data, 20, data.length-2);
				doUpdate(extractData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((cmdType[0]&0xff) == 0x91 && (cmdType[1]&0xff) == 1) {
			// 重启设备响应
			try {
				ToastUtil.showSuccessToast(this, "发送重启指令成功", Position.BTM);
				// After the restart command is acknowledged the link is dropped, since the device
				// is about to reboot.
				BluetoothProxy.getInstance().disConnect();
				EventBus.getDefault().post(new MyEvent(8));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if ((cmdType[0]&0xff) == 0x82 && (cmdType[1]&0xff) == 0x30) {
			// 版本号推送
			try {
				byte extractData[] = Arrays.copyOfRange(data, 20, data.length-2);
				// Software version bytes are zero-padded to two digits, so payload bytes 20, 5, 3
				// give "2005.03", while hardware bytes 1, 2, 3 give "1.2.3" with no padding.
				sVersion = String.format("%02d", extractData[0]) + String.format("%02d", extractData[1])
	                    + "." + String.format("%02d", extractData[2]);

	            hVersion = (int) extractData[3] + "." + (int) extractData[4] + "."
	                    + (int) extractData[5];
	            
	            version.setText("W" + sVersion);
	            
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	
	public void checkVersion(View view){
		// The button label doubles as the screen's state: this branch runs once the server or the
		// database has reported a newer version.
		if (mButton.getText().equals("开始升级")) {
			
			// if the device has already download the bin file.
			FileUtils fileUtils = new FileUtils();
			File file = null;
			try {
				// A file already on storage whose MD5 matches the server's skips the download and
				// goes straight to start; a mismatch falls through and downloads over the same
				// file.
				if (fileUtils.isFileExist("cjl_update.bin")) {
					file = new File(fileUtils.getSDPATH()+"cjl_update.bin");
					String md5 = FileUtils.getFileMD5(file);
					if (md5 != null && md5.equals(mVersion.getMd5())) {
						start(null); 
						return;
					}
				} else {
					file = fileUtils.creatSDFile("cjl_update.bin");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// download the bin file
			AsyncHttpClient downloadFileCleint = new AsyncHttpClient();
			
			// The download writes into file; onSuccess re-checks its MD5, and only a match
			// proceeds to start.
			downloadFileCleint.get(mVersion.getUpgradeAddress(), new FileAsyncHttpResponseHandler(file) {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					mProgressWheel.setProgress(0);
					mProgressWheel.setText("发现新版本");
					mButton.setText("开始升级");
					mButton.setEnabled(true);
				}
				@Override
				public void onProgress(int writtenLength, int totalSize) {
					super.onProgress(writtenLength, totalSize);
					// Progress is in degrees of the wheel, so 500 of 1000 bytes gives 180 and the
					// label 50%.
					mProgressWheel.setProgress(writtenLength*360/totalSize);
					mProgressWheel.setText("已下载" + writtenLength*100/totalSize + "%");
					mButton.setEnabled(false);
				}
				
				@Override
				public void onStart() {
					super.onStart();
					mButton.setText("下载升级文件");
					mButton.setEnabled(false);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					String md5 = null;
					try {
						md5 = FileUtils.getFileMD5(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Any MD5 failure, including a thrown read that leaves md5 null, resets the
					// screen so the user can press the button again.
					if (md5 == null || !md5.equals(mVersion.getMd5())) {
						mProgressWheel.setProgress(0);
						mProgressWheel.setText("发现新版本");
						mButton.setText("开始升级");
						mButton.setEnabled(true);
						return;
					}
					start(null); 
				}
			});
			
		} else if(mButton.getText().equals("检查更新")) {
			// check if there is a new version
	        if (TextUtils.isEmpty(sVersion) || TextUtils.isEmpty(hVersion)) {
	        	ToastUtil.showInfoToast(DeviceUpdateActivity.this, "正在获取当前版本，请稍后...", Position.MID);
				return;
			}
			BTCGAppClient.getVersion(DeviceUpdateActivity.this,
					CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(),
					mDevice.getSpiritSn(), sVersion, hVersion,
					new HttpResponseHandler<VersionResponse>() {

						@Override
						public void onStart() {
							mProgressWheel.spin();
							mProgressWheel.setText("检查更新...");
							mButton.setEnabled(false);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString, VersionResponse response) {

							mProgressWheel.stopSpinning();
							mButton.setEnabled(true);

							// State 0 with data means a newer version exists; state 0 with null
							// data means already current, and the button is disabled under the
							// latest-version label.
							if (response.getState() == 0) {// 成功
								if (response.getData() != null) {// 有新版本
									mVersion = response.getData();
									mProgressWheel.setText("发现新版本");
									mButton.setText("开始升级");
									newVer.setVisibility(View.VISIBLE);
									newVerDevider.setVisibility(View.VISIBLE);
									newVerText.setText(mVersion.getUpgradeVersion());
								} else {
									mButton.setEnabled(false);
									mProgressWheel.setText("车精灵中控");
									mButton.setText("最新版本");
									newVer.setVisibility(View.GONE);
									newVerDevider.setVisibility(View.GONE);
								}

							} else if (response.getState() == 1) {
								// State 1 is not handled on this screen; it is broadcast as an
								// event for other listeners.
								EventBus.getDefault().post(
										new MyEvent(14, 3));
							} else {// 失败
								mProgressWheel.setText("车精灵中控");
								ToastUtil.showErrorToast(
										DeviceUpdateActivity.this,
										TextUtils.isEmpty(response.getMessage()) ? "检查失败"
												: response.getMessage(), Position.MID);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String responseString,
								VersionResponse response) {
							mProgressWheel.stopSpinning();
							mProgressWheel.setText("车精灵中控");
							mButton.setEnabled(true);
							ToastUtil.showErrorToast(DeviceUpdateActivity.this, "连接失败",
									Position.MID);
						}
					});
		
		}
	}

	
	
	@Override
	protected void initView() {
		// The device to update must come in this intent extra; connect, authOK and the server
		// request all read it.
		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		setContentView(R.layout.activity_slave_update);
		version = (TextView) findViewById(R.id.tv_slave_version);
		mProgressWheel = (MyProgressWheel) findViewById(R.id.progress_wheel_slave_update);
		mButton = (Button) findViewById(R.id.button_slave_update);
		newVer = findViewById(R.id.ll_slave_newVer);
		newVerDevider = findViewById(R.id.tv_slave_divider);
		newVerText = (TextView) findViewById(R.id.tv_slave_new_ver);
		newVer.setVisibility(View.GONE);
		newVerDevider.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onBackPressed() {
		// Back goes through the same check as the up button, so an update in progress asks for
		// confirmation.
		onSupportNavigateUp();
	}

	//开始升级
	public void start(View view){
		mButton.setText("升级中");
		mButton.setEnabled(false);
		mProgressWheel.setText("请求升级");
		// The device's answer comes back through parseMCU to doUpdate.
		BTProtocol.requestUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}
	
	private void doUpdate(byte[] data) {
		// The first payload byte is the device's update status: 0 shows a 15-second data-clearing
		// countdown, 1 starts streaming the file, 2 asks for a restart, and any other value is
		// refused with a warning.
		if (data[0] == 0) {
			mProgressWheel.setText("清除数据");
			mProgressWheel.setProgress(0);
			mProgressWheel.spin();
			rebootTime = 15;
			// Any earlier timer is cancelled first so two countdowns never tick the same counter.
			if (mTimer != null) {
				mTimer.cancel();
			}
			
			mTimer = new Timer();
			
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The guard stops the label at zero while the timer keeps running
							// until status 2, executeUpdate or onDestroy cancels it.
							if (rebootTime >= 0) {
								mProgressWheel.setText("清除数据" + "(" + rebootTime-- +"秒)");
							}
							
						}
					});
				}
			}, 0, 1000);
		} else if (data[0] == 1) {
			// Streaming sleeps between chunks, so it runs off the UI thread; executeUpdate posts
			// every screen change back with runOnUiThread.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					executeUpdate();
					return null;
				}
				
			}.execute();
		} else if (data[0] == 2) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			
			mProgressWheel.setText("请求重启设备");
			BTProtocol.requestRestart(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
		} else {
			ToastUtil.showWarnToast(this, "设备不允许进入升级模式", Position.BTM);
		}
	}
	
	final void executeUpdate() {
		FileUtils fu = new FileUtils();
		
		File file = new File(fu.getSDPATH()+"cjl_update.bin");
		// File.length returns 0 for a missing file, which is how the no-file case below is
		// detected.
		final long length = file.length();
		
		if (length == 0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.showErrorToast(DeviceUpdateActivity.this, "没有找到升级文件", Position.BTM);
					mProgressWheel.stopSpinning();
					mProgressWheel.setText("车精灵中控");
					mButton.setText("检查更新");
					mButton.setEnabled(true);
				}
			});
			
			
			return;
		}
		
		// Stops the clearing countdown started in doUpdate.
		if (mTimer != null) {
			mTimer.cancel();
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mProgressWheel.stopSpinning();
				mProgressWheel.setText("已完成0%");
				mProgressWheel.setProgress(0);
			}
		});
		
		// Tells the device the total byte count before any chunk; the short sleep after gives it
		// time before data follows.
		BTProtocol.startUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), (int)length);
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		// A chunk that is not accepted or a failed read puts the screen back to its start state.
		Runnable stopped = new Runnable() {
			
			@Override
			public void run() {
				mProgressWheel.stopSpinning();
				mProgressWheel.setProgress(0);
				mProgressWheel.setText("发现新版本");
				mButton.setText("开始升级");
				mButton.setEnabled(true);
			}
		};
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			
			int sended = 0;
			
			int num = 0;
			byte[] m = new byte[DEVIDER_SIZE];
			
			// A 2000-byte file is read as chunks of 800, 800 and 400; a short final read is
			// trimmed so only the bytes actually read are sent.
			while ( (num = fis.read(m)) != -1) {
				// copy
				if (num < DEVIDER_SIZE) {
					 m = Arrays.copyOfRange(m, 0, num);
				}
				
				boolean sSuccess = false;
				
				// A 1601-byte file ends with a 1-byte chunk, sent as two bytes with a trailing
				// zero while num still passes the real length 1.
				if (num%2 != 0) {
					// odd-length chunk is padded with a trailing zero byte
					byte[] mm  = new byte[num];
					byte[] nn = new byte[mm.length+1];
					for (int i = 0; i < nn.length; i++) {
						if (i == nn.length-1) {
							nn[i] = 0;
						} else {
							nn[i] = m[i];
						}
					}
					sSuccess = BTProtocol.midUpdate1(BluetoothProxy.getInstance().getBluetoothSPP(), nn, num);
				} else {
					sSuccess = BTProtocol.midUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), m);
				}
				
				// Each send reports acceptance; the first refusal stops the loop and restores the
				// start screen without calling endUpdate.
				if (sSuccess) {
					// UI thread change
					
					sended = sended+1;
					final int sendTime = sended;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							// Total chunk count rounded up: for 2000 bytes, 2000/800 is 2 plus 1
							// for the 400-byte remainder, so after chunk 2 the label reads 66% and
							// the wheel 240 degrees.
							float pp = (length/DEVIDER_SIZE + (length%DEVIDER_SIZE==0 ? 0:1));
							
							mProgressWheel.setText("已完成" + (int)(sendTime*100/pp) + "%");
							mProgressWheel.setProgress((int)(sendTime*360/pp));
						}
					});
					
					try {
						Thread.sleep(SEND_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					runOnUiThread(stopped);
					return;
				}
			}
			
			fis.close();
			
		} catch (IOException e) {
			runOnUiThread(stopped);
			return;
		} finally {
			// Closes the stream on every exit path, including the early returns, ignoring a
			// failure on this second close.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e2) {
				}
			}
		}
		
		
		 // endUpdate is only reached after every chunk was accepted.
		 BTProtocol.endUpdate(BluetoothProxy.getInstance().getBluetoothSPP());
		 
		 runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mProgressWheel.setText("等待重启");
				mProgressWheel.setProgress(0);
				mProgressWheel.spin();
			}
		});
		 
		 // A fresh countdown runs while the device reboots, ticking once per second until
		 // cancelled by status 2 in doUpdate or by onDestroy.
		 rebootTime = 15;
			
		mTimer = new Timer();
				
		mTimer.schedule(new TimerTask() {
					
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
							
					@Override
					public void run() {
						mProgressWheel.setText("等待重启" + "(" + rebootTime-- +"秒)");
					}
				});
			}
		}, 0, 1000);
		 
	}

	@Override
	public void onDeviceConnected(String mac, String connectMode) {
		super.onDeviceConnected(mac, connectMode);
		// Hands this screen's device to the base class's field of the same name before requesting
		// the version.
		super.mDevice = mDevice;
		authOK();
	}

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the leave-while-updating dialog is shown from this screen, so confirming drops the
		// link and returns result code 1111 to the caller.
		BluetoothProxy.getInstance().disConnect();
		ToastUtil.showInfoToast(this, "升级被中断，请重启设备", Position.BTM);
		setResult(1111);
		finish();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}

	@Override
	public boolean onSupportNavigateUp() {
		// While the label reads the in-progress text, a confirmation dialog is shown instead of
		// leaving; otherwise the screen closes.
		if (mButton.getText().equals("升级中")) {
			SimpleDialogFragment.createBuilder(DeviceUpdateActivity.this, getSupportFragmentManager())
			.setRequestCode(1)
			.setTitle("提示")
			.setMessage("是否确认停止升级，离开当前界面？")
			.setPositiveButtonText("确认")
			.setNegativeButtonText("取消")
			.show();
		} else {
			finish();
		}
		return true;
	}

	public void note(View view){
		// Release notes open only in the check-update or start-upgrade label states, passing
		// whatever mVersion holds at that moment.
		if (mButton.getText().equals("检查更新") || mButton.getText().equals("开始升级")) {
			Intent intent = new Intent(this, ReleaseNoteActivity.class);
			intent.putExtra("Version",mVersion);
			startActivity(intent);
		} else {
			ToastUtil.showInfoToast(this, "升级中，不能查看更新日志", Position.BTM);
		}
	}
	
	@Override
	protected void parseBLE_MCU(Bundle bundle, byte[] data) {
		bundle.getString("uuid");
		bundle.getString("dataFrom");
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRefresh();
		
		pManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A bright-screen wake lock keeps the display on during the update; a new one is acquired
		// on each resume and released in onPause.
		mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyTag");
		mWakeLock.acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any countdown so timer ticks stop posting to a destroyed screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
		BluetoothProxy.getInstance().removeDelegate(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored update record, if present, pre-fills the version fields and the start-upgrade
		// state without a server check.
		checkUEUpdateFromDB();
	}
	
	public void checkUEUpdateFromDB() {
		new AsyncTask<Void, Void, UEUpdateData>() {
			
			DaoMaster.DevOpenHelper helper; 
			SQLiteDatabase db;
			DaoMaster daoMaster;
			DaoSession daoSession;
			UEUpdateDao ueUpdateDao;
			
			{
				// The database is opened in the instance initializer, which runs on the thread
				// creating the task, not in doInBackground.
				helper =  new DaoMaster.DevOpenHelper(DeviceUpdateActivity.this, "messages-db", null);
				db = helper.getWritableDatabase();
				daoMaster = new DaoMaster(db);
				daoSession = daoMaster.newSession();
				ueUpdateDao = daoSession.getUeUpdateDao();
			}
			
			@Override
			protected UEUpdateData doInBackground(Void... params) {
				// The query runs in the background; its result is applied in onPostExecute on the
				// UI thread.
				return ueUpdateDao.queryUnread_Verson(0);
			}

			@Override
			protected void onPostExecute(final UEUpdateData result) {
				if (result != null) {
					// 在activity中获取ueUpdate，并在界面上显示
					mVersion = result.getVersion();
					sVersion = result.getsVersion();
					hVersion = result.gethVersion();
					hasNewVersionUI();
					// The record is marked read and written back before the helper is closed
					// below.
					result.setIsRead(1);
					ueUpdateDao.update(result);
				}
				
				if (helper != null) {
					helper.close();
				}
			}
		}.execute();
	}
	
	/**
	 * Puts the screen in the start-upgrade state so the next button press takes the download
	 * branch of checkVersion; mVersion must already be set.
	 */
	public void hasNewVersionUI(){
		mProgressWheel.setText("发现新版本");
		mButton.setText("开始升级");
		newVer.setVisibility(View.VISIBLE);
		newVerDevider.setVisibility(View.VISIBLE);
		newVerText.setText(mVersion.getUpgradeVersion());
	}
	
	
}
