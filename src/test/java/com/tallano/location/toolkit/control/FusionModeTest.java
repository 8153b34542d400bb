/*
 * Runs a tracking client in BATTERY_SAVING mode against StubServer and checks that the answers
 * reach the listener filtered. A second, nearby answer is blended toward the earlier estimate
 * instead of replacing it, a jump that would need more than 35 m/s is refused with error 1010, and
 * a later nearby scan yields locations again. The steps must run in this order, because each scan
 * builds on the estimate the previous one left.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertTrue;

import location.client.LocationClientOption;
import location.client.LocationMode;
import location.client.TrackLocation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * Outside NORMAL_MODE the answers go through the fusion filter.
 */
@RunWith(RobolectricTestRunner.class)
public class FusionModeTest {
    @BeforeClass
    public static void stub() throws Exception {
        StubServer.start();
    }

    @Test
    public void answersAreSmoothedAndImplausibleJumpsRejected() throws Exception {
        Host.start();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.BATTERY_SAVING);
        Recorder recorder = Recorder.track(option);
        Host.wifiScan("0a:00:00:00:00:01", -50, "0a:00:00:00:00:02", -40);
        assertTrue(recorder.awaitLocations(1));
        // The latitude for both access points together, used as the reference for the pull below.
        double first = recorder.locations.get(0).getLatitude();
        // The stub puts access point 1 alone at 39.9082, about 36 m south.
        Host.wifiScan("0a:00:00:00:00:01", -50);
        assertTrue(Host.await(() -> last(recorder).getLatitude() < first - 1e-6, 30000));
        double pulled = last(recorder).getLatitude();
        // Blended, not replaced: the result must lie strictly between the raw 39.9082 and the
        // first latitude, with a margin of 1e-5.
        assertTrue("pulled " + pulled, pulled > 39.9082 + 1e-5 && pulled < first);
        // About 1.7 km away a few seconds later: faster than 35 m/s.
        Host.wifiScan("0a:00:00:00:00:11", -50, "0a:00:00:00:00:12", -50);
        // The far scan must produce error 1010 instead of a location.
        assertTrue(recorder.awaitError(1010));
        int count = recorder.locations.size();
        Host.wifiScan("0a:00:00:00:00:01", -50);
        // After the refusal, a nearby scan must again deliver a new location.
        assertTrue(Host.await(() -> recorder.locations.size() > count, 30000));
        // The new location must stay below 39.909, near the earlier track.
        assertTrue(last(recorder).getLatitude() < 39.909);
        recorder.client.stopLocating();
    }

    private static TrackLocation last(Recorder recorder) {
        return recorder.locations.get(recorder.locations.size() - 1);
    }
}
