/*
 * Parses a position fix from server JSON (a point plus accuracy, motion and source fields) and
 * writes back a reduced form. Parsing happens only when a point with both longitude and latitude
 * is present; otherwise every field keeps its default, with heading at -1 and coordinates null.
 * Parse failures inside that branch are swallowed, so a bad value leaves the later fields at their
 * defaults instead of failing construction.
 */
package locationreport;

import java.io.Serializable;

import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationFix implements JsonConvertible, Serializable {
    /**
     * 设备的坐标
     */
    public GeoPoint coordinates;
    /**
     * 空间参照
     */
    public String spatialReference;
    /**
     * GPS的可信度标识
     */
    public double confidence = 0;
    /**
     * 精确度
     */
    public double accuracy = 0;
    /**
     * 竖直方向的精确度
     */
    public double verticalAccuracy = 0;
    /**
     * 设备移动的速度
     */
    public double velocity = 0;
    /**
     * 速度的精确度
     */
    public double velocityAccuracy = 0;
    /**
     * 设备移动的方向
     */
    public double heading = -1;
    /**
     * 方向的精确度
     */
    public double headingAccuracy = 0;
    /**
     * GPS 时间
     */
    public long timestamp = 0;
    /**
     * 数据来源
     */
    public String source = "";
    public boolean hasGnss;
    public double distance = 0;

    /**
     * jsonObj must be non-null because the first statement dereferences it. A 'point' value that
     * is not a JSONObject makes the cast throw outside any try.
     */
    public LocationFix(JSONObject jsonObj) {
        JSONObject point = (JSONObject) jsonObj.opt("point");
        if (point != null) {
            Object longitudeObj = point.opt("longitude");
            Object latitudeObj = point.opt("latitude");
            Object altitudeObj = point.opt("altitude");
            if (longitudeObj != null && latitudeObj != null) {
                try {
                    coordinates = new GeoPoint();
                    try {
                        // Coordinates may arrive as numbers or as numeric strings; both go through
                        // String.valueOf and then Double.valueOf, so "116.4" and 116.4 both give
                        // 116.4. A failure here leaves the coordinates unset, and parsing
                        // continues.
                        coordinates.longitude = Double.valueOf(String.valueOf(longitudeObj));
                        coordinates.latitude = Double.valueOf(String.valueOf(latitudeObj));
                    } catch (Exception ignored) {

                    }
                    if (altitudeObj != null) {
                        // Unlike the coordinates, an unparsable altitude throws to the outer catch
                        // and skips every field below it, such as timestamp, source and accuracy.
                        coordinates.altitude = Double.valueOf(String.valueOf(altitudeObj));
                    } else {
                        coordinates.altitude = 0;
                    }
                    timestamp = jsonObj.optLong("timestamp");
                    try {
                        source = jsonObj.optString("source");
                    } catch (Exception ignored) {

                    }
                    spatialReference = jsonObj.optString("spatialReference");
                    // optDouble without a fallback returns NaN when the key is missing, so
                    // confidence, accuracy and the other plain reads become NaN instead of keeping
                    // 0. Velocity and heading pass explicit fallbacks of 0 and -1.
                    confidence = jsonObj.optDouble("confidence");
                    try {
                        accuracy = jsonObj.optDouble("accuracy");
                    } catch (Exception ignored) {

                    }
                    try {
                        verticalAccuracy = jsonObj.optDouble("verticalAccuracy");
                    } catch (Exception ignored) {

                    }
                    velocity = jsonObj.optDouble("velocity", 0);
                    try {
                        velocityAccuracy = jsonObj.optDouble("velocityAccuracy");
                    } catch (Exception ignored) {

                    }
                    heading = jsonObj.optDouble("heading", -1);
                    headingAccuracy = jsonObj.optDouble("headingAccuracy");
                    hasGnss = jsonObj.optBoolean("hasGnss");
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Only source, timestamp, the point and the accuracy are written. Heading and the other parsed
     * fields do not go out.
     */
    @Override
    public JSONObject toJson() {
        // Source, timestamp, the point and accuracy are written in that order, so if accuracy is
        // NaN and put rejects it, the object returned still holds the first three.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("source", source);
            jsonObj.putOpt("timestamp", timestamp);
            jsonObj.putOpt("point", JsonUtils.toJsonObject(coordinates));
            jsonObj.putOpt("accuracy", accuracy);
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
