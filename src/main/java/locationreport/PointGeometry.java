/*
 * Wraps a single GeoPoint as a geometry of type Point and serializes it as a type plus
 * coordinates.
 */
package locationreport;

import org.json.JSONException;
import org.json.JSONObject;

public class PointGeometry implements Geometry<GeoPoint> {
    private GeoPoint point;


    public PointGeometry() {
    }

    @Override
    public JSONObject toJson() {
        // Returns null rather than a partial object when put fails. The point must be set first
        // because it is dereferenced.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", getType());
            jsonObj.put("coordinates", this.point.getCoordinates());
            return jsonObj;
        } catch (JSONException e) {
            return null;
        }
    }

    public GeoPoint getPoint() {
        return point;
    }

    @Override
    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    @Override
    public String getType() {
        return "Point";
    }

}
