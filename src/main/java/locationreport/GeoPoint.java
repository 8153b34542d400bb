/*
 * Serializable coordinate with longitude, latitude and altitude, all 0 by default. It is written
 * either as a GeoJSON position array or as a keyed JSON object.
 */
package locationreport;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 坐标点
 */
public class GeoPoint implements JsonConvertible, Serializable {
    public double longitude = 0;
    public double latitude = 0;
    public double altitude = 0;

    public GeoPoint() {
    }

    /**
     * Altitude stays 0.
     */
    public GeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * GeoJSON order: longitude first.
     */
    public JSONArray getCoordinates() {
        JSONArray coordinates = new JSONArray();
        try {
            // A NaN or infinite value throws here, leaving the array without it.
            coordinates.put(longitude);
            coordinates.put(latitude);
        } catch (JSONException e) {
        }
        return coordinates;
    }

    /**
     * The keys LocationFix reads from "point".
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // As in getCoordinates, a NaN or infinite value throws, and the keys after it are left
            // out.
            jsonObj.putOpt("longitude", longitude);
            jsonObj.putOpt("latitude", latitude);
            jsonObj.putOpt("altitude", altitude);
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
