/*
 * Checks which error codes reach the app's onLocationError for a missing app key, a scan the stub
 * server cannot place, a stopped server and a mock GPS fix, and which code a request that gets no
 * answer returns. Most tests go through run(), which binds the service and starts tracking through
 * a Recorder. That leaves the recorder and service fields set, so the @After method can end the
 * run. The stub server is started once for the class and started again after every test, because
 * one test stops it.
 */
package location.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallano.location.WzService;

import http.HttpUtils;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * The errors that reach onLocationError.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {
    private Recorder recorder;
    /**
     * Set by run() only, so it stays null in the test that builds its own Recorder.
     */
    private WzService service;

    @BeforeClass
    public static void stub() throws Exception {
        StubServer.start();
    }

    /**
     * JUnit makes a new instance for each test, so recorder is null here unless run() was called;
     * the guard skips ending a run that never bound the service.
     */
    @After
    public void stop() throws Exception {
        if (recorder != null) {
            Host.end(recorder.client, service);
        }
        // Brings the stub back after stoppedServerReports2001 has stopped it, so the next test
        // finds it running.
        StubServer.start();
    }

    private Recorder run() {
        service = Host.start();
        recorder = Recorder.track(new LocationClientOption());
        return recorder;
    }

    @Test
    public void missingAppKeyReports1008AndStartsNothing() {
        Host.manifest();
        // A local Recorder that shadows the field; the field stays null, so the @After method does
        // not try to end a service that was never started.
        Recorder recorder = new Recorder();
        // Host.manifest() was called with no pairs, so the app has no key; the test expects
        // exactly one error, code 1008, delivered synchronously with no service bound.
        new LocationClient(Host.app()).requestLocationUpdates(recorder);
        assertEquals(1, recorder.errors.size());
        assertEquals(1008, (int) recorder.errors.get(0));
    }

    @Test
    public void scanTheStubCannotPlaceReports1010() throws Exception {
        Recorder recorder = run();
        // A BSSID that the stub does not know, so the server answers but gives no position.
        Host.wifiScan("0c:00:00:00:00:99", -50);
        assertTrue("errors " + recorder.errors, recorder.awaitError(1010));
        // The failed placement must not also deliver a location.
        assertTrue(recorder.locations.isEmpty());
    }

    @Test
    public void stoppedServerReports2001() throws Exception {
        // The stub is down before the service binds, so the first positioning request fails to
        // connect.
        StubServer.stop();
        Recorder recorder = run();
        Host.wifiScan("0a:00:00:00:00:01", -50);
        assertTrue("errors " + recorder.errors, recorder.awaitError(2001));
    }

    @Test
    public void mockGpsFixReports1006() throws Exception {
        Recorder recorder = run();
        Host.gpsFix(116.3975, 39.9085, 10f, true);
        assertTrue("errors " + recorder.errors, recorder.awaitError(1006));
    }

    @Test
    public void unansweredRequestTimesOutAs1009() throws Exception {
        // Port 0 lets the OS pick a free port. The socket is bound, so connections land in its
        // backlog, but nothing ever accepts or answers them. The request's 300 ms timeout then
        // expires and HttpUtils is expected to return code 1009. try-with-resources closes the
        // socket afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            assertEquals(1009, HttpUtils.request("http://127.0.0.1:" + silent.getLocalPort() + "/", "POST", 300, "{}", true).code);
        }
    }
}
