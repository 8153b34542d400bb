/*
 * Process-wide step counter over the step detector sensor. init keeps the first SensorManager, and
 * start registers for step events and clears the count. Each event adds one, and isMoving reports
 * whether any event arrived since it was last called, then clears the count again. All of these
 * share the instance lock.
 */
package geofence;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import locationreport.SdkConfig;

/**
 * 计步器: counts the step detector's events while started. isMoving judges the window since the
 * previous look, then opens a new one.
 */
public class MotionSensorController implements SensorEventListener {
    private static final MotionSensorController instance = new MotionSensorController();
    private SensorManager sensorManager;
    private boolean started = false;
    private int steps = 0;

    private MotionSensorController() {
    }

    public static MotionSensorController getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
    }

    public synchronized void start(int interval, int delay, SdkConfig config) {
        // Starting before init, or starting twice, does nothing.
        if (started || sensorManager == null) {
            return;
        }
        Sensor stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // Without a step detector the controller still counts as started but no events come, so
        // isMoving stays false.
        if (stepDetector != null) {
            sensorManager.registerListener(this, stepDetector, SensorManager.SENSOR_DELAY_NORMAL);
        }
        steps = 0;
        started = true;
    }

    public synchronized void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    /**
     * Whether a step was detected since the previous call.
     */
    public synchronized boolean isMoving() {
        // Three steps since the last call give true, and an immediate second call gives false.
        boolean moving = steps > 0;
        steps = 0;
        return moving;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        steps++;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
