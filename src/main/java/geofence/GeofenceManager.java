/*
 * A process-wide singleton that holds up to ten fences and turns positions into fence events.
 * addFence stores a fence under its id. judge tests a position against every fence and compares
 * the outcome with the inside set, which records the fence ids the previous judgement found the
 * position in, to choose ENTER, STAY or OUT. Fences live in a copy-on-write list and the inside
 * set is concurrent, while adding and judging also share the instance lock.
 */
package geofence;

import android.content.Context;
import android.text.TextUtils;

import app.util.GeoUtils;

import location.client.GeofenceStatus;

import locationreport.GeoFence;
import locationreport.GeoPoint;
import locationreport.FenceEvent;
import locationreport.Geometry;
import locationreport.OnlineState;
import locationreport.PointGeometry;
import locationreport.PolygonGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 围栏管理: holds up to MAX_FENCES fences and judges positions against them on the device.
 */
public class GeofenceManager {
    static final int MAX_FENCES = 10;
    private static final GeofenceManager instance = new GeofenceManager();
    private final List<GeoFence> fences = new CopyOnWriteArrayList<>();
    private final Set<String> inside = ConcurrentHashMap.newKeySet();
    private int mode;
    private Context context;

    private GeofenceManager() {
    }

    public static GeofenceManager getInstance() {
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * The fence's id, a new one when it has none; "" once MAX_FENCES are held.
     */
    public synchronized String addFence(GeoFence fence) {
        if (fences.size() >= MAX_FENCES) {
            return "";
        }
        // The id is written back into the caller's fence object, and judge uses it as the key in
        // inside.
        if (TextUtils.isEmpty(fence.id)) {
            fence.id = UUID.randomUUID().toString();
        }
        fences.add(fence);
        return fence.id;
    }

    /**
     * One event per fence the position is in (ENTER, then STAY) or has just left (OUT).
     */
    public synchronized List<FenceEvent> judge(GeoPoint position) {
        List<FenceEvent> events = new ArrayList<>();
        for (GeoFence fence : fences) {
            boolean isIn = contains(fence, position);
            // add returns false when the id was already present and remove returns true when it
            // was there, so wasIn holds the previous state. Inside and newly added gives ENTER,
            // inside and already present gives STAY, outside and removed gives OUT, and outside
            // and absent gives no event.
            boolean wasIn = isIn ? !inside.add(fence.id) : inside.remove(fence.id);
            if (!isIn && !wasIn) {
                continue;
            }
            FenceEvent event = new FenceEvent();
            event.action = isIn ? (wasIn ? GeofenceStatus.STAY : GeofenceStatus.ENTER) : GeofenceStatus.OUT;
            event.onlineState = OnlineState.ONLINE;
            event.geoFence = fence;
            events.add(event);
        }
        return events;
    }

    /**
     * A circle: the PointGeometry centre and the radius; a polygon: its points.
     */
    private static boolean contains(GeoFence fence, GeoPoint position) {
        if (fence.geometries == null || fence.geometries.isEmpty()) {
            return false;
        }
        // Only the first geometry counts, and a circle needs both a positive radius and a
        // PointGeometry centre.
        Geometry geometry = fence.geometries.get(0);
        if (fence.radius > 0 && geometry instanceof PointGeometry) {
            return GeoUtils.isBeyondDistance(((PointGeometry) geometry).getPoint(), position, fence.radius) == 0;
        }
        if (geometry instanceof PolygonGeometry && ((PolygonGeometry) geometry).getPoints() != null) {
            return GeoUtils.isOutsidePolygon(position, ((PolygonGeometry) geometry).getPoints()) == 0;
        }
        return false;
    }
}
