/*
 * Periodic Wi-Fi scan driver: each tick asks the WifiSource for a scan unless the interval since
 * the last request has not yet passed. Results arrive through onResults, which stores them with a
 * timestamp and signals the listener on the first callback after start. setup must run before
 * start, because start and requestScan use the source and activity monitor it creates, and
 * getScanResults hands out stored results only while they are fresh relative to the scan interval.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Build;

import app.util.Logger;

import com.tallano.location.toolkit.wifi.AndroidWifiSource;

import geofence.MotionDetector;

import wifiscan.WifiScanResult;
import wifiscan.WifiResultListener;
import wifiscan.WifiSource;

import locationreport.SdkConfig;

import java.util.Vector;

public class WifiScanner extends PeriodicScheduler implements WifiResultListener {
   private WifiSource wifiSource;
   private volatile Vector<WifiScanResult> scanResults;
   private volatile long lastResultTime = 0L;
   private boolean firstScan = true;
   private volatile long lastRequestTime = 0L;
   private Context context;
   private MotionDetector activityMonitor;
   private volatile int scanInterval = 0;
   private ScanListener scanListener;

   // a new scan is only requested once the scan interval has passed
   private boolean isScanThrottled() {
      // Throttled while 0 < elapsed < scanInterval: with 40000 and a request 10000 ago the scan is
      // skipped, at 45000 ago it is not; elapsed at or below 0, or scanInterval 0, never
      // throttles.
      long elapsed = System.currentTimeMillis() - this.lastRequestTime;
      return elapsed > 0L && elapsed < this.scanInterval;
   }

   void requestScan() {
      if (this.isScanThrottled()) {
         return;
      }

      try {
         // Only priority 1 actually starts a scan. The first scan after start is unconditional;
         // later ones need the activity monitor to report activity. Other values only log.
         if (this.config.priority == 1) {
            if (this.firstScan) {
               this.wifiSource.startScan(this);
               Logger.log("TAG_WIFISCAN", "[wifi]初始状态 开始扫描Wi-Fi 扫描：" + this.wifiSource.getStatus());
            } else if (this.wifiSource != null && this.activityMonitor.isMoving()) {
               this.wifiSource.startScan(this);
               Logger.log("TAG_WIFISCAN", "[wifi]活跃状态 开始扫描Wi-Fi 扫描：" + this.wifiSource.getStatus());
            }
         } else {
            Logger.log("TAG_WIFISCAN", "[wifi]活跃状态 开始扫描Wi-Fi 扫描：" + this.wifiSource.getStatus());
         }

         // The request time advances even when no scan was started, so throttling counts from this
         // attempt.
         this.lastRequestTime = System.currentTimeMillis();
      } catch (Exception e) {
         Logger.log("WzException", e.toString());
      }

   }

   public WifiScanner() {
   }

   @Override
   public void shutdown() {
      try {
         this.stop();
         if (this.wifiSource != null) {
            this.wifiSource.unregister();
            this.wifiSource.stop();
         }
      } catch (Exception e) {
         Logger.log("WzException", e.toString());
      }

   }

   /**
    * A null callback keeps the previous results and time, but still ends the first-scan phase,
    * after which requestScan needs motion to scan.
    */
   @Override
   public void onResults(Vector<WifiScanResult> results) {
      if (results != null) {
         Logger.log("TAG_WIFISCAN", "[wifi]扫描结果:" + results.size());
         this.scanResults = results;
         this.lastResultTime = System.currentTimeMillis();
      }

      if (this.firstScan) {
         if (this.scanListener != null) {
            this.scanListener.onScanFinished();
         }
      }

      this.firstScan = false;
   }

   @Override
   public void tick() {
      if (!this.isRunning()) {
         return;
      }
      this.requestScan();
   }

   /**
    * firstScan is reset even if already running; a first scan is started at once instead of
    * waiting for a tick, and API 28 and later use 40000 as the interval, earlier versions 10000.
    */
   @Override
   public void start(int interval, int delay, SdkConfig sdkConfig) {
      this.firstScan = true;

      try {
         this.config = sdkConfig;
         if (this.isRunning()) {
            return;
         }

         super.start(interval, delay, sdkConfig);
         this.wifiSource.register();
         this.wifiSource.startScan(this);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.scanInterval = 40000;
         } else {
            this.scanInterval = 10000;
         }

         Logger.log("CONTROL_SERVICE", "[wifi]开始Wi-Fi扫描计时器，当前扫描间隔：" + this.scanInterval);
      } catch (Exception e) {
         Logger.log("WzException", e.toString());
      }

   }

   /**
    * Ignores -1 and 0; on API 28 and later anything below 40000 is raised to 40000, so 15000
    * becomes 40000 while 60000 is kept.
    */
   synchronized void adjustInterval(int interval) {
      if (interval != -1 && interval != 0) {
         try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               interval = interval < 40000 ? 40000 : interval;
            }

            Logger.log("CONTROL_SERVICE", "[wifi]adjustInterval调整wifi扫描间隔：" + interval);
            this.scanInterval = interval;
         } catch (Exception e) {
            Logger.log("WzException", e.toString());
         }

      }
   }

   @Override
   public void beforeTick() {
   }

   /**
    * Refreshes the freshness clock that getScanResults checks, without storing new results.
    */
   public void markResultTime() {
      this.lastResultTime = System.currentTimeMillis();
   }

   public String getNetworkId() {
      return this.wifiSource.getNetworkId();
   }

   /**
    * Results are returned only while the age is at most 1.4 times scanInterval (checked when both
    * are positive) and at most 60000. With scanInterval 40000 the first limit is 56000, so a list
    * 50000 old is returned and one 58000 old gives null; before any result the stored value,
    * initially null, is returned.
    */
   public Vector<WifiScanResult> getScanResults() {
      if (this.lastResultTime <= 0L || this.scanInterval <= 0 || System.currentTimeMillis() - this.lastResultTime <= (long)(this.scanInterval * 1.4D)) {
         long resultTime = this.lastResultTime;
         if (resultTime <= 0L || System.currentTimeMillis() - resultTime <= 60000L) {
            Logger.log("TAG_WIFISCAN", "[wifi]结果未超时");
            return this.scanResults;
         }
      }

      Logger.log("TAG_WIFISCAN", "[wifi]结果超时 返回null");
      return null;
   }

   /**
    * The WifiSource is created only on the first call; later calls keep it but replace the
    * listener and context.
    */
   public void setup(Context context, ScanListener listener) {
      this.scanListener = listener;
      this.context = context;
      this.activityMonitor = MotionSensorProfiler.getInstance();
      this.activityMonitor.init(context);
      if (this.wifiSource == null) {
         this.wifiSource = new AndroidWifiSource(context);
      }

   }

   /**
    * Leaves the source registered, unlike shutdown, and stored results stay available to
    * getScanResults while still fresh.
    */
   @Override
   public void stop() {
      try {
         if (!this.isRunning()) {
            return;
         }

         super.stop();
         this.wifiSource.stop();
         Logger.log("CONTROL_SERVICE", "[wifi]停止Wi-Fi扫描计时器");
      } catch (Exception e) {
         Logger.log("WzException", e.toString());
      }
   }

   public interface ScanListener {
      void onScanFinished();
   }
}
