/*
 * Base class for a timed location pipeline: each tick pulls deduplicated Wi-Fi results, a GPS fix,
 * cell identities and recent Bluetooth devices, keeps only the sources the configured PowerMode
 * uses, and hands the snapshot to the subclass through onLocationData once privacy consent is
 * given. requestLocation, given a snapshot, posts it to a server, lets the subclass see the parsed
 * result through handleResult, smooths it with a fusion filter outside NORMAL_MODE, then caches
 * and reports it through TrackManager. start and stop switch the timer and all sources together,
 * and the first Wi-Fi results restart the timer early.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import gps.GpsProvider;
import app.util.AppUtils;
import util.ConfigResolver;
import app.util.LocationCache;
import app.util.LocationConverter;
import app.util.Logger;
import app.util.PrivacyManager;
import app.util.RequestFactory;
import app.util.TrackManager;
import check.LocationChecker;
import http.HttpResponse;
import http.HttpUtils;
import cell.CellProvider;
import cell.CellProviderFactory;
import cell.CellScanner;
import wifiscan.WifiScanResult;
import locationreport.BluetoothDevice;
import locationreport.CellIdentity;
import locationreport.EventContext;
import locationreport.GeoPoint;
import locationreport.LocationDetails;
import locationreport.LocationFix;
import locationreport.LocationReport;
import locationreport.LocationSnapshot;
import locationreport.LocationSample;
import locationreport.PowerMode;
import locationreport.SdkConfig;
import filter.FusionFilter;
import filter.FusionModel;
import filter.NoiseModel;
import filter.SignalFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class LocationTracker extends PeriodicScheduler implements WifiScanner.ScanListener {
   protected Context context;
   /**
    * Tick period given to start; onScanFinished reuses it to restart the timer.
    */
   protected int interval = 0;
   /**
    * Set by the first Wi-Fi results callback, which may run on another thread, and cleared by
    * stop, so the early restart happens once per start cycle.
    */
   protected volatile boolean firstScanDone = false;
   /**
    * Reused list that holds only the Bluetooth devices of the current round.
    */
   private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
   protected WifiScanner wifiScanner;
   protected GpsProvider gpsProvider;
   protected CellProvider cellProvider;
   protected IndoorController bluetoothScanner;
   private SignalFilter gpsSignalFilter;
   private SignalFilter networkSignalFilter;
   private NoiseModel gpsNoiseModel;
   private NoiseModel networkNoiseModel;
   private FusionModel fusionModel;
   private FusionFilter fusionFilter;

   /**
    * Registers this tracker as the Wi-Fi listener and builds every source with a default SdkConfig
    * whose scan interval is 5000; start later replaces that config with the caller's. The signal,
    * noise and fusion model arguments are passed as given, and configure repeats the values the
    * filter and model were built with.
    */
   public LocationTracker(Context context, Looper looper) {
      this.context = context;
      this.wifiScanner = new WifiScanner();
      this.wifiScanner.setup(context, this);
      this.gpsProvider = new GpsProvider(context.getApplicationContext(), looper);
      this.cellProvider = CellProviderFactory.create(context.getApplicationContext());
      this.config = new SdkConfig();
      this.config.scanIntervalMs = 5000;
      ScreenStateReceiver.getInstance().register(context, this.config);
      this.bluetoothScanner = new IndoorController(context, this.config);
      this.bluetoothScanner.setLocationInfo(this.locationInfo);
      // Wi-Fi scanning starts here with the default config, before start is ever called.
      this.wifiScanner.start(500, 0, this.config);
      this.gpsSignalFilter = new SignalFilter(500.0, 35.0, 8.0);
      this.networkSignalFilter = new SignalFilter(50.0, 35.0, 4.0);
      this.gpsNoiseModel = new NoiseModel(2.0, 5.0, 600.0);
      this.networkNoiseModel = new NoiseModel(0.1, 5.0, 600.0);
      this.fusionModel = new FusionModel(this.gpsSignalFilter, this.networkSignalFilter, this.gpsNoiseModel, this.networkNoiseModel, 0.3, 5.0);
      this.fusionFilter = new FusionFilter(this.fusionModel, 500.0, 8);
      this.fusionFilter.configure(500.0, 8, 0.3, 5.0);
   }

   /**
    * Sends error 1002 when every source the current mode relies on is missing: Wi-Fi, cell and GPS
    * together for HIGHT_ACCURACY, Wi-Fi and cell for BATTERY_SAVING, GPS for DEVICE_SENSORS,
    * Bluetooth for INDOORS_BE. For example BATTERY_SAVING with only a GPS fix reports 1002. It
    * reads the flags set by collectLocationData earlier in the same tick.
    */
   private void checkModeAvailability() {
      PowerMode mode = this.config.mode;
      if (mode == PowerMode.HIGHT_ACCURACY && !this.hasWifi && !this.hasCell && !this.hasGps || mode == PowerMode.BATTERY_SAVING && !this.hasWifi && !this.hasCell || mode == PowerMode.DEVICE_SENSORS && !this.hasGps || mode == PowerMode.INDOORS_BE && !this.hasBluetooth) {
         TrackManager.getInstance().sendError(1002);
      }

      // With debugEnabled the tracker stops after the first round that reaches this check.
      if (this.config != null && this.config.debugEnabled) {
         this.stop();
      }

   }

   /**
    * Deduplicates in place and returns the same vector; null passes through unchanged.
    */
   private Vector<WifiScanResult> dedupeWifi(Vector<WifiScanResult> wifiList) {
      if (wifiList != null) {
         this.removeDuplicates(wifiList);
      }

      return wifiList;
   }

   /**
    * Returns the same result object with coordinates, timestamp, heading, accuracy and, for gnss
    * sources, velocity overwritten by the filter output, or null when the filter drops the sample,
    * which requestLocation reports as error 404.
    */
   private EventContext applyFilter(EventContext result, Location location) {
      this.resetFilterIfWifi();
      LocationSample sample = LocationConverter.toLocationSample(result, location);
      LocationSample filtered = this.fusionFilter.filter(sample);
      // A sample is accepted when flag 256 is clear, or when it is set but accuracyLevel is 0.
      if (filtered != null && (!filtered.hasFlag(256) || filtered.accuracyLevel == 0)) {
         LocationFix position = result.location.position;
         GeoPoint coordinates = position.coordinates;
         coordinates.latitude = filtered.latitude;
         coordinates.longitude = filtered.longitude;
         // The filter time is scaled by 1000 into the timestamp, so 12.5 becomes 12500.
         position.timestamp = (long)(filtered.time * 1000.0D);
         if ("gnss".equals(position.source)) {
            position.velocity = filtered.speed;
         }

         position.heading = filtered.bearing;
         position.accuracy = filtered.accuracy;
         return result;
      }

      return null;
   }

   /**
    * Keeps the first entry for each key and removes later ones through the iterator, preserving
    * order: keys A, B, A leave A, B.
    */
   private void removeDuplicates(Vector<WifiScanResult> wifiList) {
      Set<String> keys = new HashSet<>();
      Iterator<WifiScanResult> iterator = wifiList.iterator();

      while(iterator.hasNext()) {
         if (!keys.add(iterator.next().key())) {
            iterator.remove();
         }
      }

   }

   /**
    * Compares the last reported track with the current GPS fix; it runs before each filtering and
    * once on start.
    */
   private void resetFilterIfWifi() {
      EventContext last = TrackManager.getInstance().getTrackBatch();
      if (last != null) {
         LocationDetails details = last.location;
         if (details != null && details.position != null) {
            Location location = null;
            if (this.gpsProvider != null) {
               location = this.gpsProvider.getLocation();
            }

            // an accurate GPS fix after a Wi-Fi based result restarts the filter
            if (last.location.position.source.equals("wifi") && location != null && location.getAccuracy() < 50.0) {
               Logger.log("CONTROL_SERVICE", "m_filter reset .....");
               this.fusionFilter.reset();
            }
         }
      }
   }

   /**
    * Mode tables: cell data is used in BATTERY_SAVING, HIGHT_ACCURACY and NORMAL_MODE; Wi-Fi in
    * the same modes but only with wifiEnabled; the GPS fix (sensor mode) in HIGHT_ACCURACY,
    * DEVICE_SENSORS and NORMAL_MODE; Bluetooth only in INDOORS_BE.
    */
   private boolean usesCellData() {
      PowerMode mode = this.config.mode;
      return mode == PowerMode.BATTERY_SAVING || mode == PowerMode.HIGHT_ACCURACY || mode == PowerMode.NORMAL_MODE;
   }

   private boolean usesWifiData() {
      PowerMode mode = this.config.mode;
      return (mode == PowerMode.HIGHT_ACCURACY || mode == PowerMode.NORMAL_MODE || mode == PowerMode.BATTERY_SAVING) && this.config.wifiEnabled;
   }

   private boolean isSensorMode() {
      PowerMode mode = this.config.mode;
      return mode == PowerMode.HIGHT_ACCURACY || mode == PowerMode.DEVICE_SENSORS || mode == PowerMode.NORMAL_MODE;
   }

   private boolean isIndoorMode() {
      return this.config.mode == PowerMode.INDOORS_BE;
   }

   /**
    * Reports scenarios only when the tenant resolved from the context and config is non-empty.
    */
   private void sendSdkInfo() {
      String tenant = ConfigResolver.resolveTenant(this.context, this.config.tenantName);
      if (!TextUtils.isEmpty(tenant)) {
         TrackManager.getInstance().reportScenarios(this.locationInfo, tenant);
      }

   }

   /**
    * Receives the parsed server result before filtering; requestLocation ignores the returned
    * value.
    */
   protected abstract boolean handleResult(EventContext result);

   /**
    * Besides calling stop, this also shuts down the Wi-Fi and Bluetooth scanners and unregisters
    * the screen-state receiver.
    */
   @Override
   public void shutdown() {
      if (this.wifiScanner != null) {
         this.wifiScanner.shutdown();
      }

      if (this.bluetoothScanner != null) {
         this.bluetoothScanner.shutdown();
      }

      if (this.cellProvider != null) {
         this.cellProvider.stop();
      }

      this.stop();
      ScreenStateReceiver.getInstance().unregister(this.context);
   }

   /**
    * Flags record what is available regardless of mode, while the snapshot carries only what the
    * mode uses: the GPS fix only in sensor modes with accuracy under 50 (30 is kept, 80 omitted),
    * and Wi-Fi and cells only when the mode uses them and the list is non-empty.
    */
   private LocationSnapshot collectLocationData(Vector<WifiScanResult> wifiList) {
      boolean abnormal = false;
      this.hasWifi = false;
      this.hasGps = false;
      this.hasCell = false;
      this.hasBluetooth = false;
      if (this.gpsProvider != null && this.gpsProvider.getLocation() != null) {
         this.hasGps = true;
         // The abnormal verdict is sent as error 1006 and also carried in the snapshot.
         abnormal = LocationChecker.check(this.gpsProvider.getLocation(), this.context);
         if (abnormal) {
            TrackManager.getInstance().sendError(1006);
         }
      }

      if (wifiList != null && wifiList.size() > 0) {
         this.hasWifi = true;
      }

      List<CellIdentity> cells = CellScanner.scan(this.context, this.cellProvider);
      if (cells != null && cells.size() > 0) {
         this.hasCell = true;
      }

      String networkId = this.wifiScanner != null ? this.wifiScanner.getNetworkId() : "";
      Location location;
      if (this.isSensorMode() && this.gpsProvider != null && this.gpsProvider.getLocation() != null && this.gpsProvider.getLocation().getAccuracy() < 50.0) {
         location = this.gpsProvider.getLocation();
      } else {
         location = null;
      }

      Vector<WifiScanResult> wifis = this.usesWifiData() && this.hasWifi ? wifiList : null;
      List<CellIdentity> cellList = this.usesCellData() && this.hasCell ? cells : null;
      LocationSnapshot snapshot = new LocationSnapshot(location, wifis, cellList, this.config.maxWifiPerScan, networkId, abnormal);
      if (this.bluetoothScanner != null) {
         Map<String, BluetoothDevice> devices = this.bluetoothScanner.getResults();
         // Cleared every round, so a round that sees no device sends none from an earlier round.
         this.bluetoothDevices.clear();
         if (devices != null && devices.size() > 0) {
            // Set whenever the map is non-empty, even if every device then turns out stale; stale
            // devices are removed through the values view, which removes them from the returned
            // map itself.
            this.hasBluetooth = true;
            Iterator<BluetoothDevice> iterator = devices.values().iterator();
            while (iterator.hasNext()) {
               BluetoothDevice device = iterator.next();
               // devices not seen within the last 3 seconds are dropped
               if (System.currentTimeMillis() - device.timeStamp >= 3000L) {
                  iterator.remove();
                  continue;
               }

               this.bluetoothDevices.add(device);
            }
         }
      }

      // Other modes still collect devices, but only for the flag and the log.
      if (this.isIndoorMode()) {
         snapshot.bluetooths = this.bluetoothDevices;
      }

      // Logs the raw counts before mode filtering, plus the Bluetooth count actually placed in the
      // snapshot.
      StringBuilder builder = new StringBuilder().append("[定位]信息收集 gps:")
            .append(this.gpsProvider.getLocation() != null ? this.gpsProvider.getLocation().getLatitude() + "," + this.gpsProvider.getLocation().getLongitude() : "null").append(" wifi:")
            .append(wifiList != null ? wifiList.size() : "null").append(" cell:")
            .append(cells != null ? cells.size() : "null").append(" 蓝牙: ");
      List<BluetoothDevice> bluetooths = snapshot.bluetooths;
      Logger.log("CONTROL_SERVICE", builder.append(bluetooths != null ? bluetooths.size() : "null").toString());
      return snapshot;
   }

   /**
    * Runs on the scheduler thread each period. Data reaches the subclass only with privacy
    * consent, but the availability check runs either way, and both run only if the mode-filtered
    * snapshot, not the has* flags, holds some data. Exceptions are logged here so the periodic
    * schedule continues.
    */
   @Override
   public void tick() {
      if (!this.isRunning()) {
         return;
      }

      try {
         Vector<WifiScanResult> wifiList = this.dedupeWifi(this.wifiScanner.getScanResults());
         LocationSnapshot snapshot = this.collectLocationData(wifiList);
         if (snapshot == null) {
            return;
         }

         // skip the round when no source delivered any data
         if (snapshot.wifis != null && snapshot.wifis.size() != 0 || snapshot.cellulars != null && snapshot.cellulars.size() != 0 || snapshot.gnss != null && snapshot.gnss.point != null || snapshot.bluetooths != null && snapshot.bluetooths.size() != 0) {
            if (PrivacyManager.isPrivacyAgreed(this.context)) {
               this.onLocationData(wifiList, snapshot);
            }

            this.checkModeAvailability();
         }
      } catch (Exception e) {
         Logger.log("WzException", Log.getStackTraceString(e));
      }
   }

   /**
    * Replaces the default config with the caller's, then starts the timer and every source. The
    * delay argument is not passed on: the first tick is scheduled 5000 after start unless
    * onScanFinished restarts the timer sooner. With the screen off the timer does not run, though
    * the sources are still started.
    */
   @Override
   public void start(int interval, int delay, SdkConfig sdkConfig) {
      if (this.isRunning()) {
         return;
      }

      try {
         this.interval = interval;
         this.config = sdkConfig;
         Logger.log("CONTROL_SERVICE", "[定位]开始业务处理计时器");
         super.start(this.interval, 5000, sdkConfig);
         this.gpsProvider.start();
         this.cellProvider.start();
         this.wifiScanner.start(500, 0, sdkConfig);
         this.bluetoothScanner.start(500, 0, sdkConfig);
         this.resetFilterIfWifi();
      } catch (Exception e) {
         Logger.log("WzException", Log.getStackTraceString(e));
      }

   }

   protected abstract void onLocationData(Vector<WifiScanResult> wifiList, LocationSnapshot snapshot);

   /**
    * When the interval passes AppUtils.inRange against 2000 and Integer.MAX_VALUE, the timer
    * restarts with zero delay so a tick follows the first Wi-Fi results at once. The super calls
    * restart only the timer; the overridden stop and start would also stop the sources and reset
    * the filter.
    */
   @Override
   public void onScanFinished() {
      if (this.firstScanDone) {
         return;
      }

      Logger.log("CONTROL_SERVICE", "第一次扫描完成");
      this.firstScanDone = true;
      if (AppUtils.inRange(this.interval, 2000, Integer.MAX_VALUE)) {
         super.stop();
         super.start(this.interval, 0, this.config);
      }

   }

   /**
    * On HTTP 200 with a body the response is parsed; a result without coordinates, or one the
    * filter rejects, is reported as 404, and any other status is reported with its own code.
    */
   protected void requestLocation(LocationSnapshot snapshot) {
      LocationReport report = RequestFactory.buildRequestFromInfo(this.locationInfo, snapshot, "4.1.0");
      String host = this.config.serverHost;
      // A priority of 0 or 2 uses the configured host. Any other value uses the fixed scenarios
      // endpoint.
      if (this.config.priority != 0 && this.config.priority != 2) {
         host = "https://api.location.example/positioning/scenario/v1/scenarios";
      } else {
         host = ConfigResolver.resolveHost(this.context, host);
      }

      // The access key is appended with a question mark, so the host must not already carry a
      // query string.
      host = host + "?access_key=" + this.locationInfo.accessKey;
      String url = AppUtils.appendFieldMask(host, this.config, this.locationInfo);
      HttpResponse response = HttpUtils.request(url, "POST", 10000, report.toJsonString(), true);
      if (response.code == 200 && !TextUtils.isEmpty(response.body)) {
         EventContext result = ResponseHandler.parseResponse(response.body, this.config, report);
         if (result != null && result.location != null && result.location.position != null && result.location.position.coordinates != null) {
            // The subclass sees the unfiltered result; filtering then mutates that same object
            // unless the mode is NORMAL_MODE.
            this.handleResult(result);
            if (this.config.mode != PowerMode.NORMAL_MODE) {
               Location location = this.gpsProvider != null ? this.gpsProvider.getLocation() : null;
               result = this.applyFilter(result, location);
            }

            if (result == null) {
               Logger.log("HTTP", "filter res is null");
               TrackManager.getInstance().sendError(404);
               return;
            }

            // The report id is stored with the cached location only when allowBackground is set,
            // otherwise an empty string is stored.
            LocationCache.cacheLocation(result.toJsonString(), this.config.allowBackground ? report.id : "", this.context, "com.tallano.location.appkey");
            TrackManager.getInstance().sendTrack(result);
            this.sendSdkInfo();
         } else {
            TrackManager.getInstance().sendError(404);
         }
      } else {
         TrackManager.getInstance().sendError(response.code);
      }

   }

   /**
    * Stops the timer and every source; resetting the filter and firstScanDone makes the next start
    * begin with a fresh filter and an early restart on its first Wi-Fi results.
    */
   @Override
   public void stop() {
      if (!this.isRunning()) {
         return;
      }

      try {
         super.stop();
         Logger.log("CONTROL_SERVICE", "[定位]停止业务处理计时器");
         if (this.gpsProvider != null) {
            this.gpsProvider.stop();
         }

         if (this.wifiScanner != null) {
            this.wifiScanner.stop();
         }

         if (this.cellProvider != null) {
            this.cellProvider.stop();
         }

         if (this.bluetoothScanner != null) {
            this.bluetoothScanner.stop();
         }

         if (this.fusionFilter != null) {
            this.fusionFilter.reset();
         }

         this.firstScanDone = false;
      } catch (Exception e) {
         Logger.log("WzException", Log.getStackTraceString(e));
      }

   }

   /**
    * Availability flags rewritten by each collectLocationData round and read by
    * checkModeAvailability in the same tick.
    */
   protected boolean hasWifi = false;
   protected boolean hasGps = false;
   protected boolean hasCell = false;
   protected boolean hasBluetooth = false;
   protected volatile boolean ready = false;
}
