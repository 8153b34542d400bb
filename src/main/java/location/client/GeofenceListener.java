/*
 * Callback that receives a batch of geofence events at once.
 */
package location.client;

import java.util.List;

/**
 * 地理围栏事件监听
 */
public interface GeofenceListener {
    void onGeofenceEvents(List<GeofenceEvent> events);
}
