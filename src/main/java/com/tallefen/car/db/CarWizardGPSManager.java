/*
 * Turns a server reply into a list of track points and, as a side effect, the map view's bounds,
 * centre and spans, published through ShowMap.setShowMap. The String overload parses the text and
 * hands the JSONObject to the second overload; both return null for empty text, bad JSON or a
 * state other than "1". A reply with state "0" and message "sessionout" instead posts MyEvent(3)
 * on the default EventBus.
 */
package com.tallefen.car.db;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.tallefen.car.model.LocationInfo;
import com.tallefen.car.model.MyEvent;

import de.greenrobot.event.EventBus;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CarWizardGPSManager {

    private static final String TAG = "CarWizardGPSManager";
    
    
	public static Vector<Object> parseFromJson(String contents) {
		Vector<Object> acountList = null;
		if (!TextUtils.isEmpty(contents)) {
			try {
				acountList = CarWizardGPSManager.parseFromJson(new JSONObject(
						contents));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return acountList;
	}
	
	public static Vector<Object> parseFromJson(JSONObject json) {
		Vector<Object> jsonList = null;
		try {
			// Only state "1" builds a result; without a state key getString throws and null is
			// returned.
			if (json.getString("state").equals("1")) {
				JSONObject data1 = json.getJSONObject("data");
				jsonList = new Vector<Object>();
				ShowMap showMap = new ShowMap();

				// 获取locations
				if (data1.has("locations")) {
					String locations = data1.getString("locations");
					if (locations != null && !locations.trim().equals("")) {
						// locations is a pipe-separated list; each entry is id-lat-lon-lt-baiduLon
						// split on '-', and an entry with any other number of pieces, including
						// one whose number carries a minus sign, is skipped.
						String[] locationArray = locations.trim().split("\\|");
						if (locationArray.length >= 1) {
							for (int i = 0; i < locationArray.length; i++) {
								String[] locationVal = locationArray[i].trim().split("-");
								if (locationVal.length == 5) {
									LocationInfo location = new LocationInfo();
									// A field that is not a number throws NumberFormatException,
									// which the JSONException handler does not catch, so it
									// reaches the caller.
									location.setId(Long.valueOf(locationVal[0]));
									location.setLat(Double.valueOf(locationVal[1]));
									location.setLon(Double.valueOf(locationVal[2]));
									location.setLt(Integer.parseInt(locationVal[3]));
									location.setBaiduLon(Double.parseDouble(locationVal[4]));
									jsonList.add(location);

									// The first entry seeds all four bounds; later points only
									// widen them.
									if (i == 0) {
										showMap.setMinLat(location.getLat());
										showMap.setMaxLat(location.getLat());
										showMap.setMinLon(location.getLon());
										showMap.setMaxLon(location.getLon());
									}

									if (showMap.getMinLat() > location.getLat())
										showMap.setMinLat(location.getLat());
									if (showMap.getMaxLat() < location.getLat())
										showMap.setMaxLat(location.getLat());
									if (showMap.getMinLon() > location.getLon())
										showMap.setMinLon(location.getLon());
									if (showMap.getMaxLon() < location.getLon())
										showMap.setMaxLon(location.getLon());
								}
							}

							// Centre is the midpoint of the bounds, e.g. latitudes 30.0 and 30.2
							// give 30.1.
							showMap.setCentLat((showMap.getMinLat() + showMap.getMaxLat()) / 2);
							showMap.setCentLon((showMap.getMinLon() + showMap.getMaxLon()) / 2);

							// DistanceX spans the latitude range at the minimum longitude, and
							// DistanceY spans the longitude range at the minimum latitude.
							showMap.setDistanceX(DistanceUtil.getDistance(new LatLng(showMap.getMinLat(), showMap.getMinLon()),
									new LatLng(showMap.getMaxLat(), showMap.getMinLon())));

							showMap.setDistanceY(DistanceUtil.getDistance(new LatLng(showMap.getMinLat(), showMap.getMinLon()),
									new LatLng(showMap.getMinLat(), showMap.getMaxLon())));
						}
					}
				}

				if (data1.has("hasTrack")) {
					showMap.setHasTrack(data1.getString("hasTrack"));
				}

				if (data1.has("lastTrackDate")) {
					showMap.setLastTrackDate(data1.getString("lastTrackDate"));
				}

				if (data1.has("startTime")) {
					showMap.setStartTime(data1.getString("startTime"));
				}

				if (data1.has("endTime")) {
					showMap.setEndTime(data1.getString("endTime"));
				}
				// The ShowMap is stored through the static setter even when no locations were
				// present.
				ShowMap.setShowMap(showMap);
			} else if (json.getString("state").equals("0")
					&& (json.getString("message").equals("sessionout"))) {
				EventBus.getDefault().post(new MyEvent(3));//会话超时
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}
}
