/*
 * Runs a Bluetooth LE scan with itself as the callback and records each sighting in a map keyed by
 * device address. begin starts the scan once, and scan calls begin again on each tick, so a scan
 * that stopped or failed is restarted. stop ends the scan. Results are read through getResults
 * while scan callbacks keep writing to the map.
 */
package indoor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import locationreport.BluetoothDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 室内定位引擎: scans for Bluetooth LE devices through the adapter's scanner and keeps the last
 * sighting of each, keyed by address.
 */
public class IndoorEngine extends ScanCallback {
    private final Context context;
    /**
     * Written by onScanResult without the object's lock, so a concurrent map is used.
     */
    private final Map<String, BluetoothDevice> devices = new ConcurrentHashMap<>();
    private BluetoothLeScanner scanner;
    /**
     * Guarded by the object's lock; true only from a startScan call until stop or onScanFailed.
     */
    private boolean scanning = false;

    public IndoorEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Ends the scan and forgets the devices.
     */
    public synchronized void shutdown() {
        stop();
        devices.clear();
    }

    /**
     * Leaves the scan running, so new sightings refill the map.
     */
    public void reset() {
        devices.clear();
    }

    @SuppressLint("MissingPermission")
    public synchronized void begin() {
        if (scanning) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // If the manager, adapter or scanner is missing, scanning stays false and the next scan
        // call tries again.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(this);
            scanning = true;
        }
    }

    /**
     * Called every tick: starts the scan again when it has ended.
     */
    public void scan() {
        begin();
    }

    /**
     * The live map, not a copy: it keeps changing and is emptied by reset or shutdown.
     */
    public Map<String, BluetoothDevice> getResults() {
        return devices;
    }

    @SuppressLint("MissingPermission")
    public synchronized void stop() {
        // Errors from stopScan are ignored; scanning is cleared either way.
        if (scanning && scanner != null) {
            try {
                scanner.stopScan(this);
            } catch (Exception ignored) {
            }
        }
        scanning = false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result == null || result.getDevice() == null) {
            return;
        }
        // A new sighting replaces the previous one for the same address, so each entry holds the
        // latest RSSI and time.
        BluetoothDevice device = new BluetoothDevice();
        device.macAddress = result.getDevice().getAddress();
        try {
            // Reading the name can throw SecurityException; the name is then empty, as it is when
            // null.
            String name = result.getDevice().getName();
            device.name = name == null ? "" : name;
        } catch (SecurityException e) {
            device.name = "";
        }
        device.signalStrength = result.getRssi();
        device.timeStamp = System.currentTimeMillis();
        devices.put(device.macAddress, device);
    }

    @Override
    public void onScanFailed(int errorCode) {
        synchronized (this) {
            scanning = false;
        }
    }
}
