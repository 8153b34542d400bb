package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import location.client.LocationClientOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * Job 15: screen off stops the ticks, screen on restarts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Test
    public void screenOffStopsTheTicksAndScreenOnRestartsThem() throws Exception {
        StubServer.start();
        Host.start();
        Recorder recorder = Recorder.track(new LocationClientOption());
        Host.wifiScan("0a:00:00:00:00:01", -50);
        assertTrue(recorder.awaitLocations(1));
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertTrue(Host.quiet("/positioning/", 6000));
        int delivered = recorder.locations.size();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(Host.await(() -> recorder.locations.size() > delivered, 30000));
        recorder.client.stopLocating();
    }
}
