package geofence;

import locationreport.LocationInfo;
import locationreport.SdkConfig;

/**
 * A periodic controller the service and the screen receiver start and stop. release() is its
 * tick and initialize() its tear-down.
 */
public interface LocationController {
    void start(int interval, int delay, SdkConfig sdkConfig);

    void stop();

    boolean isRunning();

    void addListener(LocationInfo listener);

    void initialize();

    void release();
}
