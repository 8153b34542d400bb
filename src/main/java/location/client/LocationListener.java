/*
 * Receives location fixes, including cached ones, and error codes.
 */
package location.client;

public interface LocationListener {
    void onLocation(TrackLocation location);

    void onLocationError(ErrorMessages errorMessages);
}
