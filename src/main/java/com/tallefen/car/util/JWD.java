package com.tallefen.car.util;

/**
 * A point by longitude and latitude (degrees), with the bearing between two points and the point
 * reached from one along a bearing, on a sphere of the earth's mean radius.
 */
public class JWD {

	private static final double EARTH_RADIUS_M = 6371008.8;

	public double m_Longitude;
	public double m_Latitude;

	public void setJWD(double longitude, double latitude) {
		m_Longitude = longitude;
		m_Latitude = latitude;
	}

	/** Initial bearing from a to b in degrees, clockwise from north (0 to 360). */
	public static double angle(JWD a, JWD b) {
		double lat1 = Math.toRadians(a.m_Latitude);
		double lat2 = Math.toRadians(b.m_Latitude);
		double dLon = Math.toRadians(b.m_Longitude - a.m_Longitude);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** The point distance metres from a along the bearing angle (degrees, as angle gives it). */
	public static JWD GetJWDB(JWD a, double distance, double angle) {
		double lat1 = Math.toRadians(a.m_Latitude);
		double lon1 = Math.toRadians(a.m_Longitude);
		double bearing = Math.toRadians(angle);
		double d = distance / EARTH_RADIUS_M;
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d)
				+ Math.cos(lat1) * Math.sin(d) * Math.cos(bearing));
		double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat1),
				Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
		JWD b = new JWD();
		b.setJWD(Math.toDegrees(lon2), Math.toDegrees(lat2));
		return b;
	}
}
