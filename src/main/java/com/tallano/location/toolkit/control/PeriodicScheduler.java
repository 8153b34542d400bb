/*
 * Base timer for the location controllers: start creates a fresh executor each time and stop
 * discards it, and the volatile running flag, read through isRunning, guards both against repeated
 * calls.
 */
package com.tallano.location.toolkit.control;

import app.util.AppUtils;
import geofence.LocationController;
import locationreport.LocationInfo;
import locationreport.SdkConfig;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Each period runs beforeTick, then tick, at a fixed rate on a single-thread executor. Ticks are
 * scheduled only while the screen is on.
 */
public abstract class PeriodicScheduler implements LocationController {
   private volatile Timer timer = new Timer();
   private ScheduledFuture<?> future;
   private ScheduledExecutorService executor;
   volatile boolean running = false;
   protected SdkConfig config;
   protected LocationInfo locationInfo;

   public abstract void beforeTick();

   @Override
   public void start(int interval, int delay, SdkConfig sdkConfig) {
      interval = AppUtils.clamp(interval, 2000, Integer.MAX_VALUE);
      if (this.running) {
         return;
      }

      // Registers with ScreenStateReceiver whenever the config is non-null and dumpEnabled is
      // false, except for a HybridLocateController whose config has debugEnabled set.
      if ((!(this instanceof HybridLocateController) || sdkConfig == null || !sdkConfig.debugEnabled) && sdkConfig != null && !sdkConfig.dumpEnabled) {
         ScreenStateReceiver.getInstance().addTask(this, interval, delay);
      }

      // With the screen off nothing is scheduled and running stays false, so ticks and stops
      // guarded by isRunning do nothing.
      if (!ScreenStateReceiver.getInstance().isScreenOn()) {
         this.running = false;

      } else {
         this.executor = Executors.newSingleThreadScheduledExecutor();
         this.future = this.executor.scheduleAtFixedRate(new SchedulerTask(this), delay, interval, TimeUnit.MILLISECONDS);
         this.running = true;
      }
   }

   @Override
   public void setLocationInfo(LocationInfo locationInfo) {
      this.locationInfo = locationInfo;
   }

   @Override
   public boolean isRunning() {
      return this.running;
   }

   @Override
   public void stop() {
      if (this.running) {
         if (this.future != null) {
            // cancel(true) interrupts a tick that is running at that moment.
            this.future.cancel(true);
            this.future = null;
         }

         // Ends the executor's thread; the next start makes a new one.
         this.executor.shutdown();
         this.executor = null;
         this.running = false;
      }
   }
}
