/*
 * Shows a tracked device's last reported position on a map inside a full-screen fragment, and
 * keeps it current. The activity only hosts the fragment, which reads the device and an optional
 * first status from its arguments, draws that status, then asks the server for a fresh one. Each
 * reply goes through viewLocation, which either animates the marker from the previous point or
 * redraws the marker, address bubble and time label. A RemindTask timer, a refresh menu item and
 * an EventBus event all re-enter getLocation on the UI thread; the timer runs only while the
 * status code is 2.
 */
package com.tallefen.car.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.orhanobut.logger.Logger;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.ShowMap;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.MapUtil;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.Timer;

public class LocationMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(android.R.id.content);
		// Adds the fragment only when none is attached yet, so a recreated activity reuses the one
		// the fragment manager restored; the intent extras become its arguments.
		if (fragment == null) {
			fragment = new LocationMapFragment();
			fragment.setArguments(getIntent().getExtras());
			manager.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(android.R.id.content);
		// Forwards restored state to the hosted fragment, whose handler currently ignores it.
		if (fragment != null)
			((LocationMapFragment) fragment).onRestoreInstanceState(savedInstanceState);
	}

	public static class LocationMapFragment extends Fragment {
		private final static String TAG = LocationMapActivity.class.getSimpleName();
		private MapView mMapView = null;

		BaiduMap mBaiduMap;
		private GeoCoder mSearch = null; // 搜索模块

		private CGDevice mListMessage;

		/**
		 * Polling period of the status timer, 15000 ms.
		 */
		private final static int REFRESH_DELAYMILLIS = 15 * 1000;
		private final static String TAG_FIRST = "TAG_FIRST";
		/**
		 * Replaced from the network callback and read by viewLocation; always the newest status
		 * received.
		 */
		volatile SpiritStatusInfo spiritStatus;
		private ImageView imageCar;
		CarWizardApplication app;

		/**
		 * Delay between animation steps, in milliseconds.
		 */
		private static final int REFRESH_SPACE_TIME = 50;
		ArrayList<LatLng> movePoints;
		// 轨迹链表索引
		int moveIndex = 0;
		private Timer timer;
		private SweetAlertDialog mProgressDialog;
		Marker mMarkerLoc;
		MarkerOptions mOverlay = null;
		private ObjectAnimator oa;
		/**
		 * Status used as the start point of the next move animation; set when polling starts and
		 * after each animated move.
		 */
		private SpiritStatusInfo lastStatus;
		Button button = null;
		InfoWindow pop = null;
		private BitmapDescriptor bdloc = null;
		private TextView tv;

		private static final int ANIMATION_ACTION = 1;

		private static final int NO_LOCATION = 2;
		private final static int AUTO_REFRESH = 5;
		private static final int VIEW_LOCATION = 4;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// Messages can arrive after the fragment is detached; they are dropped then.
				if (getActivity() == null) {
					return;
				}
				cancelDialog();
				switch (msg.what) {

				case ANIMATION_ACTION:
					if (movePoints != null) {
						if (moveIndex < movePoints.size() && mOverlay != null) {
							mMarkerLoc.setPosition(movePoints.get(moveIndex++));

							if (moveIndex == movePoints.size()) {
								MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(movePoints.get(movePoints
										.size() - 1));
								mBaiduMap.animateMapStatus(msu);
							}
							Logger.i("ANIMATION_ACTION:" + moveIndex);
							handler.sendEmptyMessageDelayed(ANIMATION_ACTION, REFRESH_SPACE_TIME);
						}
					}
					break;

				default:
					break;
				}
			}
		};

		/**
		 * Requests the current status for the device's serial; a reply with state 1 becomes
		 * spiritStatus and is drawn by viewLocation, and a null reply shows the offline toast.
		 */
		final void getLocation() {
			CGAppClient.getUeStatusInfo(this.getActivity(), mListMessage.getSpiritSn(),
					new HttpResponseHandler<SpiritStatusResponse>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString, SpiritStatusResponse response) {
							if (getActivity() == null) {
								return;
							}
							if (response == null) {
								ToastUtil.showInfoToast(getActivity(), getString(R.string.spirit_offline_s), Position.TOP);
							} else if (response.getState() == 1) {
								spiritStatus = response.getData();
								viewLocation(null);
							} else {
								// Passes AUTO_REFRESH so the session check can tie a later retry
								// to it; the toast appears only when the check returns true.
								if (AppConfig.checkSessionOut(response, AUTO_REFRESH)) {
									ToastUtil.showInfoToast(getActivity(), getString(R.string.spirit_offline_s), Position.TOP);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								String responseString, SpiritStatusResponse response) {
						}
					});
		}

		private void hideMoveInd() {
			// Ends the slide animation before hiding the image so it rests at its start offset.
			if (oa != null) {
				oa.end();
			}
			imageCar.setVisibility(View.GONE);

			imageCar.requestLayout();
			imageCar.invalidate();
		}

		private void showMoveInd() {
			// The animator is built once, sliding the car image left by carw_40dp and back every
			// second without end; later calls only make the image visible.
			if (oa == null) {
				oa = ObjectAnimator.ofFloat(imageCar, "translationX", 0, -getResources().getDimension(R.dimen.carw_40dp));
				oa.setDuration(1000);
				oa.setRepeatMode(ObjectAnimator.REVERSE);
				oa.setRepeatCount(ValueAnimator.INFINITE);
				oa.start();
			}
			imageCar.setVisibility(View.VISIBLE);

		}

		/**
		 * Called on every handler message, so any progress dialog closes as soon as the handler
		 * runs.
		 */
		void cancelDialog() {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}

		void dialog(final String title) {
			mProgressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
			mProgressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.green_laucher_line));
			mProgressDialog.setTitleText(title);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		/**
		 * Translucent 300 m circle around the point, drawn only for status code 1.
		 */
		public OverlayOptions drawCircle(LatLng loc) {
			CircleOptions circle = new CircleOptions().fillColor(getResources().getColor(R.color.map_transparent))
					.center(loc).radius(300);
			return circle;
		}

		public void initOverlay() {
			button = new Button(getActivity());
			button.setBackgroundResource(R.drawable.popup);

		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			EventBus.getDefault().register(this);
		}

		public void onEvent(MyEvent event) {
			// Only events of type 4 with action AUTO_REFRESH trigger a new request; all others are
			// ignored.
			if (event.getType() == 4) {
				switch (event.getActionID()) {
				case AUTO_REFRESH:
					getLocation();
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
			app = (CarWizardApplication) getActivity().getApplication();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.map, menu);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_map, container, false);
			imageCar = (ImageView) v.findViewById(R.id.image_car);
			mMapView = (MapView) v.findViewById(R.id.bmapView);

			mBaiduMap = mMapView.getMap();
			tv = (TextView) v.findViewById(R.id.endTime);
			tv.setVisibility(View.GONE);
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19f);
			mBaiduMap.setMapStatus(msu);
			mMapView.showZoomControls(false);
			mMapView.showScaleControl(false);
			bdloc = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_pick);

			initOverlay();
			// 查询地址信息
			mSearch = GeoCoder.newInstance();
			// 设置地理编码检索监听者
			mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					String reuslt = result.getAddress();
					if (mOverlay != null) {

						button.setText(TextUtils.isEmpty(reuslt) ? "当前位置" : reuslt);

						pop = new InfoWindow(button, mOverlay.getPosition(), getResources().getDimensionPixelSize(
								R.dimen.car_size_50));
						mBaiduMap.showInfoWindow(pop);
					}

				}

				@Override
				public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

				}
			});

			Bundle bundle = getArguments();
			mListMessage = (CGDevice) bundle.getSerializable("CarWizardMessageObj");
			spiritStatus = (SpiritStatusInfo) bundle.getSerializable("CarWizardGpsObj");
			Logger.i("mListMessage:" + mListMessage + ";spiritStatus:" + spiritStatus);
			// Latitude must lie strictly between 0 and 180 before anything is drawn, the same
			// check viewLocation repeats.
			if (spiritStatus != null && spiritStatus.getLat() > 0 && spiritStatus.getLat() < 180) {
				viewLocation(TAG_FIRST);
				if (spiritStatus.getVe() > 0) {
					String status = spiritStatus.getStatus();
					// The status code is the integer after the first character of the status
					// string; a 2 here, with ve above 0, starts polling right away.
					int sta = Integer.parseInt(status.substring(1));
					if (sta == 2) {
						lastStatus = spiritStatus;
						timer = new Timer();
						timer.schedule(new RemindTask(LocationMapFragment.this), REFRESH_DELAYMILLIS,
								REFRESH_DELAYMILLIS);
						showMoveInd();
					}
				}
			}

			int beans_half = getResources().getDimensionPixelSize(R.dimen.carw_20dp);
			int beans_quarter = getResources().getDimensionPixelSize(R.dimen.carw_10dp);
			// Always fetches a fresh status, even when an initial one came in the arguments.
			getLocation();
			return v;
		}

		@Override
		public void onDestroy() {
			mMapView.onDestroy();
			// Releases the map, marker icon, geocoder, animator and timer together; none of them
			// is used after destroy.
			bdloc.recycle();
			mSearch.destroy();
			if (oa != null) {
				oa.cancel();
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			super.onDestroy();
		}

		@Override
		public void onDetach() {
			// Pairs with the register in onAttach so events stop once the fragment leaves the
			// activity.
			EventBus.getDefault().unregister(this);
			super.onDetach();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {

			case R.id.menu_title_refresh:
				getLocation();
				break;
			case android.R.id.home:
			case R.id.menu_title_back:
				getActivity().finish();
				break;

			default:
				return super.onOptionsItemSelected(item);
			}
			return true;
		}

		@Override
		public void onPause() {
			mMapView.onPause();
			if (timer != null) {
				// The timer is cancelled but kept non-null, which tells onResume to restart
				// polling.
				timer.cancel();
			}
			super.onPause();
		}

		public void onRestoreInstanceState(Bundle savedInstanceState) {

		}

		@Override
		public void onResume() {
			mMapView.onResume();

			// Restarts polling with no initial delay only when a timer existed before the pause,
			// so resuming refreshes at once.
			if (timer != null) {
				timer.cancel();
				timer = new Timer();
				timer.schedule(new RemindTask(LocationMapFragment.this), 0,
						REFRESH_DELAYMILLIS);
			}
			super.onResume();
		}

		@Override
		public void onSaveInstanceState(Bundle paramBundle) {
			super.onSaveInstanceState(paramBundle);
		}

		/**
		 * Pass TAG_FIRST for the first drawing; it forces a full redraw instead of a move
		 * animation.
		 */
		public void viewLocation(final String tag_first) {
			try {
				if (spiritStatus.getLat() > 0 && spiritStatus.getLat() < 180) {
					boolean newSpirit = false;
					if (tag_first != null && tag_first.equals(TAG_FIRST)) {
						newSpirit = true;
					}
					String status = spiritStatus.getStatus();
					int sta = Integer.parseInt(status.substring(1));
					// With a previous status and code 2, the marker moves from the old to the new
					// position: both are converted from GPS to map coordinates and MapUtil fills
					// in the steps that the handler walks.
					if (!newSpirit && lastStatus != null && sta == 2) {
						// 保存所有轨迹的点，包括起始位置
						ArrayList<LatLng> points = new ArrayList<LatLng>();
						LatLng start = new CoordinateConverter().coord(new LatLng(lastStatus.getLat(), lastStatus.getLon()))
								.from(CoordinateConverter.CoordType.GPS).convert();
						points.add(start);
						LatLng end = new CoordinateConverter().coord(new LatLng(spiritStatus.getLat(), spiritStatus.getLon()))
								.from(CoordinateConverter.CoordType.GPS).convert();
						points.add(end);
						movePoints = MapUtil.generateMovePoints(1, points, 1);
						lastStatus = spiritStatus;
						moveIndex = 0;

						MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19f);
						mBaiduMap.setMapStatus(msu);
						// The address bubble is hidden during the move because it stays at the old
						// position.
						if (pop != null) {
							mBaiduMap.hideInfoWindow();
							mMapView.removeView(button);
						}

						showMoveInd();
						// 开始移动
						handler.sendEmptyMessageDelayed(ANIMATION_ACTION, REFRESH_SPACE_TIME);

					} else {
						LatLng loc = new LatLng(spiritStatus.getLat(), spiritStatus.getLon());
						LatLng latLng = new CoordinateConverter().coord(loc).from(CoordinateConverter.CoordType.GPS)
								.convert();
						// The address lookup runs asynchronously; the bubble appears later in the
						// geocoder listener.
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

						// Clearing removes the old marker, circle and bubble before the new marker
						// is added.
						mBaiduMap.clear();
						try {
							if (sta == 1) {
								mBaiduMap.addOverlay(drawCircle(latLng));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						mOverlay = new MarkerOptions().position(latLng).icon(bdloc).perspective(false).zIndex(7);
						mMarkerLoc = (Marker) mBaiduMap.addOverlay(mOverlay);
						MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15f);
						mBaiduMap.setMapStatus(msu);
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(latLng.latitude, latLng.longitude));
						mBaiduMap.animateMapStatus(u);

						// The time is cut at fixed offsets, assuming the form yyyy-MM-dd HH:mm; a
						// shorter string throws and the outer catch stops the method before the
						// label is updated.
						String endtime = spiritStatus.getLocationTime();

						String endT = endtime.substring(0, 4);
						String endM = endtime.substring(5, 7);
						String endD = endtime.substring(8, 10);

						String endH = endtime.substring(11, 13);
						String endMi = endtime.substring(14, 16);

						ShowMap showMap = new ShowMap();
						showMap.setEndTime(endtime);
						// Stores the location time in a static ShowMap holder.
						ShowMap.setShowMap(showMap);
						tv.setVisibility(View.VISIBLE);
						tv.setText("定位时间：" + endT + getText(R.string.query_history_year) + endM
								+ getText(R.string.month) + endD + getText(R.string.day) + "  " + endH
								+ getText(R.string.hour) + endMi + getText(R.string.minute));

					}
					// Code 1 stops polling and the moving indicator; code 2 starts them if no
					// timer runs; any other code changes neither.
					if (sta == 1) {
						hideMoveInd();
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					} else if (sta == 2) {
						if (timer == null) {
							timer = new Timer();
							timer.schedule(new RemindTask(LocationMapFragment.this), REFRESH_DELAYMILLIS,
									REFRESH_DELAYMILLIS);
							showMoveInd();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
