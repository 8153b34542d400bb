/*
 * Wraps the GPS provider of LocationManager; updates run only while the provider is both started
 * and enabled, and each fix replaces lastFix. start/stop and enable/disable each set their flag
 * and then call listen or unlisten. listen subscribes at most once, on the given looper, and seeds
 * lastFix from the last known GPS location. getLocation and getLastFix read lastFix without the
 * lock, so the field is volatile.
 */
package gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * GPS updates on the given looper while started and enabled. getLocation is the current fix, one
 * no older than FIX_MAX_AGE_MS; getLastFix is the last one received, however old.
 */
public class GpsProvider implements LocationListener {
    private static final long FIX_MAX_AGE_MS = 10000;
    private final LocationManager locationManager;
    private final Looper looper;
    private volatile Location lastFix;
    private boolean started = false;
    private boolean enabled = true;
    private boolean listening = false;

    public GpsProvider(Context context, Looper looper) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.looper = looper;
    }

    public synchronized void start() {
        started = true;
        listen();
    }

    public synchronized void stop() {
        started = false;
        unlisten();
    }

    public synchronized void enable() {
        enabled = true;
        listen();
    }

    /**
     * Stops the updates until enable(); getLocation gives null meanwhile.
     */
    public synchronized void disable() {
        enabled = false;
        unlisten();
    }

    public Location getLocation() {
        Location fix = lastFix;
        // Age is judged through TimeoutChecker against FIX_MAX_AGE_MS, and a disabled provider
        // gives null even with a recent fix.
        if (!enabled || TimeoutChecker.isTimedOut(fix, FIX_MAX_AGE_MS)) {
            return null;
        }
        return fix;
    }

    public Location getLastFix() {
        return lastFix;
    }

    @SuppressLint("MissingPermission")
    private void listen() {
        // The listening flag keeps a second start or enable from subscribing twice.
        if (!started || !enabled || listening || locationManager == null) {
            return;
        }
        try {
            Location known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (known != null) {
                lastFix = known;
            }
            // A minimum time of 1000 ms and no minimum distance, with updates delivered on the
            // looper passed in.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, looper);
            listening = true;
        } catch (Exception e) {
            // A failed request leaves listening false, so a later start or enable tries again.
            listening = false;
        }
    }

    private void unlisten() {
        if (listening) {
            locationManager.removeUpdates(this);
            listening = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastFix = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
