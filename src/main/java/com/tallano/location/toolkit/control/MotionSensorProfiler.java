package com.tallano.location.toolkit.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.util.Logger;

import geofence.MotionDetector;

import locationreport.SdkConfig;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 运动传感器调度
 */
class MotionSensorProfiler extends PeriodicScheduler implements SensorEventListener, MotionDetector {
    /**
     * Single shared instance; HybridLocateController and StrategyLocateController both obtain it
     * here, so starting or stopping it from one affects the other.
     */
    private final static MotionSensorProfiler instance = new MotionSensorProfiler();

    static MotionSensorProfiler getInstance() {
        return instance;
    }

    private SensorManager sensorManager;

    private MotionSensorProfiler() {

    }

    private int overThresholdCount = 0;
    private int sampleCount = 0;
    private long lastSampleTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private volatile boolean moving = false;
    private double prevSegmentDistance = 0.0;
    private double totalDistance = 0.0;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    private void resetCounts() {
        overThresholdCount = 0;
        sampleCount = 0;
    }

    @Override
    public boolean isMoving() {
        return this.moving;
    }

    /**
     * Evaluates the window since the last call. With no samples it counts as moving. Otherwise it
     * is moving when more than 2% of samples exceeded 0.8, e.g. 3 of 100 gives 0.03, so moving. The
     * counts are then cleared, so each window is judged on its own.
     */
    @Override
    public synchronized void tick() {
        try {
            if (sampleCount == 0) {
                moving = true;
                return;
            }
            final float percent = overThresholdCount / (float) sampleCount;
            moving = percent > 0.02;
            Logger.log("TAG_SENSOR", "[sensor]overCount:" + overThresholdCount + " allCount:" + sampleCount + " percent:" + percent);
            resetCounts();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void startDetecting(final int interval, final int delay, SdkConfig options) {
        if (options == null) {
            return;
        }
        try {
            this.config = options;
            if (options.motionProfilingEnabled) {
                // Registration depends on motionProfilingEnabled. stopDetecting unregisters under
                // the same flag, read from the config saved above.
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
                Logger.log("TAG_SENSOR", "[sensor]startProfile");
                lastSampleTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Logger.log("WzException", e.toString());
        }
        // The scheduler always gets 1000 and 0, not the caller's interval and delay.
        super.start(1000, 0, options);
    }

    @Override
    public void stopDetecting() {
        // Without a prior startDetecting with non-null options this does nothing, not even stop
        // the scheduler.
        if (this.config == null) {
            return;
        }
        try {
            if (config.motionProfilingEnabled) {
                sensorManager.unregisterListener(this);
                Logger.log("TAG_SENSOR", "[sensor]stopProfile");
                prevSegmentDistance = 0.0;
                lastSampleTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Logger.log("WzException", e.toString());
        }
        super.stop();
    }

    @Override
    public void init(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        super.setLocationInfo(locationInfo);
    }

    /**
     * Rounds to two decimals, e.g. 1.236 becomes "1.24" and then 1.24. The format uses a decimal
     * point in every locale, so that parseDouble reads it.
     */
    public double getDistance() {
        return Double.parseDouble(decimalFormat.format(totalDistance));
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            if (sensorEvent.values.length == 3) {
                if (Math.sqrt(sensorEvent.values[0] * sensorEvent.values[0]
                        + sensorEvent.values[1] * sensorEvent.values[1]
                        + sensorEvent.values[2] * sensorEvent.values[2]) > 0.8) {
                    overThresholdCount++;
                }
                sampleCount++;
            }
            final long current = System.currentTimeMillis();
            final long delta = current - lastSampleTime;
            // A distance step needs 1000 to 2000 ms since lastSampleTime. A gap over 2000 ms gives
            // no step but restarts the timing there, so the next events can step again.
            if (delta < 1000) {
                return;
            }
            if (delta > 2000) {
                lastSampleTime = current;
                return;
            }

            // The first accepted step after startup compares against the initial zero readings.
            final float deltaX = sensorEvent.values[0] - lastX;
            final float deltaY = sensorEvent.values[1] - lastY;
            final float deltaZ = sensorEvent.values[2] - lastZ;

            lastX = sensorEvent.values[0];
            lastY = sensorEvent.values[1];
            lastZ = sensorEvent.values[2];

            final double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ));
            lastSampleTime = current;

            // The step is weighted by delta / 3000, rounded half-up to two places, e.g. 1500 ms
            // gives 0.5 and 1234 ms gives 0.41.
            BigDecimal bigDecimal = new BigDecimal((float) delta / 3000.0);
            BigDecimal result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            final double value = result.doubleValue();
            double segmentDistance = distance * value;
            // The total holds only the last two segments, not a running sum. Segments 0.3 and 0.5
            // give 0.8; a following 0.2 gives 0.7.
            totalDistance = prevSegmentDistance + segmentDistance;
            prevSegmentDistance = segmentDistance;
        } catch (Exception e) {
            Logger.log("WzException", e.toString());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void beforeTick() {

    }

    @Override
    public void shutdown() {

    }
}
