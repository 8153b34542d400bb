/*
 * Polygon geometry that stores one list of GeoPoint and writes it as GeoJSON with the type
 * "Polygon".
 */
package locationreport;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ring of points, written as a GeoJSON polygon.
 */
public class PolygonGeometry implements Geometry<List<GeoPoint>> {
    private List<GeoPoint> points;

    public PolygonGeometry() {
    }

    /**
     * Returns the very list setPoint stored, not a copy.
     */
    public List<GeoPoint> getPoints() {
        return points;
    }

    @Override
    public void setPoint(List<GeoPoint> points) {
        this.points = points;
    }

    @Override
    public String getType() {
        return "Polygon";
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray ring = new JSONArray();
            // With no points set, the ring is empty.
            if (points != null) {
                for (GeoPoint point : points) {
                    ring.put(point.getCoordinates());
                }
            }
            jsonObj.put("type", getType());
            // Wrapping the ring gives [[[lon,lat],...]], the shape FenceEvent.fromJson reads back
            // through index 0.
            jsonObj.put("coordinates", new JSONArray().put(ring));
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
