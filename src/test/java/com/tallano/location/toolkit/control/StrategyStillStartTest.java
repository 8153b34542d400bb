/*
 * Checks strategy mode, chosen by priority 1, for a phone that reports only quiet
 * linear-acceleration samples from the start. Samples are fed until the profiler logs a still
 * window, then a known scan is given and samples go on until a location arrives. The log must show
 * the inactive state with nothing cached, and exactly one scenarios request must reach StubServer.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import location.client.LocationClientOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * Strategy mode on a phone that lies still from the start. A class of its own: the batch that
 * StrategyTest leaves in TrackManager lives as long as the JVM, and this case needs none.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyStillStartTest {

    @Test
    public void strategyModeLocatesAPhoneStillFromTheStart() throws Exception {
        StubServer.start();
        Host.start();
        Sensor motion = Host.sensor(Sensor.TYPE_LINEAR_ACCELERATION);
        LocationClientOption option = new LocationClientOption();
        option.setPriority(1);
        Recorder recorder = Recorder.track(option);
        // Quiet samples until the profiler has judged a window still, then a known scan.
        assertTrue(Host.await(() -> {
            Host.sensorEvent(motion, 0.01f, 0.02f, 0f);
            // Waits for the profiler's log line saying a window had no samples over its threshold.
            return StrategyTest.logged("[sensor]overCount:0");
        }, 10000));
        Host.wifiScan("0a:00:00:00:00:01", -55, "0a:00:00:00:00:03", -65);
        assertTrue(Host.await(() -> {
            Host.sensorEvent(motion, 0.01f, 0.02f, 0f);
            return recorder.locations.size() >= 1;
        }, 30000));
        // The message reads "[locate] inactive state: no cache", so a still device with no batch
        // must still fetch one.
        assertTrue(StrategyTest.logged("[定位]非活跃状态：没有缓存"));
        // Exactly one request: the first location costs a single scenarios call.
        assertEquals(1, Host.stubLines("/scenario/v1/scenarios"));
        recorder.client.stopLocating();
    }
}
