/*
 * Checks that WzService starts sensor collection on message 9 and uploads the values on message
 * 10. Collection counts as started once SensorCollector's singleton is registered with the shadow
 * SensorManager. Values must be uploaded once, in arrival order, as whole numbers. The second test
 * starts collection while the screen is off and requires an upload after the screen comes back on.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tallano.location.WzService;

import location.client.LocationClient;
import location.client.LocationClientOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sensor.SensorCollector;
import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * START_SENSOR collects the motion sensors, STOP_SENSOR uploads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorUploadTest {

    @Test
    public void collectedValuesAreUploadedOnStop() throws Exception {
        StubServer.start();
        WzService service = Host.start();
        Sensor accelerometer = Host.sensor(Sensor.TYPE_ACCELEROMETER);
        // Constructing a client gives the service a client before messages are sent.
        new LocationClient(Host.app());
        // A condition that never holds, so the call serves as a one-second pause.
        Host.await(() -> false, 1000);
        Host.send(service, 9);
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        assertTrue(Host.await(() -> shadowOf(sensors).hasListener(SensorCollector.getInstance()), 10000));
        Host.sensorEvent(accelerometer, 1.2f, -2f, 9.8f);
        Host.sensorEvent(accelerometer, 0f, 3f, 7f);
        Host.send(service, 10);
        assertNotNull(StubServer.lines().toString(),
                StubServer.awaitLine(line -> line.contains("sensor upload") && line.contains("values=[1, -2, 10, 0, 3, 7]"), 15000));
        // No second upload may follow within 3 s of the stop.
        assertTrue(Host.quiet("sensor upload", 3000));
    }

    @Test
    public void sensorsStartedWhileTheScreenIsOffTickOnceItIsOn() throws Exception {
        StubServer.start();
        WzService service = Host.start();
        Sensor accelerometer = Host.sensor(Sensor.TYPE_ACCELEROMETER);
        Recorder recorder = Recorder.track(new LocationClientOption());
        Host.wifiScan("0a:00:00:00:00:01", -50);
        assertTrue(recorder.awaitLocations(1));
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        // Collection starts while the screen is off.
        Host.send(service, 9);
        Host.await(() -> false, 1000);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        Host.sensorEvent(accelerometer, 4f, 5f, 6f);
        // No message 10 is sent here, so this upload must come without a stop once the screen is
        // on.
        assertNotNull(StubServer.awaitLine(line -> line.contains("sensor upload") && line.contains("values=[4, 5, 6]"), 30000));
        Host.end(recorder.client, service);
    }
}
