/*
 * Shows the keys stored for one car device and lets the user delete them. It builds the list from
 * Bluetooth replies and relabels entries with data from a web service. On connect, authOK sends
 * one Bluetooth query per slot, 1 to 19. Each reply is parsed in parseMCU into ueKeyMap, and
 * refreshList rebuilds the sorted whiteLists and its parallel mCheck array from that map. The
 * reply for slot 19 triggers loadList, which fetches server records and relabels matching entries.
 * Deletion goes through a long-click dialog or an action mode, then through deleteKEY, which
 * removes keys one by one on the server and then over Bluetooth.
 */
package com.tallefen.car.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.view.ActionMode;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IListDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGGeniusHttpResponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.WhiteList;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.avast.android.dialogs.fragment.ListDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

import org.apache.http.Header;

public class KeyManagerActivity extends BTBaseActivity implements
		IListDialogListener, ISimpleDialogListener {
	/**
	 * A slot whose MAC hex string equals this all-F value is treated as empty and is never added
	 * to the list.
	 */
	public static final String NULL_MAC_ADDRESS = "FFFFFFFFFFFF";
	private ListView listView;
	CGDevice mDevice;
	List<WhiteListBean> whiteLists;
	private static final int REQUEST_DIALOG_DEL_AFFIRM = 10000;
	private static final int MENU_ID_SELECTED_ALL = 10010;
	private static final int MENU_ID_DELETE = 10011;
	private SwipeRefreshLayout mPullToRefreshLayout;
	boolean loadFinished = false;
	/**
	 * Keyed by slot index from the device. This map is the source that refreshList copies into
	 * whiteLists, so an entry must change here to survive the next refresh.
	 */
	Map<Integer, WhiteListBean> ueKeyMap;
	boolean editModel;
	/**
	 * Holds one checked flag per row of whiteLists, by position. It is reallocated, all false, on
	 * every refreshList, so any selection is lost whenever new Bluetooth data arrives.
	 */
	boolean[] mCheck = null;
	boolean mSelectAll;
	ProgressDialog mProgressDialog;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_key_manager);
		listView = (ListView) findViewById(R.id.keyList);
	}

	ListViewAdpter listViewAdapter;
	/**
	 * Row chosen by long press, or -1 when there is none. onPrepareActionMode pre-checks this row
	 * when multi-select starts from the long-press dialog.
	 */
	int longClickPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("钥匙管理");
		mDevice = (CGDevice) getIntent().getSerializableExtra(
				"CarWizardMessageObj");
		whiteLists = new ArrayList<WhiteListBean>();
		ueKeyMap = new HashMap<Integer, WhiteListBean>();
		mPullToRefreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.my_refresh_layout);
		mPullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The guard stops a second round of 19 queries while one is running. loadFinished
				// is only set back to true when slot 19 answers in parseMCU.
				if (loadFinished) {
					loadFinished = false;
					authOK();
				}
			}
		});
		mPullToRefreshLayout.setColorSchemeResources(
				2131296333,
				2131296334,
				2131296335,
				2131296336);

		// Set up the key list view
		if (listViewAdapter == null) {
			// The adapter keeps the same list object as whiteLists, so refreshList must clear and
			// refill it in place instead of assigning a new list.
			listViewAdapter = new ListViewAdpter(this, this, whiteLists);
			listView.setAdapter(listViewAdapter);
		}

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened
					View selectedView, // The view within the AdapterView that
										// was clicked
					int position, // The position of the view in the adapter
					long id) { // The row id of the item that was clicked
				// Row 0 is excluded from selection, matching getView, which never shows its
				// checkbox.
				if (editModel && position >= 1) {
					ListViewAdpter.ListItemView item = (ListViewAdpter.ListItemView) selectedView.getTag();
					item.selectedInd.setVisibility(View.VISIBLE);
					if (mCheck[position]) {
						mCheck[position] = false;
					} else {
						mCheck[position] = true;
					}
					if (mCheck[position]) {
						item.selectedInd.setChecked(true);
					} else {
						item.selectedInd.setChecked(false);
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, // The
																// AdapterView
																// where the
																// click happened
					View selectedView, // The view within the AdapterView that
										// was clicked (this will be a view
										// provided by the adapter)
					int position, // The position of the view in the adapter
					long id) { // The row id of the item that was clicked
				// Position 0 is the lowest slot after sorting and cannot be deleted, so it gets a
				// toast instead of the action dialog. Returning true consumes the long press so a
				// normal click does not follow.
				if (position >= 1) {
					if (!editModel) {
						longClickPosition = position;
						WhiteListBean wl = whiteLists.get(longClickPosition);
						// Request code 111 routes the user's choice to onListItemSelected. Item 0
						// deletes this key and item 1 starts multi-select.
						ListDialogFragment
								.createBuilder(
										KeyManagerActivity.this,
										getSupportFragmentManager())
								.setTitle(wl.getUserPhoneNum())
								.setItems(
										new String[] {
												getString(R.string.text_del_key_item),
												getString(R.string.text_key_manager_multiple) })
								.setRequestCode(111).show();
						return true;
					} else {
						return false;
					}
				} else {
					if (position == 0) {
						ToastUtil.showInfoToast(KeyManagerActivity.this,
								getString(R.string.text_cannot_del_phone_key),
								Position.MID);
					}
					return false;
				}
			}
		});
	}

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	protected void parseBLE_MCU(Bundle appMessage, byte[] ACK) {
	}

	@Override
	protected void parseMCU(byte[] buf) {
		// Command code is at bytes 18-19, payload follows it
		byte[] cCode = Arrays.copyOfRange(buf, 18, 20);
		if ((cCode[0] & 0xFF) == 0x91 && (cCode[1] & 0xFF) == 0x0c) {
			byte[] data = Arrays.copyOfRange(buf, 20, buf.length - 2);
			// A first payload byte of 0 marks a slot reply. It carries the slot index in data[1]
			// and a 6-byte MAC in data[2..7]. Any other value skips the parsing and just refreshes
			// and reloads.
			if (data[0] == 0x00) {
				byte indK = data[1];
				byte[] mac = Arrays.copyOfRange(data, 2, 2 + 6);
				String macString = CHexConver.byte2HexStr(mac, mac.length);
				if (macString != null && !macString.equals(NULL_MAC_ADDRESS)) {
					WhiteListBean wl = ueKeyMap.get(new Integer(indK));
					// The map entry is replaced only when the slot is new or its MAC changed. An
					// unchanged slot keeps any label that checkKeyWithWebAndUE set before.
					if (wl == null
							|| wl.getMacAddress() == null
							|| !wl.getMacAddress().equals(macString)) {
						WhiteListBean twl = new WhiteListBean();
						twl.setIndex(indK);
						twl.setMacAddress(macString);
						// Labels by slot. 1 is the own phone key. 2 to 13 are phone keys shown
						// with their slot number. 14 to 18 are Bluetooth keys numbered from 1, so
						// slot 15 shows "蓝牙钥匙(2)". 19 is the combination-button unlock code.
						if (indK == 1) {
							twl.setUserPhoneNum("手机钥匙(自己)");
						} else if (indK <= 13) {
							twl.setUserPhoneNum("手机钥匙(" + indK + ")");
						} else if (indK < 19) {
							twl.setUserPhoneNum("蓝牙钥匙(" + (indK - 13) + ")");
						} else if (indK == 19) {
							twl.setUserPhoneNum("组合按键解锁密码");
						}
						ueKeyMap.put(new Integer(indK), twl);
					}
					refreshList();
				}
				// Index 19 is the last slot queried
				if (indK == 19) {
					loadFinished = true;
					mPullToRefreshLayout.setRefreshing(false);
					loadList();
				}
			} else {
				refreshList();
				loadList();
			}
		}
	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(KeyManagerActivity.this,
				KeyManagerActivity.this, mDevice.getMac(), mDevice.getMac2());
	}

	@Override
	public void onDeviceConnected(String s, String s1) {
		super.onDeviceConnected(s, s1);
		// Each connection, including the reconnect done in every onResume, starts a full query
		// round.
		authOK();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		connect();
	}

	@Override
	protected void authOK() {
		mPullToRefreshLayout.setRefreshing(true);
		// The loop runs on a background thread only to pace the queries 50 ms apart.
		// publishProgress sends each query from onProgressUpdate on the main thread, one per slot
		// from 1 to 19.
		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				for (int i = 1; i <= 19; i++) {
					publishProgress(i);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				BTProtocol.queryWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),values[0].byteValue());
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.key_manager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_key_delete: {
			deleteKey(null);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Requires more than one entry because row 0 cannot be deleted. Resetting longClickPosition
	 * means no row starts checked in the action mode.
	 */
	public void deleteKey(View v) {
		if (whiteLists != null && whiteLists.size() > 1) {
			longClickPosition = -1;
			mMode = startSupportActionMode(new AnActionModeOfEpicProportions(
					this));
		} else {
			ToastUtil.showInfoToast(this, "没有可删除的钥匙", Position.TOP);
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == REQUEST_DIALOG_DEL_AFFIRM) {
			// The keys are copied onto a stack, so deleteKEY pops them from the end of delKeys
			// first.
			Stack<WhiteListBean> wlStack = new Stack<WhiteListBean>();
			for (WhiteListBean wl : delKeys) {
				wlStack.add(wl);
			}
			showProgressDialog(getString(R.string.label_waiting));

			deleteKEY(wlStack);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	/**
	 * Deletes one key per call and then calls itself from the HTTP callback with the rest of the
	 * stack, so requests run one after another. An empty stack ends the run with a success toast,
	 * hides the progress dialog and finishes the action mode.
	 */
	final void deleteKEY(final Stack<WhiteListBean> wlStack) {
		if (wlStack != null && (wlStack.size() > 0)) {
			final WhiteListBean wl = wlStack.pop();
			if (wl != null) {
				// The server gets the index converted by WhiteListBean.ue2server, not the raw slot
				// number.
				CGAppClient.deletekey(KeyManagerActivity.this,
						CarWizardDBHelper.getInstance()
								.getCarWizardUserFromTable().getmUserKey(),
						mDevice.getSpiritSn(),
						WhiteListBean.ue2server(wl.getIndex()) + "",
						new HttpResponseHandler<BaseResponse>() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString,
									BaseResponse bsr) {
								boolean nextStack = true;
								// State 1 posts MyEvent(3) and stops. State 0 means the server
								// removed the key. The local map entry is then dropped, the slot
								// is cleared over Bluetooth and the next key is processed. Any
								// other state shows an error and ends the run, leaving the
								// remaining keys untouched.
								if (bsr.getState() == 1) {
									nextStack = false;
									EventBus.getDefault().post(new MyEvent(3));
								} else if (bsr.getState() == 0) {
									ueKeyMap.remove(wl.getIndex());
									BTProtocol.deleteWhiteList(BluetoothProxy
											.getInstance().getBluetoothSPP(),
											mDevice.getSpiritSn(),
											(byte) wl.getIndex());
									refreshList();
									nextStack = true;
								} else if (bsr.getState() == 2) {
									ToastUtil.showErrorToast(getApplicationContext(), "设备SN号错误", Position.TOP);
									nextStack = false;
								} else if (bsr.getState() == 3) {
									ToastUtil.showErrorToast(getApplicationContext(), "没有相关钥匙信息", Position.TOP);
									nextStack = false;
								} else {
									ToastUtil.showErrorToast(
											getApplicationContext(),
											getString(R.string.label_fail_change_drivewords),
											Position.TOP);
									nextStack = false;
								}
								if (nextStack) {
									deleteKEY(wlStack);
								} else {
									editModel = false;
									cancelProgressDialog();
									if(mMode != null){
										mMode.finish();
									}
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String s, BaseResponse bsr) {
								// A network failure skips this key and keeps going while keys
								// remain. When it was the last one, the run ends without the
								// success toast.
								if (wlStack.isEmpty()) {
									editModel = false;
									cancelProgressDialog();
									if(mMode != null){
										mMode.finish();
									}
								} else {
									deleteKEY(wlStack);
								}
								ToastUtil.showErrorToast(
										getApplicationContext(),
										getString(R.string.http_error_hint),
										Position.TOP);
							}
						});
			} else {
				editModel = false;
				ToastUtil.showSuccessToast(getApplicationContext(), "删除成功",
						Position.TOP);
				cancelProgressDialog();
				if(mMode != null){
					mMode.finish();
				}
			}
		}else {
			editModel = false;
			ToastUtil.showSuccessToast(getApplicationContext(), "删除成功",
					Position.TOP);
			cancelProgressDialog();
			if(mMode != null){
				mMode.finish();
			}
		}
	}

	/**
	 * Opens the confirm dialog with the count of selected keys. Its positive button reaches
	 * onPositiveButtonClicked under REQUEST_DIALOG_DEL_AFFIRM.
	 */
	void delKey() {
		SimpleDialogFragment
				.createBuilder(KeyManagerActivity.this,
						getSupportFragmentManager())
				.setRequestCode(REQUEST_DIALOG_DEL_AFFIRM)
				.setTitle(R.string.connecting)
				.setMessage(
						getResources().getString(R.string.text_del_key_hint,
								delKeys.size()))
				.setPositiveButtonText(R.string.nice_ok_button_text)
				.setNegativeButtonText(R.string.nice_cancel_button_text).show();
	}

	List<WhiteListBean> delKeys = new ArrayList<WhiteListBean>();
	ActionMode mMode;

	@Override
	public void onListItemSelected(CharSequence value, int number,
			int requestCode) {
		// Only 111, the long-press dialog, is handled. longClickPosition is still set from that
		// long press, which picks the key to delete or the row to pre-check.
		if (requestCode == 111) {
			if (number == 0) {
				Stack<WhiteListBean> wlStack = new Stack<WhiteListBean>();
				WhiteListBean wl = whiteLists.get(longClickPosition);
				wlStack.add(wl);
				showProgressDialog(getString(R.string.label_waiting));

				deleteKEY(wlStack);
			} else if (number == 1) {
				mMode = startSupportActionMode(new AnActionModeOfEpicProportions(
						this));
			}
		}
	}

	/**
	 * Rebuilds the visible list from ueKeyMap, sorted ascending by slot index. For example, slots
	 * {5, 1, 15} become rows 0, 1 and 2 in the order 1, 5, 15.
	 */
	public void refreshList() {
		whiteLists.clear();
		for (Entry<Integer, WhiteListBean> entry : ueKeyMap.entrySet()) {
			WhiteListBean tEntry = entry.getValue();
			whiteLists.add(tEntry);
		}
		Collections.sort(whiteLists, new KeyComparator());
		mCheck = new boolean[whiteLists.size()];

		for (int i = 0; i < mCheck.length; i++) {
			mCheck[i] = false;
		}
		listViewAdapter.notifyDataSetChanged();
	}

	public void loadList() {
		// Runs after each completed Bluetooth round. It only relabels entries already in
		// whiteLists and adds none, so keys known only to the server are not shown.
		CGAppClient.queryWhiteLists(this, CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable().getmUserKey(),
				mDevice.getSpiritSn(), new CGGeniusHttpResponse<WhiteList>(
						this) {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String s, WhiteList bsr) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String s, WhiteList resultBean) {
						super.onSuccess(statusCode, headers, s, resultBean);
						// Only state 0 is applied. A failure or any other state leaves the
						// Bluetooth-derived labels as they are.
						if (resultBean != null && resultBean.getState() == 0) {
							Map<Integer, WhiteListBean> wlMap = WhiteListBean
									.list2Map(resultBean.getData());
							checkKeyWithWebAndUE(wlMap);
							listViewAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public String tipMsg() {
						return "查询钥匙中";
					}
				});
	}

	/**
	 * Matches each server record with a non-empty MAC to the list entry that has the same slot
	 * index and MAC. It then rewrites that entry's label, and phone slots 2 to 13 show the phone
	 * number from the server.
	 */
	public void checkKeyWithWebAndUE(Map<Integer, WhiteListBean> map) {
		for (Entry<Integer, WhiteListBean> entry : map.entrySet()) {
			WhiteListBean twl = entry.getValue();
			if (!twl.getMacAddress().equals(NULL_MAC_ADDRESS)) {
				for (WhiteListBean wl : whiteLists) {
					// The MAC must match as well as the index, so a slot that now holds another
					// device keeps its Bluetooth label.
					if (wl.getIndex() == twl.getIndex()
							&& wl.getMacAddress().equals(twl.getMacAddress())) {
						if (wl.getIndex() == 1) {
							wl.setUserPhoneNum("手机钥匙(自己)");
						} else if (wl.getIndex() == 19) {
							wl.setUserPhoneNum("组合按键解锁密码");
						} else if (wl.getIndex() > 13) {
							wl.setUserPhoneNum("蓝牙钥匙("
									+ (wl.getIndex() - 13) + ")");
						} else {
							wl.setUserPhoneNum("手机钥匙("
									+ twl.getUserPhoneNum() + "用户" + ")");
						}
						// Each server record updates at most one list entry.
						break;
					}
				}
			}
		}
	}

	/**
	 * Renders rows from the activity's shared whiteLists. It reads editModel and mCheck straight
	 * from the activity, so notifyDataSetChanged is enough to show selection changes.
	 */
	public static class ListViewAdpter extends BaseAdapter {
		final KeyManagerActivity activity;
		LayoutInflater listContainer; // 视图容器
		List<WhiteListBean> whiteLists;

		public ListViewAdpter(KeyManagerActivity activity, Context context,
				List whiteLists) {
			this.activity = activity;
			this.listContainer = LayoutInflater.from(context);
			this.whiteLists = whiteLists;
		}

		@Override
		public int getCount() {
			return whiteLists.size();
		}

		@Override
		public Object getItem(int position) {
			return whiteLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			if (listItemView == null) {
				convertView = listContainer.inflate(R.layout.key_item, parent,
						false);
				listItemView = new ListItemView(this);
				listItemView.userTxt = (TextView) convertView
						.findViewById(R.id.keyName);
				listItemView.macTxt = (TextView) convertView
						.findViewById(R.id.keyMac);
				listItemView.selectedInd = (CheckBox) convertView
						.findViewById(R.id.selectedItem);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			WhiteListBean wlb = whiteLists.get(position);
			// Colors the label red from character 4 onward. For "手机钥匙(3)" the first four
			// characters stay default and "(3)" is red.
			if (wlb.getUserPhoneNum() != null
					&& wlb.getUserPhoneNum().length() > 4) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						wlb.getUserPhoneNum());
				ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.red)),
						4, wlb.getUserPhoneNum().length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				listItemView.userTxt.setText(ssb);
			} else {
				listItemView.userTxt.setText(wlb.getUserPhoneNum());
			}
			listItemView.macTxt.setText(WhiteListBean.fomartMac(wlb.getMacAddress()));
			// Checkboxes appear only in edit mode and never on row 0. The checked state comes from
			// mCheck, not from the view.
			if (activity.editModel && position > 0) {
				listItemView.selectedInd.setVisibility(View.VISIBLE);
				if (activity.mCheck[position]) {
					listItemView.selectedInd.setChecked(true);
				} else {
					listItemView.selectedInd.setChecked(false);
				}
			} else {
				listItemView.selectedInd.setVisibility(View.GONE);
				listItemView.selectedInd.setChecked(false);
			}

			return convertView;
		}

		public static class ListItemView { // 自定义控件集合
			final ListViewAdpter adapter;

			public ListItemView(ListViewAdpter adapter) {
				this.adapter = adapter;
			}

			TextView userTxt;
			TextView macTxt;
			CheckBox selectedInd;
		}
	}

	/**
	 * Drives multi-select. It turns edit mode on, collects checked rows into delKeys and resets
	 * the selection state when the mode closes.
	 */
	static final class AnActionModeOfEpicProportions implements
			ActionMode.Callback {
		private final KeyManagerActivity activity;

		AnActionModeOfEpicProportions(KeyManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			MenuItem item1 = menu.add(Menu.NONE, MENU_ID_SELECTED_ALL, Menu.NONE,
					"全选").setIcon(R.drawable.icon_item_selected_all);

			MenuItemCompat.setShowAsAction(item1,
					MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

			MenuItem item2 = menu.add(Menu.NONE, MENU_ID_DELETE, Menu.NONE, "删除")
					.setIcon(R.drawable.icon_item_delete);

			MenuItemCompat.setShowAsAction(item2,
					MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			// Calling prepare here sets up edit mode and the initial checks as soon as the mode is
			// created.
			onPrepareActionMode(mode, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			activity.editModel = true;
			if (activity.mCheck != null && activity.whiteLists != null) {
				for (int i = 0; i < activity.mCheck.length; i++) {
					activity.mCheck[i] = false;
				}
			}
			// Pre-checks the row from the long-press dialog. The -1 set by deleteKey leaves every
			// row unchecked.
			if (activity.longClickPosition >= 0
					&& activity.longClickPosition < activity.mCheck.length) {
				activity.mCheck[activity.longClickPosition] = true;
			}
			activity.listViewAdapter.notifyDataSetChanged();
			// Returning false tells ActionMode the menu itself was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == MENU_ID_SELECTED_ALL) {
				// Select all toggles. The first tap checks rows 1 onward, and the next tap clears
				// every row. mSelectAll flips after each tap and resets when the mode ends.
				if (!activity.mSelectAll) {
					// Item 0 is the own phone key and is never selected
					if (activity.mCheck != null && activity.whiteLists != null) {
						for (int i = 1; i < activity.mCheck.length; i++) {
							activity.mCheck[i] = true;
						}
					}
				} else {
					if (activity.mCheck != null && activity.whiteLists != null) {
						for (int i = 0; i < activity.mCheck.length; i++) {
							activity.mCheck[i] = false;
						}
					}
				}
				activity.listViewAdapter.notifyDataSetChanged();
				activity.mSelectAll = !activity.mSelectAll;
			} else if (activity.mCheck != null && activity.whiteLists != null
					&& item.getItemId() == MENU_ID_DELETE) {
				// delKeys is rebuilt from the checked rows each time. With nothing checked, no
				// dialog opens.
				activity.delKeys.clear();
				for (int i = 0; i < activity.mCheck.length; i++) {
					if (activity.mCheck[i]) {
						WhiteListBean wl = activity.whiteLists.get(i);
						activity.delKeys.add(wl);
					}
				}
				if (activity.delKeys.size() > 0) {
					activity.delKey();
				}
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing these flags and redrawing hides all checkboxes. mCheck keeps its values
			// until the next refreshList or prepare.
			activity.longClickPosition = -1;
			activity.editModel = false;
			activity.mSelectAll = false;
			activity.listViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Orders keys by ascending slot index, so the lowest slot, normally the own phone key, lands
	 * at row 0.
	 */
	public static class KeyComparator implements Comparator<WhiteListBean>{
		@Override
		public int compare(WhiteListBean lhs, WhiteListBean rhs) {
			int lhsIndex = lhs.getIndex();
			int rhsIndex = rhs.getIndex();
			if(lhsIndex > rhsIndex){
				return 1;
			}else if(lhsIndex < rhsIndex){
				return -1;
			}
			return 0;
		}
	}
}
