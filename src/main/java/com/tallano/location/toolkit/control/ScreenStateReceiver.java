/*
 * A singleton broadcast receiver that starts every registered controller when the screen turns on
 * and stops them all when it turns off. It keeps the last state for isScreenOn. Controllers are
 * added through addTask together with the interval and delay they should restart with. The config
 * from register or setConfig is passed to each start. Broadcasts are ignored while no config
 * exists, while dumpEnabled is set, or while no tasks are registered. register acts only while
 * config is null, so unregister has to come first before registering again.
 */
package com.tallano.location.toolkit.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.Logger;

import geofence.LocationController;

import locationreport.ScreenKey;
import locationreport.SdkConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScreenStateReceiver extends BroadcastReceiver {
    private static ScreenStateReceiver instance = new ScreenStateReceiver();
    /**
     * A concurrent map lets addTask run while onReceive iterates, without a
     * ConcurrentModificationException.
     */
    private Map<String, ScreenKey> tasks = new ConcurrentHashMap<>();
    private SdkConfig config;
    /**
     * Starts as true, so isScreenOn reports on before any broadcast arrives.
     */
    private volatile boolean screenOn = true;

    private ScreenStateReceiver() {
    }

    public static ScreenStateReceiver getInstance() {
        return instance;
    }

    /**
     * An error from unregistering a receiver that is not registered is ignored. The config is
     * cleared, so that the next register registers the receiver again.
     */
    public void unregister(Context context) {
        if (null == context) {
            return;
        }
        // The config is cleared before unregistering, so it is cleared even if unregistering
        // throws.
        config = null;
        try {
            context.unregisterReceiver(this);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Acts only on the first call after unregister. Later calls neither re-register nor replace
     * config; use setConfig for that. With a null context, config is still kept and the receiver
     * is never registered.
     */
    public void register(Context context, SdkConfig options) {
        if (null == config) {
            config = options;
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                if (context != null) {
                    context.registerReceiver(this, filter);
                }
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * Keyed by controller class name, so a second controller of the same class replaces the first.
     * Screen-on passes the interval and delay back to start.
     */
    public void addTask(LocationController locationController, int interval, int delay) {
        try {
            ScreenKey screenKey = new ScreenKey();
            screenKey.active = false;
            screenKey.controller = locationController;
            screenKey.interval = interval;
            screenKey.delay = delay;
            // The class name is the key, not the instance.
            tasks.put(locationController.getClass().getName(), screenKey);
        } catch (Throwable ignored) {

        }
    }

    public void setConfig(final SdkConfig config) {
        // A null is ignored, so only unregister can clear the config.
        if (config != null) {
            this.config = config;
        }
    }

    boolean isScreenOn() {
        return this.screenOn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        try {
            String action = intent.getAction();
            if (null == action) {
                return;
            }
            // Until register has set a config, every broadcast is dropped.
            if (this.config == null) {
                return;
            }
            if (config.dumpEnabled) {
                return;
            }
            if (this.tasks == null) {
                return;
            }
            if (tasks.size() == 0) {
                return;
            }
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    screenOn = true;
                    Logger.log("CONTROL_SERVICE", "[screen]screen on");
                    for (ScreenKey screenKey : tasks.values()) {
                        LocationController locationController = screenKey.controller;
                        if (locationController == null) {
                            continue;
                        }
                        // Every controller gets the current shared config, not the config it had
                        // when it was added.
                        locationController.start(screenKey.interval, screenKey.delay, config);
                    }
                    screenOn = true;
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    screenOn = false;
                    Logger.log("CONTROL_SERVICE", "[screen]screen off");
                    for (ScreenKey screenKey : tasks.values()) {
                        LocationController locationController = screenKey.controller;
                        if (locationController == null) {
                            continue;
                        }
                        // Tasks stay in the map after stop, so the next screen-on starts them
                        // again.
                        locationController.stop();
                    }
                    break;
            }
        } catch (Throwable ex) {
            // The try block wraps the whole loop, so one controller that throws skips the
            // remaining ones.
            Logger.log("CONTROL_SERVICE", "[screen]screen " + ex.toString());
        }
    }
}
