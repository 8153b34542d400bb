/*
 * Checks that screen broadcasts stop and restart positioning for the active request. The helper
 * sends screen off, requires silence from /positioning/ for 6 s, then sends screen on and requires
 * a new location. The first test also requires that a second off/on cycle leaves no more executor
 * threads than the first. The second test rebinds a new service after the old one is gone and
 * checks that the screen follows the controller of the latest request.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tallano.location.WzService;

import location.client.LocationClientOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * Screen off stops the ticks, screen on restarts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * A listener must receive a location before this is called, since growth of its count proves
     * the restart.
     */
    private static void screenOffThenOn(Recorder recorder) throws Exception {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertTrue(Host.quiet("/positioning/", 6000));
        int delivered = recorder.locations.size();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(Host.await(() -> recorder.locations.size() > delivered, 30000));
    }

    /**
     * The live threads of the schedulers' executors (and of the client's worker).
     */
    private static long poolThreads() {
        // Counts threads whose names begin with pool-, the prefix of the default thread factory in
        // java.util.concurrent.Executors.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("pool-")).count();
    }

    @Test
    public void screenOffStopsTheTicksAndScreenOnRestartsThem() throws Exception {
        StubServer.start();
        WzService service = Host.start();
        Recorder recorder = Recorder.track(new LocationClientOption());
        Host.wifiScan("0a:00:00:00:00:01", -50);
        assertTrue(recorder.awaitLocations(1));
        screenOffThenOn(recorder);
        long threads = poolThreads();
        screenOffThenOn(recorder);
        // A second off/on cycle must not leave more pool threads than the first one did.
        assertTrue(poolThreads() <= threads);
        Host.end(recorder.client, service);
    }

    @Test
    public void screenFollowsTheControllerOfTheLatestRequestAfterARebind() throws Exception {
        StubServer.start();
        WzService destroyed = Host.start();
        Recorder earlier = Recorder.track(new LocationClientOption());
        Host.wifiScan("0a:00:00:00:00:01", -50);
        assertTrue(earlier.awaitLocations(1));
        Host.end(earlier.client, destroyed);
        // Waits for the old service's thread to exit, so the new binding starts with no leftover
        // of it.
        assertTrue(Host.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("service-thread")), 5000));
        WzService service = Host.bindService();
        Recorder recorder = Recorder.track(new LocationClientOption());
        assertTrue(recorder.awaitLocations(1));
        recorder.client.stopLocating();
        // Stopping and requesting again makes this request the latest, whose controller the screen
        // must drive.
        recorder.client.requestLocationUpdates(recorder);
        screenOffThenOn(recorder);
        recorder.client.stopLocating();
        Host.idle();
        // After stopping, the stopped request must stay silent even though the helper above turned
        // the screen back on.
        assertTrue(Host.quiet("/positioning/", 6000));
        Host.end(recorder.client, service);
    }
}
