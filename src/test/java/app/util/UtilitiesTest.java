/*
 * Checks the small helpers the location code relies on, each test standing alone with no server:
 * coordinate conversions among the wgs84, gcj02 and bd09 systems, polygon and distance checks on
 * GeoPoint, MD5 digests, Wi-Fi scan similarity, Bluetooth confidence blending, typed serialization
 * and the SharedPreferences location cache. Robolectric supplies ScanResult and Context without a
 * device. SimilarityMatcher keeps its reference in static state, so its test clears that state at
 * the end.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import locationreport.BluetoothDevice;
import locationreport.GeoPoint;
import locationreport.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import wifiscan.WifiScanResult;

/**
 * The utilities the SDK's callers rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void coordinateTransformsRoundTrip() {
        Double[] bd09 = CoordinateTransform.gcj02ToBd09(116.3975, 39.9085);
        // Converting into bd09 and back must return the start point to within 1e-5 degrees, about
        // a metre of latitude.
        Double[] back = CoordinateTransform.bd09ToGcj02(bd09[0], bd09[1]);
        assertEquals(116.3975, back[0], 1e-5);
        assertEquals(39.9085, back[1], 1e-5);
        Double[] offset = CoordinateTransform.wgs84ToGcj02(116.3975, 39.9085);
        // The forward wgs84 conversion must move this point by more than 1e-4 degrees of
        // longitude, so it is not the identity here.
        assertTrue(Math.abs(offset[0] - 116.3975) > 1e-4);
        Double[] removed = CoordinateTransform.gcj02ToWgs84(offset[0], offset[1]);
        // The inverse is checked to 1e-4, ten times looser than the bd09 round trip above.
        assertEquals(116.3975, removed[0], 1e-4);
        assertEquals(39.9085, removed[1], 1e-4);
        // The test expects this point to come back with no shift at all, since the tolerance is
        // exactly zero.
        assertEquals(2.35, CoordinateTransform.gcj02ToWgs84(2.35, 48.85)[0], 0);
    }

    @Test
    public void geoUtilsJudgePolygonsAndDistances() {
        List<GeoPoint> square = Arrays.asList(new GeoPoint(0, 0), new GeoPoint(1, 0), new GeoPoint(1, 1), new GeoPoint(0, 1));
        assertEquals(0, GeoUtils.isOutsidePolygon(new GeoPoint(0.5, 0.5), square));
        assertEquals(0, GeoUtils.isOutsidePolygon(new GeoPoint(1, 1), square));
        assertEquals(1, GeoUtils.isOutsidePolygon(new GeoPoint(1.5, 0.5), square));
        // Both points lie on the zero line of the second coordinate, so one degree along the first
        // is expected to be about 111200 m, give or take 50.
        assertEquals(111200, GeoUtils.distanceBetween(new GeoPoint(0, 0), new GeoPoint(1, 0)), 50);
        assertEquals(0, GeoUtils.distanceBetween(new GeoPoint(116.4, 20.29), new GeoPoint(116.4, 20.29)), 0);
        // 0.001 degree is about 111.2 m, so a 112 m limit is not exceeded (0) and a 110 m limit is
        // (1).
        assertEquals(0, GeoUtils.isBeyondDistance(new GeoPoint(0, 0), new GeoPoint(0.001, 0), 112));
        assertEquals(1, GeoUtils.isBeyondDistance(new GeoPoint(0, 0), new GeoPoint(0.001, 0), 110));
    }

    @Test
    public void md5IsThirtyTwoLowerHexDigits() {
        // The digest must come back as exactly 32 lowercase hex characters matching these fixed
        // values.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertEquals("02c096a1b4d71868ff4ce80343a5104b", Md5Util.md5("867530900010007"));
    }

    /**
     * Each entry gets SSID "ap" plus its index and a BSSID ending in that index, so scans built
     * here share identities position by position and differ only in signal level.
     */
    private static Vector<WifiScanResult> scan(int... levels) {
        Vector<WifiScanResult> scan = new Vector<>();
        for (int i = 0; i < levels.length; i++) {
            ScanResult result = new ScanResult();
            result.SSID = "ap" + i;
            result.BSSID = "0a:00:00:00:00:0" + i;
            result.level = levels[i];
            scan.add(new WifiScanResult(result));
        }
        return scan;
    }

    @Test
    public void similarityMatcherComparesWithTheReference() {
        SimilarityMatcher.setReferenceVector(scan(-40, -60, -80));
        // Level differences of 2, 1 and 1 dBm, in the same order, count as a match.
        assertTrue(SimilarityMatcher.matchesReference(scan(-42, -61, -79)));
        // The same three levels in reverse order must not match, so levels are compared per access
        // point, not as a set.
        assertFalse(SimilarityMatcher.matchesReference(scan(-80, -60, -40)));
        assertFalse(SimilarityMatcher.matchesReference(null));
        SimilarityMatcher.setReferenceVector(null);
        // With the reference cleared, even an identical scan no longer matches.
        assertFalse(SimilarityMatcher.matchesReference(scan(-40, -60, -80)));
    }

    @Test
    public void confidenceBlendsOnlyAFreshSighting() {
        BluetoothDevice device = new BluetoothDevice();
        device.confidence = 100;
        device.timeStamp = 10000;
        // The sighting is 2000 ms old, so the result is blended: 50 × 0.14 + 100 × 0.86 = 7 + 86 =
        // 93.
        assertEquals((int) (50 * 0.14f + (float) (100 * 0.86)), ConfidenceAdjuster.adjustConfidence(50, 12000, device));
        // A sighting 3001 ms old is no longer fresh, and the input confidence 50 comes back
        // unchanged.
        assertEquals(50, ConfidenceAdjuster.adjustConfidence(50, 13001, device));
        assertEquals(50, ConfidenceAdjuster.adjustConfidence(50, 12000, null));
    }

    @Test
    public void serializationRoundTripsAndRefusesOtherTypes() {
        SdkConfig config = new SdkConfig();
        config.priority = 2;
        byte[] bytes = SerializationUtils.serialize(config);
        assertEquals(2, SerializationUtils.deserialize(bytes, SdkConfig.class).priority);
        // Asking for a different class than the one written yields null instead of an exception.
        assertNull(SerializationUtils.deserialize(bytes, GeoPoint.class));
        assertNull(SerializationUtils.deserialize(null, SdkConfig.class));
    }

    @Test
    public void locationCacheKeepsAnswersForAnHour() {
        Context context = Host.app();
        // The JSON key point is read back through position.coordinates.
        String answer = "{\"location\":{\"position\":{\"point\":{\"longitude\":116.1,\"latitude\":39.1},\"source\":\"cell\"}}}";
        LocationCache.cacheFastLocation(answer, "r1", context);
        assertEquals(116.1, LocationCache.loadFastLocation(context).location.position.coordinates.longitude, 0);
        // The fast location is stored apart from the per-key cache, so caching it leaves
        // loadLocation empty.
        assertNull(LocationCache.loadLocation(context, "com.tallano.location.appkey"));
        LocationCache.cacheLocation(answer, "r2", context, "com.tallano.location.appkey");
        assertEquals("cell", LocationCache.loadLocation(context, "com.tallano.location.appkey").source);
        // The preferences file is named by the key passed to cacheLocation; backdating its
        // timestamp to one millisecond past an hour must make the entry expire.
        context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE).edit()
                .putLong("cached_location_timestamp", System.currentTimeMillis() - 3600001).commit();
        assertNull(LocationCache.loadLocation(context, "com.tallano.location.appkey"));
    }
}
