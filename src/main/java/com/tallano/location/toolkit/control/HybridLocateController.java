package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Looper;

import app.util.SimilarityMatcher;
import app.util.TrackManager;

import geofence.MotionSensorController;

import wifiscan.PlaceCandidate;

import locationreport.EventContext;
import locationreport.LocationSnapshot;
import locationreport.SdkConfig;

import java.util.Vector;

/**
 * 混合定位：Wifi + GPS + 传感器
 */
public class HybridLocateController extends LocationTracker {
    SdkConfig config2;
    private final MotionSensorController pedometer;
    private final MotionSensorProfiler motionSensor;

    /**
     * Both detectors are shared singletons. init runs on every construction of this controller.
     */
    public HybridLocateController(Context context, Looper looper) {
        super(context, looper);
        this.lastTime = 0;
        this.firstRequest = true;
        this.pedometer = MotionSensorController.getInstance();
        this.motionSensor = MotionSensorProfiler.getInstance();
        this.motionSensor.init(context);
        this.pedometer.init(context);
    }

    private long lastTime = 0;
    private boolean firstRequest = true;

    @Override
    protected void onLocationData(final Vector<PlaceCandidate> response2, final LocationSnapshot lastKnownLocation) {
        // The first data after start always requests. After that, it requests only on motion,
        // pedometer movement or an expired batch; otherwise the track is finished. The reference
        // vector changes only when a request is made.
        if (firstRequest) {
            requestLocation(lastKnownLocation);
            firstRequest = false;
        } else {
            if (motionSensor.isRunning2() || pedometer.isMoving() || TrackManager.getInstance().isBatchExpired()) {
                requestLocation(lastKnownLocation);
                SimilarityMatcher.setReferenceVector(response2);
            } else {
                TrackManager.getInstance().finishTrack();
            }
        }
    }

    @Override
    public void beforeTick() {
    }

    /**
     * Both detectors start with the same count, interval and config as the tracker.
     */
    @Override
    public void start(final int count, final int interval, SdkConfig config) {
        super.start(count, interval, config);
        this.config2 = config;
        this.motionSensor.start2(count, interval, config);
        this.pedometer.start3(count, interval, config);
    }

    /**
     * Any non-GNSS position gets the profiler's rounded distance. Always returns true.
     */
    @Override
    protected boolean handleResult(final EventContext response) {
        if (!"gnss".equals(response.location.position.source)) {
            response.location.position.distance = this.motionSensor.getDistance();
        }
        return true;
    }

    /**
     * Resetting firstRequest makes the next start request immediately.
     */
    @Override
    public void stop() {
        super.stop();
        this.firstRequest = true;
        if (null != motionSensor) {
            motionSensor.stop2();
        }
        if (null != pedometer) {
            pedometer.stop3();
        }
    }
}
