/*
 * Geofence mode of LocationTracker: every tick's data goes straight to requestLocation, each
 * answer's position is judged against GeofenceManager's fences, and any resulting events are
 * passed to TrackManager.
 */
package geofence;

import android.content.Context;
import android.os.Looper;

import app.util.TrackManager;

import com.tallano.location.toolkit.control.LocationTracker;

import locationreport.EventContext;
import locationreport.FenceEvent;
import locationreport.LocationSnapshot;

import java.util.List;
import java.util.Vector;

import wifiscan.WifiScanResult;

/**
 * 围栏模式: requests on each tick's data and hands the fence events of each answer's position on.
 */
public class GeofenceController extends LocationTracker {

    public GeofenceController(Context context, Looper looper) {
        super(context, looper);
    }

    @Override
    protected void onLocationData(Vector<WifiScanResult> wifiList, LocationSnapshot snapshot) {
        requestLocation(snapshot);
    }

    @Override
    protected boolean handleResult(EventContext result) {
        // Judging updates GeofenceManager's inside set, so each answer moves fences between ENTER,
        // STAY and OUT; an empty list sends nothing.
        List<FenceEvent> events = GeofenceManager.getInstance().judge(result.location.position.coordinates);
        if (!events.isEmpty()) {
            TrackManager.getInstance().sendGeofenceEvents(events);
        }
        return true;
    }

    @Override
    public void beforeTick() {
    }
}
