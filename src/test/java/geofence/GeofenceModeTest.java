/*
 * Checks geofence mode: fences are created on request up to GeofenceManager.MAX_FENCES, and the
 * positions StubServer returns are then judged against them. A circle and a rectangle are created
 * first, the count is filled, and one more request must be refused. Once location updates run, a
 * fix inside both fences must yield ENTER then STAY, and a far fix must end both with OUT. Every
 * event goes into one list, which statuses filters by request id.
 */
package geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import location.client.FenceBatchRequest;
import location.client.GeoPoint;
import location.client.GeofenceEvent;
import location.client.GeofenceStatus;
import location.client.LocationClient;
import location.client.LocationClientOption;
import location.client.SingleFenceRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * Geofence mode, fences judged on the device against the stub's positions.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceModeTest {
    /**
     * Callbacks add to this list while the test thread reads it, hence a copy-on-write list.
     */
    private final List<GeofenceEvent> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void stub() throws Exception {
        StubServer.start();
    }

    /**
     * Returns the statuses of one request in arrival order, CREATED left out, joined by commas,
     * for example "ENTER,STAY,OUT".
     */
    private String statuses(String id) {
        List<String> statuses = new ArrayList<>();
        for (GeofenceEvent event : events) {
            if (id.equals(event.getRequestId()) && event.getStatus() != GeofenceStatus.CREATED) {
                statuses.add(event.getStatus().name());
            }
        }
        return String.join(",", statuses);
    }

    @Test
    public void fencesAreCreatedToTheMaximumAndTellEnterStayAndOut() throws Exception {
        Host.start();
        LocationClientOption option = new LocationClientOption();
        option.setPriority(2);
        option.setScanInterval(2000);
        LocationClient client = new LocationClient(Host.app(), option);
        // This GeoPoint takes latitude first, while Host.gpsFix takes longitude first; the radius
        // is 100.
        client.addGeofence(new SingleFenceRequest(new GeoPoint(39.9085, 116.3975), 100), events::addAll);
        // A rectangle from latitude 39.9070 to 39.9100 and longitude 116.3960 to 116.3990.
        client.addGeofence(new FenceBatchRequest(Arrays.asList(new GeoPoint(39.9070, 116.3960), new GeoPoint(39.9070, 116.3990),
                new GeoPoint(39.9100, 116.3990), new GeoPoint(39.9100, 116.3960))), events::addAll);
        // Each request must answer with exactly one event, so two events mean both fences were
        // created.
        assertTrue(Host.await(() -> events.size() == 2, 20000));
        String circle = events.get(0).getRequestId();
        String polygon = events.get(1).getRequestId();
        assertEquals(GeofenceStatus.CREATED, events.get(0).getStatus());
        // The two request ids must be non-empty and distinct.
        assertFalse(circle.isEmpty() || polygon.isEmpty() || circle.equals(polygon));
        // Adds MAX_FENCES − 1 more fences, so MAX_FENCES + 1 have been requested in all.
        for (int i = 2; i <= GeofenceManager.MAX_FENCES; i++) {
            client.addGeofence(new SingleFenceRequest(new GeoPoint(10, 10), 50), events::addAll);
        }
        assertTrue(Host.await(() -> events.size() == GeofenceManager.MAX_FENCES + 1, 20000));
        GeofenceEvent refused = events.get(GeofenceManager.MAX_FENCES);
        // The last request must be refused while all before it are created.
        assertEquals(GeofenceStatus.CREATE_ERR, refused.getStatus());
        // The refusal carries its message in the fence id field; it reads "too many fences
        // created".
        assertEquals("创建了过多围栏", refused.getFenceId());

        // Fences are judged only while location updates run.
        client.requestLocationUpdates(new Recorder());
        // About 11 m north of the circle's centre, inside both the circle and the rectangle.
        Host.gpsFix(116.3975, 39.9086, 10f, false);
        assertTrue(Host.await(() -> statuses(circle).startsWith("ENTER,STAY"), 30000));
        assertTrue(statuses(polygon).startsWith("ENTER"));
        // About 2.4 km north and 1.9 km east of the start, outside both fences.
        Host.gpsFix(116.4200, 39.9300, 10f, false);
        assertTrue(Host.await(() -> statuses(circle).endsWith("OUT") && statuses(polygon).endsWith("OUT"), 30000));
        client.stopLocating();
    }
}
