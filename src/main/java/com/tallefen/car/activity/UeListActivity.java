/*
 * Loads every stored CGDevice once in onCreate, through a DaoMaster session on the "CGApp-db"
 * database, keeps those that accept passes, and shows them through DeviceAdapter. The devices list
 * is the one piece of shared state: the adapter reads rows from it and the click handler reads the
 * tapped device from it by position. If the load throws, the stack trace is printed and the list
 * keeps whatever rows were added before the failure. Nothing reloads the list afterwards, so
 * changes to the table show only when the screen is created again.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tallefen.car.R;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.view.BTListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * My devices, read from the CGApp-db device table, one BTListItemView row each. A tap opens the
 * device's details.
 */
public class UeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filled only in onCreate; list positions equal indexes here, which onItemClick relies on.
	 */
	final List<CGDevice> devices = new ArrayList<CGDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_device_list);
		setTitle("我的设备");

		// The database is closed in the finally block, so it is released whether the load succeeds
		// or throws.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, "CGApp-db", null).getWritableDatabase();
		try {
			for (CGDevice device : new DaoMaster(db).newSession().getCgDeviceDao().loadAll()) {
				// Overriding accept changes which rows appear; here it always returns true.
				if (accept(device)) {
					devices.add(device);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		ListView listView = (ListView) findViewById(R.id.list_devices);
		// When the list is empty, the emptyView is shown instead.
		listView.setEmptyView(findViewById(R.id.emptyView));
		listView.setAdapter(new DeviceAdapter());
		listView.setOnItemClickListener(this);
	}

	/**
	 * Which stored devices are listed: all of them here.
	 */
	boolean accept(CGDevice device) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DeviceDetailActivity.class);
		// The CGDevice object itself travels in the extra, so DeviceDetailActivity needs no second
		// database read.
		intent.putExtra("CarWizardMessageObj", devices.get(position));
		startActivity(intent);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	final class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public CGDevice getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so every field is set on each call. Clearing attention and state
			// below keeps a reused row from showing the previous device's labels.
			BTListItemView view = (BTListItemView) convertView;
			if (view == null) {
				view = (BTListItemView) getLayoutInflater().inflate(
						R.layout.content_devicelistitemview, parent, false);
			}
			CGDevice d = getItem(position);
			view.getSelected().setVisibility(View.GONE);
			view.setVendor_logo(d);
			view.setCarName(getText(R.string.default_carname));
			view.fillView(d.getSpiritSn(), -1);
			// Only isBind 21 gets a tag: type 1 shows "[借用]", any other type shows "[关注]".
			if (d.getIsBind() == 21) {
				view.setAttention(d.getType() == 1 ? "[借用]" : "[关注]");
			} else {
				view.setAttention("");
			}
			view.setState("");
			return view;
		}
	}
}
