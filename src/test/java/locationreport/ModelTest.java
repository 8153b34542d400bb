/*
 * Checks the location-report model classes. A full server answer, parsed into EventContext and
 * written back through toJson, must keep its fields. With priority 1 set in the global
 * ConfigHolder, an answer must be split into main and sub place. The records must have equals,
 * hash and clone that hold for null and other types. Fence events must be rebuilt by
 * FenceEvent.fromJson from their toEventString output. ANSWER is the shared fixture, and event()
 * and eventStrings() build and serialize the fence events.
 */
package locationreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util.ConfigHolder;

import com.tallano.location.toolkit.control.IndoorController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import location.client.GeofenceEvent;
import location.client.GeofenceStatus;
import location.client.TrackLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The model: answers round trip through EventContext, fence events through their event string.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    /**
     * An answer with every part the model reads: tags, address, a position with altitude and its
     * own timestamp, a place with a parent, and a nearby place with a straight-line distance.
     */
    private static final String ANSWER = "{\"id\":\"r1\",\"tags\":[{\"id\":\"t1\",\"name\":\"mall\"}],\"location\":{\"timestamp\":1700000000000,"
            + "\"address\":{\"name\":\"1 Sunrise Avenue\"},"
            + "\"position\":{\"point\":{\"longitude\":116.3975,\"latitude\":39.9085,\"altitude\":12.5},\"source\":\"wifi\",\"timestamp\":1700000000001,\"accuracy\":30},"
            + "\"place\":{\"id\":\"shop-1\",\"name\":\"Coffee Corner\",\"type\":\"shop\",\"category\":{\"id\":2001,\"name\":\"Cafe\"},"
            + "\"parent\":{\"id\":\"mall-1\",\"name\":\"Sunrise Mall\",\"type\":\"mall\",\"category\":{\"id\":1001,\"name\":\"Shopping mall\"}}},"
            + "\"nearbyPlaces\":[{\"name\":\"Lakeside Park\",\"type\":\"park\",\"distance\":{\"line\":11279}}]}}";

    @Test
    public void answerWrittenBackByToJsonKeepsItsFields() throws Exception {
        EventContext parsed = new EventContext(new JSONObject(ANSWER), "");
        // The second EventContext is built from parsed.toJson(), so the checks below cover parsing
        // and writing back together.
        EventContext again = new EventContext(parsed.toJson(), "");
        assertEquals("r1", again.id);
        assertEquals("wifi", again.source);
        assertEquals("t1", again.tags.get(0).id);
        // The location's timestamp and the position's timestamp differ by 1, so an assertion would
        // catch them being mixed up.
        assertEquals(1700000000000L, again.location.timestamp);
        assertEquals("1 Sunrise Avenue", again.location.address.name);
        GeoPoint point = again.location.position.coordinates;
        assertEquals(116.3975, point.longitude, 0);
        assertEquals(39.9085, point.latitude, 0);
        assertEquals(12.5, point.altitude, 0);
        assertEquals(1700000000001L, again.location.position.timestamp);
        assertEquals("shop-1", again.location.place.id);
        assertEquals(2001, again.location.place.category.id);
        assertEquals("Lakeside Park", again.location.nearbyPlaces.get(0).name);
        // Read from parsed: the distance object's line value, 11279, becomes the nearby place's
        // distance.
        assertEquals(11279, parsed.location.nearbyPlaces.get(0).distance, 0);
    }

    @Test
    public void strategyAnswerSplitsPlaceAndParent() throws Exception {
        SdkConfig strategy = new SdkConfig();
        strategy.priority = 1;
        // ConfigHolder is global state that EventContext reads while parsing. Priority 1 is set
        // just for this parse and replaced with a default SdkConfig right afterwards, so other
        // tests parse with the default.
        ConfigHolder.getInstance().setConfig(strategy);
        EventContext parsed = new EventContext(new JSONObject(ANSWER), "");
        ConfigHolder.getInstance().setConfig(new SdkConfig());
        assertEquals("mall-1", parsed.location.mainPlace.id);
        assertEquals("shop-1", parsed.location.subPlace.id);
        // With priority 1 the parent becomes mainPlace and the place itself becomes subPlace, and
        // place is left null.
        assertNull(parsed.location.place);
        // TrackLocation's first point is the main place, mall-1.
        assertEquals("mall-1", new TrackLocation(parsed).getFirstPoint().getId());
    }

    @Test
    public void recordsCompareHashAndCopySafely() {
        CellIdentity cell = new CellIdentity();
        // equals must answer false for null and for an object of another model type, not throw.
        assertFalse(cell.equals(null));
        assertFalse(cell.equals(new WifiAccessPoint()));
        ScreenKey first = new ScreenKey();
        first.controller = new IndoorController(RuntimeEnvironment.getApplication(), new SdkConfig());
        ScreenKey second = new ScreenKey();
        second.controller = new IndoorController(RuntimeEnvironment.getApplication(), new SdkConfig());
        // Two ScreenKeys with separate IndoorController instances are equal and share a hash, so
        // the set keeps one.
        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
        // A clone of a new SensorData has an empty, non-null values list.
        assertTrue(new SensorData().clone().values.isEmpty());
    }

    @Test
    public void fenceEventsSurviveTheirEventString() throws Exception {
        PointGeometry centre = new PointGeometry();
        centre.setPoint(new GeoPoint(116.3975, 39.9085));
        PolygonGeometry ring = new PolygonGeometry();
        // Three points, so the polygon comes back with exactly three points.
        ring.setPoint(Arrays.asList(new GeoPoint(116.396, 39.907), new GeoPoint(116.399, 39.907), new GeoPoint(116.399, 39.910)));
        List<FenceEvent> events = new ArrayList<>();
        events.add(event("circle", 100, GeofenceStatus.ENTER, centre));
        // Radius 0 for the polygon; only the circle needs a radius.
        events.add(event("polygon", 0, GeofenceStatus.OUT, ring));
        List<String> sent = eventStrings(events);

        FenceEvent circle = FenceEvent.fromJson(sent.get(0));
        assertEquals(GeofenceStatus.ENTER, circle.action);
        assertEquals(OnlineState.ONLINE, circle.onlineState);
        assertEquals(100, circle.geoFence.radius);
        assertEquals(39.9085, ((PointGeometry) circle.geoFence.geometries.get(0)).getPoint().latitude, 0);
        FenceEvent polygon = FenceEvent.fromJson(sent.get(1));
        assertEquals(GeofenceStatus.OUT, polygon.action);
        assertEquals(3, ((PolygonGeometry) polygon.geoFence.geometries.get(0)).getPoints().size());
        assertEquals(116.399, ((PolygonGeometry) polygon.geoFence.geometries.get(0)).getPoints().get(2).longitude, 0);
        // Text that is not an event gives null instead of an exception.
        assertNull(FenceEvent.fromJson("not an event"));
        // GeofenceEvent reports the status carried by the FenceEvent it wraps.
        assertEquals(GeofenceStatus.ENTER, new GeofenceEvent(circle).getStatus());
        assertEquals(GeofenceStatus.OUT, new GeofenceEvent(polygon).getStatus());
    }

    private static FenceEvent event(String id, int radius, GeofenceStatus action, Geometry geometry) {
        FenceEvent event = new FenceEvent();
        event.action = action;
        event.onlineState = OnlineState.ONLINE;
        event.geoFence = new GeoFence();
        event.geoFence.id = id;
        event.geoFence.radius = radius;
        // A mutable list holding the single geometry, for code that may add to it.
        event.geoFence.geometries = new ArrayList<>(Arrays.asList(geometry));
        return event;
    }

    private static ArrayList<String> eventStrings(List<FenceEvent> events) {
        ArrayList<String> strings = new ArrayList<>();
        for (FenceEvent event : events) {
            strings.add(event.toEventString());
        }
        return strings;
    }
}
