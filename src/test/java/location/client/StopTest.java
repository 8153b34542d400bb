/*
 * Runs one tracking session through its control messages, in order. stopLocating must silence
 * positioning requests. Requesting updates again must resume them. Message 11 to the service must
 * let a second client, with priority 1, take over. Message 6 must end all requests. The stub
 * server's log lines and the service's START_LOCATION log entries show each step.
 */
package location.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallano.location.WzService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * stopLocating (3), and the service's DESTROY (6) and 11.
 */
@RunWith(RobolectricTestRunner.class)
public class StopTest {

    @Test
    public void stopDestroyAndElevenEndOrRenewTheTracking() throws Exception {
        StubServer.start();
        WzService service = Host.start();
        LocationClientOption option = new LocationClientOption();
        Recorder recorder = Recorder.track(option);
        LocationClient client = recorder.client;
        Host.wifiScan("0a:00:00:00:00:01", -50);
        // A first location must arrive before the stop; otherwise the silence that follows proves
        // nothing.
        assertTrue(recorder.awaitLocations(1));
        client.stopLocating();
        // No request containing /positioning/ may reach the stub for 6 s after stopLocating.
        assertTrue(Host.quiet("/positioning/", 6000));

        // 11 lets the next options in: a strategy client takes over the service.
        client.requestLocationUpdates(recorder);
        // A new scan gives the renewed tracking something to send.
        Host.wifiScan("0a:00:00:00:00:01", -50);
        assertTrue(recorder.awaitLocations(2));
        Host.send(service, 11);
        // The same option object, now with priority 1, is handed to a second LocationClient, which
        // becomes the strategy client.
        option.setPriority(1);
        new LocationClient(Host.app(), option).requestLocationUpdates(new Recorder());
        // START_LOCATION must have been logged three times: the first request, the renewed request
        // on the same client, and the strategy client. The test waits up to 20 s.
        assertTrue(Host.await(() -> ShadowLog.getLogs().stream().filter(item -> item.msg.contains("[控制]START_LOCATION")).count() == 3, 20000));
        Host.wifiScan("0a:00:00:00:00:02", -50);
        // Under the strategy client a new scan must lead to a request to the scenarios endpoint.
        assertNotNull(StubServer.awaitLine(line -> line.contains("/positioning/scenario/v1/scenarios"), 30000));
        // Message 6 goes straight to the service, and afterwards positioning requests must stop as
        // they did after stopLocating.
        Host.send(service, 6);
        assertTrue(Host.quiet("/positioning/", 6000));
    }
}
