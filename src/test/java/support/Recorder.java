package support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import location.client.ErrorMessages;
import location.client.LocationListener;
import location.client.TrackLocation;

/**
 * The app's listener: keeps what it gets.
 */
public class Recorder implements LocationListener {
    public final List<TrackLocation> locations = new CopyOnWriteArrayList<>();
    public final List<Integer> errors = new CopyOnWriteArrayList<>();

    @Override
    public void onLocation(TrackLocation location) {
        locations.add(location);
    }

    @Override
    public void onLocationError(ErrorMessages errorMessages) {
        errors.add(errorMessages.getCode());
    }

    public boolean awaitLocations(int count) throws InterruptedException {
        return Host.await(() -> locations.size() >= count, 30000);
    }

    public boolean awaitError(int code) throws InterruptedException {
        return Host.await(() -> errors.contains(code), 30000);
    }
}
