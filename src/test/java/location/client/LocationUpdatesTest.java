/*
 * Runs full location tracking against the stub server: a bind, hybrid Wi-Fi updates, the location
 * cache, answers carrying events, conversion to other coordinate types, and the scenario report a
 * tenant gets. run() binds WzService with the given meta-data, starts a Recorder with the given
 * options, and then sends a two-AP Wi-Fi scan. That scan is what makes the stub return its mall
 * position. Every test must call run(), because the @After method ends the run through the
 * recorder and service fields it sets.
 */
package location.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tallano.location.WzService;

import app.util.CoordinateTransform;
import app.util.LocationCache;
import app.util.TrackManager;

import locationreport.EventContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * Bind, hybrid updates, coordinate types and the scenario report.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesTest {
    /**
     * The position, in the coordinates the stub returns, that the stub computes for the two-AP
     * scan sent by run(). The other tests compare against it or convert it.
     */
    private static final double MALL_LONGITUDE = 116.397527;
    private static final double MALL_LATITUDE = 39.908527;
    private Recorder recorder;
    private WzService service;

    @BeforeClass
    public static void stub() throws Exception {
        StubServer.start();
    }

    @After
    public void stop() {
        // Assumes run() was called; recorder is not null-checked here as it is in ErrorsTest.
        Host.end(recorder.client, service);
    }

    private Recorder run(LocationClientOption option, String... metaData) {
        service = Host.start(metaData);
        recorder = Recorder.track(option);
        // Two access points, which the stub logs as wifis=2.
        Host.wifiScan("0a:00:00:00:00:01", -50, "0a:00:00:00:00:02", -40);
        return recorder;
    }

    @Test
    public void hybridModeDeliversThePositionTheStubComputedFromTheScan() throws Exception {
        Recorder recorder = run(new LocationClientOption());
        assertTrue("errors " + recorder.errors, recorder.awaitLocations(1));
        TrackLocation location = recorder.locations.get(0);
        assertEquals(MALL_LONGITUDE, location.getLongitude(), 1e-5);
        assertEquals(MALL_LATITUDE, location.getLatitude(), 1e-5);
        // The stub's answer carries an accuracy of 30 m, and it must reach TrackLocation
        // unchanged.
        assertEquals(30f, location.getAccuracy(), 0.01f);
        assertEquals("1 Sunrise Avenue, Level 2", location.getEntityName());
        // The stub logs each request. The line must show that both scanned access points were
        // sent, and the test waits up to 1 s for it.
        assertNotNull(StubServer.awaitLine(line -> line.contains("wifis=2"), 1000));
    }

    @Test
    public void serviceLogsTheImeiOnlyAsAHash() {
        // Sets a device IMEI before the service starts, so the service reads it during the bind.
        shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "867530900010007");
        run(new LocationClientOption());
        // The service must log the key imeiNew, but the raw IMEI string must appear in no log
        // line.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("imeiNew")));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains("867530900010007")));
    }

    @Test
    public void cachedLocationComesFirstWhenTheCacheIsEnabled() throws Exception {
        // Seeds the cache for the app key with an answer whose longitude is 116.1. This differs
        // from the mall position, so the two deliveries can be told apart.
        LocationCache.cacheLocation("{\"location\":{\"position\":{\"point\":{\"longitude\":116.1,\"latitude\":39.1},\"source\":\"wifi\"}}}",
                "", Host.app(), "com.tallano.location.appkey");
        LocationClientOption option = new LocationClientOption();
        option.setLocationCacheEnabled(true);
        Recorder recorder = run(option);
        // Read without waiting: with the cache enabled, the cached location is already delivered
        // when run() returns.
        assertEquals(116.1, recorder.locations.get(0).getLongitude(), 1e-9);
        assertTrue(recorder.awaitLocations(2));
        // The live answer from the stub follows as the second delivery.
        assertEquals(MALL_LONGITUDE, recorder.locations.get(1).getLongitude(), 1e-5);
    }

    @Test
    public void cachedRunResultKeepsItsAccuracy() throws Exception {
        // The first run, without the cache option, still stores its result. stop() then ends that
        // run before the second one binds.
        assertTrue(run(new LocationClientOption()).awaitLocations(1));
        stop();
        LocationClientOption option = new LocationClientOption();
        option.setLocationCacheEnabled(true);
        // The first delivery of the cached run is the stored result, and its 30 m accuracy must
        // have survived caching.
        TrackLocation cached = run(option).locations.get(0);
        assertEquals(MALL_LONGITUDE, cached.getLongitude(), 1e-5);
        assertEquals(30f, cached.getAccuracy(), 0.01f);
    }

    @Test
    public void answerWithEventsReachesTheApp() throws Exception {
        Recorder recorder = run(new LocationClientOption());
        assertTrue(recorder.awaitLocations(1));
        // Feeds TrackManager an answer that carries an events array and longitude 116.1, as if it
        // came from the server.
        TrackManager.getInstance().sendTrack(new EventContext(new JSONObject("{\"events\":[{\"id\":\"e1\",\"name\":\"sale\"}],"
                + "\"location\":{\"position\":{\"point\":{\"longitude\":116.1,\"latitude\":39.1},\"source\":\"wifi\"}}}"), ""));
        // Compared with == because 116.1 is parsed from the same literal text.
        assertTrue(Host.await(() -> recorder.locations.stream().anyMatch(location -> location.getLongitude() == 116.1), 10000));
    }

    @Test
    public void bd09AndWgs84ResultsComeConverted() throws Exception {
        // The expected results are computed by converting the stub's mall position (GCJ-02) with
        // the same CoordinateTransform methods, one per entry of types.
        Double[][] expected = {CoordinateTransform.gcj02ToBd09(MALL_LONGITUDE, MALL_LATITUDE), CoordinateTransform.gcj02ToWgs84(MALL_LONGITUDE, MALL_LATITUDE)};
        String[] types = {"bd09", "wgs84"};
        for (int i = 0; i < types.length; i++) {
            LocationClientOption option = new LocationClientOption();
            option.setCoordType(types[i]);
            Recorder recorder = run(option);
            assertTrue(recorder.awaitLocations(1));
            assertEquals(types[i], expected[i][0], recorder.locations.get(0).getLongitude(), 1e-5);
            assertEquals(types[i], expected[i][1], recorder.locations.get(0).getLatitude(), 1e-5);
            // Each coordinate type needs its own run, so this run is ended before the next
            // iteration binds again. The @After method ends the last one a second time.
            stop();
        }
    }

    @Test
    public void tenantGetsTheScenarioReport() throws Exception {
        // A meta-data pair for the tenant is added after the app key that Host.start puts first.
        Recorder recorder = run(new LocationClientOption(), "com.tallano.location.tenant", "https://api.location.example");
        assertTrue(recorder.awaitLocations(1));
        // The stub must log the scenario report request with status 200, source wifi and the mall
        // longitude, within 10 s.
        assertNotNull(StubServer.awaitLine(line -> line.contains("/location/hub/v1/products/sdk/scenarios 200 scenario report wifi 116.3975"), 10000));
    }
}
