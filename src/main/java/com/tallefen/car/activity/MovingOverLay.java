package com.tallefen.car.activity;

import android.app.Activity;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.tallefen.car.R;

import java.util.ArrayList;

/**
 * Moves a marker along movePoints one point per handler tick. addOnMap must run before startMove,
 * because ensureOnMap does nothing until the marker exists.
 */
public class MovingOverLay
{
	private LatLng startPoint;
	
	ArrayList<LatLng> movePoints;

	private MarkerOptions mOverlay = null;

	private BitmapDescriptor markerIcon = null;

	Marker marker;

	private float zoomLevel;

	private Activity activity;

	private MovingOverLay$ElectricCarStateListener electricCarStateListener;

	MapView mMapView;

	/**
	 * The handler is created with this object, so it is bound to the Looper of the constructing
	 * thread. That thread must therefore have a Looper.
	 */
	MovingOverLay$MoveHandler mHandler = new MovingOverLay$MoveHandler(this);

	public MovingOverLay$ElectricCarStateListener getElectricCarStateListener()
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

		// The zoom at attach time is handed to the handler, which zooms back to it when the route
		// ends.
		zoomLevel = this.mMapView.getMap().getMapStatus().zoom;
		mHandler.setZoomLevel(zoomLevel);

		markerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.positon_marker);

		mOverlay = new MarkerOptions().position(startPoint)
				.icon(markerIcon).perspective(false).zIndex(11);
		// The marker is added hidden and first shown by ensureOnMap or by the first tick.
		marker = (Marker) (this.mMapView.getMap().addOverlay(mOverlay));
		marker.setVisible(false);
	}

	public void endMove()
	{
		mHandler.endMove();
	}

	/**
	 * Snaps the marker to startPoint only when it is hidden, so a marker that is already visible
	 * keeps its place.
	 */
	public void ensureOnMap()
	{
		if (mOverlay != null && marker != null)
		{
			if (!marker.isVisible())
			{
				marker.setPosition(startPoint);
				marker.setVisible(true);
			}
		}
	}

	/**
	 * Only hides the marker. The overlay stays on the map for reuse.
	 */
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
			MovingOverLay$ElectricCarStateListener electricCarStateListener)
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

}
