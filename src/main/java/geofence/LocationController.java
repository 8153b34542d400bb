/*
 * Lifecycle of a periodic location controller: start with interval, delay and config, stop, a
 * running query, location info, a per-period tick and a final shutdown.
 */
package geofence;

import locationreport.LocationInfo;
import locationreport.SdkConfig;

/**
 * A periodic controller the service and the screen receiver start and stop. tick() runs
 * on each period and shutdown() tears it down.
 */
public interface LocationController {
    void start(int interval, int delay, SdkConfig sdkConfig);

    void stop();

    boolean isRunning();

    void setLocationInfo(LocationInfo locationInfo);

    void shutdown();

    void tick();
}
