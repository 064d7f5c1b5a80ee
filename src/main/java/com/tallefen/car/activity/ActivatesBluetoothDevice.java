/*
 * Activates a Bluetooth device for the stored user and then syncs its key whitelist. A type-4,
 * action-0 event triggers connect(), which fetches an authorization code from the server, keeps
 * the decoded bytes in code and starts auto-connect. Once connected, the code is sent to the
 * device, and the reply arrives through either parseBLE_MCU or parseMCU. On success, authOK() runs
 * the static syncWhiteLists, which pushes the server's whitelist into the device's key slots. The
 * activity finishes with RESULT_OK when the device confirms the key sync. The code must be fetched
 * before the connection, because onDeviceConnected sends whatever code holds.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.CGGeniusHttpResponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoMaster.DevOpenHelper;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.AuthCodeResponse;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.WhiteList;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivatesBluetoothDevice extends BTActivateDeviceActivity {
	/**
	 * Public request code. The success path reports back through setResult(RESULT_OK).
	 */
	public final static int REQUEST_ACTIVATE = 1;

	/**
	 * Device being activated, read from the "CarWizardMessageObj" extra. The superclass field of
	 * the same name is set from it on connection.
	 */
	CGDevice mDevice;
	/**
	 * Authorization code bytes, Base64-decoded from the server reply in connect(). It stays null
	 * until that reply succeeds.
	 */
	byte[] code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate, so mDevice is already set if the superclass's setup reaches
		// overridden methods that use it.
		mDevice = (CGDevice) this.getIntent().getSerializableExtra(
				"CarWizardMessageObj");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_activate_bluetooth_reader);
		// setStatus and onDeviceConnected write into these views, so those callbacks rely on
		// onCreate having finished.
		imageView = (ImageView) findViewById(R.id.imageView1);
		textView = (TextView) findViewById(R.id.statusText);
	}

	ImageView imageView;
	TextView textView;

	public void onCancel(View v) {
		this.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this activity from the shared BluetoothProxy singleton so its callbacks stop
		// reaching a destroyed activity.
		BluetoothProxy.getInstance().removeDelegate(this);
	}

	@Override
	public void onDeviceConnected(String name, String mac) {
		super.onDeviceConnected(name, mac);
		imageView.setImageResource(R.drawable.activevated);
		// This class declares its own mDevice, which hides the superclass field. Copying it here
		// lets superclass code see the same device.
		super.mDevice = mDevice;
		// Sends the fetched code, keyed by the device serial, over the SPP link. The device's
		// answer is handled by parseBLE_MCU or parseMCU.
		BTProtocol.requestAuthByCode(
				BluetoothProxy.getInstance().getBluetoothSPP(),
				mDevice.getSpiritSn(), code);
	}

	@Override
	public void onDeviceConnectionFailed() {
		ToastUtil.showErrorToast(this, "连接失败，请重试",
				Position.MID);
		finish();
	}

	@Override
	public void onDeviceDisconnectedForTimeOut() {
		super.onDeviceDisconnectedForTimeOut();
		finish();
	};

	@Override
	public void onEvent(MyEvent myEvent) {
		super.onEvent(myEvent);
		// Only type 4 with action ID 0 starts the activation flow. All other events are left to
		// the superclass handler.
		if (myEvent.getType() == 4) {

			if (myEvent.getActionID() == 0) {

				connect();
			}
		}
	}

	@Override
	protected void parseBLE_MCU(Bundle extra, byte[] value) {

		boolean authOK = false;
		String from = extra.getString("uuid");
		String to = extra.getString("dataFrom");

		if (value != null) {

			// Auth replies must be at least 7 bytes long, and byte 0 is a status. Status 0
			// succeeds, statuses 1 to 4 each show their own error toast, and any other status
			// fails without a toast.
			if (from.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {
				if (value.length >= 7) {
					switch (value[0]) {
					case 0:
						ToastUtil.showInfoToast(this, "鉴权成功",
								Position.MID);
						authOK = true;
						break;
					case 1:
						ToastUtil.showErrorToast(this, "鉴权码错误",
								Position.MID);
						break;
					case 2:
						ToastUtil.showErrorToast(this, "鉴权码过期",
								Position.MID);
						break;
					case 3:
						ToastUtil.showErrorToast(this, "需要新的鉴权码",
								Position.MID);
						break;
					case 4:
						ToastUtil.showErrorToast(this, "钥匙列表已满",
								Position.MID);
						break;
					default:
						break;
					}

					// Every non-zero status, unknown ones included, stops auto-connect and closes
					// the activity.
					if (authOK) {

						authOK();
					} else {
						authFailure();
					}
				} else {
					ToastUtil.showErrorToast(this, "鉴权失败",
							Position.MID);
					authFailure();
				}
			} else if (from.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {

				// Parameter replies are parsed by BLEDataProtocol, and only index 10 is acted on.
				// Example: a payload of {0} shows success, sets RESULT_OK and finishes; a payload
				// of {1} shows a failure toast and finishes without a result.
				BLEDataProtocol protocol = new BLEDataProtocol(value);
				if (protocol.getOrg().length > 0) {
					switch (protocol.getIndex()) {

					case 10:

						if (protocol.getOrg()[0] != 1) {

							ToastUtil.showInfoToast(this, "同步钥匙成功",
									Position.MID);
							this.setResult(RESULT_OK);
							this.finish();

						} else {
							ToastUtil.showErrorToast(getApplicationContext(),
									"同步钥匙失败", Position.MID);
							this.finish();
						}

						break;

					default:
						break;
					}

				} else {

					// An empty payload only shows a toast, and the activity stays open.
					ToastUtil.showErrorToast(this, "数据异常",
							Position.MID);
				}

			}
		}
	}

	@Override
	protected void parseMCU(byte[] data) {

		boolean authOK = false;
		// Bytes 18 and 19 of the SPP frame form a header, compared unsigned through & 0xff. The
		// payload starts at byte 20 and drops the last two bytes, so a matching frame needs at
		// least 23 bytes for isOK[0] to exist.
		byte[] heard = Arrays.copyOfRange(data, 18, 20);
		// Header (150, 0) carries the auth result. Only payload byte 0 succeeds, because any other
		// value leaves authOK false.
		if ((heard[0] & 0xff) == 150
				&& (heard[1] & 0xff) == 0) {

			byte[] isOK = Arrays.copyOfRange(data, 20, data.length - 2);
			switch (isOK[0]) {
			case 0:
				authOK = true;
				break;
			case 1:
				authOK = false;
				break;
			default:
				break;
			}

			if (authOK) {

				authOK();
			} else {
				ToastUtil.showErrorToast(getApplicationContext(),
						"鉴权失败", Position.MID);
				authFailure();
			}
		} else if ((heard[0] & 0xff) == 145
				&& (heard[1] & 0xff) == 12) {
			byte[] isOK = Arrays.copyOfRange(data, 20, data.length - 2);
			switch (isOK[0]) {
			case 0:

				this.setResult(RESULT_OK);

				this.finish();
				break;
			default:
				ToastUtil.showErrorToast(getApplicationContext(),
						"同步钥匙失败", Position.MID);
				this.finish();
				break;
			}
		}

	}

	@Override
	protected String createUploadData() {

		return null;
	}

	@Override
	protected void connect() {

		// Asks the server for a one-time code for the stored user key and this device's serial.
		// Every outcome except state 1 ends either in auto-connect or in finish().
		CarWizardUser carWizardUserFromTable = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();

		new CGAppClientPush().getAuthorizeCode(carWizardUserFromTable.getmUserKey(),
				mDevice.getSpiritSn(),
				new HttpResponseHandler<AuthCodeResponse>() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, String arg3,
							AuthCodeResponse response) {
						// Shows the server's message when the body was parsed, and a generic
						// server-error string otherwise.
						if (response != null) {

							ToastUtil.showInfoToast(
									ActivatesBluetoothDevice.this,
									response.getMessage(), Position.MID);

						} else {

							ToastUtil.showInfoToast(
									ActivatesBluetoothDevice.this,
									getString(R.string.server_error),
									Position.MID);
						}

						ActivatesBluetoothDevice.this.finish();

					}

					@Override
					public void onStart() {
						ActivatesBluetoothDevice.this.setStatus("获取授权码...");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							AuthCodeResponse response) {
						// State 0 decodes the code, then starts auto-connect with both of the
						// device's MAC addresses, passing this activity as context and delegate.
						if (response != null && response.getState() == 0) {

							ActivatesBluetoothDevice.this.setStatus("开始连接蓝牙");
							code = Base64.decode(response.getData().getCode(),
									Base64.DEFAULT);
							BluetoothProxy.getInstance()
									.autoConnect(
											ActivatesBluetoothDevice.this,
											ActivatesBluetoothDevice.this,
											ActivatesBluetoothDevice.this.mDevice
													.getMac(),
											ActivatesBluetoothDevice.this.mDevice
													.getMac2());
						} else if (response != null) {
							// State 1 posts MyEvent(0, 3) and leaves the activity open. Any other
							// non-zero state shows the message and closes.
							if (response.getState() == 1) {
								EventBus.getDefault().post(
										new MyEvent(0, 3));
							} else {
								ToastUtil.showInfoToast(
										ActivatesBluetoothDevice.this, ""
												+ response.getMessage(),
										Position.MID);
								ActivatesBluetoothDevice.this.finish();
							}
						} else {

							ToastUtil.showInfoToast(
									ActivatesBluetoothDevice.this, "未知异常",
									Position.MID);
							ActivatesBluetoothDevice.this.finish();
						}
					}
				});

	}

	@Override
	protected void authOK() {
		// Derives the flags from the device. Example: isBind 20 with authStatus 0 gives isBind
		// true and toSyncUserNote false, so the whitelist is queried and this phone is also
		// written into slot 1.
		syncWhiteLists(ActivatesBluetoothDevice.this, mDevice,
				mDevice.getIsBind() == 20,
				mDevice.getAuthStatus() == 1, true);
	}

	private void authFailure() {
		// Stops auto-connect for this activity before closing it, as onBackPressed also does.
		BluetoothProxy.getInstance()
				.stopAutoConnect(ActivatesBluetoothDevice.this);
		ActivatesBluetoothDevice.this.finish();

	}

	@Override
	public void onBackPressed() {
		BluetoothProxy.getInstance()
				.stopAutoConnect(ActivatesBluetoothDevice.this);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		// The fade transition applies to every finish path, failures included.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void setStatus(CharSequence status) {
		textView.setText(status);
	}

	/**
	 * The bound branch casts context to Activity, so callers must pass an Activity when isBind is
	 * true.
	 */
	public static void syncWhiteLists(final Context context,
			final CGDevice device, final boolean isBind,
			final boolean toSyncUserNote, final boolean showProgress) {

		final CarWizardUser carWizardUserFromTable = CarWizardDBHelper
				.getInstance().getCarWizardUserFromTable();

		if (isBind) {
			CGAppClient.queryWhiteLists(context,
					carWizardUserFromTable.getmUserKey(), device.getSpiritSn(),
					new CGGeniusHttpResponse<WhiteList>((Activity) context) {

						public void onStart() {

							// The base progress display is skipped unless showProgress is set.
							if (showProgress) {

								super.onStart();
							}
						};

						@Override
						public void onSuccess(int arg0, Header[] headers,
								String res, WhiteList whiteLists) {
							super.onSuccess(arg0, headers, res, whiteLists);

							if (whiteLists != null) {

								if (whiteLists.getState() == 0) {

									List<WhiteListBean> data = whiteLists
											.getData();
									if (data == null) {
										data = new ArrayList<WhiteListBean>();
									}

									final Map<Integer, WhiteListBean> temp = new HashMap<Integer, WhiteListBean>();
									for (WhiteListBean bean : data) {
										// server2ue maps server indexes to device slots, and MACs
										// longer than 12 characters lose their colons. For
										// example, "AA:BB:CC:DD:EE:FF" (17 chars) becomes
										// "AABBCCDDEEFF". When two beans share a slot, the later
										// one wins.
										bean.setIndex(WhiteListBean
												.server2ue(bean.getIndex()));
										if (bean.getMacAddress().length() > 12) {
											bean.setMacAddress(bean
													.getMacAddress().replace(
															":", ""));
										}

										temp.put(bean.getIndex(), bean);
									}

									AsyncTask<Void, WhiteListBean, Void> task = new AsyncTask<Void, WhiteListBean, Void>() {

										@Override
										protected Void doInBackground(
												Void... params) {

											// Covers slots 2 to 0x13 (19) and skips slot 1. That
											// is 18 slots with a 100 ms pause each, so about 1.8 s
											// in total.
											for (int i = 1; i <= 0x13; i++) {
												if (i == 1) {
													continue;
												}

												try {
													Thread.sleep(100);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}

												WhiteListBean whiteListBean = temp
														.get(i);
												// A slot missing from the server list gets a blank
												// bean, so the device entry for that slot is
												// deleted.
												if (whiteListBean == null) {
													whiteListBean = new WhiteListBean();
													whiteListBean.setIndex(i);

												}
												publishProgress(whiteListBean);
											}
											return null;
										}

										@Override
										protected void onProgressUpdate(
												WhiteListBean... values) {
											super.onProgressUpdate(values);
											WhiteListBean whiteListBean = values[0];
											// Runs on the main thread for each published bean. A
											// blank MAC deletes the slot over SPP; otherwise the
											// MAC hex is converted to bytes and written with
											// syncKeyList.
											byte index = (byte) whiteListBean
													.getIndex();
											if (TextUtils
													.isEmpty(whiteListBean
															.getMacAddress())) {
												// delete
												BTProtocol
														.deleteWhiteList(
																BluetoothProxy
																		.getInstance()
																		.getBluetoothSPP(),
																device.getSpiritSn(),
																index);
											} else {

												// add
												BTProtocol
														.syncKeyList(
																(byte) 0x1,
																index,
																CHexConver
																		.hexStr2Bytes(whiteListBean
																				.getMacAddress()),
																device.getSpiritSn());
											}
										}

									};

									task.execute();

								}
							}
						}

						@Override
						public String tipMsg() {
							return "同步钥匙";
						}
					});

			// Runs right after the query is started, not after its reply. It registers this phone
			// with the server as key "0" and writes its MAC into device slot 1.
			if (!toSyncUserNote) {
				// 添加第一把钥匙
				syncKeyLists(context, device, "0");

				BTProtocol.syncKeyList((byte) 1,
						(byte) 1,
						CHexConver.hexStr2Bytes(BTProtocol
								.getCurrentMacAddress()), device.getSpiritSn());

			}
		} else {
			// Unbound devices only fetch the whitelist when toSyncUserNote is false.
			if (!toSyncUserNote) {

				CGAppClient.queryWhiteLists(context,
						carWizardUserFromTable.getmUserKey(),
						device.getSpiritSn(), new HttpResponseHandler<WhiteList>() {

							@Override
							public void onFailure(int arg0, Header[] arg1,
									Throwable arg2, String arg3,
									WhiteList whiteLists) {

							}

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2, WhiteList whiteLists) {

								if (whiteLists != null) {

									if (whiteLists.getState() == 0) {

										List<WhiteListBean> data = whiteLists
												.getData();
										int keyID = -1;
										// A null or empty list only shows the server's message.
										if (data == null || data.size() < 1) {

											ToastUtil.showInfoToast(context,
													whiteLists.getMessage(),
													Position.MID);
										} else {
											WhiteListBean whiteListBean = data
													.get(0);
											// The device slot uses server2ue(keyID), while the
											// server call gets the raw keyID as a string.
											keyID = whiteListBean.getIndex();

											// 添加手机到设备上
											BTProtocol
													.syncKeyList(
															(byte) 1,
															(byte) WhiteListBean
																	.server2ue(keyID),
															CHexConver
																	.hexStr2Bytes(BTProtocol
																			.getCurrentMacAddress()),
															device.getSpiritSn());

											syncKeyLists(context, device,
													String.valueOf(keyID));

										}

									} else {

										ToastUtil.showInfoToast(context,
												whiteLists.getMessage(),
												Position.MID);
									}

								}
							}
						});
			}
		}
	}

	/**
	 * Reports this phone's MAC under keyId to the server. On state 0 it marks the device
	 * authStatus 1 locally and posts MyEvent(5). Other states post MyEvent(9) with a toast, and
	 * network failures are ignored.
	 */
	public static void syncKeyLists(final Context context, final CGDevice device, String keyId) {

		CarWizardUser carWizardUserFromTable = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();

		CGAppClient.syncWhiteLists(context,
				carWizardUserFromTable.getmUserKey(), device.getSpiritSn(),
				"0", keyId, BTProtocol.getCurrentMacAddress(),
				new HttpResponseHandler<BaseResponse>() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, String arg3, BaseResponse arg4) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							BaseResponse response) {

						if (response != null) {

							if (response.getState() == 0) {

								// Each call opens its own helper on "CGApp-db" and closes it in
								// finally, so the database is closed even if the update throws.
								DevOpenHelper helper = new DevOpenHelper(
										context, "CGApp-db", null);
								SQLiteDatabase db = helper.getWritableDatabase();

								try {
									CGDeviceDao cgDeviceDao = new DaoMaster(db)
											.newSession().getCgDeviceDao();
									// This changes the passed-in device object too. A later authOK
									// on the same object therefore passes toSyncUserNote as true.
									device.setAuthStatus(1);
									cgDeviceDao.update(device);
									EventBus.getDefault().post(
											new MyEvent(5));
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									helper.close();
								}

							} else {

								EventBus.getDefault().post(
										new MyEvent(9));
								if (response.getMessage() != null) {
									ToastUtil
											.showInfoToast(
													context,
													response.getMessage(),
													Position.MID);
								} else {
									ToastUtil
											.showInfoToast(
													context,
													context.getString(R.string.server_error),
													Position.MID);
								}
							}
						}

					}
				});
	}
}
