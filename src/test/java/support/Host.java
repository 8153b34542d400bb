/*
 * Plays the host's part for the tests. It writes manifest meta-data and grants permissions, binds
 * a WzService by hand, and feeds the app simulated Wi-Fi scans, GPS fixes, LTE cells, Bluetooth LE
 * sightings and sensor events. It also sends service messages and ends runs. Everything runs
 * through Robolectric shadows on the shared application. await() idles the main looper in a loop,
 * so background threads and the stub server get time while queued main-thread work still runs.
 * quiet() and stubLines() read the stub server's log lines.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;


import com.tallano.location.WzService;

import location.client.LocationClient;
import location.client.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Message;
import android.os.Messenger;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part of a run, as shared/JOBS.md allows it: the app's manifest meta-data, the bound
 * WzService, the device's radios, and idling the main looper.
 */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants the permissions the app declares and puts the meta-data (key, value pairs) where the
     * app's manifest would.
     */
    public static void manifest(String... metaData) {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.BLUETOOTH_SCAN);
        Bundle bundle = new Bundle();
        // Keys and values alternate, and a trailing key without a value is ignored. An empty call
        // leaves an empty bundle, so the app has no key.
        for (int i = 0; i + 1 < metaData.length; i += 2) {
            bundle.putString(metaData[i], metaData[i + 1]);
        }
        // Replaces the whole meta-data bundle, so nothing from an earlier manifest() call carries
        // over.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
    }

    /**
     * Robolectric starts no service on bindService: WzService is built here and its binder handed
     * to the bind intent.
     */
    public static WzService bindService() {
        Application app = app();
        WzService service = Robolectric.setupService(WzService.class);
        Intent intent = new Intent(app, WzService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, WzService.class), service.onBind(intent));
        return service;
    }

    /**
     * The usual start of a run: an app with the key (and the given meta-data), consent, and the
     * service bound.
     */
    public static WzService start(String... metaData) {
        // Prepends the app key pair. For example, start("tenant", "url") gives the four entries
        // key, "test-key", "tenant", "url".
        String[] all = new String[metaData.length + 2];
        all[0] = "com.tallano.location.appkey";
        all[1] = "test-key";
        System.arraycopy(metaData, 0, all, 2, metaData.length);
        manifest(all);
        // Privacy consent is recorded before binding.
        ServiceController.setPrivacyAgreed(app(), true);
        return bindService();
    }

    /**
     * Counts the stub's lines that contain text.
     */
    public static long stubLines(String text) {
        return StubServer.lines().stream().filter(line -> line.contains(text)).count();
    }

    public static void gpsFix(double longitude, double latitude, float accuracy, boolean mock) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAccuracy(accuracy);
        // Both wall time and elapsed-realtime time are set to now, so the fix reads as fresh.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setMock(mock);
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Access points as BSSID and level (dBm) pairs; the scan's broadcast follows.
     */
    public static void wifiScan(Object... bssidAndLevel) {
        List<ScanResult> results = new ArrayList<>();
        // BSSIDs and levels alternate. The SSIDs are ap-0, ap-2 and so on, because i steps by two.
        // Every access point gets the same 2412 MHz frequency.
        for (int i = 0; i + 1 < bssidAndLevel.length; i += 2) {
            ScanResult result = new ScanResult();
            result.BSSID = (String) bssidAndLevel[i];
            result.SSID = "ap-" + i;
            result.level = (Integer) bssidAndLevel[i + 1];
            result.frequency = 2412;
            results.add(result);
        }
        WifiManager manager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setScanResults(results);
        Intent available = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        try {
            // The system broadcasts scans as they come; here the broadcast waits for a receiver.
            await(() -> !shadowOf(app()).getReceiversForIntent(available).isEmpty(), 20000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        app().sendBroadcast(available);
        // Runs the receiver's main-thread work before returning.
        idle();
    }

    /**
     * LTE cells of MCC 460, MNC 00 and TAC 4100, by cell id.
     */
    public static void cells(int... cellIds) {
        List<CellInfo> cells = new ArrayList<>();
        for (int cellId : cellIds) {
            // Only the first cell is marked registered, because the list is empty only when the
            // first cell is added.
            cells.add(CellInfoLteBuilder.newBuilder().setRegistered(cells.isEmpty())
                    .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(4100).setCi(cellId).build()).build());
        }
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(cells);
    }

    /**
     * The Bluetooth LE devices (address and RSSI pairs) the adapter's scanner sees now, delivered
     * to the scans under way; false while no scan is under way.
     */
    public static boolean bluetoothSighting(Object... addressAndRssi) {
        BluetoothManager manager = (BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter()).setEnabled(true);
        BluetoothLeScanner scanner = manager.getAdapter().getBluetoothLeScanner();
        // When the adapter has no scanner there are no callbacks, so nothing is delivered and
        // false is returned.
        Set<ScanCallback> callbacks = scanner == null ? Collections.emptySet() : shadowOf(scanner).getScanCallbacks();
        for (int i = 0; i + 1 < addressAndRssi.length; i += 2) {
            BluetoothDevice device = manager.getAdapter().getRemoteDevice((String) addressAndRssi[i]);
            // Each sighting carries no scan record, and its timestamp is the current
            // elapsed-realtime value.
            android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(device, null, (Integer) addressAndRssi[i + 1], SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : callbacks) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        return !callbacks.isEmpty();
    }

    /**
     * A message straight to the bound service, as a client sends it.
     */
    public static void send(WzService service, int what) throws Exception {
        // Calls onBind again to get the service's binder, then wraps it in a Messenger and sends a
        // message carrying only what.
        new Messenger(service.onBind(new Intent(app(), WzService.class))).send(Message.obtain(null, what));
    }

    /**
     * A motion sensor the device has, of the given type.
     */
    public static Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    public static void sensorEvent(Sensor sensor, float... values) {
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /**
     * True when the stub logs no line containing text for the next ms milliseconds.
     */
    public static boolean quiet(String text, long ms) throws InterruptedException {
        // A request already under way may still land first.
        await(() -> false, 1000);
        long before = stubLines(text);
        // With a condition that never holds, await just idles the looper for the full ms, then the
        // count is compared. For example, quiet("/positioning/", 6000) takes about 7 s in all.
        await(() -> false, ms);
        return stubLines(text) == before;
    }

    /**
     * The end of a run: the app stops locating and the service is destroyed.
     */
    public static void end(LocationClient client, WzService service) {
        // stopLocating is called first and the looper idled, so the stop reaches the service
        // before onDestroy runs.
        client.stopLocating();
        idle();
        service.onDestroy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds or timeoutMs passes.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Checks after each idle and sleeps 50 ms between checks. After the deadline, one last
        // idle and check lets a condition met at the very end still count.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        idle();
        return condition.getAsBoolean();
    }
}
