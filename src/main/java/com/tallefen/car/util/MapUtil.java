/*
 * Geometry helpers for Baidu map tracks: fitting the map to a point set, dropping points closer
 * than a precision, bearings between coordinates, and densifying a track with extra points.
 * generateMovePoints picks one of three densifying strategies. Two insert midpoints recursively
 * until every segment is short enough; the third steps a fixed distance along each segment using
 * the static startPoint and endPoint objects, which every call overwrites.
 */
package com.tallefen.car.util;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {
	public static final String TAG = "MapUtil";
	public static final int GENERATE_MOVE_POINTS_PRIORITY_MEMORY = 1;
	public static final int GENERATE_MOVE_POINTS_PRIORITY_CPU = 2;
	public static final int GENERATE_MOVE_POINTS_BEST = 3;

	/**
	 * Scratch objects reused by generateMovePoints2 for each segment's two ends.
	 */
	static JWD startPoint = new JWD();
	static JWD endPoint = new JWD();

	public static void fitPoints(MapView mapView, List<LatLng> points) {
		// Extremes start at the opposite limits so the first point sets all four; the north-west
		// and south-east corners then span every point.
		double maxLat = -90;
		double maxLon = -180;
		double minLat = 90;
		double minLon = 180;
		for (LatLng latLong : points){
            maxLat = Math.max(maxLat, latLong.latitude);
            maxLon = Math.max(maxLon, latLong.longitude);
            minLat = Math.min(minLat, latLong.latitude);
            minLon = Math.min(minLon, latLong.longitude);
        }
        LatLng latlongNW = new LatLng(maxLat, minLon);
        LatLng latlongSE = new LatLng(minLat, maxLon);
        MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                .include(latlongSE).include(latlongNW).build());
        mapView.getMap().animateMapStatus(mapStatus);
	}

	/**
	 * 计算两点之间中心点
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static LatLng calculateCenterPoint(LatLng p1, LatLng p2) {
		double centerLat = (p1.latitude + p2.latitude) / 2.0;
		double centerLng = (p1.longitude + p2.longitude) / 2.0;
		LatLng centerPoint = new LatLng(centerLat, centerLng);
		return centerPoint;
	}

	/**
	 * 过滤无效的点（ 把一段距离内经纬度不够精确或位置相差不大的点去除掉， 结果点之间距离为刚过精度大小）
	 * 
	 * .使用百度的方法去判断相同距离返回false
	 * 
	 * @param org
	 * @param precision
	 *            （单位：米）
	 * @return
	 */
	public static ArrayList<LatLng> filtrationInvalidPoint(
			ArrayList<LatLng> org, int precision) {
		// Null or empty input returns null, not an empty list.
		ArrayList<LatLng> result = null;
		if (org != null && org.size() != 0) {
			result = new ArrayList<LatLng>();
			int size = org.size();
			LatLng latlng = org.get(0);
			result.add(latlng);
			// A point closer than precision to the last kept point is skipped, except the final
			// point, which replaces it so the track still ends there. With precision 10 and points
			// at 0, 4 and 12 m along a line, the result is the 0 m and 12 m points.
			for (int i = 0; i < size; i++) {
				// At i = 0 this revisits the first point, already kept, at distance 0, so it is
				// skipped unless it is the only point.
				latlng = org.get(i);
				if (DistanceUtil.getDistance(result.get(result.size() - 1),
						latlng) >= precision) {
					result.add(latlng);
				} else if (i == size - 1) {
					result.set(result.size() - 1, latlng);
				}
			}
		}
		return result;
	}

	/**
	 * 根据A,B两点的经纬坐标计算A点到B点的方位角
	 * 
	 * @param gps1
	 *            A点的纬度
	 * @param gps2
	 *            A点的经度
	 * @param gps3
	 *            B点的纬度
	 * @param gps4
	 *            B点的经度
	 * @return 方位角（单位：度）
	 */
	public static double gps2d(double gps1, double gps2, double gps3,
			double gps4) {
		double n = Math.PI;
		double h = n * gps1 / 180;
		double h2 = n * gps2 / 180;
		double h3 = n * gps3 / 180;
		double h4 = n * gps4 / 180;
		// atan2 gives the full -180..180 degree range.
		double e = Math.cos(h3);
		double f = Math.sin(h4 - h2);
		double g = e * f;
		g = Math.atan2(g, Math.cos(h) * Math.sin(h3) - Math.sin(h) * e * Math.cos(h4 - h2));
		// Example: from (0, 0) to (0, 1) the bearing is 90, due east; from (0, 0) to (-1, 0) it is
		// 180.
		return g * 180 / n;
	}

	/**
	 * 获取 向量[x1, y1]],向量[x0, y0]]之间的夹角(顺时针和正北的夹角)
	 * 
	 * @param x1
	 * @param y1
	 * @param x0
	 * @param y0
	 * @return
	 */
	public static double angleFromCoordinate(double x1, double y1, double x0,
			double y0) {

		double angle = 0.0;

		// Arguments go straight into sin and cos, so they must be radians; x1 and x0 act as
		// latitudes, y1 and y0 as longitudes, from [x1, y1] to [x0, y0].
		double y = Math.sin(y0 - y1) * Math.cos(x0);
		double x = Math.cos(x1) * Math.sin(x0) - Math.sin(x1) * Math.cos(x0) * Math.cos(y0 - y1);
		double rad = Math.atan2(y, x);

		double bearing = (Math.toDegrees(rad) + 360) % 360;
		// The 0..360 clockwise bearing is mirrored, so a bearing of 90 returns 270 and a bearing
		// of 0 returns 360, never 0.
		angle = 360 - bearing;

		return angle;
	}

	/**
	 * 计算点[x1, y1]到点[x2, y2]的方位角（单位：度）
	 */
	public static double azimuthAngle(double x1, double y1, double x2, double y2) {
		double angle = 0.0;
		double dx = x2 - x1;
		double dy = y2 - y1;
		if (x2 == x1) {
			angle = Math.PI / 2.0;
			if (y2 == y1) {
				angle = 0.0;
			} else if (y2 < y1) {
				angle = 3.0 * Math.PI / 2.0;
			}
		} else if (x2 > x1 && y2 > y1) {
			// Branches measure clockwise from +y in the plane: dx = dy = 1 gives 45, dx = 1 and dy
			// = -1 gives 135, both -1 gives 225, dx = -1 and dy = 1 gives 315.
			angle = Math.atan(dx / dy);
		} else if (x2 > x1 && y2 <= y1) {
			angle = Math.PI / 2 + Math.atan(-dy / dx);
		} else if (x2 < x1 && y2 < y1) {
			angle = Math.PI + Math.atan(dx / dy);
		} else if (x2 < x1 && y2 >= y1) {
			angle = 3.0 * Math.PI / 2.0 + Math.atan(dy / -dx);
		}
		return angle * 180 / Math.PI;
	}

	public static ArrayList<LatLng> generateMovePoints(int priority,
			ArrayList<LatLng> latlngList, int distance) {
		// Any other priority, including GENERATE_MOVE_POINTS_BEST, uses the fixed-step
		// generateMovePoints2.
		if (priority == GENERATE_MOVE_POINTS_PRIORITY_MEMORY) {
			return generateMovePoints1(latlngList, distance);
		} else if (priority == GENERATE_MOVE_POINTS_PRIORITY_CPU) {
			return generateMovePoints0(latlngList, -1, distance);
		} else {
			return generateMovePoints2(latlngList, distance);
		}
	}

	/**
	 * cpu占有率低内存使用率高
	 * 
	 * @param latlngList
	 * @param index
	 * @param distance
	 * @return
	 */
	public static ArrayList<LatLng> generateMovePoints0(
			ArrayList<LatLng> latlngList, int index, int distance) {
		ArrayList<LatLng> resultList = new ArrayList<LatLng>();

		boolean isAddIndex = false;
		int j;
		int size = latlngList.size();
		LatLng p1;
		LatLng p2;
		// index is the position of the last inserted midpoint; the next call copies the points
		// before the one preceding it unchanged and resumes from that point, so the first half of
		// the split segment is tested again.
		if (index != -1) {
			if (index - 1 > 0) {
				resultList.addAll(latlngList.subList(0, index - 1));
			}
		} else {
			index = 1;
		}
		for (j = index - 1; j < size; j++) {
			p1 = latlngList.get(j);
			resultList.add(p1);
			if (j + 1 < size) {
				p2 = latlngList.get(j + 1);
				// Halving means a segment is split only when it is at least 2 * distance long;
				// distance must be positive or splitting never ends.
				double dist = DistanceUtil.getDistance(p1, p2) / 2;
				if (dist >= distance) {
					// 当一段距离大于精度的时候，添加中心点到新List，从当前位置继续循环
					p1 = calculateCenterPoint(p1, p2);
					resultList.add(p1);
					index = resultList.indexOf(p1);
					isAddIndex = true;
					break;
				}
			}
		}
		if (isAddIndex) {
			resultList.addAll(latlngList.subList(j + 1, size));
			// Each call inserts at most one point and recurses only then. Example: one 50 m
			// segment with distance 10 ends as points at 0, 12.5, 25, 37.5 and 50 m.
			return generateMovePoints0(resultList, index, distance);
		}
		return resultList;
	}

	/**
	 * 内存使用率低，cpu占有率高
	 * 
	 * @param latlngList
	 * @param distance
	 * @return
	 */
	public static ArrayList<LatLng> generateMovePoints1(
			ArrayList<LatLng> latlngList, int distance) {
		ArrayList<LatLng> resultList = new ArrayList<LatLng>();
		LatLng p1;
		LatLng p2;
		boolean isAddIndex = false;
		int size = latlngList.size();
		for (int i = 0; i < size; i++) {
			p1 = latlngList.get(i);
			resultList.add(p1);
			if (i + 1 < size) {
				p2 = latlngList.get(i + 1);
				double dist = DistanceUtil.getDistance(p1, p2) / 2;
				if (dist >= distance) {
					// 当一段距离大于精度的时候，添加中心点到新List，循环结束再继续循环
					p1 = calculateCenterPoint(p1, p2);
					resultList.add(p1);
					isAddIndex = true;
				}
			}
		}
		// Each pass splits every long segment once, then the whole list is passed again until a
		// pass adds nothing: a 50 m segment with distance 10 gains 25, then 12.5 and 37.5, then
		// stops.
		if (isAddIndex) {
			return generateMovePoints1(resultList, distance);
		}
		return resultList;
	}

	public static ArrayList<LatLng> generateMovePoints2(
			ArrayList<LatLng> latlngList, int distance) {
		ArrayList<LatLng> resultList = new ArrayList<LatLng>();
		LatLng startLatlng;
		LatLng endLatlng;
		double angle;
		double dist;
		JWD p1;
		int size = latlngList.size();
		int count;
		for (int i = 0; i < size; i++) {
			startLatlng = latlngList.get(i);
			resultList.add(startLatlng);
			if (i + 1 < size) {
				endLatlng = latlngList.get(i + 1);
				dist = DistanceUtil.getDistance(startLatlng, endLatlng);
				// Whole steps that fit in the segment: 35 m with distance 10 gives count 3, so
				// three generated points follow the start point and the next iteration adds the
				// end point; segments shorter than distance get none.
				count = (int) (dist / distance);
				if (count > 0) {
					
					startPoint.setJWD(startLatlng.longitude, startLatlng.latitude);
					endPoint.setJWD(endLatlng.longitude, endLatlng.latitude);
					angle = JWD.angle(startPoint, endPoint);
					// Each step feeds the previous result back into JWD.GetJWDB with the same
					// distance and the angle computed once for the segment.
					p1 = startPoint;
					for (int j = 0; j < count; j++) {
						p1 = JWD.GetJWDB(p1, distance, angle);
						resultList.add(new LatLng(p1.m_Latitude,
								p1.m_Longitude));
					}
				}
			}
		}
		return resultList;
	}
}
