/*
 * Contract for a movement detector: initialise it with a context, start and stop detection, and
 * poll isMoving.
 */
package geofence;

import android.content.Context;

import locationreport.SdkConfig;

/**
 * Judges whether the device moves; isMoving is true while it does.
 */
public interface MotionDetector {
    void init(Context context);

    void startDetecting(int interval, int delay, SdkConfig config);

    void stopDetecting();

    boolean isMoving();
}
