/*
 * Haversine great-circle distance between two latitude/longitude points, in metres.
 */
package cn.com.pelrovio.projectk.util;

/**
 * 两个经纬度之间的距离
 */
public class AMapUtil {

	/** 地球平均半径，米 */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * 两点间的大圆距离（米），经纬度为度
	 */
	public static float computeDistanceAndBearing(double lat1, double lon1, double lat2, double lon2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// atan2 of sqrt(a) and sqrt(1-a) gives the central angle. For example, points 1 degree of
		// latitude apart give about 0.017453 rad, which times the radius is about 111195 m.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return (float) (EARTH_RADIUS * c);
	}
}
