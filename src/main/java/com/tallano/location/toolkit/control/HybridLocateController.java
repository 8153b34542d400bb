/*
 * Requests locations for the tracker according to motion state. The first snapshot after
 * construction or after stop always triggers a request. Later snapshots request only while the
 * profiler or pedometer reports movement or the track batch has expired; otherwise they close the
 * current track. Both detectors are shared singletons: they are initialised in the constructor,
 * started with the tracker and stopped with it. Results whose source is not GNSS get the
 * profiler's rounded distance.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Looper;

import app.util.SimilarityMatcher;
import app.util.TrackManager;

import geofence.MotionSensorController;

import wifiscan.WifiScanResult;

import locationreport.EventContext;
import locationreport.LocationSnapshot;
import locationreport.SdkConfig;

import java.util.Vector;

/**
 * 混合定位：Wifi + GPS + 传感器
 */
public class HybridLocateController extends LocationTracker {
    private final MotionSensorController pedometer;
    private final MotionSensorProfiler motionSensor;

    public HybridLocateController(Context context, Looper looper) {
        super(context, looper);
        // These repeat the field initializers, which already ran when super(...) returned.
        this.lastTime = 0;
        this.firstRequest = true;
        this.pedometer = MotionSensorController.getInstance();
        this.motionSensor = MotionSensorProfiler.getInstance();
        this.motionSensor.init(context);
        this.pedometer.init(context);
    }

    private long lastTime = 0;
    /**
     * stop sets this back to true, so each run begins with an unconditional request.
     */
    private boolean firstRequest = true;

    @Override
    protected void onLocationData(final Vector<WifiScanResult> wifiList, final LocationSnapshot snapshot) {
        if (firstRequest) {
            requestLocation(snapshot);
            firstRequest = false;
        } else {
            if (motionSensor.isMoving() || pedometer.isMoving() || TrackManager.getInstance().isBatchExpired()) {
                requestLocation(snapshot);
                // The scan becomes the similarity reference only when a request was made.
                SimilarityMatcher.setReferenceVector(wifiList);
            } else {
                // When idle and the batch is still fresh, no request is sent and the current track
                // is closed instead.
                TrackManager.getInstance().finishTrack();
            }
        }
    }

    @Override
    public void beforeTick() {
    }

    /**
     * Both detectors start with the same interval, delay and config as the tracker.
     */
    @Override
    public void start(final int interval, final int delay, SdkConfig config) {
        super.start(interval, delay, config);
        this.motionSensor.startDetecting(interval, delay, config);
        this.pedometer.start(interval, delay, config);
    }

    @Override
    protected boolean handleResult(final EventContext response) {
        // The constant comes first, so a null source counts as non-GNSS and gets the distance.
        if (!"gnss".equals(response.location.position.source)) {
            response.location.position.distance = this.motionSensor.getDistance();
        }
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        this.firstRequest = true;
        if (null != motionSensor) {
            motionSensor.stopDetecting();
        }
        if (null != pedometer) {
            pedometer.stop();
        }
    }
}
