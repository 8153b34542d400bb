/*
 * Holds a latitude and longitude as doubles, with an optional coordinate-system name. toCoordinate
 * converts the point to a locationreport.GeoPoint and turns the coordinates into GCJ-02 when they
 * are tagged as BD-09 or WGS-84.
 */
package location.client;

import android.text.TextUtils;

import app.util.CoordinateTransform;

/**
 * 地理坐标
 */


public class GeoPoint {
    private double longitude = 0;
    private double latitude = 0;
    private String coordType;

    /**
     * With no coordType, or with any name other than "bd09" or "wgs84", the values are passed
     * through unchanged in longitude, latitude order. Converted results are narrowed to float
     * before the point is built.
     */
    locationreport.GeoPoint toCoordinate() {

        if (coordType == null || TextUtils.isEmpty(coordType)) {
            return new locationreport.GeoPoint(longitude, latitude);
        }

        if (coordType.equals("bd09")) {
            Double[] v = CoordinateTransform.bd09ToGcj02(longitude, latitude);
            return new locationreport.GeoPoint(v[0].floatValue(), v[1].floatValue());
        }

        if (coordType.equals("wgs84")) {
            Double[] v = CoordinateTransform.wgs84ToGcj02(longitude, latitude);
            return new locationreport.GeoPoint(v[0].floatValue(), v[1].floatValue());
        }


        return new locationreport.GeoPoint(longitude, latitude);
    }

    @Override
    public String toString() {
        return "lat:" + latitude + "lon:" + longitude;

    }

    public GeoPoint(double lat, double lon) {
        this.latitude = lat;
        this.longitude = lon;
    }

    /**
     * Both coordinates are cast to float, so any precision beyond float is lost in the copy.
     */
    public GeoPoint(locationreport.GeoPoint v) {
        latitude = (float) v.latitude;
        longitude = (float) v.longitude;
    }

    public GeoPoint() {

    }
}
