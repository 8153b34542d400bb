/*
 * Checks strategy mode, chosen by priority 1, and the fence listener against StubServer's places.
 * A scan inside the places must lead to a scenarios request, two enter events and a 10 s scan
 * interval. A far scan must lead to two leave events, inner place first, and a 120 s Wi-Fi
 * interval. Quiet motion samples must then bring resent batches with at most one more request. The
 * steps must run in this order, as each builds on the state the previous one left.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import location.client.FenceListener;
import location.client.Geofence;
import location.client.LocationClientOption;
import location.client.TrackLocation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * Strategy mode and the fence listener.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyTest {
    @BeforeClass
    public static void stub() throws Exception {
        StubServer.start();
    }

    static boolean logged(String text) {
        // Searches every message captured by Robolectric's ShadowLog; StrategyStillStartTest uses
        // it too.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void strategyModeSplitsPlacesSetsTheScanIntervalAndResendsWhileStill() throws Exception {
        Host.start();
        Sensor motion = Host.sensor(Sensor.TYPE_LINEAR_ACCELERATION);
        LocationClientOption option = new LocationClientOption();
        option.setPriority(1);
        Recorder recorder = Recorder.track(option);
        // The test thread reads this list while fence callbacks may add to it, hence a
        // copy-on-write list.
        final List<String> fences = new CopyOnWriteArrayList<>();
        recorder.client.setFenceListener(new FenceListener() {
            @Override
            public void onFenceLeave(TrackLocation location, Geofence exFencePoint) {
                fences.add("leave " + exFencePoint.getId());
            }

            @Override
            public void onFenceEnter(TrackLocation location, Geofence enterFencePoint, Geofence nextFencePoint) {
                // An entry reads "enter id", with "/next" added when a next fence is given.
                fences.add("enter " + enterFencePoint.getId() + (nextFencePoint == null ? "" : "/" + nextFencePoint.getId()));
            }
        });
        Host.wifiScan("0a:00:00:00:00:01", -50, "0a:00:00:00:00:02", -40);
        assertTrue(recorder.awaitLocations(1));
        // The first request must go to the scenarios endpoint with two access points and no GNSS.
        assertNotNull(StubServer.awaitLine(l -> l.contains("/positioning/scenario/v1/scenarios 200 gnss=0 wifis=2"), 1000));
        // The outer place is entered first, then entered again with the shop as its next fence.
        assertEquals("[enter mall-1, enter mall-1/shop-1]", fences.toString());
        // The message reads "currently in the main scene, scan interval 10000".
        assertTrue(Host.await(() -> logged("当前位于主场景，扫描间隔10000"), 5000));

        // Far from every place: the nearest is 33 km off, so the Wi-Fi interval goes to 120 s.
        Host.wifiScan("0a:00:00:00:00:21", -50);
        assertTrue(Host.await(() -> fences.size() == 4, 30000));
        assertEquals("leave shop-1", fences.get(2));
        assertEquals("leave mall-1", fences.get(3));
        // The message reads "adjust wifi scan interval: 120000".
        assertTrue(Host.await(() -> logged("调整wifi扫描间隔：120000"), 5000));

        // Still: the profiler's window sees only quiet samples, so the batch is resent unasked.
        long requests = Host.stubLines("/scenario/v1/scenarios");
        int delivered = recorder.locations.size();
        assertTrue(Host.await(() -> {
            Host.sensorEvent(motion, 0f, 0f, 0f);
            return recorder.locations.size() >= delivered + 3;
        }, 30000));
        // The message reads "[locate] inactive state".
        assertTrue(logged("[定位]非活跃状态"));
        // Three or more new locations with at most one new request: the rest must be resent
        // batches.
        assertTrue(Host.stubLines("/scenario/v1/scenarios") <= requests + 1);
        recorder.client.stopLocating();
    }
}
