/*
 * Shows the detail screen for one GPS tracker device and keeps it updated from the server. The
 * device comes from the host activity's intent or, failing that, from the parent MainFragment;
 * init then fills the position, track, SIM and vendor rows. onRefresh fetches live status on first
 * load, on pull-to-refresh and on one EventBus event, and stores the result in spiritStatus. That
 * result sets the online/fortification label and, when the longitude is positive, is converted to
 * Baidu coordinates and reverse-geocoded; the GeoCoder listener set up in initBaiduMap then writes
 * the address and a relative time into the position row. Each click handler checks the loaded
 * device or status before opening another activity.
 */
package com.tallefen.car.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.tallefen.car.R;
import com.tallefen.car.activity.FortificationActivity;
import com.tallefen.car.activity.LocationMapActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.RouteMapActivity;
import com.tallefen.car.activity.SimCardSubDetailActivity;
import com.tallefen.car.activity.UeSubDetailActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientExtend;
import com.tallefen.car.content.CGGeniusHttpResponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.model.ADRes;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.DetailItemView;
import com.tallefen.car.view.SubSwipeRefreshLayout;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

/**
 * Implements OnRefreshListener so the SubSwipeRefreshLayout's pull gesture calls onRefresh, the
 * same method used for the first load and for the refresh event.
 */
public class GPSDeviceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    TextView  tv_nick_name;
    CircleImageView roundImage_two_border;
    DetailItemView location;
    DetailItemView track;
    DetailItemView operator;
    DetailItemView vendor;
    /**
     * Device whose details are shown. It is set in onCreateView, init or switchDevice, and every
     * click handler and the status request read it.
     */
    CGDevice mDevice;
    TextView onLineStatusTxt;

    LinearLayout panel_content;
    LinearLayout positionLayout;
    LinearLayout localTipLayout;
    TextView localTipTxt;

    /**
     * Latest status from a successful onRefresh response with state 1. It stays null until then,
     * and while null the location, track and fortification actions only show a toast.
     */
    SpiritStatusInfo spiritStatus;

    SubSwipeRefreshLayout swipeLayout;

    /*百度地图相关*/
    GeoCoder mSearch  = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //disconnect bluetooth when enter this page
        if(BluetoothProxy.getInstance().isConnected()){
            BluetoothProxy.getInstance().disConnect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gps_device,container,false);
        // May be null when the host intent carries no device; init tries again and then falls back
        // to the parent fragment.
        mDevice =(CGDevice) getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");

        onLineStatusTxt = (TextView)view.findViewById(R.id.tv_on_line_str);
        onLineStatusTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFortification(v);
            }
        });
        panel_content = (LinearLayout)view.findViewById(R.id.panel_content);
        tv_nick_name = (TextView)view.findViewById(R.id.tv_nick_name);

        positionLayout =(LinearLayout)view.findViewById(R.id.positionLayout);
        localTipLayout =(LinearLayout)view.findViewById(R.id.local_tip_layout);
        localTipTxt =(TextView)view.findViewById(R.id.local_tip_txt);

        roundImage_two_border = (CircleImageView)view.findViewById(R.id.round_image_two_border);
        roundImage_two_border.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUeDetail();
            }
        });

        // The colour scheme only styles the spinner; setRefreshing is driven from the request
        // callbacks in onRefresh.
        swipeLayout = (SubSwipeRefreshLayout)view.findViewById(R.id.swipe_layout);
        //刷新监听
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        location=(DetailItemView)view.findViewById(R.id.location_muc);
        track=(DetailItemView)view.findViewById(R.id.track_muc);
        operator=(DetailItemView)view.findViewById(R.id.operator_muc);
        vendor=(DetailItemView)view.findViewById(R.id.vendor_muc);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public void init(){
        // Fallback chain for the device: first the activity intent extra, then the parent
        // MainFragment's selected device.
        if(mDevice==null) {
            mDevice =(CGDevice) getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");
        }
        if(mDevice==null) {
            mDevice =((MainFragment)getParentFragment()).getSelectedDevice();
        }
        // With no device from any source, the activity is finished and MainActivity restarted.
        // None of the rows are initialised in that case, so they keep their layout defaults.
        if(mDevice == null){
            ToastUtil.showInfoToast(getActivity(),"内存占用高即将重新启动", ToastUtil.Position.MID);
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
        }else{
            tv_nick_name.setText(mDevice.getSpiritSn());

            // The header image and the vendor row both take their logo from the firm id, so both
            // change when switchDevice supplies a device from another firm.
            roundImage_two_border.setImageResource(AppConfig.getDetailLogoByFirmId(mDevice.getFirmId()));
            Resources res = getResources();
            // The position row starts with an empty value; the reverse-geocode callback fills it
            // in after a status with a positive longitude arrives.
            location.init(res.getDrawable(R.drawable.location_logo), getString(R.string.current_position), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             getLocationDetail();
                        }
                    }
            );

            Resources res1 = getResources();
            track.init(res1.getDrawable(R.drawable.track_logo), "查看历史轨迹", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTrackDetail();
                        }
                    }
            );

            //init data
            Resources res2 = getResources();
            // The SIM row shows the SIM number as its label and opens the SIM detail page on
            // click.
            operator.init(res2.getDrawable(R.drawable.operator_logo), mDevice.getSimNum(), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSimDetail();
                        }
                    }
            );

            //init data
            vendor.init(AppConfig.getDetailLogoByFirmId(mDevice.getFirmId()),AppConfig.getDetailVenderTextByFirmId(mDevice.getFirmId()), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             vendorInfo(v);
                        }
                    }
            );

            // The status request is sent before initBaiduMap runs. Its success path calls
            // mSearch.reverseGeoCode, so the GeoCoder created right after this line must exist by
            // the time a response is handled.
            onRefresh();
            initBaiduMap();
        }


    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so onEvent only fires while the fragment
        // is attached to an activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
    public void onEvent(MyEvent evt) {
        // Only an event of type 4 with action 5 triggers a reload; every other event is ignored.
        if(evt.getType()== 4){
            if(evt.getActionID() == 5){
                onRefresh();
            }
        }
    }

    /*
* 定位时间的显示文字
* */
    final String[] getLocalTimeString(String locationTime){
        // Returns two strings: index 0 is the short time shown in the position row and index 1 is
        // the prefix placed before the address. For example, an interval of 7 minutes yields
        // "7分钟前" and "7分钟前靠近".
        String time = null;
        String lastTime = null;
        long dateTime = Common.getIntervalMinToNowTime(locationTime,"yyyy-MM-dd HH:mm:ss");
        // A zero-minute interval returns the marker "CR", which the geocoder callback compares
        // against to pass an empty second value to setData.
        if(dateTime ==0){
            time = "CR";
            lastTime = "当前靠近";
        }else if(dateTime >0 && dateTime<15){
            time = String.valueOf(dateTime)+"分钟前";
            lastTime = String.valueOf(dateTime)+"分钟前靠近";
        }else{
            // Intervals of 15 minutes or more, and negative intervals, fall through to an absolute
            // time. The year is omitted only when the date is in the current year.
            Date date =  Common.parseStringToDate(locationTime,"yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat curYearSdf = new SimpleDateFormat("MM-dd HH:mm");
            SimpleDateFormat noCurYearSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if(Common.isCurrentYear(date)){
                time = curYearSdf.format(date);
            }else{
                time = noCurYearSdf.format(date);
            }

            lastTime = time+"靠近";
        }
        // Both entries are always non-null, because every branch assigns time and lastTime.
        String[] timeArray = new String[]{time,lastTime};
        return timeArray;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*点击事件相关 */
    final void getLocationDetail(){
        // Needs a loaded status because the map page receives both the device and the status
        // object.
        if(spiritStatus!=null){

            Intent intent = new Intent();
            Bundle maBundl = new Bundle();
            maBundl.putSerializable("CarWizardMessageObj",mDevice);
            maBundl.putSerializable("CarWizardGpsObj",spiritStatus);
            //1为实时位置
            maBundl.putInt("activitytype",1);
            intent.putExtras(maBundl);
            intent.setClass(getActivity(), LocationMapActivity.class);
            startActivity(intent);
        }else{
            ToastUtil.showInfoToast(getActivity(),getString(R.string.spiritStatus_is_null), ToastUtil.Position.TOP);
        }
    }

    final void getUeDetail(){
        if(mDevice !=null){
            // A bind value of 20 opens the device detail page and 21 shows the friend-binding
            // toast. Any other value does nothing, with no toast.
            if(mDevice.getIsBind() ==20){
                Intent intent = new Intent();
                Bundle maBundl = new Bundle();
                maBundl.putSerializable("CarWizardMessageObj",mDevice);
                intent.putExtras(maBundl);
                intent.setClass(getActivity(), UeSubDetailActivity.class);
                startActivity(intent);
            }else if(mDevice.getIsBind() == 21){
                ToastUtil.showInfoToast(getActivity(),getString(R.string.friend_bind_message), ToastUtil.Position.TOP);
            }
        }else{
            ToastUtil.showInfoToast(getActivity(),getString(R.string.spiritStatus_is_null), ToastUtil.Position.TOP);
        }
    }


    /*
    * 3.跳转到“流量订购详情”页
    * */
    final void getSimDetail(){
        if(mDevice !=null){
            if(mDevice.getIsBind() ==20){
                Intent intent = new Intent();
                Bundle maBundl = new Bundle();
                maBundl.putSerializable("CarWizardMessageObj",mDevice);
                intent.putExtras(maBundl);
                intent.setClass(getActivity(), SimCardSubDetailActivity.class);
                startActivity(intent);
            }else if(mDevice.getIsBind() == 21){
                ToastUtil.showInfoToast(getActivity(),getString(R.string.friend_bind_message), ToastUtil.Position.TOP);
            }
        }else{
            ToastUtil.showInfoToast(getActivity(),getString(R.string.spiritStatus_is_null), ToastUtil.Position.TOP);
        }
    }

    /*
* 4.跳转到“历史轨迹查询条件”页
* */
    final void getTrackDetail(){
        if(spiritStatus!=null){
            Intent intent = new Intent();
            Bundle maBundl = new Bundle();
            maBundl.putSerializable("CarWizardMessageObj",mDevice);
            maBundl.putSerializable("CarWizardGpsObj",spiritStatus);
            maBundl.putInt("activitytype",2);
            intent.putExtras(maBundl);
            intent.setClass(getActivity(), RouteMapActivity.class);
            startActivity(intent);
        }else{
            ToastUtil.showInfoToast(getActivity(),getString(R.string.spiritStatus_is_null), ToastUtil.Position.TOP);
        }
    }

    /**
     * 1.设定围栏
     * @param v
     */
    public void getFortification(View v){
        // Both the device and a loaded status are required, but only the status is passed to
        // FortificationActivity; the bind-value rule matches getUeDetail.
        if(mDevice !=null && spiritStatus !=null){
            if(mDevice.getIsBind() ==20){
                Intent intent = new Intent();
                Bundle maBundl = new Bundle();
                maBundl.putSerializable("CarWizardGpsObj",spiritStatus);
                intent.putExtras(maBundl);
                intent.setClass(getActivity(), FortificationActivity.class);
                startActivity(intent);
            }else if(mDevice.getIsBind() == 21){
                ToastUtil.showInfoToast(getActivity(),getString(R.string.friend_bind_message), ToastUtil.Position.TOP);
            }
        }else{
            ToastUtil.showInfoToast(getActivity(),getString(R.string.spiritStatus_is_null), ToastUtil.Position.TOP);
        }
    }

    /**
     * 百度地图
     */
    private void initBaiduMap(){
        // 初始化搜索模块，注册事件监听
        if(mSearch!=null){
            // Destroys the previous GeoCoder before creating a new one, because init and therefore
            // this method run again on each switchDevice.
            mSearch.destroy();
        }
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null or failed result leaves the position row as it was.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

                }else{
                    final String address =result.getAddress();

                    // Posted to the UI thread because the callback updates the position row's
                    // view, and it reads the current spiritStatus at the moment it runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String time = "";
                            String addressAll = address;
                            // When the status has no location time, the bare address is shown and
                            // time stays empty, which takes the non-"CR" branch below.
                            if(spiritStatus.getLocationTime()!=null){
                                String[] dataTime =getLocalTimeString(spiritStatus.getLocationTime());
                                time =dataTime[0];
                                addressAll =dataTime[1]+address;
                            }
                            if(addressAll!=null){
                                // For the "CR" marker an empty string is passed as the second
                                // value; otherwise the length of the short time string is passed.
                                if("CR".equals(time)){
                                    location.setData(addressAll,"");
                                }else
                                    location.setData(addressAll,time.length());
                            }else{
                                location.setData("","");
                            }


                        }
                    });
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        // Reads the device serial number without a null check, so the caller must have set
        // mDevice; the callbacks show and hide the swipe spinner around the request.
        CGAppClient.getUeStatusInfo(getActivity(), mDevice.getSpiritSn(), new HttpResponseHandler<SpiritStatusResponse>(){

            @Override
            public void onStart() {
                swipeLayout.setRefreshing(true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, SpiritStatusResponse spiritStatusResponse) {
                swipeLayout.setRefreshing(false);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String s, SpiritStatusResponse spiritStatusResponse) {
                swipeLayout.setRefreshing(false);
                // A response can arrive after the fragment has left its activity; the check stops
                // getString and the view updates from running then.
                if (getActivity() == null) {
                    return;
                }
                if(spiritStatusResponse!=null){
                    if(spiritStatusResponse.getState()== 1) {

                        final SpiritStatusInfo spiritStatusInfo = spiritStatusResponse.getData();
                        spiritStatus =spiritStatusInfo;
                        // The status string must begin with at least two digit characters. The
                        // first digit is 0 or 1 for the online state and the second is 1 or 2 for
                        // the fortification state; any other digit maps to the "unknown" texts.
                        int isOnLine =Integer.parseInt(spiritStatusInfo.getStatus().substring(0,1));
                        StringBuffer onLine = new StringBuffer();
                        if(isOnLine ==0){
                            onLine.append(getString(R.string.off_main));
                        }else if(isOnLine == 1){
                            onLine.append(getString(R.string.on_main));
                        }else{
                            onLine.append(getString(R.string.unknow_main_status));
                        }
                        onLine.append("/");
                        // The label is built as "online part/fortification part", for example the
                        // online string, a slash, then the fortify string for a status beginning
                        // "11".
                        int isFortification =Integer.parseInt(spiritStatusInfo.getStatus().substring(1,2));
                        if(isFortification ==1){
                            onLine.append(getString(R.string.fortify_txt));

                        }else if(isFortification ==2){
                            onLine.append(getString(R.string.cancel_fortify_txt));
                        }else{
                            onLine.append(getString(R.string.unkown_fortify_status));
                        }
                        onLineStatusTxt.setText(onLine.toString());

                        // Only a positive longitude counts as a valid fix. Zero or negative values
                        // hide the position row and show the tip text instead.
                        if(spiritStatusInfo.getLon()>0){
                            positionLayout.setVisibility(View.VISIBLE);
                            localTipLayout.setVisibility(View.GONE);

                            final double lat= spiritStatusInfo.getLat();
                            final  double lon =spiritStatusInfo.getLon();

                            LatLng sourceLatLng = new LatLng(lat,lon);//定义一个坐标点
                            // The device reports plain GPS coordinates, which are converted to
                            // Baidu's coordinate system before the reverse geocode lookup so the
                            // address matches Baidu's map data.
                            CoordinateConverter converter  = new CoordinateConverter();
                            converter.coord(sourceLatLng);
                            converter.from(CoordinateConverter.CoordType.GPS);
                            LatLng desLatLng = converter.convert();

                            // The answer arrives in the onGetReverseGeoCodeResult listener
                            // registered in initBaiduMap, not here.
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                    .location(desLatLng));
                        }else{
                            positionLayout.setVisibility(View.GONE);
                            localTipLayout.setVisibility(View.VISIBLE);
                            String locationTime =getString(R.string.location_time_tip);
                            localTipTxt.setText(locationTime);

                        }
                    }else if(spiritStatusResponse.getState() == 0){
                        // With state 0, only the exact message "sessionout" posts MyEvent(5,3);
                        // any other message, and any other state, is ignored.
                        if(!TextUtils.isEmpty(spiritStatusResponse.getMessage())){
                            if(spiritStatusResponse.getMessage().equals("sessionout")) {
                                EventBus.getDefault().post(new MyEvent(5,3));
                            }
                        }
                    }
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        // Tells the custom swipe layout to stop taking events before the fragment is torn down.
        if(swipeLayout!=null){
            swipeLayout.setAcceptEvents(false);
        }
        super.onDestroy();
        // Releases the GeoCoder created in initBaiduMap.
        if(mSearch!=null){
            mSearch.destroy();
        }

    }


    public void switchDevice(CGDevice device){
        // Setting mDevice first means init skips its fallbacks and re-fills the rows, refreshes
        // status and rebuilds the GeoCoder for the new device.
        mDevice =device;
        if(BluetoothProxy.getInstance().isConnected()){
            BluetoothProxy.getInstance().disConnect();
        }
        init();
    }




    /**
     *  6.查看终端厂商详情
     * @param v
     */
    public void vendorInfo(View v){
        if(mDevice !=null)
        {
            // The vendor advert is looked up by firm id; the response class is built with the
            // activity and supplies the text from tipMsg while the request loads.
            CGAppClientExtend.vendorAD(mDevice.getFirmId(),new CGGeniusHttpResponse<ADRes>(getActivity()) {
                @Override
                public String tipMsg() {
                    return "加载中...";
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String raw, ADRes res) {
                    super.onSuccess(statusCode, headers, raw, res);
                    // An empty URL shows a short toast instead of opening the web page. Each
                    // branch checks getActivity because the response may come back after the
                    // fragment has detached.
                    if (TextUtils.isEmpty(res.getData().getUrl())) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "暂无厂商信息",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (getActivity() != null) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebContentActivity.class);
                            // The page title reuses the same vendor text that labels the vendor
                            // row.
                            intent.putExtra("TAG_TITLE", AppConfig.getDetailVenderTextByFirmId(mDevice.getFirmId()));
                            intent.putExtra("TAG_URL",res.getData().getUrl());
                            startActivity(intent);

                        }
                    }
                }
            });
        }
    }





}
