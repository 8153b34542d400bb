/*
 * Runs a bound location service whose work happens on one HandlerThread. Clients reach
 * LocationHandler through the Messenger returned by onBind. Each message code either sets up,
 * starts or stops a sensor controller and a location controller, adds a geofence, or relays a
 * payload to the client's replyTo Messenger. The expected order is onCreate, then code 1 (records
 * the client and fills deviceInfo), then code 7 (reads SdkConfig from the bundle and builds both
 * controllers), then codes 2 and 9 to start them. The started flag lets code 7 run once until a
 * stop or destroy code clears it.
 */
package locationservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.control.HybridLocateController;
import com.tallano.location.toolkit.control.ScreenStateReceiver;
import com.tallano.location.toolkit.control.SensorDataController;
import com.tallano.location.toolkit.control.StrategyLocateController;

import geofence.GeofenceController;
import geofence.GeofenceManager;
import geofence.LocationController;

import app.util.ConfigHolder;
import app.util.ContextHolder;
import app.util.CrashReporter;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.Md5Util;
import app.util.SerializationUtils;
import app.util.TrackManager;
import util.AppKeyUtils;

import locationreport.GeoFence;
import locationreport.LocationInfo;
import locationreport.SdkConfig;

import servicebase.ServiceLifecycle;

public final class LocationService implements ServiceLifecycle {

    /**
     * Holds defaults until code 7 replaces it with the SdkConfig deserialized from the client's
     * bundle; priority, scanIntervalMs, maxCacheSize, customId and authToken are all read from
     * here.
     */
    private SdkConfig options = new SdkConfig();

    private Context context;
    /**
     * Set by code 7 so that a repeated code 7 returns early; codes 3, 6, 10 and 11 clear it so the
     * next code 7 reloads options and rebuilds the controllers.
     */
    private boolean started = false;
    private LocationHandler handler = null;
    private GeofenceManager fenceManager;
    /**
     * Wraps handler, and its binder is what onBind returns, so it must exist (set in onCreate)
     * before any client binds.
     */
    private Messenger messenger = null;
    /**
     * Taken from replyTo of code 1; every reply to the client goes through it.
     */
    private Messenger clientMessenger = null;

    private LocationController sensorController;
    private LocationController locationController;
    private ContextHolder deviceCollector;


    /**
     * Runs on code 1. deviceInfo must already exist (created in onCreate), since loadDeviceInfo
     * writes into it.
     */
    private void initialize() {
        TrackManager.getInstance().setHandler(handler);
        loadDeviceInfo();
        createDeviceCollector();
    }

    private void loadDeviceInfo() {
        deviceInfo.primaryId = DeviceInfo.getAndroidId(context);
        deviceInfo.secondaryId = DeviceInfo.getTelephonyDeviceId(context);
        deviceInfo.deviceId = DeviceInfo.getStableDeviceId(context);
        deviceInfo.accessKey = AppKeyUtils.getAppKey(context);

        // IMEI/MEID and the Wi-Fi MAC address are stored only as MD5 hashes, and only when
        // non-empty, so the hash fields stay unset when a lookup gives null or an empty string.
        String imei = DeviceInfo.getImeiMeid(context);
        if (!TextUtils.isEmpty(imei))
            deviceInfo.imeiMd5 = Md5Util.md5(imei);

        String addr = DeviceInfo.getWifiMacAddress(context);
        if (!TextUtils.isEmpty(addr))
            deviceInfo.macAddressMd5 = Md5Util.md5(addr);
    }

    /**
     * Created in onCreate, filled by loadDeviceInfo and applyBundleConfig, and passed to each
     * controller through setLocationInfo when that controller is built.
     */
    private LocationInfo deviceInfo;


    /**
     * Every message is handled on this one thread, one at a time in arrival order, and the
     * location controllers are built on the same looper.
     */
    private void startServiceThread() {
        HandlerThread thread = new HandlerThread("service-thread");
        // Uncaught exceptions on this thread go to CrashReporter's handler; exceptions inside
        // handleMessage are already caught there.
        thread.setUncaughtExceptionHandler(CrashReporter.defaultHandler);
        thread.start();
        handler = new LocationHandler(thread.getLooper());
        messenger = new Messenger(handler);

        //初始化fence管理器
        fenceManager = GeofenceManager.getInstance();
    }

    /**
     * Call after readOptions, because it reads options. A non-empty customId overrides the
     * deviceId set by loadDeviceInfo.
     */
    private void applyBundleConfig(Bundle bundle) {

        // Example: Product "Maps" gives userAgent "Maps/4.1.0". With a null bundle, product and
        // userAgent keep their prior values, but customId and authToken from options are still
        // applied.
        if (bundle != null) {
            deviceInfo.product = bundle.getString("Product");
            deviceInfo.userAgent = deviceInfo.product + "/" + getVersion();
        }
        if (!TextUtils.isEmpty(options.customId)) {
            deviceInfo.deviceId = options.customId;
        }
        if (!TextUtils.isEmpty(options.authToken)) {
            deviceInfo.authToken = options.authToken;
        }
    }

    /**
     * Any exception from send is swallowed, including the NullPointerException thrown when no code
     * 1 has set clientMessenger yet, so the reply is simply dropped.
     */
    private void sendToClient(Message msg) {
        try {
            clientMessenger.send(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels tracking and resets both controllers through shutdown() without calling stop().
     * Used by onDestroy and code 6.
     */
    private void stopControllers() {
        TrackManager.getInstance().cancel();
        if (sensorController != null) {
            sensorController.shutdown();
        }
        if (locationController != null) {
            locationController.shutdown();
        }
    }


    /**
     * A null bundle leaves options and ConfigHolder unchanged, so the earlier or default values
     * stay in use.
     */
    private void readOptions(Bundle bundle) {
        if (bundle != null) {
            bundle.setClassLoader(LocationService.class.getClassLoader());
            options = SerializationUtils.deserialize(bundle.getByteArray("BUNDLE_OPTION"), SdkConfig.class);
            ConfigHolder.getInstance().setConfig(options);
        }
    }

    /**
     * The sensor controller is rebuilt first, then the location controller, then the screen-state
     * receiver gets the same options; neither controller is started here, that waits for codes 9
     * and 2.
     */
    private void startControllers() {
        createSensorController();
        createLocationController();
        ScreenStateReceiver.getInstance().setConfig(options);
    }


    private void createDeviceCollector() {
        deviceCollector = new ContextHolder(context);
    }

    private void createLocationController() {
        // A running controller is stopped and shut down before being replaced; one that is not
        // running is dropped without a shutdown call.
        if (locationController != null && locationController.isRunning()) {
            locationController.stop();
            locationController.shutdown();
        }
        // Example: priority 1 picks StrategyLocateController; any value other than 0, 1 or 2 falls
        // back to the same hybrid controller as 0.
        switch (options.priority) {
            case 2:
                Logger.log("CONTROL_SERVICE", "[控制]geofence模式");
                locationController = new GeofenceController(context, handler.getLooper());
                break;
            case 0:
                Logger.log("CONTROL_SERVICE", "[控制]定位模式");
                locationController = new HybridLocateController(context, handler.getLooper());
                break;

            case 1:
                Logger.log("CONTROL_SERVICE", "[控制]场景模式");
                locationController = new StrategyLocateController(context, handler.getLooper());
                break;

            default:
                locationController = new HybridLocateController(context, handler.getLooper());
        }
        locationController.setLocationInfo(deviceInfo);
    }

    private void createSensorController() {
        if (sensorController != null && sensorController.isRunning()){
            sensorController.stop();
            sensorController.shutdown();
        }
        // maxCacheSize comes from the current options, so a controller built before code 7 uses
        // the defaults.
        sensorController = new SensorDataController(context, options.maxCacheSize);
        sensorController.setLocationInfo(deviceInfo);
    }

    @Override
    public void onDestroy() {
        stopControllers();
        // Ends the service thread that onCreate started.
        handler.getLooper().quitSafely();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach LocationHandler only through this binder.
        return messenger.getBinder();
    }

    @Override
    public void onCreate(Context context) {
        Logger.log("DYLOAD", "启动版本名：4.1.0 版本号：410 isDynamic:false");

        // The device's identifiers are logged only as MD5 hashes.
        Logger.log("deviceInfo", "androidId："+Md5Util.md5(String.valueOf(DeviceInfo.getAndroidId(context)))+" deviceId："+Md5Util.md5(String.valueOf(DeviceInfo.getStableDeviceId(context)))+" imei:"+Md5Util.md5(String.valueOf(DeviceInfo.getTelephonyDeviceId(context))));
        Logger.log("deviceInfo", "imeiNew："+Md5Util.md5(String.valueOf(DeviceInfo.getImeiMeid(context)))+" carrierName："+DeviceInfo.getSimOperatorName(context)+" serialNumber:"+Md5Util.md5(String.valueOf(DeviceInfo.getSerial())));
        Logger.log("deviceInfo", "0rGenUUIDByFile："+Md5Util.md5(String.valueOf(DeviceInfo.getDeviceIdFromStorage(context)))+" orGenUUIDBySharedPreferences："+Md5Util.md5(String.valueOf(DeviceInfo.getStoredDeviceId(context)))+" phoneNum:"+Md5Util.md5(String.valueOf(DeviceInfo.getPhoneNumber(context))));
        Logger.log("deviceInfo", "model："+DeviceInfo.getModel()+" manufacturer："+DeviceInfo.getBrand()+" osVersion:"+DeviceInfo.getOsVersion());

        // context is stored before the thread starts and deviceInfo is created after it; both must
        // be set before code 1 reaches loadDeviceInfo.
        this.context = context;
        startServiceThread();
        deviceInfo = new LocationInfo();
    }

    public String getVersion() {
        return "4.1.0";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    /**
     * Runs each message on the service thread. An exception thrown by any case is caught and
     * logged at the end, so one bad message does not end the thread.
     */
    final class LocationHandler extends Handler {

        LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The reply is taken up front from this handler's message pool; cases that do not
                // reply leave it unused.
                Message msgToClient = obtainMessage();

                Bundle bundle = null;
                Object obj = msg.obj;
                // Only a Bundle payload becomes bundle; cases 4, 5, 12 and 17 forward msg.obj
                // unchanged whatever its type.
                if (obj instanceof Bundle) {
                    bundle = (Bundle) obj;
                }

                switch (msg.what) {

                    case 3:
                        Logger.log("CONTROL_SERVICE", "[控制]STOP_LOCATION");
                        if (locationController != null) {
                            locationController.stop();
                        }
                        started = false;
                        break;

                    case 12:
                        Logger.log("CONTROL_SERVICE", "[控制]SEND_EVENT");
                        msgToClient.what = 12;
                        msgToClient.obj = msg.obj;
                        sendToClient(msgToClient);
                        break;

                    case 5:
                        Logger.log("CONTROL_SERVICE", "[控制]SEND_ERROR");
                        msgToClient.what = 5;
                        msgToClient.obj = msg.obj;
                        sendToClient(msgToClient);
                        break;

                    case 4:
                        msgToClient.what = 4;
                        msgToClient.obj = obj;
                        sendToClient(msgToClient);
                        break;

                    case 2:
                        Logger.log("CONTROL_SERVICE", "[控制]START_LOCATION");
                        // If code 2 arrives before code 7, the controller is built from default
                        // options.
                        if (locationController == null) {
                            createLocationController();
                        }
                        locationController.start(options.scanIntervalMs, 500, options);
                        break;

                    case 8:
                        Logger.log("CONTROL_SERVICE", "[控制]SYNC_LOCATION");
                        break;

                    case 10:
                        Logger.log("CONTROL_SERVICE", "[控制]STOP_SENSOR");
                        if (sensorController != null) {
                            sensorController.stop();
                        }
                        if (locationController != null) {
                            locationController.stop();
                        }
                        started = false;
                        break;

                    case 7:
                        Logger.log("CONTROL_SERVICE", "[控制]INIT_OPTION");
                        // A second code 7 while started is true returns without reading the new
                        // bundle.
                        if (!started) {
                            started = true;
                        } else {
                            return;
                        }
                        readOptions(bundle);

                        applyBundleConfig(bundle);

                        // Runs after readOptions so the new customId decides the stored custom
                        // id.
                        String resolvedUserId = DeviceInfo.resolveCustomId(context, options.customId);//决定custom id
                        DeviceInfo.saveCustomId(context, resolvedUserId);

                        startControllers();
                        break;

                    case 9:
                        Logger.log("CONTROL_SERVICE", "[控制]START_SENSOR");

                        if (sensorController == null) {
                            createSensorController();
                        }
                        if (sensorController != null) {
                            sensorController.start(20000, 20000, options);
                        }
                        break;

                    case 1:
                        Logger.log("CONTROL_SERVICE", "[控制]INIT");
                        initialize();
                        // clientMessenger is set after initialize, so if initialize throws, it
                        // stays unset and later replies are dropped.
                        clientMessenger = msg.replyTo;
                        break;

                    case 6:
                        Logger.log("CONTROL_SERVICE", "[控制]DESTROY");
                        // Unlike codes 3 and 10, the controllers are shut down, not just stopped;
                        // the looper keeps running so the service can take code 7 again.
                        stopControllers();
                        started = false;
                        break;

                    case 14:
                        Logger.log("CONTROL_SERVICE", "[控制]ADD_GEOFENCE_REQ");
                        // A fence request without a Bundle, or with bytes that do not deserialize,
                        // gets no reply at all.
                        if (bundle == null) {
                            return;
                        }
                        GeoFence fence = SerializationUtils.deserialize(bundle.getByteArray("BUNDLE_ADDFENCE"), GeoFence.class);
                        if (fence == null) {
                            Logger.log("CONTROL_SERVICE", "[ASSERT]GeoFence序列化失败");
                            return;
                        }
                        String fenceId = fenceManager.addFence(fence);

                        // A null or empty id from addFence is reported as code 16 with a
                        // too-many-fences error text; otherwise code 15 carries the new id under
                        // BUNDLE_ADDFENCE_FENCEID.
                        if (!TextUtils.isEmpty(fenceId)) {
                            msgToClient.what = 15;
                            Bundle returnBundle = new Bundle();
                            returnBundle.putString("BUNDLE_ADDFENCE_FENCEID", fenceId);
                            msgToClient.obj = returnBundle;
                        } else {
                            msgToClient.what = 16;
                            Bundle returnBundle = new Bundle();
                            returnBundle.putString("ERROR", "创建了过多围栏");
                            msgToClient.obj = returnBundle;
                        }
                        sendToClient(msgToClient);
                        break;

                    case 17:
                        msgToClient.what = 17;
                        msgToClient.obj = obj;
                        sendToClient(msgToClient);
                        break;
                    case 11:
                        // Only clears started; the controllers keep running, so the next code 7
                        // rebuilds them through startControllers.
                        started = false;
                        break;
                }
            } catch (Exception e) {
                Logger.log("WzException", Log.getStackTraceString(e));
            }
        }
    }
}
