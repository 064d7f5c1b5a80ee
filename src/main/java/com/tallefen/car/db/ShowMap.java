package com.tallefen.car.db;

/**
 * The window of the last track query: bounds and centre of the points, their extent in metres,
 * hasTrack ("1" track found, "2" none that day, with lastTrackDate the last day that has one) and
 * the queried start and end times ("yyyy-MM-dd HH:mm:ss"). One instance is kept for the process.
 */
public class ShowMap {

	private static ShowMap showMap;

	private double minLat;
	private double maxLat;
	private double minLon;
	private double maxLon;
	private double centLat;
	private double centLon;
	private double distanceX;
	private double distanceY;
	private String hasTrack;
	private String lastTrackDate;
	private String startTime;
	private String endTime;

	public static ShowMap getShowMap() {
		return showMap;
	}

	public static void setShowMap(ShowMap map) {
		showMap = map;
	}

	public double getMinLat() {
		return minLat;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public double getMinLon() {
		return minLon;
	}

	public double getMaxLon() {
		return maxLon;
	}

	public String getHasTrack() {
		return hasTrack;
	}

	public String getLastTrackDate() {
		return lastTrackDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public void setMinLon(double minLon) {
		this.minLon = minLon;
	}

	public void setMaxLon(double maxLon) {
		this.maxLon = maxLon;
	}

	public void setCentLat(double centLat) {
		this.centLat = centLat;
	}

	public void setCentLon(double centLon) {
		this.centLon = centLon;
	}

	public void setDistanceX(double distanceX) {
		this.distanceX = distanceX;
	}

	public void setDistanceY(double distanceY) {
		this.distanceY = distanceY;
	}

	public void setHasTrack(String hasTrack) {
		this.hasTrack = hasTrack;
	}

	public void setLastTrackDate(String lastTrackDate) {
		this.lastTrackDate = lastTrackDate;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
