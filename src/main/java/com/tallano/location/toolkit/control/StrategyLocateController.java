/*
 * Adapts GPS use, Wi-Fi scanning and location requests to motion state and to distance from the
 * nearest place. Before each tick, GPS is enabled only while moving and not ready. When idle, the
 * stored track batch is replayed, or a Wi-Fi scan is requested if there is none. onLocationData
 * chooses between a request and a replay from Wi-Fi similarity and GPS fix state, then stores the
 * scan as the new reference. handleResult sets ready when the response has a main place and
 * retunes the scan interval from the nearest place's distance.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Looper;

import app.util.Logger;
import app.util.SimilarityMatcher;
import app.util.TrackManager;

import gps.TimeoutChecker;

import geofence.MotionDetector;

import wifiscan.WifiScanResult;

import locationreport.EventContext;
import locationreport.LocationSnapshot;
import locationreport.NearbyPlace;
import locationreport.SdkConfig;

import java.util.List;
import java.util.Vector;

/**
 * 不规则定位
 */
public class StrategyLocateController extends LocationTracker {
    /**
     * This is the same singleton that HybridLocateController uses, so both share its motion state.
     */
    private final MotionDetector motionSensor;

    public StrategyLocateController(Context context, Looper looper) {
        super(context, looper);
        this.motionSensor = MotionSensorProfiler.getInstance();
        this.motionSensor.init(context);
    }

    @Override
    public void start(final int interval, final int delay, SdkConfig config) {
        super.start(interval, delay, config);
        // The profiler ignores these values and runs its own scheduler at 1000 ms with no delay.
        this.motionSensor.startDetecting(interval, delay, config);
    }

    @Override
    public void beforeTick() {
        if (!motionSensor.isMoving()) {
            gpsProvider.disable();
        } else {
            gpsProvider.enable();
        }

        // ready takes precedence: once handleResult sets it, GPS ends up disabled even while
        // moving.
        if (ready) {
            gpsProvider.disable();
        }

        // When moving, neither a replay nor a scan happens here.
        if (!motionSensor.isMoving() && TrackManager.getInstance().hasTrackBatch()) {
            TrackManager.getInstance().finishTrack();
            Logger.log("CONTROL_SERVICE", "[定位]非活跃状态：存在缓存;返回上一次结果");
        } else {
            if (!motionSensor.isMoving()) {
                wifiScanner.requestScan();
            }
        }
    }

    /**
     * When moving and the scan is similar to the reference, it reuses the batch if there is no GPS
     * fix, or if the fix is past 15000 ms; otherwise it requests. A dissimilar scan always
     * requests. When idle, it resends the stored batch, or requests when there is none.
     */
    @Override
    protected void onLocationData(final Vector<WifiScanResult> wifiList, final LocationSnapshot snapshot) {
        if (motionSensor.isMoving()) {
            if (SimilarityMatcher.matchesReference(wifiList)) {
                // Without a GPS fix, a similar scan and a stored batch are enough to replay.
                if (gpsProvider.getLastFix() == null && TrackManager.getInstance().hasTrackBatch()) {
                    Logger.log("CONTROL_SERVICE", "[定位]活跃状态：wifi相似度达到阈值;没有GPS结果;存在缓存 -> 返回上一次结果");
                    TrackManager.getInstance().finishTrack();
                } else if (TimeoutChecker.isTimedOut(gpsProvider.getLastFix(), 15000) && TrackManager.getInstance().hasTrackBatch()) {
                    Logger.log("CONTROL_SERVICE", "[定位]活跃状态：wifi相似度达到阈值;有gps结果;GPS结果超时;存在缓存 -> 返回上一次结果");
                    TrackManager.getInstance().finishTrack();
                } else {
                    Logger.log("CONTROL_SERVICE", "[定位]活跃状态：wifi相似度达到阈值;请求TrackServer");
                    requestLocation(snapshot);
                }
            } else {
                Logger.log("CONTROL_SERVICE", "[定位]活跃状态：wifi相似度没有达到阈值;请求TrackServer");
                requestLocation(snapshot);
            }
        } else if (TrackManager.getInstance().hasTrackBatch()) {
            Logger.log("CONTROL_SERVICE", "[定位]非活跃状态：返回上一次结果");
            TrackManager.getInstance().finishTrack();
        } else {
            Logger.log("CONTROL_SERVICE", "[定位]非活跃状态：没有缓存;请求TrackServer");
            requestLocation(snapshot);
        }
        // The reference is updated on every path, so similarity is always judged against the
        // previous scan.
        SimilarityMatcher.setReferenceVector(wifiList);
    }

    @Override
    protected boolean handleResult(final EventContext response) {
        // 10000 remains when a main place is present or the nearest distance is not positive.
        int interval = 10000;
        boolean reply = true;
        if (response.location != null) {
            List<NearbyPlace> nearbyPlaces = response.location.nearbyPlaces;
            if (response.location.mainPlace != null) {
                interval = 10000;
                Logger.log("CONTROL_SERVICE", "当前位于主场景，扫描间隔10000");
                ready = true;
            } else {
                // Clearing ready lets beforeTick enable GPS again on the next tick when moving.
                ready = false;
                if (nearbyPlaces != null && nearbyPlaces.size() > 0) {
                    NearbyPlace nearbyPlace = nearbyPlaces.get(0);
                    if (nearbyPlace.distance > 0) {
                        // Tiers: 20000 or more gives 120000, 10000 or more gives 60000, any other
                        // positive distance gives 30000; for example, 12000 gives 60000.
                        if (nearbyPlace.distance >= 20000) {
                            Logger.log("CONTROL_SERVICE", "最近商场的距离:" + nearbyPlace.distance + " 档位3，扫描间隔：120000");
                            interval = 120000;
                        } else if (nearbyPlace.distance >= 10000) {
                            Logger.log("CONTROL_SERVICE", "最近商场的距离:" + nearbyPlace.distance + " 档位2，扫描间隔：60000");
                            interval = 60000;
                        } else if (nearbyPlace.distance >= 5000) {
                            Logger.log("CONTROL_SERVICE", "最近商场的距离:" + nearbyPlace.distance + " 档位1，扫描间隔：30000");
                            interval = 30000;
                        } else {
                            Logger.log("CONTROL_SERVICE", "最近商场的距离:" + nearbyPlace.distance + " 档位1，扫描间隔：30000");
                            interval = 30000;
                        }
                    } else {
                        Logger.log("CONTROL_SERVICE", "当前位于主场景，扫描间隔10000");
                    }
                } else {
                    // A response with a location but no nearby places gives 20000.
                    interval = 20000;
                    Logger.log("CONTROL_SERVICE", "最近商场的距离:大于20000 档位3，扫描间隔：120000");
                }
            }
        } else {
            // A response without a location gives the shortest interval, 5000.
            interval = 5000;
        }
        wifiScanner.adjustInterval(interval);
        return reply;
    }

    @Override
    public void stop() {
        super.stop();
        // Stopping the shared profiler here also stops it for any other controller that uses it.
        motionSensor.stopDetecting();
    }
}
