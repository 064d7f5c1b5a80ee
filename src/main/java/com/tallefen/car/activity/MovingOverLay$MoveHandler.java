package com.tallefen.car.activity;

import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.orhanobut.logger.Logger;
import com.tallefen.car.util.JWD;

import java.lang.ref.WeakReference;

/**
 * Holds the overlay through a WeakReference, so queued messages do not keep it alive. Every entry
 * point does nothing once it is collected.
 */
class MovingOverLay$MoveHandler extends Handler
{

	private static String TAG = "MoveHandler";
	public static int REFRESH_LOCATION = 1;
	public static int END_LOCATION = 2;
	public static int RESET = 3;
	/**
	 * Delay in milliseconds between points. For example, 100 points take about 2.5 s after the
	 * first 500 ms delay.
	 */
	private final static int REFRESH_SPACE_TIME = 25;

	private WeakReference<MovingOverLay> mElectricCar;
	float zoomLevel;
	float zoomLevelStartRun;

	private JWD startJwd;
	private JWD endJwd;
	
	MovingOverLay$MoveHandler(MovingOverLay mElectricCar)
	{
		this.mElectricCar = new WeakReference<MovingOverLay>(mElectricCar);
		startJwd = new JWD();
		endJwd = new JWD();
	}

	private void notifyStateChg(MovingOverLay$MoveStatus state)
	{
		if (mElectricCar.get() != null)
		{
			MovingOverLay$ElectricCarStateListener listener = mElectricCar.get()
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
			// The pending tick is removed before END_LOCATION is queued, so no further step runs
			// after it.
			removeMessages(MovingOverLay$MoveHandler.REFRESH_LOCATION);
			// Pushes moveIndex past the route, so any later tick reports END_RUN instead of
			// moving.
			moveIndex=mElectricCar.get().movePoints.size();
			sendMessage(obtainMessage(MovingOverLay$MoveHandler.END_LOCATION));
			notifyStateChg(MovingOverLay$MoveStatus.END_RUN);
			mElectricCar.get().removeOnMap();
		}
		
	}

	public float getZoomLevel()
	{
		return this.zoomLevel;
	}

	public void reStartMove()
	{
		moveIndex = 0;
		startMove();
		this.notifyStateChg(MovingOverLay$MoveStatus.START_RUN);
	}

	public void startMove()
	{

		if (mElectricCar.get()!=null) {
			mElectricCar.get().ensureOnMap();
			
			// Removing first keeps a single tick chain alive when startMove is called repeatedly.
			removeMessages(MovingOverLay$MoveHandler.REFRESH_LOCATION);
			sendMessageDelayed(obtainMessage(MovingOverLay$MoveHandler.REFRESH_LOCATION), 500);
			notifyStateChg(MovingOverLay$MoveStatus.START_RUN);
		}
	}

	public void stopMove()
	{
		if (mElectricCar.get()!=null) {
			mElectricCar.get().ensureOnMap();
			// Pausing only drops the pending tick. moveIndex is kept, so startMove resumes from
			// the same point.
			removeMessages(MovingOverLay$MoveHandler.REFRESH_LOCATION);
			notifyStateChg(MovingOverLay$MoveStatus.STOP_RUN);
		}
	}

	/**
	 * Index of the next point to show. It is read and written from public methods as well as from
	 * ticks.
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
						// The last point is paired with itself, so get never runs past the end.
						int nextIndex = moveIndex + 1 < allSpace ? moveIndex + 1
								: moveIndex;

						pointStart = electricManager.movePoints.get(curIndex);
						pointEnd = electricManager.movePoints.get(nextIndex);
						electricManager.marker.setPosition(electricManager.movePoints
								.get(moveIndex));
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

						// Each tick schedules the next one. If an exception is thrown before this
						// line, the chain stops.
						this.sendMessageDelayed(
								obtainMessage(MovingOverLay$MoveHandler.REFRESH_LOCATION),
								REFRESH_SPACE_TIME);
						notifyStateChg(MovingOverLay$MoveStatus.RUNNING);

					} else {
						// Reached on every tick once the route is exhausted. No new tick is
						// queued, so the run ends here.
						notifyStateChg(MovingOverLay$MoveStatus.END_RUN);
					}

				} else if (END_LOCATION == msg.what) {
					Logger.i("END_LOCATION");
					electricManager.marker
							.setPosition(electricManager.movePoints
									.get(moveIndex));
					MapStatus target = new MapStatus.Builder(electricManager.mMapView.getMap()
							.getMapStatus())
							.zoom(this.zoomLevel)
							.target(electricManager.marker.getPosition())
							.build();
					MapStatusUpdate mapStatu = MapStatusUpdateFactory
							.newMapStatus(target);
					electricManager.mMapView.getMap().animateMapStatus(mapStatu,
							25);
					electricManager.marker.setVisible(true);
					notifyStateChg(MovingOverLay$MoveStatus.END_RUN);
				} else if (RESET == msg.what) {
					Logger.i("END_LOCATION");
					// Rewinds the route and hides the marker. The next startMove shows it again at
					// startPoint.
					moveIndex = 0;
					electricManager.marker.setVisible(false);
					notifyStateChg(MovingOverLay$MoveStatus.RESET);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		}

	}

	public void resetMove()
	{
		if (mElectricCar.get()!=null){
			mElectricCar.get().ensureOnMap();
			removeMessages(MovingOverLay$MoveHandler.REFRESH_LOCATION);
			sendMessage(obtainMessage(MovingOverLay$MoveHandler.RESET));
		}
	}

	public void setZoomLevel(float level)
	{
		this.zoomLevel = level;
	}

}
