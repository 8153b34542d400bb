/*
 * Converts longitude/latitude pairs between the WGS-84, GCJ-02 and BD-09 systems; every method
 * takes and returns longitude first. The WGS-84/GCJ-02 pair shares outOfChina, which passes points
 * outside a bounding box through unchanged, and transformLat/transformLon, which give an offset
 * around 105°E, 35°N that is then scaled to degrees. The BD-09 pair works in polar form around a
 * fixed shift and has no bounding-box test.
 */
package app.util;

public final class CoordinateTransform {

    //定义一些常量
    private static double pi = 3.1415926535897932384626;
    private static double a = 6378245.0;
    private static double ee = 0.00669342162296594323;
    /**
     * xPi scales the coordinates inside the small sine and cosine corrections of the two BD-09
     * conversions.
     */
    private static double xPi = 52.35987755982988;

    public static Double[] bd09ToGcj02(Double lng, Double lat){
        // Undoes the fixed BD-09 shift, then removes the small radius and angle corrections in
        // polar form before converting back to Cartesian.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new Double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }

    public static Double[] gcj02ToBd09(Double lng, Double lat){
        // Mirror of bd09ToGcj02: the corrections are added, and the fixed shift is applied after
        // the polar step.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return new Double[]{z * Math.cos(theta) + 0.0065,z * Math.sin(theta) + 0.006};
    }

    /**
     * 从坐标中减去偏移量
     */
    public static Double[] gcj02ToWgs84(Double lng, Double lat) {
        if (outOfChina(lng, lat)) {
            return new Double[]{lng, lat};
        } else {
            // The offsets are evaluated at the GCJ-02 point itself, because the WGS-84 point is
            // not known yet.
            double dLat = transformLat(lng - 105.0, lat - 35.0);
            double dLon = transformLon(lng - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Converts the offsets to degrees: latitude divides by the meridian radius
            // a(1−ee)/magic^1.5, longitude by the parallel radius a/√magic·cos(lat).
            dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
            dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
            double mgLat = lat + dLat;
            double mgLon = lng + dLon;
            // lng*2 − (lng + dLon) equals lng − dLon, so the offset is subtracted once rather than
            // refined toward an exact inverse.
            return new Double[]{lng * 2 - mgLon, lat * 2 - mgLat};
        }
    }

    /**
     * A bounding-box test only; the comparisons are strict, so a point lying exactly on a bound
     * counts as inside.
     */
    private static boolean outOfChina(Double lng, Double lat) {
        // 纬度0.8293~55.8271,经度72.004~137.8347
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static Double transformLat(double x, double y) {
        // x and y are degrees east of 105° and north of 35°; a polynomial term is followed by
        // three sine series.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static Double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 对wgs84坐标加上偏移量
     */
    public static Double[] wgs84ToGcj02(Double wgsLon, Double wgsLat) {
        if (outOfChina(wgsLon, wgsLat)) {
            return new Double[]{wgsLon, wgsLat};
        } else {
            // Same offset computation as gcj02ToWgs84, but evaluated at the WGS-84 input and added
            // instead of subtracted.
            double latOffset = transformLat(wgsLon - 105.0, wgsLat - 35.0);
            double lngOffset = transformLon(wgsLon - 105.0, wgsLat - 35.0);
            double radLat = wgsLat / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            latOffset = (latOffset * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
            lngOffset = (lngOffset * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
            double offsetLat = wgsLat + latOffset;
            double offsetLng = wgsLon + lngOffset;
            return new Double[]{offsetLng, offsetLat};
        }
    }

}
