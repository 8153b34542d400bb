/*
 * Checks the quick locate a LocationClient makes on construction, with no updates requested. With
 * no cached location, the client posts its cells once and stores the cell answer as the fast
 * location. When a location is already cached under the app key, no quick request may be posted.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.LocationCache;

import location.client.LocationClient;

import locationreport.EventContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.StubServer;

/**
 * A new client posts its cells once and caches the answer as the fast location.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLocateTest {
    @BeforeClass
    public static void stub() throws Exception {
        StubServer.start();
    }

    @Test
    public void newClientCachesTheCellAnswerAsTheFastLocation() throws Exception {
        Host.start();
        Host.cells(12345);
        new LocationClient(Host.app());
        // Polls until the fast location appears, since the quick request runs off the test thread.
        assertTrue(Host.await(() -> LocationCache.loadFastLocation(Host.app()) != null, 20000));
        EventContext fast = LocationCache.loadFastLocation(Host.app());
        assertEquals(116.3990, fast.location.position.coordinates.longitude, 1e-9);
        assertEquals("cell", fast.location.position.source);
        // Exactly one such answer line: the cells are posted once.
        assertEquals(1, Host.stubLines("cells=1 bluetooths=0 -> cell 116.399,39.906"));
    }

    @Test
    public void cachedLocationSkipsTheQuickRequest() throws Exception {
        Host.start();
        // A different cell, so that any quick request here would log an answer line of its own.
        Host.cells(12346);
        // Only the presence of an entry under the app key matters, not its content.
        LocationCache.cacheLocation("{}", "", Host.app(), "com.tallano.location.appkey");
        new LocationClient(Host.app());
        Thread.sleep(2000);
        Host.idle();
        // After two seconds and an idle main looper, the answer line for this cell must still be
        // absent.
        assertEquals(0, Host.stubLines("-> cell 116.401,39.908"));
    }
}
