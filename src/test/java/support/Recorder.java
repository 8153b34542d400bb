package support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import location.client.ErrorMessages;
import location.client.LocationClient;
import location.client.LocationClientOption;
import location.client.LocationListener;
import location.client.TrackLocation;

/**
 * The app's listener: keeps what it gets.
 */
public class Recorder implements LocationListener {
    public final List<TrackLocation> locations = new CopyOnWriteArrayList<>();
    public final List<Integer> errors = new CopyOnWriteArrayList<>();
    public LocationClient client;

    /**
     * The app's part of a run: a client with the options (ticking every 2 s) asked for updates.
     */
    public static Recorder track(LocationClientOption option) {
        option.setScanInterval(2000);
        Recorder recorder = new Recorder();
        recorder.client = new LocationClient(Host.app(), option);
        recorder.client.requestLocationUpdates(recorder);
        return recorder;
    }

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
