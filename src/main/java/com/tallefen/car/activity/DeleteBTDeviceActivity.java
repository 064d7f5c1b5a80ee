/*
 * Removes one paired car device: it reconnects over Bluetooth, requests authorization, sends an
 * unlock request, clears the device's key white list and then deletes the device on the server and
 * in the local database. The device arrives as a serialized extra and is the only entry of the
 * delete list. The first onStart drops any existing link and calls connect() 300 ms later. If the
 * device's auth status is 0, the activation screen runs first, and a successful result there marks
 * the device authorized and retries. The device's 149/0 reply drives the key clearing, and the
 * server's state string decides whether the activity finishes with RESULT_OK, posts an event, or
 * restores the retry button.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.processbutton.FlatButton;
import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGGeniusHttpResponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.WhiteList;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;
import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class DeleteBTDeviceActivity extends BTBaseActivity {
	/**
	 * Request code for both launches of the activation screen, so onActivityResult handles a
	 * launch from connect() and one from authFailure the same way.
	 */
	public final static int REQUEST_DELETE_BT = 1;
	TextView carSnTxt;
	ImageView mImageView;
	TextView mTextView;
	/**
	 * Device being deleted, read from the CarWizardMessageObj extra; its auth status is changed in
	 * place as activation succeeds or fails.
	 */
	CGDevice mDevice;
	CarWizardUser mCarWizardUser;
	FlatButton nextStep;
	FlatButton nextStepEnabled;
	CircularProgressBar progressBar;
	/**
	 * First white list entry returned by the server query; its index is converted with server2ue
	 * before it is sent to the device.
	 */
	WhiteListBean whiteListBean;
	/**
	 * Holds only mDevice; the same list goes to the server delete call and to the local
	 * transactional delete.
	 */
	List<CGDevice> delDevices;
	private boolean deleteStarted;

	@Override
	protected void authFailure() {
		// After 300 ms the auth status is reset to 0, and the modified device is passed instead of
		// the original extras, so a later successful result takes connect() down the autoConnect
		// branch.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(DeleteBTDeviceActivity.this, ActivatesBluetoothDevice.class);
				Bundle bundle = new Bundle();
				mDevice.setAuthStatus(0);
				bundle.putSerializable("CarWizardMessageObj", mDevice);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_DELETE_BT);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}

		}, 300);
	}

	@Override
	protected void authOK() {
		// Sends the unlock request for the device's serial over the SPP link held by the proxy.
		BTProtocol.requestUnlock(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}

	@Override
	public void bluetoothUnAvailable() {
		needEnableBT();
	}

	@Override
	protected void connect() {
		// With auth status 0, activation runs first using the original intent extras and reports
		// back through onActivityResult; otherwise both stored MAC addresses are handed to
		// autoConnect.
		if (mDevice.getAuthStatus() == 0) {
			Intent intent = new Intent(this, ActivatesBluetoothDevice.class);
			intent.putExtras(getIntent().getExtras());
			startActivityForResult(intent, REQUEST_DELETE_BT);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		} else {
			BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
		}
	}

	public void deleteUe() {
		CGAppClient.deleteUe(DeleteBTDeviceActivity.this, CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(), delDevices,
				new HttpResponseHandler<String>() {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorMsg, String errorReporter) {
						resumeUI();
						ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.connect_server_error), Position.TOP);
					}

					@Override
					public void onStart() {
						setStatus("删除设备中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String msg, String state) {

						// On state "1" the device rows are removed from the local CGApp-db
						// database in one transaction. A failure there is only printed, and the
						// event, RESULT_OK and finish still follow.
						if (state.equals("1")) {
							SQLiteDatabase db;
							DaoMaster.DevOpenHelper helper;
							helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "CGApp-db", null);
							db = helper.getWritableDatabase();
							try {
								DaoSession daoSession = new DaoMaster(db).newSession();
								CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
								cgDeviceDao.deleteInTx(delDevices);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// The helper is created per call, so the database it opened is
								// closed here whether or not the delete threw.
								if (db != null)
									db.close();
							}
							EventBus.getDefault().post(new MyEvent(5));
							setResult(RESULT_OK);
							DeleteBTDeviceActivity.this.finish();
							ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.tip_delete_car_success), Position.TOP);
						} else if (state.equals("2")) {
							// State "2" posts MyEvent(15, 3) without calling resumeUI, so the
							// progress bar stays visible.
							EventBus.getDefault().post(new MyEvent(15, 3));
						} else {
							resumeUI();
							ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.tip_delete_car_fail), Position.TOP);
						}
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_DELETE_BT:
			if (resultCode == RESULT_OK) {
				// Activation succeeded, so the device is marked authorized and connect() now takes
				// the autoConnect branch instead of reopening activation.
				mDevice.setAuthStatus(1);
				connect();
			} else {
				// A cancelled or failed activation stops the flow; the user can start again with
				// the next-step button.
				resumeUI();
				setStatus("等待连接...");
			}
			break;

		default:
			break;
		}
	}

	final void startUEDelete() {
		// Swaps the enabled next-step button for the disabled one and shows progress; resumeUI
		// reverses exactly these changes.
		progressBar.setVisibility(View.VISIBLE);
		nextStep.setEnabled(false);
		nextStep.setVisibility(View.GONE);
		nextStepEnabled.setVisibility(View.VISIBLE);
		// Any existing link is dropped first, and connect() runs 300 ms after the disconnect
		// request.
		BluetoothProxy.getInstance().disConnect();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				connect();
			}
		}, 300);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mDevice and delDevices are filled before super.onCreate runs; if the extra is missing,
		// mDevice is null and the getSpiritSn call below throws.
		delDevices = new ArrayList<CGDevice>();
		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		delDevices.add(mDevice);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_delete_bt);
		mImageView = (ImageView) findViewById(R.id.imageView);
		mTextView = (TextView) findViewById(R.id.textView);
		carSnTxt = (TextView) findViewById(R.id.carSnTxt);
		nextStep = (FlatButton) findViewById(R.id.nextStep);
		nextStepEnabled = (FlatButton) findViewById(R.id.nextStepEnabled);
		progressBar = (CircularProgressBar) findViewById(R.id.progressBar);
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		carSnTxt.setText(mDevice.getSpiritSn());
		// Manual retry path, using the same startUEDelete that the first onStart runs.
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUEDelete();
			}
		});
		setStatus("等待连接...");
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the proxy's reconnect attempts for this activity once it is destroyed.
		BluetoothProxy.getInstance().stopAutoConnect(this);
	}

	@Override
	public void onDeviceConnected(String name, String address) {
		super.onDeviceConnected(name, address);
		mImageView.setImageResource(R.drawable.ic_link);
		// Copies this class's device into the base class's mDevice field, which the field here
		// hides.
		super.mDevice = mDevice;
		// Authorization for the device's serial is requested 200 ms after the connection is
		// reported.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				BTProtocol.requestAuthorization(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
			}
		}, 200);

	}

	@Override
	public void onDeviceConnectionFailed() {
		// Resets the buttons and the status so the flow can be retried from the button.
		resumeUI();
		setStatus("等待连接...");
		ToastUtil.showErrorToast(this, "连接失败，请重试", Position.MID);
	}

	@Override
	public void onDeviceDisconnected() {
		super.onDeviceDisconnected();
		setStatus("等待连接...");
	}

	@Override
	public void onDeviceDisconnectedForTimeOut() {
		super.onDeviceDisconnectedForTimeOut();
		// A timeout disconnect ends the screen without setting a result.
		finish();
	}

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		// Only an event with type 4 and action id 15 calls connect() again; the base class gets
		// every event first.
		if (event.getType() == 4 && event.getActionID() == 15) {
			connect();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs only on the first onStart, so returning from the activation screen does not restart
		// the whole delete flow.
		if (!deleteStarted) {
			deleteStarted = true;
			startUEDelete();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	protected void parseBLE_MCU(Bundle saveInstanceState, byte[] data) {
	}

	@Override
	protected void parseMCU(byte[] data) {
		// bytes 18..19 hold the command id, the payload follows up to the 2-byte trailer
		if (data == null || data.length < 20 + 2) {
			return;
		}
		byte[] cmd = Arrays.copyOfRange(data, 18, 18 + 2);
		if ((cmd[0] & 0xff) == 145 && (cmd[1] & 0xff) == 0x0c) {
			byte[] subData = Arrays.copyOfRange(data, 20, data.length - 2);
			if (subData.length >= 2 && subData[0] == 0) {
				byte subType = subData[1];
				if (mDevice != null) {
					if (mDevice.getIsBind() == 20) {
					}
				}
			}
		} else if ((cmd[0] & 0xff) == 149 && (cmd[1] & 0xff) == 0) {
			// Command 149/0: the payload is the bytes between offset 20 and the trailer. For
			// example, a 30-byte packet gives bytes 20..27, eight in all. An empty payload is
			// ignored.
			byte[] subData = Arrays.copyOfRange(data, 20, data.length - 2);
			if (subData.length == 0) {
				return;
			}
			// A first payload byte of 0 continues the delete: bind type 20 clears slots 1..19
			// directly, and any other bind type first asks the server which slot holds the key.
			// Any other first byte is shown as a data write failure.
			if (subData[0] == 0) {
				if (mDevice != null && mDevice.getIsBind() == 20) {
					setStatus("清空钥匙列表中...");
					clearUEWhiteLists();
				} else {
					queryWhite();
				}
			} else {
				resumeUI();
				ToastUtil.showWarnToast(this, getString(R.string.tip_data_write_on_fail), Position.TOP);
			}

		}
	}

	// Deletes white list entries 1..19 on the device one by one, then removes the device on the server
	private void clearUEWhiteLists() {
		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Each index is sent from onProgressUpdate on the UI thread, one every 100 ms. The
				// 19 writes therefore take about 1.9 s before deleteUe runs, and no device reply
				// is awaited between them.
				for (int i = 1; i <= 19; i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(i);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				deleteUe();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// Indices 1..19 fit in a byte unchanged.
				byte index = (byte) values[0].intValue();
				BTProtocol.deleteWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), index);
			}

		}.execute();

	}

	public void queryWhite() {
		CGAppClient.queryWhiteLists(this, CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(), mDevice.getSpiritSn(),
				new CGGeniusHttpResponse<WhiteList>(this) {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorMsg, WhiteList errorReporter) {
						resumeUI();
						ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.connect_server_error), Position.TOP);
					};

					@Override
					public void onStart() {
						setStatus("获取钥匙信息中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String errorMsg, WhiteList response) {
						super.onSuccess(statusCode, headers, errorMsg, response);
						if (response != null) {
							if (response.getState() == 0) {
								List<WhiteListBean> data = response.getData();
								// Only the first entry of the returned list is used; an empty or
								// null list counts as a failed delete.
								if (data != null && data.size() >= 1) {
									whiteListBean = data.get(0);
									setStatus("删除钥匙中...");
									BTProtocol.deleteWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
											(byte) WhiteListBean.server2ue(whiteListBean.getIndex()));
									// deleteUe is called right after the write is sent, without
									// waiting for the device to confirm it.
									deleteUe();

								} else {
									resumeUI();
									ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.tip_delete_car_fail), Position.TOP);
								}
							} else {
								resumeUI();
								// A non-zero state shows the server's message when it has one, and
								// the generic server error otherwise.
								if (response.getMessage() != null) {
									ToastUtil.showErrorToast(getApplicationContext(), response.getMessage(), Position.TOP);
								} else {
									ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.connect_server_error), Position.TOP);
								}
							}
						} else {
							resumeUI();
							ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.connect_server_error), Position.TOP);
						}

					}

					@Override
					public String tipMsg() {
						return "查询钥匙中";
					}
				});
	}

	public void resumeUI() {
		nextStep.setEnabled(true);
		nextStep.setVisibility(View.VISIBLE);
		nextStepEnabled.setEnabled(false);
		nextStepEnabled.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void setStatus(CharSequence text) {
		// Every status update in this screen ends up in this one text view.
		mTextView.setText(text);
	}
}
