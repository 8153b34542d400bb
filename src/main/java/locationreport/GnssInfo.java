/*
 * Holds one satellite fix: point, accuracy, bearing, speed, timestamp and the validity and mock
 * flags. toJson writes them all as one JSON object.
 */
package locationreport;

import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS定位信息
 */
public class GnssInfo implements JsonConvertible {
    /**
     * Starts as a point at 0,0, so it is never null unless replaced.
     */
    public GeoPoint point = new GeoPoint();
    public float accuracy = 0;
    public int bearing = 0;
    public float speed = 0;
    public long timestamp = 0;
    public boolean valid = false;
    public boolean fromMockProvider = false;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("point", JsonUtils.toJsonObject(point));
            jsonObj.putOpt("accuracy", accuracy);
            jsonObj.putOpt("bearing", bearing);
            jsonObj.putOpt("speed", speed);
            jsonObj.putOpt("timestamp", timestamp);
            jsonObj.putOpt("valid", valid);
            jsonObj.putOpt("fromMockProvider", fromMockProvider);
        } catch (JSONException e) {
        }
        // A NaN or infinite accuracy or speed throws, and the keys after it are left out.
        return jsonObj;
    }
}
