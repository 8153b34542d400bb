/*
 * Checks which sources each location mode puts into the tracker's first positioning request, read
 * from StubServer's log line. Each run of expect starts a fresh service, gives it a GPS fix and,
 * after the quick locate, one cell and two access points; it then waits for the first
 * /positioning/v1/locations line logged after its start and tears the client and service down. The
 * counts in the line, such as gnss=1 wifis=2, must match the mode's expected substring.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallano.location.WzService;

import location.client.LocationClient;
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
 * Each mode sends the sources LocationTracker's rules give it, and no other.
 */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    @BeforeClass
    public static void stub() throws Exception {
        StubServer.start();
    }

    /**
     * Wraps a mode in a default option for the general overload.
     */
    private static void expect(LocationMode mode, String sources) throws Exception {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(mode);
        expect(option, sources);
    }

    private static void expect(LocationClientOption option, String sources) throws Exception {
        // Lines from earlier runs of expect in the same test stay in the log, so only lines after
        // this index are searched.
        int before = StubServer.lines().size();
        WzService service = Host.start();
        Host.cells();
        Host.gpsFix(116.3975, 39.9085, 20f, false);
        // A 2000 ms scan interval makes the tracker's first request come soon.
        option.setScanInterval(2000);
        LocationClient client = new LocationClient(Host.app(), option);
        // After the client's quick locate, so that the first request is the tracker's.
        Host.cells(12345);
        client.requestLocationUpdates(new Recorder());
        Host.wifiScan("0a:00:00:00:00:01", -50, "0a:00:00:00:00:02", -40);
        String line = StubServer.awaitLine(before, l -> l.contains("/positioning/v1/locations"), 30000);
        assertNotNull("no request", line);
        // The counts are matched as a substring, so, for example, DEVICE_SENSORS must send GNSS
        // alone even though cells and access points are present.
        assertTrue(line, line.contains(sources));
        // Ending the client and service lets the next run start from nothing.
        Host.end(client, service);
    }

    @Test
    public void eachModeSendsItsSources() throws Exception {
        expect(LocationMode.HIGHT_ACCURACY, "gnss=1 wifis=2 cells=1 bluetooths=0");
        expect(LocationMode.BATTERY_SAVING, "gnss=0 wifis=2 cells=1 bluetooths=0");
        expect(LocationMode.DEVICE_SENSORS, "gnss=1 wifis=0 cells=0 bluetooths=0");
        // NORMAL_MODE is expected to send the same sources as HIGHT_ACCURACY, and no mode sends
        // Bluetooth here.
        expect(LocationMode.NORMAL_MODE, "gnss=1 wifis=2 cells=1 bluetooths=0");
    }

    @Test
    public void wifiSwitchedOffSendsNoAccessPoints() throws Exception {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.HIGHT_ACCURACY);
        option.setWifiEnabled(false);
        // With Wi-Fi switched off, the two scanned access points must be left out while GNSS and
        // the cell stay.
        expect(option, "gnss=1 wifis=0 cells=1");
    }
}
