package com.tallano.location.toolkit.control;

import android.content.Context;

import app.util.Logger;

import indoor.IndoorEngine;

import locationreport.BluetoothDevice;
import locationreport.LocationInfo;
import locationreport.PowerMode;
import locationreport.SdkConfig;

import java.util.Map;

/**
 * 室内控制
 */
public class IndoorController extends PeriodicScheduler {

    private IndoorEngine indoorEngine;
    private Context context;
    private SdkConfig options;

    /**
     * Does anything only when the mode is INDOORS_BE.
     */
    public IndoorController(Context context, SdkConfig options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public void shutdown() {
        if (null != indoorEngine) {
            indoorEngine.shutdown();
        }
    }

    @Override
    public void tick() {
        if (!isIndoor()) {
            return;
        }
        if (!isRunning()) {
            return;
        }
    }

    /**
     * Options are replaced even when already running or not indoors. A failure in reset or begin
     * is ignored, so the scheduler still starts. Before setLocationInfo the engine is null; that
     * call throws, is swallowed, and beforeTick then stops the scheduler.
     */
    @Override
    public void start(final int interval, final int delay, SdkConfig options) {
        try {
            this.options = options;
            if (isRunning()) {
                return;
            }
            if (!isIndoor()) {
                return;
            }
            try {
                indoorEngine.reset();
                indoorEngine.begin();
            } catch (Throwable ignored) {

            }
            super.start(interval, delay, options);
        } catch (Exception e) {
            Logger.log("WzException", e.toString());
        }
    }

    /**
     * The engine is created here, once, on the first device record.
     */
    @Override
    public void setLocationInfo(LocationInfo locationInfo) {
        super.setLocationInfo(locationInfo);
        if (null == indoorEngine) {
            indoorEngine = new IndoorEngine(context);
        }
    }

    @Override
    public void beforeTick() {
        if (null == this.indoorEngine) {
            super.stop();
        } else {
            this.indoorEngine.scan();
        }
    }

    /**
     * Returns null until setLocationInfo has created the engine.
     */
    public Map<String, BluetoothDevice> getResults() {
        if (null != this.indoorEngine) {
            return this.indoorEngine.getResults();
        }
        return null;
    }

    public boolean isIndoor() {
        return options.mode == PowerMode.INDOORS_BE;
    }

    /**
     * A no-op unless running, so repeated calls stop the engine once.
     */
    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }
        if (null != this.indoorEngine) {
            this.indoorEngine.stop();
        }
        super.stop();
        running = false;
    }

}
