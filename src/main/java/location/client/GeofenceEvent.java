/*
 * Wraps a locationreport FenceEvent that arrives in a Bundle as a client-side geofence event.
 * parseEvents turns each JSON string into a FenceEvent and then into a GeofenceEvent. The
 * constructor derives the status, the online flag and a shape from the fence. The request id is
 * not held here: getRequestId and setRequestId read and write the wrapped fence's GeoFence id, so
 * the event and its fence share that value.
 */
package location.client;

import android.os.Bundle;

import locationreport.FenceEvent;
import locationreport.GeoFence;
import locationreport.Geometry;
import locationreport.OnlineState;
import locationreport.PointGeometry;
import locationreport.PolygonGeometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理围栏事件
 */
public class GeofenceEvent {

    private GeofenceStatus status;
    private boolean online;
    /**
     * Kept apart from the fence; only setFenceId writes it, so it is null for parsed events.
     */
    private String fenceId;
    private FenceEvent fence;
    private AbstractTrackHolder shape;

    /**
     * Never returns null. A missing or empty list gives an empty result, and entries that
     * FenceEvent.fromJson turns into null are skipped.
     */
    static List<GeofenceEvent> parseEvents(Bundle data) {
        ArrayList<String> list = data.getStringArrayList("BUNDLE_GEOFENCE_EVENT_LIST");
        List<GeofenceEvent> events = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (String s : list) {
                FenceEvent fence = FenceEvent.fromJson(s);
                if (fence != null) {
                    events.add(new GeofenceEvent(fence));
                }
            }
        }

        return events;
    }

    void setRequestId(String s) {
        this.fence.geoFence.id = s;
    }

    void setStatus(GeofenceStatus s) {
        this.status = s;
    }

    void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public GeofenceStatus getStatus() {
        return status;
    }

    public String getRequestId() {
        return fence.geoFence.id;
    }

    public String getFenceId() {
        return fenceId;
    }

    /**
     * Creates an empty fence and GeoFence so the request-id accessors have something to use.
     * Status, shape and fenceId stay null.
     */
    public  GeofenceEvent() {
        this.fence = new FenceEvent();
        this.fence.geoFence = new GeoFence();
    }

    public GeofenceEvent(FenceEvent fence) {
        this.fence = fence;

        // status stays null for any action other than these three.
        switch (fence.action) {

            case ENTER:
                this.status = GeofenceStatus.ENTER;
                break;
            case STAY:
                this.status = GeofenceStatus.STAY;
                break;
            case OUT:
                this.status = GeofenceStatus.OUT;
                break;
        }
        // online is true only for OnlineState.ONLINE.
        this.online = fence.onlineState == OnlineState.ONLINE;

        // Only the first geometry is used. A positive radius means a circle, and the geometry must
        // then be a PointGeometry; otherwise it must be a PolygonGeometry. A null or empty list
        // leaves shape null.
        List<Geometry> geos = fence.geoFence.geometries;
        if (geos != null && geos.size() > 0) {
            Geometry geo = geos.get(0);
            if (fence.geoFence.radius > 0) {
                PointGeometry pg = (PointGeometry) geo;
                this.shape = new SingleFenceRequest(new GeoPoint(pg.getPoint()), fence.geoFence.radius);

            } else {
                PolygonGeometry pgc = (PolygonGeometry) geo;//目前仅支出单个多边形
                List<GeoPoint> points = new ArrayList<>();
                if (pgc.getPoints() != null) {
                    for (locationreport.GeoPoint p : pgc.getPoints()) {
                        // Points are passed latitude first to match the client GeoPoint(lat, lon)
                        // constructor. A polygon with null points gives an empty list.
                        points.add(new GeoPoint(p.latitude, p.longitude));
                    }
                }
                this.shape = new FenceBatchRequest(points);
            }
        }

    }

}
