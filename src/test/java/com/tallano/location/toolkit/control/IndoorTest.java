/*
 * Runs a client in INDOORS_BE mode and checks that it locates by Bluetooth sightings alone.
 * Sightings are fed again on every poll until a location arrives; StubServer's log line must then
 * show two devices and no GNSS, Wi-Fi or cell data, and the latitude must be near 39.9073. Turning
 * the screen off and on restarts the scanner, and the same devices must not be reported again
 * within 10 s.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import location.client.LocationClientOption;
import location.client.LocationMode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * Indoor mode reports the Bluetooth devices seen in the last 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorTest {
    @BeforeClass
    public static void stub() throws Exception {
        StubServer.start();
    }

    @Test
    public void indoorModeLocatesByTheBeaconsSeen() throws Exception {
        Host.start();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.INDOORS_BE);
        Recorder recorder = Recorder.track(option);
        Host.wifiScan("0a:00:00:00:00:01", -50);
        // Sightings are repeated each round so that two devices stay inside the 3 s window until
        // the first location arrives.
        assertTrue(Host.await(() -> Host.bluetoothSighting("0B:00:00:00:00:01", -60, "0B:00:00:00:00:02", -70)
                && !recorder.locations.isEmpty(), 30000));
        // A short wait suffices, since the request was logged before the location reached the
        // recorder.
        String line = StubServer.awaitLine(l -> l.contains("bluetooths=2"), 1000);
        assertNotNull(StubServer.lines().toString(), line);
        // The Wi-Fi scan above must not be sent: only the two beacons count.
        assertTrue(line, line.contains("gnss=0 wifis=0 cells=0 bluetooths=2 -> bluetooth 116.396"));
        assertEquals(39.9073, recorder.locations.get(0).getLatitude(), 1e-3);
        // The scanner starts afresh with the screen; devices of earlier rounds are not sent again.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        // No line with bluetooths=2 may appear in the next 10 s.
        assertTrue(Host.quiet("bluetooths=2", 10000));
        recorder.client.stopLocating();
    }
}
