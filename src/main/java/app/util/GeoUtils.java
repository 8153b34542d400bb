/*
 * Geometry over GeoPoint values: a ray-casting test for whether a point lies inside a polygon
 * fence, and a spherical-law-of-cosines distance in metres with a threshold check built on it.
 * Both tests return 0 or 1 instead of a boolean.
 */
package app.util;

import locationreport.GeoPoint;

import java.util.List;

public class GeoUtils {

    /**
     * 判断当前点是否在指定多边形区域内（电子围栏）
     *
     * @param targetPoint   目标点
     * @param polygonPoints 构成多边形的点集合
     * @return 在多边形内或边上返回0，否则返回1
     */
    public static int isOutsidePolygon(GeoPoint targetPoint, List<GeoPoint> polygonPoints) {
        //射线法
        double targetLatitude = targetPoint.latitude;
        double targetLongitude = targetPoint.longitude;
        int pointCount = polygonPoints.size();
        int a = pointCount - 1;
        boolean insideIndicator = false;
        // Each pass pairs index b with the preceding index a, which starts at the last vertex, so
        // the closing edge from last back to first is also tested.
        for (int b = 0; b < pointCount; a = b++) {
            double aLatitude = polygonPoints.get(b).latitude;
            double aLongitude = polygonPoints.get(b).longitude;
            double bLatitude = polygonPoints.get(a).latitude;
            double bLongitude = polygonPoints.get(a).longitude;
            // A target equal to a vertex counts as on the fence.
            if ((aLongitude == targetLongitude && aLatitude == targetLatitude)
                    || (bLongitude == targetLongitude && bLatitude == targetLatitude)) {
                return 0;
            }
            // 判断边是否跨过目标点所在的纬度线
            if ((aLatitude < targetLatitude && bLatitude >= targetLatitude)
                    || (aLatitude >= targetLatitude && bLatitude < targetLatitude)) {
                double d = aLongitude + (targetLatitude - aLatitude) * (bLongitude - aLongitude)
                        / (bLatitude - aLatitude);// 交点的经度
                if (d == targetLongitude) {// 在边上
                    return 0;
                }
                // Only crossings at a larger longitude toggle the flag, and an odd count means
                // inside. Example: square (0,0),(0,10),(10,10),(10,0) with target (5,5) crosses
                // once at longitude 10, so the result is 0.
                if (d > targetLongitude) {
                    insideIndicator = !insideIndicator;
                }
            }
        }
        return insideIndicator ? 0 : 1;
    }

    /**
     * 根据Lat和Long的经纬度坐标数据，计算任意两点之间的距离
     *
     * @param p1 位置1
     * @param p2 位置2
     * @return 距离（米）
     */
    public static double distanceBetween(GeoPoint p1, GeoPoint p2) {
        //球面余弦公式
        double earthRadius = 6371393;
        double dStartLong = Math.toRadians(p1.longitude), dStartLat = Math.toRadians(p1.latitude);
        double dEndLong = Math.toRadians(p2.longitude), dEndLat = Math.toRadians(p2.latitude);
        // Rounding can push the cosine of (nearly) identical points just past 1, so it is capped.
        return Math.acos(Math.min(1, Math.cos(dStartLat) * Math.cos(dEndLat) * Math.cos(dStartLong - dEndLong)
                + Math.sin(dStartLat)
                * Math.sin(dEndLat))) * earthRadius;
    }

    //两点距离大于指定距离返回1，否则返回0
    public static int isBeyondDistance(GeoPoint p1, GeoPoint p2, int distance) {
        return distanceBetween(p1, p2) > distance ? 1 : 0;
    }
}
