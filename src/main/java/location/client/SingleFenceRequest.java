package location.client;

import locationreport.PointGeometry;

import java.util.ArrayList;

public class SingleFenceRequest extends AbstractTrackHolder {

    public SingleFenceRequest(GeoPoint center, int radius) {
        this.buildFenceRequest(center);
        this.store.radius = radius;

    }

    /**
     * A single point geometry replaces any existing geometries. The radius is set after this.
     */
    private void buildFenceRequest(GeoPoint geoPoint) {

        this.store.geometries = new ArrayList<>();
        PointGeometry circle = new PointGeometry();
        circle.setPoint(geoPoint.toCoordinate());
        this.store.geometries.add(circle);
    }


}
