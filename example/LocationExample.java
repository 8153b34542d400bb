/*
 * Runs the location SDK end to end under Robolectric against a stub server. The host side is
 * prepared first: the server, the manifest key, the bound service and a GPS fix. Then the app
 * agrees to privacy, builds a client with a scan interval of 2000 and registers a listener that
 * counts and prints each location or error. A Wi-Fi scan of two access points is fed in, the test
 * waits until three locations have arrived, and then it stops the client.
 */
package example;

import location.client.ErrorMessages;
import location.client.LocationClient;
import location.client.LocationClientOption;
import location.client.LocationListener;
import location.client.ServiceController;
import location.client.TrackLocation;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.StubServer;

/**
 * The SDK in use, with Robolectric as the device and stubs/LocationServer.java as the server:
 * mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    @Test
    public void run() throws Exception {
        StubServer.start();
        // The host's part: the app's manifest meta-data, the bound service and the device's radios.
        Host.manifest("com.tallano.location.appkey", "example-key");
        Host.bindService();
        Host.gpsFix(116.3976, 39.9087, 12f, false);

        // The app's part.
        ServiceController.setPrivacyAgreed(Host.app(), true);
        LocationClientOption option = new LocationClientOption();
        option.setScanInterval(2000);
        LocationClient client = new LocationClient(Host.app(), option);
        // The callback increments this counter and the wait condition below reads it, possibly on
        // another thread, so the counter is atomic.
        AtomicInteger received = new AtomicInteger();
        client.requestLocationUpdates(new LocationListener() {
            @Override
            public void onLocation(TrackLocation location) {
                received.incrementAndGet();
                System.out.println("location: " + location.getLatitude() + ", " + location.getLongitude()
                        + " ±" + location.getAccuracy() + " m at " + location.getEntityName());
            }

            @Override
            public void onLocationError(ErrorMessages error) {
                System.out.println("error " + error.getCode() + ": " + error.getMessage());
            }
        });
        Host.wifiScan("0a:00:00:00:00:01", -50, "0a:00:00:00:00:02", -40);
        Host.await(() -> received.get() >= 3, 30000);
        client.stopLocating();
        System.out.println("stopped after " + received.get() + " locations");
    }
}
