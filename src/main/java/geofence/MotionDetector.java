package geofence;

import android.content.Context;

import locationreport.SdkConfig;

/**
 * Judges whether the device moves; isRunning2 is true while it does.
 */
public interface MotionDetector {
    void init(Context context);

    void start2(int count, int interval, SdkConfig config);

    void stop2();

    boolean isRunning2();
}
