/*
 * Builds a geofence request whose stored geometry list holds one polygon. The polygon's vertices
 * are the given points, converted in order to the report format's coordinates.
 */
package location.client;

import locationreport.PolygonGeometry;

import java.util.ArrayList;
import java.util.List;

public class FenceBatchRequest extends AbstractTrackHolder {

    public FenceBatchRequest(List<GeoPoint> geoPointList) {
        this();
        buildPolygon(geoPointList);
    }

    public FenceBatchRequest() {
    }

    private void buildPolygon(List<GeoPoint> geoPointList) {

        // A new list replaces any geometries set earlier, so the store ends up with exactly one
        // polygon.
        store.geometries = new ArrayList<>();
        List<locationreport.GeoPoint> polygonList = new ArrayList<>();
        for (GeoPoint geoPoint : geoPointList) {
            locationreport.GeoPoint geoPointGeometry = geoPoint.toCoordinate();
            polygonList.add(geoPointGeometry);
        }
        PolygonGeometry polyGeometry=new PolygonGeometry();
        polyGeometry.setPoint(polygonList);
        store.geometries.add(polyGeometry);
    }

}
