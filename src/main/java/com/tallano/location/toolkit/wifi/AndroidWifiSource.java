/*
 * Wi-Fi source backed by WifiManager. register and unregister attach this receiver to scan-result
 * broadcasts on the application context, each at most once. startScan stores the listener, asks
 * for a scan and records the outcome in status. Each broadcast converts the current scan results
 * into WifiScanResult objects and delivers them to the stored listener. stop drops the listener,
 * so later broadcasts are ignored while the receiver stays registered.
 */
package com.tallano.location.toolkit.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Vector;

import wifiscan.WifiScanResult;
import wifiscan.WifiResultListener;
import wifiscan.WifiSource;

/**
 * Asks WifiManager for scans; the results come with the SCAN_RESULTS_AVAILABLE broadcast and go
 * to the listener of the last startScan.
 */
public class AndroidWifiSource extends BroadcastReceiver implements WifiSource {
    private final Context context;
    private final WifiManager wifiManager;
    private volatile WifiResultListener listener;
    private volatile String status = "idle";
    private boolean registered = false;

    public AndroidWifiSource(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public synchronized void register() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            registered = true;
        }
    }

    @Override
    public synchronized void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void startScan(WifiResultListener listener) {
        // The listener is stored before the request, so a broadcast that arrives at once already
        // finds it; a later call replaces it.
        this.listener = listener;
        try {
            status = wifiManager.startScan() ? "requested" : "refused";
        } catch (Exception e) {
            status = "failed";
        }
    }

    @Override
    public void stop() {
        listener = null;
        status = "stopped";
    }

    @Override
    public String getStatus() {
        return status;
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getNetworkId() {
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            String bssid = info == null ? null : info.getBSSID();
            // No connection or no BSSID gives an empty string, and so does any failure.
            return bssid == null ? "" : bssid;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once, so a concurrent stop cannot null the listener between the check and the
        // delivery.
        WifiResultListener current = listener;
        if (current == null) {
            return;
        }
        Vector<WifiScanResult> results = new Vector<>();
        try {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null) {
                for (ScanResult result : scanResults) {
                    results.add(new WifiScanResult(result));
                }
            }
        } catch (Exception e) {
            // A failed read still reaches the listener below, carrying the results converted so
            // far or none.
            status = "failed";
        }
        current.onResults(results);
    }
}
