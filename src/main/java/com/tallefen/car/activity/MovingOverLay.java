/*
 * Animates a single map marker along a list of LatLng points on a Baidu MapView, moving one point
 * per handler tick and reporting progress to an optional listener. addOnMap must run first: it
 * stores the route, captures the current zoom and adds the marker hidden at the start point. The
 * public start, stop, restart, end and reset calls only forward to MoveHandler, which posts
 * messages to itself. Each REFRESH_LOCATION tick moves the marker and schedules the next one,
 * while END_LOCATION and RESET jump to the last point or hide the marker. The handler's moveIndex
 * is the shared cursor that decides where a resumed run continues.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.orhanobut.logger.Logger;
import com.tallefen.car.R;
import com.tallefen.car.util.JWD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MovingOverLay
{
	private LatLng startPoint;
	
	/**
	 * Route the handler walks by index; addOnMap sets it, and moveIndex counts positions in it.
	 */
	ArrayList<LatLng> movePoints;

	private MarkerOptions mOverlay = null;

	private BitmapDescriptor markerIcon = null;

	Marker marker;

	/**
	 * Map zoom captured in addOnMap; the handler falls back to it when its own zoomLevel is still
	 * 0, and setZoomLevel changes only this copy, not the handler's.
	 */
	private float zoomLevel;

	private Activity activity;

	private ElectricCarStateListener electricCarStateListener;

	MapView mMapView;

	/**
	 * Built with the overlay using the default Handler constructor, so its messages run on the
	 * looper of the thread that constructs the overlay.
	 */
	MoveHandler mHandler = new MoveHandler(this);

	public ElectricCarStateListener getElectricCarStateListener()
	{
		return electricCarStateListener;
	}

	public float getZoomLevel()
	{
		return zoomLevel;
	}

	public void reStartMove()
	{
		mHandler.reStartMove();
	}

	public void addOnMap(Activity activity, MapView mMapView,
						 LatLng startPoint, ArrayList<LatLng> movePoints)
	{
		this.activity = activity;
		this.mMapView = mMapView;
		this.startPoint = startPoint;
		this.movePoints = movePoints;

		// Also copied into the handler, where END_LOCATION later animates the map back to this
		// zoom.
		zoomLevel = this.mMapView.getMap().getMapStatus().zoom;
		mHandler.setZoomLevel(zoomLevel);

		markerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.positon_marker);

		mOverlay = new MarkerOptions().position(startPoint)
				.icon(markerIcon).perspective(false).zIndex(11);
		// The marker starts hidden; ensureOnMap or the first tick makes it visible.
		marker = (Marker) (this.mMapView.getMap().addOverlay(mOverlay));
		marker.setVisible(false);
	}

	public void endMove()
	{
		mHandler.endMove();
	}

	public void ensureOnMap()
	{
		// Does nothing before addOnMap. Only a hidden marker is moved back to startPoint, so
		// stopping and then starting again leaves a visible marker where it stopped.
		if (mOverlay != null && marker != null)
		{
			if (!marker.isVisible())
			{
				marker.setPosition(startPoint);
				marker.setVisible(true);
			}
		}
	}

	public void removeOnMap()
	{
		if (mMapView != null && mOverlay != null
				&& marker != null)
		{
			this.marker.setVisible(false);
		}
	}

	public void resetMove()
	{
		mHandler.resetMove();
	}

	public void setElectricCarStateListener(
			ElectricCarStateListener electricCarStateListener)
	{
		this.electricCarStateListener = electricCarStateListener;
	}

	public void setZoomLevel(float zoomLevel)
	{
		this.zoomLevel = zoomLevel;
	}

	public void startMove()
	{
		mHandler.startMove();
	}

	public void stopMove()
	{
		mHandler.stopMove();
	}

	interface ElectricCarStateListener
	{
		public void onStateChange(MoveStatus status);
	}

	public enum MoveStatus
	{
		START_RUN, RUNNING, STOP_RUN, END_RUN, RESET
	}

	/**
	 * Static handler that holds the overlay only through a WeakReference, so queued messages do
	 * not keep the overlay reachable; each entry point checks get() and does nothing once it is
	 * cleared.
	 */
	static class MoveHandler extends Handler
	{

		private static String TAG = "MoveHandler";
		public static int REFRESH_LOCATION = 1;
		public static int END_LOCATION = 2;
		public static int RESET = 3;
		/**
		 * Milliseconds between ticks. With the 500 ms first delay in startMove, a 40-point route
		 * shows its last point after about 500 + 39 × 25 = 1475 ms and reports END_RUN one tick
		 * later.
		 */
		private final static int REFRESH_SPACE_TIME = 25;

		private WeakReference<MovingOverLay> mElectricCar;
		float zoomLevel;
		float zoomLevelStartRun;

		private JWD startJwd;
		private JWD endJwd;
	
		MoveHandler(MovingOverLay mElectricCar)
		{
			this.mElectricCar = new WeakReference<MovingOverLay>(mElectricCar);
			startJwd = new JWD();
			endJwd = new JWD();
		}

		private void notifyStateChg(MoveStatus state)
		{
			if (mElectricCar.get() != null)
			{
				ElectricCarStateListener listener = mElectricCar.get()
						.getElectricCarStateListener();
				if (listener != null)
				{
					listener.onStateChange(state);
				}
			}
		}

		public void endMove()
		{
			if (mElectricCar.get()!=null){
				removeMessages(MoveHandler.REFRESH_LOCATION);
				// Moving the cursor past the end makes a later startMove report END_RUN at once
				// instead of resuming; only reStartMove or RESET rewinds it.
				moveIndex=mElectricCar.get().movePoints.size();
				// The message is handled after this method returns, so removeOnMap hides the
				// marker first and END_LOCATION then shows it again at the last point.
				sendMessage(obtainMessage(MoveHandler.END_LOCATION));
				mElectricCar.get().removeOnMap();
			}
		
		}

		public float getZoomLevel()
		{
			return this.zoomLevel;
		}

		public void reStartMove()
		{
			// Rewinds the cursor so the run begins again at the first point.
			moveIndex = 0;
			startMove();
		}

		public void startMove()
		{

			if (mElectricCar.get()!=null) {
				mElectricCar.get().ensureOnMap();
			
				// Clearing pending ticks first keeps a single tick chain alive, so repeated
				// startMove calls do not double the speed; the run continues from the current
				// moveIndex.
				removeMessages(MoveHandler.REFRESH_LOCATION);
				sendMessageDelayed(obtainMessage(MoveHandler.REFRESH_LOCATION), 500);
				notifyStateChg(MoveStatus.START_RUN);
			}
		}

		public void stopMove()
		{
			if (mElectricCar.get()!=null) {
				mElectricCar.get().ensureOnMap();
				// Removing the pending tick freezes the marker where it is, and the kept moveIndex
				// lets startMove resume from the next point.
				removeMessages(MoveHandler.REFRESH_LOCATION);
				notifyStateChg(MoveStatus.STOP_RUN);
			}
		}

		/**
		 * Index of the next point to show; each tick adds one, and a value equal to
		 * movePoints.size() means the route is finished.
		 */
		volatile int moveIndex;

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (null != mElectricCar.get()) {
				try {
					MovingOverLay electricManager = mElectricCar.get();
					LatLng pointStart, pointEnd;
					if (REFRESH_LOCATION == msg.what) {
						// Advance the marker by one point per tick until the route is done
						if (moveIndex < electricManager.movePoints.size()) {
							// A zero zoom means none was set, so the overlay's captured zoom is
							// used.
							if (zoomLevel == 0) {
								zoomLevel = electricManager.getZoomLevel();
							}
							if (zoomLevelStartRun == 0) {
								zoomLevelStartRun = (int) (electricManager.getZoomLevel() * 1.20);
							}
							if (zoomLevelStartRun > 19) {
								zoomLevelStartRun = 19;
							}

							int allSpace = electricManager.movePoints.size();
							int curIndex = moveIndex;
							// The last index is paired with itself so get() stays in range; for
							// example, index 4 of a 5-point route gives nextIndex 4.
							int nextIndex = moveIndex + 1 < allSpace ? moveIndex + 1
									: moveIndex;

							pointStart = electricManager.movePoints.get(curIndex);
							pointEnd = electricManager.movePoints.get(nextIndex);
							electricManager.marker.setPosition(electricManager.movePoints
									.get(moveIndex));
							// The segment coordinates are updated only while a further point
							// exists, so the final tick leaves the previous segment's values in
							// place.
							if (moveIndex + 1 < allSpace) {
								if (startJwd == null) {
									startJwd = new JWD();
								}
								if (endJwd == null) {
									endJwd = new JWD();
								}

								startJwd.setJWD(pointStart.longitude, pointStart.latitude);
								endJwd.setJWD(pointEnd.longitude, pointEnd.latitude);

							}

							electricManager.marker.setVisible(true);
							moveIndex++;

							// Rescheduling happens only in this branch, so the tick after the last
							// point reports END_RUN and the chain stops.
							this.sendMessageDelayed(
									obtainMessage(MoveHandler.REFRESH_LOCATION),
									REFRESH_SPACE_TIME);
							notifyStateChg(MoveStatus.RUNNING);

						} else {
							notifyStateChg(MoveStatus.END_RUN);
						}

					} else if (END_LOCATION == msg.what) {
						Logger.i("END_LOCATION");
						// Snaps to the final point whatever moveIndex holds; on an empty route
						// get(-1) throws and the catch below prints it.
						electricManager.marker
								.setPosition(electricManager.movePoints
										.get(electricManager.movePoints.size() - 1));
						MapStatus target = new MapStatus.Builder(electricManager.mMapView.getMap()
								.getMapStatus())
								.zoom(this.zoomLevel)
								.target(electricManager.marker.getPosition())
								.build();
						MapStatusUpdate mapStatu = MapStatusUpdateFactory
								.newMapStatus(target);
						// Recentres the map on the marker at the handler's zoom, animated over 25
						// ms.
						electricManager.mMapView.getMap().animateMapStatus(mapStatu,
								25);
						electricManager.marker.setVisible(true);
						notifyStateChg(MoveStatus.END_RUN);
					} else if (RESET == msg.what) {
						Logger.i("END_LOCATION");
						moveIndex = 0;
						electricManager.marker.setVisible(false);
						notifyStateChg(MoveStatus.RESET);
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}

		}

		public void resetMove()
		{
			if (mElectricCar.get()!=null){
				// The marker is shown here and then hidden by the queued RESET message, which also
				// rewinds moveIndex to 0.
				mElectricCar.get().ensureOnMap();
				removeMessages(MoveHandler.REFRESH_LOCATION);
				sendMessage(obtainMessage(MoveHandler.RESET));
			}
		}

		public void setZoomLevel(float level)
		{
			this.zoomLevel = level;
		}

	}
}
