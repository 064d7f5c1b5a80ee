/*
 * Shows a device's recorded track on a Baidu map and lets the user replay it with a moving marker.
 * The host activity only sets up the action bar and attaches one RouteMapFragment, which does the
 * work. On view creation the fragment requests the track with no time bounds and feeds the reply
 * to dealLocations. A date picked in DatePickActivity comes back through onActivityResult and
 * searchHisRoute, and that reply, like the last-track prompt's, goes through selectJobCallback to
 * dealSelectedLocations. Both paths build mGeoPointsList in Baidu coordinates and call viewTrack,
 * which draws the route and hands the same list to MovingOverLay; playback state returns through
 * onStateChange, whose button labels drive play.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.orhanobut.logger.Logger;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.ShowMap;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.LocationInfo;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.util.MapUtil;
import com.tallefen.car.util.ToastUtil;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.Header;

public class RouteMapActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);

		// The fragment is added only when none is attached yet, so an activity recreated from
		// saved state keeps the restored fragment instead of stacking a second one over it.
		FragmentManager fg = getSupportFragmentManager();
		Fragment fragment = fg.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new RouteMapFragment();
			// The extras are passed as arguments, but the fragment reads the device and status
			// objects from the activity's intent in onCreateView.
			fragment.setArguments(getIntent().getExtras());
			fg.beginTransaction().add(android.R.id.content, fragment).commit();
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		FragmentManager fg = getSupportFragmentManager();
		// The cast holds because onCreate places only a RouteMapFragment in the content container.
		RouteMapFragment fragment = (RouteMapFragment) fg.findFragmentById(android.R.id.content);
		if (fragment != null) {
			fragment.onRestoreInstanceState(savedInstanceState);
		}
	}

	public static class RouteMapFragment extends Fragment implements MovingOverLay.ElectricCarStateListener {
		private static final String TAG = "RouteMapActivity";

		/**
		 * Passed to MapUtil.filtrationInvalidPoint in dealLocations only; tracks picked by date
		 * skip that filter.
		 */
		private static final int FILTRATION_RANGE = 20;

		private static final int MOVE_INSTER_RANGE = 2;

		private static final int REQUEST_CODE_PICK_DATE = 1;

		CGDevice mListMessage;

		private String mDateSelected;

		private String mQuestStartTime;

		private String mQuestEndTime;

		String mLastRoadTime;

		private String mCalendarEndDay;

		/**
		 * Set in searchHisRoute and by the last-track prompt; viewTrack uses it only to switch the
		 * title to the history-track text when false.
		 */
		boolean isCurrentRount = true;// 是否是当天数据:true当天

		private SpiritStatusInfo spiritStatus;

		private TextView mTitle_trackTime;// 轨迹时间段

		/**
		 * Asks whether to load the device's last recorded day when today has none. It is posted
		 * with runOnUiThread because it is reached from dealLocations inside a network callback.
		 */
		private void lookHistorytrack() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(getActivity())
							.setMessage(getString(R.string.routemap_add_query_lasttrack_tips))
							.setCancelable(true)
							.setNegativeButton(getString(R.string.dialog_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											cancelDialog();
										}
									})
							.setPositiveButton(getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
	                                        // mLastRoadTime comes from ShowMap in dealLocations;
	                                        // when it is null, confirming does nothing and no
	                                        // request is sent.
	                                        if (mLastRoadTime != null){
	                                            isCurrentRount = false;
	                                            // The day is queried from its first to its last
	                                            // second, and the reply goes through
	                                            // selectJobCallback, so it is drawn without the
	                                            // distance filter.
	                                            CGAppClient.getUETrack(getActivity(), mListMessage.getSpiritSn(), mLastRoadTime + " 00:00:00", mLastRoadTime + " 23:59:59", selectJobCallback);
	                                        }
										}
									}).setOnKeyListener(new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
									// Back dismisses the prompt and closes the whole screen;
									// returning false for it and true for any other key means
									// every other key is consumed while the prompt is shown.
									boolean ret = true;
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										dialogInterface.dismiss();
										getActivity().finish();
										ret = false;
									}
									return ret;
								}
							}).show();
				}
			});
		}

	    /**
	     * Volatile because it is written inside network callbacks and read on button clicks; play
	     * treats null as data not yet loaded.
	     */
	    private volatile ArrayList<LatLng> movePoints;
		/**
		 * 加载轨迹
		 */
		private void viewTrack() {

			try {
				if (!isCurrentRount) {
					getActivity().setTitle(R.string.title_history_track);
				}

				mTitle_trackTime.setVisibility(View.VISIBLE);
				ShowMap showMap = ShowMap.getShowMap();
				if (showMap != null && showMap.getStartTime() != null) {
					// Indices 11 to 16 pick hour and minute and 0 to 10 the date, so both time
					// strings must be at least 16 characters; a shorter one throws and skips the
					// whole drawing.
					String startHourMinute = showMap.getStartTime().substring(
							11, 16);
					String endHourMinute = showMap.getEndTime().substring(11,16);
					String trackTimeText = showMap.getEndTime().substring(0, 10) + " "
							+ startHourMinute + getString(R.string.char_migration) + endHourMinute;

					mTitle_trackTime.setText("轨迹时间：" + trackTimeText);
				}
				// Clearing first removes the previous route and markers before a newly selected
				// track is drawn.
				mBaiduMap.clear();
				int size = mGeoPointsList.size();
				LatLng startPoint = mGeoPointsList.get(0);
				LatLng endPoint = mGeoPointsList.get(size - 1);

				// A single point has no line to draw, so only the start and end markers appear,
				// both on the same spot.
				if (size > 1) {
					PolylineOptions polyline = new PolylineOptions().width(11)
							.color(0xFF3D6FE7)
							.points(mGeoPointsList);
					mBaiduMap.addOverlay(polyline);
				}

				// 开始位置和结束位置背景
				MarkerOptions s_e = new MarkerOptions()
						.position(startPoint)
						.icon(bdSE)
						.perspective(false)
						.anchor(0.5f, 0.5f)
						.zIndex(7);
				// The end pair (z 9 and 10) sits above the start pair (z 7 and 8), so the end icon
				// stays on top when both points coincide or overlap.
				mBaiduMap.addOverlay(s_e);
				MarkerOptions e_e = new MarkerOptions()
						.position(endPoint)
						.icon(bdSE)
						.perspective(false)
						.anchor(0.5f, 0.5f)
						.zIndex(9);
				mBaiduMap.addOverlay(e_e);

				// 开始位置图标
				MarkerOptions s = new MarkerOptions()
						.position(startPoint).icon(bdStart).perspective(false)
						.zIndex(8);
				mBaiduMap.addOverlay(s);
				// 结束位置图标
				MarkerOptions e = new MarkerOptions()
						.position(endPoint).icon(bdEnd).perspective(false).zIndex(10);
				mBaiduMap.addOverlay(e);

				Resources res = getResources();
				// These padding values are read but not passed to fitPoints.
				int paddingLeft = res.getDimensionPixelSize(R.dimen.routemap_map_padding_left);
				int paddingTop = res.getDimensionPixelSize(R.dimen.routemap_map_padding_top);
				/**
				 * 加载地图
				 */
				MapUtil.fitPoints(mMapView, mGeoPointsList);

				// The overlay is created once and reused, so each new track replaces the points of
				// the same moving marker and its listener.
				if (mElectricCar == null) {
					mElectricCar = new MovingOverLay();
				}

	            movePoints = mGeoPointsList;
				mElectricCar.addOnMap(getActivity(), mMapView, startPoint, movePoints);
				mElectricCar.setElectricCarStateListener(this);
				// Resetting after each load returns playback to the start, and onStateChange then
				// sets the play label for RESET.
				mElectricCar.resetMove();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		HttpResponseHandler<Vector<Object>> selectJobCallback = new HttpResponseHandler<Vector<Object>>() {
			@Override
			public void onStart() {
				// Replaces mProgressDialog with a new progress dialog; cancelDialog in either
				// outcome closes it.
				dialog(getString(R.string.routemap_add_query_loading));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString , Vector<Object> v) {
				// the reply may land after the screen is gone
				if (getActivity() == null) {
					return;
				}
	            dealSelectedLocations(v);
				cancelDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
				   Throwable throwable, String responseString, Vector<Object> v) {
				if (getActivity() == null) {
					return;
				}
				cancelDialog();
			}
		};

		private ArrayList<LatLng> mGeoPointsList;

	    /**
	     * Handles the first, unbounded track request. Points are kept only when latitude lies
	     * strictly between 0 and 180, converted from GPS to Baidu coordinates, then thinned with
	     * FILTRATION_RANGE.
	     */
	    final void dealLocations(Vector<Object> v) {
	        if (mGeoPointsList == null) {
	            mGeoPointsList = new ArrayList<LatLng>();
	        }
	        // Clearing reuses the list, but filtrationInvalidPoint below may replace it with the
	        // list it returns.
	        mGeoPointsList.clear();
	        LatLng p;
	        if (v != null && v.size() > 0) {
	            int size = v.size();
	            for (int j = 0; j < size; j++) {
	                LocationInfo info = (LocationInfo) v
	                        .elementAt(j);

	                if (info.getLat() > 0 &&  info.getLat() < 180) {
	                    p = new LatLng(info.getLat(), info.getLon());
	                    CoordinateConverter converter  = new CoordinateConverter().coord(p).from(CoordType.GPS);
	                    LatLng desl = converter.convert();
	                    mGeoPointsList.add(desl);
	                }
	            }
	        }

	        mGeoPointsList = MapUtil.filtrationInvalidPoint(mGeoPointsList, FILTRATION_RANGE);

	        ShowMap showMap = ShowMap.getShowMap();
	        // The prompt branch is taken only when ShowMap exists and its track flag is exactly
	        // "2"; for "1", any other value or a missing ShowMap the points are drawn or the
	        // no-track toast shows.
	        if ((showMap != null && "1".equals(showMap.getHasTrack()))
	                || (showMap == null || !"2".equals(showMap.getHasTrack()))) {
	            if (mGeoPointsList != null && mGeoPointsList.size() > 0) {
	                movePoints = mGeoPointsList;
	                viewTrack();
	            }
	            else {
	                mTitle_trackTime.setVisibility(View.GONE);
	                ToastUtil.showInfoToast(getActivity(), getString(R.string.routemap_sorry_no_track), ToastUtil.Position.TOP);
	            }
	        } else {
	            // Stores the date for the prompt's confirm button, which builds that day's full
	            // time range from it.
	            mLastRoadTime = showMap.getLastTrackDate();
	            lookHistorytrack();
	        }
	    }

	    /**
	     * Handles replies for a chosen date or the last-track day. Unlike dealLocations it keeps
	     * the old points when the reply is empty and applies no distance filter.
	     */
	    final void dealSelectedLocations(Vector<Object> v) {
	        if (v != null && v.size() > 0) {
	            if (mGeoPointsList == null) {
	                mGeoPointsList = new ArrayList<LatLng>();
	            }
	            mGeoPointsList.clear();
	            LatLng p;

	            int size = v.size();
	            for (int j = 0; j < size; j++) {
	                LocationInfo info = (LocationInfo) v
	                        .elementAt(j);

	                if (info.getLat() > 0 &&  info.getLat() < 180) {
	                    p = new LatLng(info.getLat(), info.getLon());
	                    CoordinateConverter converter  = new CoordinateConverter().coord(p).from(CoordType.GPS);
	                    LatLng desl = converter.convert();
	                    mGeoPointsList.add(desl);
	                }
	            }
	            // The list can still be empty here when every latitude failed the range check,
	            // which leads viewTrack into its caught exception.
	            movePoints = mGeoPointsList;
	            viewTrack();
	        }else {
	            mTitle_trackTime.setVisibility(View.GONE);
	            ToastUtil.showInfoToast(getActivity(), getString(R.string.routemap_sorry_no_track), ToastUtil.Position.TOP);
	        }
	    }

		private SweetAlertDialog mProgressDialog;

		/**
		 * Safe to call repeatedly: the field is nulled after cancelling, so a second call does
		 * nothing.
		 */
		void cancelDialog() {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}

		void dialog(String text) {
			mProgressDialog = new SweetAlertDialog(getActivity(),
					SweetAlertDialog.PROGRESS_TYPE);
			mProgressDialog.getProgressHelper().setBarColor(
	                getResources().getColor(R.color.main_color));
			mProgressDialog.setTitleText(text);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		// 地图相关
		private MapView mMapView = null;

		private BaiduMap mBaiduMap;

	    private BitmapDescriptor bdStart = null;
	    private BitmapDescriptor bdEnd = null;
	    private BitmapDescriptor bdSE = null;

	    private MovingOverLay mElectricCar;

	    private Button btnPlay, btnEnd;

	    /**
	     * Called from the end button; the overlay reports END_RUN back through onStateChange,
	     * which removes the marker and relabels the buttons.
	     */
	    public void end(View view) {
	        Logger.i("end");
	        if (mElectricCar != null) mElectricCar.endMove();
	    }

	    @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The request code is not checked; any successful result is treated as a date pick and
			// its extras become the new query.
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras();
				searchHisRoute(b);
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Without this the fragment's date-pick menu and home handling in
			// onOptionsItemSelected would never be called.
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
			menuInflater.inflate(R.menu.fragment_route_map, menu);
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inf, @Nullable ViewGroup cont,
	                             @Nullable Bundle savedInstanceState) {
	        View v = inf.inflate(R.layout.fragment_route_map, cont, false);

	        btnPlay = (Button) v.findViewById(R.id.btnPlay);
	        btnEnd = (Button) v.findViewById(R.id.btnEnd);

	        btnPlay.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                play(view);
	            }
	        });

	        btnEnd.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                end(view);
	            }
	        });

	        mTitle_trackTime = (TextView)v.findViewById(R.id.title_trackTime);
			mTitle_trackTime.setVisibility(View.GONE);
	        mMapView = (MapView) v.findViewById(R.id.bmapView);
	        mBaiduMap = mMapView.getMap();

	        bdStart = BitmapDescriptorFactory.fromResource(R.drawable.base_icon_map_start);
	        bdEnd = BitmapDescriptorFactory.fromResource(R.drawable.base_icon_map_end);
	        bdSE = BitmapDescriptorFactory.fromResource(R.drawable.base_icon_map_se);

			// Fixed starting zoom; viewTrack's fitPoints later reframes the map to the loaded
			// route.
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
			mBaiduMap.setMapStatus(msu);
			mMapView.showZoomControls(false);
			mMapView.showScaleControl(false);

			// 车辆信息和GPS信息
			Bundle b = getActivity().getIntent().getExtras();
			// Both extras must be present in the activity's intent; a missing bundle or device
			// object fails on getSpiritSn below.
			mListMessage = (CGDevice) b.getSerializable("CarWizardMessageObj");
			spiritStatus = (SpiritStatusInfo) b.getSerializable("CarWizardGpsObj");
			Logger.i("mListMessage:" + mListMessage + ";spiritStatus:" + spiritStatus);

	        // Null start and end times ask for the track with no explicit range; the reply goes to
	        // dealLocations, the only path that can offer the last-track prompt.
	        CGAppClient.getUETrack(getActivity(), mListMessage.getSpiritSn(), null, null, new HttpResponseHandler<Vector<Object>>() {
	            @Override
	            public void onStart() {
	                dialog(getString(R.string.routemap_add_query_loading));
	            }

	            @Override
	            public void onSuccess(int statusCode, Header[] headers,
	                                  String responseString , Vector<Object> v) {
	                if (getActivity() == null) {
	                    return;
	                }
	                dealLocations(v);
	                cancelDialog();
	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers,
	                                  Throwable throwable, String responseString, Vector<Object> v) {
	                if (getActivity() == null) {
	                    return;
	                }
	                cancelDialog();
	            }
	        });


			// The map is centred on the device's last reported position, converted from GPS like
			// the track points, while the track request is still pending.
			if (spiritStatus != null && spiritStatus.getLat() > 0 &&  spiritStatus.getLat() < 180) {
				// 将地图移动到新的定位点
	            LatLng p = new LatLng(spiritStatus.getLat(), spiritStatus.getLon());

	            CoordinateConverter converter  = new CoordinateConverter().coord(p).from(CoordType.GPS);
	            p = converter.convert();
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p);
				mBaiduMap.animateMapStatus(u);
			}

	        return v;
		}

		@Override
		public void onDestroy() {
			// The map view must be destroyed before the bitmap descriptors its markers use are
			// recycled.
			mMapView.onDestroy();
	        if (bdStart != null) bdStart.recycle();
	        if (bdEnd != null) bdEnd.recycle();
	        if (bdSE != null) bdSE.recycle();
	        super.onDestroy();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem menuItem) {
			boolean ret = true;

			int itemId = menuItem.getItemId();
			switch (itemId) {
			case R.id.menu_date_pick:
	            Logger.d("menu_date_pick");
				Intent intent = new Intent(getActivity(), DatePickActivity.class);
				// The date picker gets the activity's own extras, so it can return them along with
				// the chosen date range.
				intent.putExtras(getActivity().getIntent());
				startActivityForResult(intent, REQUEST_CODE_PICK_DATE);
				break;
			case android.R.id.home:
			// Handled the same way as the home button: the screen is closed.
			case 2131427338:
				getActivity().finish();
				break;
			default:
				ret = super.onOptionsItemSelected(menuItem);
				break;
			}

			return ret;
		}

		@Override
		public void onPause() {
			mMapView.onPause();
			super.onPause();

	        // Stopping here halts the moving marker while the screen is not visible; play can
	        // continue it afterwards.
	        if (mElectricCar != null) mElectricCar.stopMove();
		}

	    public void onRestoreInstanceState(Bundle savedInstanceState) {
	    }

		@Override
		public void onResume() {
			mMapView.onResume();
			super.onResume();
		}

	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	    }

	    /**
	     * Each state sets the play button label that play compares against, so labels here and in
	     * play must stay identical. For example, START_RUN sets the pause label, and the next
	     * click stops the move.
	     */
	    @Override
	    public void onStateChange(MovingOverLay.MoveStatus state) {
	        switch (state) {
	            case START_RUN:
	                btnPlay.setText("暂停");
	                btnEnd.setEnabled(true);
	                break;
	            case RUNNING:
	                btnEnd.setEnabled(true);
	                break;
	            case STOP_RUN:
	                btnPlay.setText("继续");
	                btnEnd.setEnabled(true);
	                break;
	            case END_RUN:
	                // At the end the car marker is removed and the end button disabled; the replay
	                // label then makes play call reStartMove.
	                if (mElectricCar != null) mElectricCar.removeOnMap();
	                btnPlay.setText("重播");
	                btnEnd.setEnabled(false);
	                break;
	            case RESET:
	                btnPlay.setText("播放");
	                btnEnd.setEnabled(true);
	                break;
	        }
	    }

		@Override
		public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);
		}

		public void play(View view) {
	        Logger.i("play");
			if (mElectricCar != null)  {
				Button v = (Button)view;

				// The action depends on the button's current text. The play label only starts when
				// movePoints is loaded; otherwise a waiting message is shown.
				if (v.getText().toString().equals("播放"))  {
	                if (movePoints != null) mElectricCar.startMove();
	                else ToastUtil.showInfoToast(getActivity(), "正在准备数据...", ToastUtil.Position.MID);
				} else if (v.getText().toString().equals("暂停")) {
					mElectricCar.stopMove();
				} else if (v.getText().toString().equals("继续")) {
					mElectricCar.startMove();
				} else if (v.getText().toString().equals("重播")) {
					mElectricCar.reStartMove();
				}
			}
		}

		public void searchHisRoute(Bundle b) {
			mDateSelected = b.getString("mDateSelected");
			mQuestStartTime = b.getString("mQuestStartTime");
			mQuestEndTime = b.getString("mQuestEndTime");
			mCalendarEndDay = b.getString("mCalendarEndDay");
			// The query counts as today's track only when the chosen day equals the calendar's
			// last day; a null date leaves the previous flag as it was.
			if (mDateSelected != null) {
				if (mDateSelected.equals(mCalendarEndDay)) {
					isCurrentRount = true;
				} else {
					isCurrentRount = false;
				}
			}

			// The reply comes through selectJobCallback, so a date query never shows the
			// last-track prompt.
			CGAppClient.getUETrack(getActivity(), mListMessage.getSpiritSn(), mQuestStartTime, mQuestEndTime, selectJobCallback);
		}
	}
}
