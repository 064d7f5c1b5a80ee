/*
 * Shows the user's devices in a drop-down attached to the action bar and hosts a child fragment in
 * R.id.content for the selected device. refreshUEList reloads devices from the local greenDAO
 * database through refreshUEFromDB, which orders them with sortCGDevices and matches
 * selectedDevice again by serial number. If nothing is selected, it picks the serial saved in
 * preferences or else the first device; showContentView then swaps in a GPS, Bluetooth or empty
 * child. loadList fetches the list from the server, saves it to the database and runs the same
 * refresh. deviceList and selectedDevice are shared with the popup's DeviceListAdapter, and
 * EventBus events and results from the add/delete screens trigger refreshes.
 */
package com.tallefen.car.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tallefen.car.R;
import com.tallefen.car.activity.AddDeviceActivity;
import com.tallefen.car.activity.DeleteBTDeviceActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.BTListItemView;
import com.tallefen.car.view.PopMenuAction;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment

{
    private ListView listView;
    private View menuView;

    ImageView dropDown;
    /**
     * Non-null only while the device popup is showing, so the drop-down click uses it to decide
     * between opening and closing.
     */
    PopMenuAction deviceListAction;
    View popListView;
    /**
     * Builds the popup content again on each opening. Tapping a row closes the popup, makes that
     * device the selection and swaps the child fragment to match it.
     */
    final void createPopListView() {
        popListView = getLayoutInflater(null).inflate(R.layout.content_macarauthlist, null, false);
        listView = (ListView) popListView.findViewById(R.id.listviewMacAuthList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (deviceListAction != null) {
                    deviceListAction.dismiss();
                    deviceListAction = null;
                }
                selectedDevice = deviceList.get(position);
                showContentView();
            }
        });
        LinearLayout.LayoutParams params;
        int height = getResources().getDimensionPixelSize(R.dimen.defult_item_height);
        // The popup is sized to fit up to five rows exactly. For example, 3 devices with a 48px
        // item height give a 144px list, while 6 or more fill the parent and scroll.
        if (deviceList.size() <= 5) {//5个以内
            params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height*deviceList.size());
        } else {
            params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popListView.setLayoutParams(params);
        if (listViewAdapter != null && listView.getAdapter() != null) {
            listViewAdapter.notifyDataSetChanged();
        } else {
            // The adapter reads deviceList and selectedDevice straight from this fragment, so it
            // holds no copy of the list.
            listViewAdapter = new DeviceListAdapter(this, getActivity());
            listView.setAdapter(listViewAdapter);
        }
    }
    private DeviceListAdapter listViewAdapter;
    /**
     * Puts a clickable custom view, aligned right, into the support action bar and keeps the title
     * shown. The hosting activity must be an AppCompatActivity or the cast fails.
     */
    private void initDropDownView() {
        View view;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar bar = activity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        view = getActivity().getLayoutInflater().inflate(R.layout.actionbar_with_dropdown, null, false);
        dropDown = (ImageView) view.findViewById(R.id.arrow_down);
        bar.setCustomView(view, params);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        menuView = view;
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //隐藏对话框
                if (deviceListAction != null) {
                    deviceListAction.dismiss();
                    deviceListAction = null;
                }
                else {
                    // An empty list is reloaded from the database before giving up, so devices
                    // saved since the last refresh still appear.
                    if (deviceList == null || deviceList.size() == 0)
                        refreshUEFromDB();
                    if(deviceList != null && deviceList.size() != 0) {
                        // The arrow turns to 180 degrees while the popup is open and goes back to
                        // 0 in onDismiss.
                        dropDown.animate().rotation(180).start();
                        //显示一个对话框
                        createPopListView();
                        deviceListAction = PopMenuAction.
                                createBuilder(getActivity(),getFragmentManager())
                                .setContentView(popListView)
                                .setFrom(Gravity.NO_GRAVITY)
                                .setCancelableOnTouchOutside(true)
                                .show();
                        deviceListAction.setActionSheetListener(new PopMenuAction.ActionSheetListener() {
                            @Override
                            public void onDismiss(PopMenuAction actionSheet, boolean isCancle) {
                                // Clearing the handle here, including on an outside tap, makes the
                                // next click open the popup again instead of trying to dismiss one
                                // that is already closed.
                                deviceListAction = null;
                                dropDown.animate().rotation(0).start();

                            }

                            @Override
                            public void onOtherButtonClick(PopMenuAction actionSheet, int index) {
                            }
                        });
                    } else {
                        ToastUtil.showInfoToast(getActivity(), "没有设备", ToastUtil.Position.TOP);
                    }
                }

            }
        });
    }

    /**
     * 加载列表
     */
    private void loadList() {
        // 更新车灵精列表
        try {
            // Any exception thrown while reading the user or starting the request is printed and
            // swallowed, and no toast is shown for it.
            CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
            CGAppClient.getUEList(getActivity(), user.getmUserKey(),
                    new HttpResponseHandler<UEListBean>() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString, UEListBean data) {
                            // the reply may land after the screen is gone
                            if (getActivity() == null) {
                                return;
                            }
                            if (data != null) {
                                // State 1 saves the server list to the database and redraws from
                                // it. State 0 with message "sessionout" posts MyEvent(2, 3) on
                                // EventBus instead. Any other state is ignored.
                                if (data.getState() == 1) {
                                    data.saveInDB(getActivity());
                                    refreshUEList();
                                } else if (data.getState() == 0
                                        && !TextUtils.isEmpty(data.getMessage())
                                        && data.getMessage().equals("sessionout")) {
                                    // 发送过期通知
                                    EventBus.getDefault().post(new MyEvent(2, 3));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable error, String responseString,
                                              UEListBean data) {
                            if (getActivity() == null) {
                                return;
                            }
                            ToastUtil.showErrorToast(getActivity(),
                                    getString(R.string.toast_getCarWizardList_fail), ToastUtil.Position.TOP);
                        }

                        @Override
                        public void onStart() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first draw uses only devices already stored locally. The server list arrives through
        // loadList, which runs only on MyEvent type 4 with action 2 or on type 9.
        initDropDownView();
        refreshUEList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_device, menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both started screens use request code 1, which onActivityResult checks before refreshing
        // the list.
        if (id == R.id.action_add_device) {
            startActivityForResult(new Intent(getActivity(), AddDeviceActivity.class), 1);
            return true;
        } else if (id == R.id.action_delete_device && selectedDevice != null && selectedDevice.getType() != 0) {
            startActivityForResult(new Intent(getActivity(), DeleteBTDeviceActivity.class)
                    .putExtra("CarWizardMessageObj", selectedDevice), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refreshUEList();
        }
    }

    /**
     * Returns true only when a Bluetooth child is showing and consumes the back press itself. Any
     * other child, or none, yields false.
     */
    public boolean onBackPressed() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
        if (f != null && f instanceof BTDeviceFragment)
            return ((BTDeviceFragment) f).onBackPressed();
        return false;
    }

    public CGDevice getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(CGDevice selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering in onAttach and unregistering in onDetach keeps onEvent limited to the time
        // this fragment is attached. The two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * greenrobot EventBus delivers each posted MyEvent to this public onEvent method by its
     * parameter type.
     */
    public void onEvent(MyEvent myEvent) {
        // 处理过期的事件，只处理车灵精列表的过期通知
        if (myEvent.getType() == 4) {
            if (myEvent.getActionID() == 2) {
                loadList();
            }
        } else if(5 == myEvent.getType()) {
            // After the list reloads, the selection matched again is pushed to a Bluetooth child
            // that is already showing, so it drops any stale device object.
            refreshUEList();
            Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
            if (f != null && f instanceof BTDeviceFragment)
                ((BTDeviceFragment)f).switchDevice(selectedDevice);
        } else if(9 == myEvent.getType()) {
            loadList();
        }
    }

    public void showEmptyFragment() {
        getActivity().setTitle("车精灵");
        Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
        // The replace is skipped when an EmptyFragment already fills the container. An instance
        // the manager still holds under its tag is reused before a new one is created.
        if (f == null || ! (f instanceof EmptyFragment)) {
            EmptyFragment fragment = (EmptyFragment) getChildFragmentManager().findFragmentByTag("EmptyFragment");
            if (fragment == null)
                fragment = new EmptyFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.content, fragment, "EmptyFragment");
            ft.commit();
        }

    }
    public void showBTDeviceFragment() {
        Intent intent = getActivity().getIntent();
        // Puts the selected device into the hosting activity's own intent under
        // "CarWizardMessageObj". selectedDevice must be non-null here, since its serial is read
        // for the title.
        Bundle bundle = new Bundle();
        bundle.putSerializable("CarWizardMessageObj", selectedDevice);
        intent.putExtras(bundle);
        getActivity().setTitle("车精灵[" + selectedDevice.getSpiritSn()+"]");
        Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
        // A Bluetooth child already in place is updated through switchDevice instead of running a
        // transaction.
        if (f != null && f instanceof BTDeviceFragment)
            ((BTDeviceFragment)f).switchDevice(selectedDevice);
        else
        {
            BTDeviceFragment fragment = (BTDeviceFragment) getChildFragmentManager().findFragmentByTag("KeyMainFragment");
            if (fragment == null)
                fragment = new BTDeviceFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.content, fragment, "KeyMainFragment");
            ft.commit();
        }
    }
    public void showGPSFragment() {
        Intent intent = getActivity().getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CarWizardMessageObj", selectedDevice);
        intent.putExtras(bundle);
        // Same steps as the Bluetooth path, but for GPS devices and under the tag
        // "GPSDeviceFragment".
        getActivity().setTitle("车精灵[" + selectedDevice.getSpiritSn()+"]");
        Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
        if (f != null && f instanceof GPSDeviceFragment)
            ((GPSDeviceFragment)f).switchDevice(selectedDevice);
        else
        {
            GPSDeviceFragment fragment = (GPSDeviceFragment) getChildFragmentManager().findFragmentByTag("GPSDeviceFragment");
            if (fragment == null)
                fragment = new GPSDeviceFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.content, fragment, "GPSDeviceFragment");
            ft.commit();
        }

    }

    final void showContentView() {
        if (selectedDevice != null) {
            // The serial is saved so that refreshUEList can restore the same device on a later
            // load.
            PreferenceUtils.setPrefString(getActivity(), "spiritSn", selectedDevice.getSpiritSn());
            // Type 0 goes to the GPS child and any other type goes to the Bluetooth child. No
            // selection shows the empty child.
            if (selectedDevice.getType() == 0) {
                showGPSFragment();
            } else
                showBTDeviceFragment();
        } else
            showEmptyFragment();
    }

    /**
     * Null until the first database load and null again if a load throws. After refreshUEFromDB,
     * selectedDevice is either null or one of this list's own objects.
     */
    List<CGDevice> deviceList;
    CGDevice selectedDevice;
    public void refreshUEList() {
        //加载本地数据库
        refreshUEFromDB();
        // 取第一个车精灵
        if (deviceList != null && deviceList.size() > 0 && selectedDevice == null) {

            // Worked example: with devices [A, B, C], no selection and B's serial saved, B is
            // chosen. If the saved serial matches none of them, A is chosen.
            String lastSN = PreferenceUtils.getPrefString(getActivity(), "spiritSn", "");
            boolean find = false;
            if (!TextUtils.isEmpty(lastSN)) {
                for (CGDevice device : deviceList) {
                    if (device.getSpiritSn().equals(lastSN)) {
                        find = true;
                        selectedDevice = device;
                        break;
                    }
                }
            }
            if (!find) {
                selectedDevice = deviceList.get(0);
            }
        }
        showContentView();
    }

    final void refreshUEFromDB() {
        deviceList = null;
        // gpsList stays null, so sortCGDevices sorts the rows loaded from the database.
        List<Object> gpsList = null;
        DaoMaster mDaoMaster;
        DaoSession mDaoSession;
        // The database "CGApp-db" is opened on each call and closed in finally. If loading or
        // sorting throws, deviceList stays null.
        DaoMaster.DevOpenHelper mHelper = new DaoMaster.DevOpenHelper(getActivity(), "CGApp-db", null);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try{
            mDaoMaster = new DaoMaster(db);
            mDaoSession = mDaoMaster.newSession();
            List<CGDevice> bleList = mDaoSession.getCgDeviceDao().loadAll();
            deviceList = sortCGDevices(gpsList, bleList);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        // The old selection is swapped for the freshly loaded object with the same serial. The
        // selection is cleared if that device is gone or the list is empty.
        if (selectedDevice == null || deviceList == null || deviceList.size() == 0) {
            selectedDevice = null;
        } else {
            boolean find = false;
            for (CGDevice device : deviceList) {
                if (device.getSpiritSn().equals(selectedDevice.getSpiritSn())) {
                    find = true;
                    selectedDevice = device;
                    break;
                }
            }
            if (!find) {
                selectedDevice = null;
            }
        }
    }

    /**
     * Groups devices by whether isBind equals 20 and by the first digit of status, in this order:
     * 20 with 0, 20 with 1, then other values with 0, then other values with 1. Order inside each
     * group is kept. Devices whose status starts with any other digit are left out. A status that
     * is empty or does not start with a digit throws. Example: A(isBind 21, "0…"), B(20, "1…") and
     * C(20, "0…") come out as C, B, A.
     */
    private List<CGDevice> sortCGDevices(List<Object> gpsList, List<CGDevice> bleList) {
        List<CGDevice> result = new ArrayList<>();
        List<CGDevice> beAttentioned_normal = new ArrayList<>();         //被关注正常状态
        List<CGDevice> beAttentioned_broken = new ArrayList<>();         //被关注中断状态

        List<CGDevice> normal = new ArrayList<>();                       //正常状态
        List<CGDevice> broken = new ArrayList<>();                       //中断状态
        int status;
        // When gpsList is non-null, bleList is ignored entirely.
        if (gpsList != null) {
            CGDevice d;
            for (int i=0;i<gpsList.size();i++) {
                d = (CGDevice) gpsList.get(i);
                status = Integer.parseInt(d.getStatus().substring(0, 1));
                if (d.getIsBind() == 20) {
                    if(0 == status)
                        beAttentioned_normal.add(d);
                    else if(1 == status)
                        beAttentioned_broken.add(d);
                } else {
                    if(0 == status)
                        normal.add(d);
                    else if(1 == status)
                        broken.add(d);
                }
            }
        } else if (bleList != null) {
            CGDevice d;
            for (int i=0;i<bleList.size();i++) {
                d = bleList.get(i);
                status = Integer.parseInt(d.getStatus().substring(0, 1));
                if (d.getIsBind() == 20) {
                    if(0 == status)
                        beAttentioned_normal.add(d);
                    else if(1 == status)
                        beAttentioned_broken.add(d);
                } else {
                    if(0 == status)
                        normal.add(d);
                    else if(1 == status)
                        broken.add(d);
                }
            }
        }
        if (beAttentioned_normal.size() != 0) result.addAll(beAttentioned_normal);
        if (beAttentioned_broken.size() != 0) result.addAll(beAttentioned_broken);
        if (normal.size() != 0) result.addAll(normal);
        if (broken.size() != 0) result.addAll(broken);
        return result;
    }

    /**
     * Reads the fragment's fields on every call, so notifyDataSetChanged always shows the current
     * list and selection.
     */
    public static class DeviceListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        final MainFragment mainFragment;
        public DeviceListAdapter(MainFragment fragment, Context ctx)
        {
            super();
            mainFragment = fragment;
            mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return mainFragment.deviceList != null ? mainFragment.deviceList.size() : 0;
        }

        @Override
        public CGDevice getItem(int position)
        {
            return mainFragment.deviceList != null ? mainFragment.deviceList.get(position) : null;
        }

        @Override
        public long getItemId(int arg0)
        {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BTListItemView view = null;
            if (convertView == null)
            {
                view = (BTListItemView) mInflater.inflate(
                        R.layout.content_devicelistitemview, parent, false);
            }
            else
                view = (BTListItemView) convertView;
            CGDevice d = getItem(position);
            // The check mark shows on the row whose serial matches the current selection.
            if (mainFragment.selectedDevice != null)
                view.getSelected().setVisibility(d.getSpiritSn().equals(mainFragment.selectedDevice.getSpiritSn()) ? View.VISIBLE : View.GONE);
            else
                view.getSelected().setVisibility(View.GONE);
            view.setVendor_logo(d);
            view.setSN(d.getSpiritSn());
            view.setCarName(mainFragment.getText(R.string.default_carname));
            // Type 1 rows show the Bluetooth icon, an isBind tag (blank for 20, a label for 21)
            // and an activation state. Only the selected row gets its live connection status.
            // Other rows get -1.
            if (d.getType() == 1)
            {
                view.setTypeImage(R.drawable.avatar_menu_bt160);
                if (d.getIsBind() == 20)
                    view.setAttention("");
                else if (d.getIsBind() == 21)
                    view.setAttention("[借用]");
                // authStatus 1 clears the state text. Any other value shows a red label.
                if (d.getAuthStatus() == 1)
                    view.setState("");
                else
                {
                    view.setState("[未激活]");
                    view.setStateColor(mainFragment.getResources().getColor(
                            R.color.layout_bg_red));
                }
                //判断是否选择的
                if (mainFragment.selectedDevice != null && d.getSpiritSn().equals(mainFragment.selectedDevice.getSpiritSn()))
                    view.fillView(d.getSpiritSn(), mainFragment.selectedDevice.getConnectedStatus());
                else
                    view.fillView(d.getSpiritSn(), -1);
            }
            else
            {
                view.setTypeImage(R.drawable.avatar_menu_gps120);
                if (d.getIsBind() == 20)
                    view.setAttention("");
                else if (d.getIsBind() == 21)
                    view.setAttention("[关注]");
                // Other types show the GPS icon and take their state from the first digit of
                // status: 0 is green, 1 is red, and anything else is blank.
                int status = Integer.parseInt(d.getStatus().substring(0, 1));
                if (0 == status)
                {
                    view.setState("[连接正常]");
                    view.setStateColor(mainFragment.getResources().getColor(
                            R.color.green_connect));
                }
                else if (1 == status)
                {
                    view.setState("[连接中断]");
                    view.setStateColor(mainFragment.getResources().getColor(
                            R.color.layout_bg_red));
                }
                else
                    view.setState("");
                view.fillView(d.getSpiritSn(), -1);
            }
            return view;
        }
    }
}
