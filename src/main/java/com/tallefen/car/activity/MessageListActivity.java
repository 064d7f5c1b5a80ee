/*
 * Hosts a list fragment that reads all stored push messages from the local database, newest first,
 * and routes taps by message kind. The fragment keeps its own list, which loadMessages replaces
 * and the inner adapter reads. It reloads on pull-down and on type 1 events, which it also posts
 * itself after marking a message read. Event bus registration follows attach and detach.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.tallefen.car.R;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.MessageDao;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.PushMessage;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored push messages (messages-db), newest first. MainActivity shows MessageListFragment as
 * its "Message" tab; this activity only hosts the same fragment.
 */
public class MessageListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment, so adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MessageListFragment()).commit();
		}
	}

	/**
	 * Unread messages carry a dot. A tap marks the message read and opens the alarm detail for
	 * alarms, the message's page when it has a URL, or a dialog with the message otherwise. The
	 * list is read again on pull-down and whenever a message arrives (MyEvent type 1).
	 */
	public static class MessageListFragment extends SwipeRefreshListFragment implements
			SwipeRefreshLayout.OnRefreshListener {

		private final List<PushMessage> messages = new ArrayList<PushMessage>();
		private MessageAdapter adapter;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Events can arrive after attach but before onActivityCreated creates the adapter, so
			// onEvent checks the adapter for null.
			EventBus.getDefault().register(this);
		}

		@Override
		public void onDetach() {
			EventBus.getDefault().unregister(this);
			super.onDetach();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			getActivity().setTitle("消息");
			setEmptyText("暂无消息");
			setOnRefreshListener(this);
			adapter = new MessageAdapter();
			setListAdapter(adapter);
			loadMessages();
		}

		public void onEvent(MyEvent event) {
			if (event.getType() == 1 && adapter != null) {
				loadMessages();
			}
		}

		@Override
		public void onRefresh() {
			loadMessages();
			// The reload runs synchronously, so the spinner can be stopped right after it.
			setRefreshing(false);
		}

		final void loadMessages() {
			// Each load opens its own database connection and closes it in finally; if the query
			// throws, the list keeps its old rows, yet it is still redrawn.
			SQLiteDatabase db = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null)
					.getWritableDatabase();
			try {
				MessageDao dao = new DaoMaster(db).newSession().getMessageDao();
				List<PushMessage> list = dao.queryBuilder()
						.orderDesc(MessageDao.Properties.DATE).list();
				messages.clear();
				messages.addAll(list);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			PushMessage msg = messages.get(position);
			// A null read flag counts as unread, the same rule the adapter uses for its dot.
			if (msg.getIsRead() == null || msg.getIsRead() != PushMessage.READ) {
				msg.setIsRead(PushMessage.READ);
				SQLiteDatabase db = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null)
						.getWritableDatabase();
				try {
					new DaoMaster(db).newSession().getMessageDao().update(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
				// refreshes this list and MainActivity's unread badge
				EventBus.getDefault().post(new MyEvent(1));
			}

			// Alarms are checked first, so an alarm with a URL still opens the alarm detail;
			// messages with neither an alarm type nor a URL fall back to a dialog.
			if (PushMessage.isAlarm(msg.getType())) {
				Intent intent = new Intent(getActivity(), AlarmDetailActivity.class);
				intent.putExtra(AlarmDetailActivity.KEY_MESSAGE, msg);
				startActivity(intent);
			} else if (!TextUtils.isEmpty(msg.getUrl())) {
				Intent intent = new Intent(getActivity(), WebContentActivity.class);
				intent.putExtra("TAG_TITLE", msg.getTitle());
				intent.putExtra("TAG_URL", msg.getUrl());
				startActivity(intent);
			} else {
				SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
						.setTitle("消息")
						.setMessage(msg.getContent())
						.setPositiveButtonText("确定").show();
			}
		}

		final class MessageAdapter extends BaseAdapter {
			/**
			 * One formatter per adapter, used only in getView; a null date shows as blank.
			 */
			private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			@Override
			public int getCount() {
				return messages.size();
			}

			@Override
			public PushMessage getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.adapter_message_item, parent, false);
				}
				PushMessage msg = getItem(position);
				((TextView) view.findViewById(R.id.msgStr)).setText(msg.getTitle());
				((TextView) view.findViewById(R.id.dateTxt)).setText(
						msg.getDate() == null ? "" : format.format(msg.getDate()));
				// The dot shows for a null or NOT_READ flag; INVISIBLE hides it but keeps its
				// space in the row.
				boolean unread = msg.getIsRead() == null || msg.getIsRead() == PushMessage.NOT_READ;
				view.findViewById(R.id.unread_ind).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
				return view;
			}
		}
	}
}
