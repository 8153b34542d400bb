/*
 * Checks the motion gating of a default tracking client and the MotionSensorProfiler it relies on.
 * While only small linear-acceleration samples arrive, new locations must be delivered with at
 * most one more Wi-Fi request; once a step-detector event arrives, the client must post again. The
 * second test drives the profiler singleton directly and needs its distance to change after a
 * pause in the sensor stream. The de-rDE qualifier gives the device a German locale, so formatted
 * decimals use commas.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import location.client.LocationClientOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * A still device gets its fresh batch again without a request; a step asks anew. The
 * device uses a decimal comma, which the profiler's rounded distance must not trip on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class HybridGatingTest {

    @Test
    public void stillDeviceResendsTheBatchAndAStepRequestsAgain() throws Exception {
        StubServer.start();
        Host.start();
        Sensor motion = Host.sensor(Sensor.TYPE_LINEAR_ACCELERATION);
        Sensor steps = Host.sensor(Sensor.TYPE_STEP_DETECTOR);
        Recorder recorder = Recorder.track(new LocationClientOption());
        Host.wifiScan("0a:00:00:00:00:01", -50);
        assertTrue(recorder.awaitLocations(1));
        // Counts the single-access-point requests so far, as the base for the checks that follow.
        long requests = Host.stubLines("wifis=1");
        assertTrue(Host.await(() -> {
            // A 0.1 m/s² sample on every poll keeps the device judged still while locations
            // accumulate.
            Host.sensorEvent(motion, 0f, 0f, 0.1f);
            return recorder.locations.size() >= 4;
        }, 30000));
        // Three or more further locations with at most one new request: the rest must be resent
        // batches.
        assertTrue(Host.stubLines("wifis=1") <= requests + 1);
        long still = Host.stubLines("wifis=1");
        assertTrue(Host.await(() -> {
            Host.sensorEvent(motion, 0f, 0f, 0.1f);
            // A step event on each poll must soon lead to a new Wi-Fi request.
            Host.sensorEvent(steps, 1f);
            return Host.stubLines("wifis=1") > still;
        }, 30000));
        recorder.client.stopLocating();
    }

    @Test
    public void profilerStepsAgainAfterAPauseOfTheSensor() throws Exception {
        // The singleton may carry state from the other test, so only a change in distance is
        // checked, not a value.
        MotionSensorProfiler profiler = MotionSensorProfiler.getInstance();
        Sensor motion = Host.sensor(Sensor.TYPE_LINEAR_ACCELERATION);
        double before = profiler.getDistance();
        // The 2500 ms gap before the first sample is the sensor pause; the 5 m/s² sample 1200 ms
        // later must move the distance again.
        Thread.sleep(2500);
        profiler.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(motion).setValues(new float[]{0f, 0f, 0f}).build());
        Thread.sleep(1200);
        profiler.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(motion).setValues(new float[]{5f, 0f, 0f}).build());
        assertNotEquals(before, profiler.getDistance(), 0);
    }
}
