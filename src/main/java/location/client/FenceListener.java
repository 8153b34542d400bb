/*
 * Receives fence entry and exit callbacks, which the client derives from each tracked location.
 */
package location.client;

public interface FenceListener    {


    public void onFenceLeave(TrackLocation location, Geofence exFencePoint);
    public void onFenceEnter(TrackLocation location, Geofence enterFencePoint, Geofence nextFencePoint);
}
