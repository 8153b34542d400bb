/*
 * Collects sensor data over a window and uploads it once per window. start resets and starts the
 * collector, records the window start and starts the scheduler. beforeTick calls stop once more
 * than config.intervalMillis has passed. stop ends collection and calls tick a single time while
 * still running, which builds a report from locationInfo and the collector. That report is POSTed
 * only when its first sensor entry holds values.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import app.util.Logger;
import app.util.RequestFactory;
import util.ConfigResolver;

import sensor.SensorCollector;

import http.HttpRequest;

import locationreport.LocationReport;
import locationreport.SdkConfig;

/**
 * 传感器数据流控制：定时启动、更新、停止传感器
 *
 * */
public class SensorDataController extends PeriodicScheduler {
    private Context context;
    private SensorCollector sensorCollector;
    /**
     * Set only when collection starts, so it marks the start of the window rather than the last
     * upload.
     */
    private long lastUploadTime = 0;

    public SensorDataController(Context context, int maxSensors) {
        this.context = context;
        sensorCollector = SensorCollector.getInstance();
        sensorCollector.configure(context, maxSensors);
    }

    /**
     * 是否上传
     *
     * @return true 上传
     * */
    private boolean shouldUpload() {
        // The comparison is strict; for example, with intervalMillis 60000, 60000 ms elapsed does
        // not upload and 60001 ms does.
        return System.currentTimeMillis() - this.lastUploadTime > this.config.intervalMillis;
    }

    /**
     * 开始采集
     * */
    private void startCollection() {
        sensorCollector.reset();
        sensorCollector.start();
        lastUploadTime = System.currentTimeMillis();
    }

    /**
     * Shutting down stops collection, which also uploads if running.
     */
    @Override
    public void shutdown() {
        stop();
    }

    @Override
    public void tick() {
        if (null != sensorCollector) {
            LocationReport locationReport = RequestFactory.buildRequestWithSensorData(this.locationInfo, sensorCollector, "4.1.0");
            Logger.log("DATASET", "Sensor: " + locationReport.toJsonString());
            if (locationReport.sensorDatas != null && locationReport.sensorDatas.size() > 0
                    && locationReport.sensorDatas.get(0).values != null && locationReport.sensorDatas.get(0).values.size() > 0) {
                // No callback is given, so the response is not read.
                new HttpRequest(this.config.networkTimeoutMs, this.locationInfo.appId, "POST", ConfigResolver.resolveHost(context, config.serverHost) + "?access_key=" + this.locationInfo.accessKey, locationReport.toJsonString(), true, null).execute();
            }
        }
    }

    @Override
    public void start(final int interval, final int delay, SdkConfig options) {
        Logger.log("CONTROL_SERVICE", "startSensor: ");
        // A start while running is ignored and keeps the old config.
        if (running) {
            return;
        }
        this.config = options;
        if (this.config == null) {
            // The default replaces only this class's config; super.start still receives the
            // original options, which may be null.
            this.config = new SdkConfig();
        }
        startCollection();
        super.start(interval, delay, options);
    }

    @Override
    public void beforeTick() {
        if (shouldUpload()) {
            stop();
        }
    }

    /**
     * Collection stops before tick, so the report reflects stopped data. The tick runs only
     * while running, so repeated stops upload once.
     */
    @Override
    public void stop() {
        Logger.log("CONTROL_SERVICE", "stopSensor: ");
        if (sensorCollector != null) {
            sensorCollector.stopCollection();
            sensorCollector.close();
        }
        if (running) {
            tick();
        }
        super.stop();
        running = false;
    }
}
