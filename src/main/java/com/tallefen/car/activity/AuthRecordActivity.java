/*
 * Lists the authorization records of the device passed in the intent, loading them from the server
 * once when the screen is created. loadRecords replaces the shared records list on a state-0 reply
 * and notifies the inner adapter, which reads that list directly. A state-1 reply posts an event
 * instead of showing data, and the list is loaded again only when onEvent receives a type 4 event
 * for the same action.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.AuthMsg;
import com.tallefen.car.model.AuthMsgList;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The authorization records of the device in "CarWizardMessageObj" (authorize_record): who was
 * authorized, when, until when and with which permission.
 */
public class AuthRecordActivity extends BaseActivity {

	/**
	 * Set from the intent in onCreate before loadRecords runs, which reads its serial number and
	 * MAC.
	 */
	CGDevice mDevice;
	/**
	 * Shared with the adapter; each change here is followed by notifyDataSetChanged.
	 */
	final List<AuthMsg> records = new ArrayList<AuthMsg>();
	RecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_auth_record);
		setTitle("授权记录");
		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");

		ListView listView = (ListView) findViewById(R.id.authRecordListView);
		// The empty view shows whenever records is empty, including before the first reply
		// arrives.
		listView.setEmptyView(findViewById(R.id.emptyView));
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
		loadRecords();
	}

	final void loadRecords() {
		// The user key comes from the stored user row.
		String userKey = CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey();
		new CGAppClientPush().authRecords(userKey, mDevice.getSpiritSn(), mDevice.getMac(), "0",
				new HttpResponseHandler<AuthMsgList>() {

					@Override
					public void onStart() {
						showProgressDialog("加载中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String raw,
							AuthMsgList response) {
						cancelProgressDialog();
						if (response == null) {
							ToastUtil.showErrorToast(AuthRecordActivity.this, "网络错误", Position.TOP);
						} else if (response.getState() == 0) {
							// Old rows are dropped first, so a reply with null data leaves the
							// list empty and the empty view shows.
							records.clear();
							if (response.getData() != null) {
								records.addAll(response.getData());
							}
							adapter.notifyDataSetChanged();
						} else if (response.getState() == 1) {
							// Nothing is shown for state 1; a type 3 event with this action is
							// posted, and the reload waits for onEvent.
							EventBus.getDefault().post(new MyEvent(MyEvent.ACTION_authRecords, 3));
						} else if (!TextUtils.isEmpty(response.getMessage())) {
							// Any other state keeps the current rows and shows the server message
							// only when it is not empty.
							ToastUtil.showInfoToast(AuthRecordActivity.this, response.getMessage(),
									Position.TOP);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String raw, AuthMsgList response) {
						cancelProgressDialog();
						ToastUtil.showErrorToast(AuthRecordActivity.this, "网络错误", Position.TOP);
					}
				});
	}

	/**
	 * After the automatic re-login (type 4) the records are asked for again.
	 */
	@Override
	public void onEvent(MyEvent event) {
		if (event.getType() == 4 && event.getActionID() == MyEvent.ACTION_authRecords) {
			loadRecords();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	final class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public AuthMsg getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Rows are inflated once and reused through convertView; all four texts are set
				// again each time, so a reused row keeps no old values.
				view = getLayoutInflater().inflate(R.layout.auth_record_item, parent, false);
			}
			AuthMsg msg = getItem(position);
			((TextView) view.findViewById(R.id.subMitter)).setText(msg.getSubmitter());
			((TextView) view.findViewById(R.id.timeTxt)).setText("授权时间：" + msg.getPtime());
			((TextView) view.findViewById(R.id.eTimeTxt)).setText("到期时间：" + (msg.getEtime() == null ? "" : msg.getEtime()));
			((TextView) view.findViewById(R.id.permissionTxt)).setText("权限：" + msg.getPermission());
			return view;
		}
	}
}
