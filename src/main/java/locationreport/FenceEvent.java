/*
 * Converts a fence event to JSON text and back. toEventString writes action and onlineState by
 * enum name, plus the fence's id, radius and GeoJSON geometries. fromJson rebuilds the same fields
 * and chooses point or polygon geometry by each geometry's type. Writing swallows errors, while
 * any malformed part makes the whole parse return null.
 */
package locationreport;

import location.client.GeofenceStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 围栏事件: what happened to one fence.
 */
public class FenceEvent {
    public GeofenceStatus action;
    public OnlineState onlineState;
    public GeoFence geoFence;

    /**
     * The text TrackManager sends under code 17; fromJson reads it back.
     */
    public String toEventString() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Enum names are written so that valueOf can read them back.
            jsonObj.putOpt("action", action == null ? null : action.name());
            jsonObj.putOpt("onlineState", onlineState == null ? null : onlineState.name());
            if (geoFence != null) {
                JSONObject fence = new JSONObject();
                fence.putOpt("id", geoFence.id);
                // Radius is always written, even when 0.
                fence.put("radius", geoFence.radius);
                JSONArray geometries = new JSONArray();
                if (geoFence.geometries != null) {
                    for (Geometry geometry : geoFence.geometries) {
                        geometries.put(geometry.toJson());
                    }
                }
                fence.put("geometries", geometries);
                jsonObj.put("geoFence", fence);
            }
        } catch (Exception e) {
        }
        // After an error the text holds whatever keys were put before it.
        return jsonObj.toString();
    }

    /**
     * Null for text that is not a fence event.
     */
    public static FenceEvent fromJson(String text) {
        try {
            JSONObject jsonObj = new JSONObject(text);
            FenceEvent event = new FenceEvent();
            // action is required: a missing key or an unknown name throws and yields null.
            event.action = GeofenceStatus.valueOf(jsonObj.getString("action"));
            if (jsonObj.has("onlineState")) {
                event.onlineState = OnlineState.valueOf(jsonObj.getString("onlineState"));
            }
            // geoFence is required as well, while onlineState above is optional.
            JSONObject fence = jsonObj.getJSONObject("geoFence");
            event.geoFence = new GeoFence();
            // Without an id the id stays null; without a radius the radius is 0.
            event.geoFence.id = fence.optString("id", null);
            event.geoFence.radius = fence.optInt("radius");
            // After parsing, geometries is never null, though it may be empty.
            event.geoFence.geometries = new ArrayList<>();
            JSONArray geometries = fence.optJSONArray("geometries");
            for (int i = 0; geometries != null && i < geometries.length(); i++) {
                JSONObject geometry = geometries.getJSONObject(i);
                JSONArray coordinates = geometry.getJSONArray("coordinates");
                // Any type other than "Point" is read as a polygon from its first ring; for
                // example, [[[1,2],[3,4]]] gives the points (1,2) and (3,4).
                if ("Point".equals(geometry.optString("type"))) {
                    PointGeometry point = new PointGeometry();
                    point.setPoint(toPoint(coordinates));
                    event.geoFence.geometries.add(point);
                } else {
                    JSONArray ring = coordinates.getJSONArray(0);
                    ArrayList<GeoPoint> points = new ArrayList<>();
                    for (int j = 0; j < ring.length(); j++) {
                        points.add(toPoint(ring.getJSONArray(j)));
                    }
                    PolygonGeometry polygon = new PolygonGeometry();
                    polygon.setPoint(points);
                    event.geoFence.geometries.add(polygon);
                }
            }
            return event;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Index 0 is longitude and index 1 latitude, the order GeoPoint.getCoordinates writes;
     * altitude stays 0.
     */
    private static GeoPoint toPoint(JSONArray coordinates) throws Exception {
        return new GeoPoint(coordinates.getDouble(0), coordinates.getDouble(1));
    }
}
