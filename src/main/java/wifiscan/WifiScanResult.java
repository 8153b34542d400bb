/*
 * Immutable copy of the fields of an Android Wi-Fi ScanResult, stamped with the time the copy was
 * made.
 */
package wifiscan;

import android.net.wifi.ScanResult;

/**
 * One access point of a Wi-Fi scan.
 */
public class WifiScanResult {
    private final String ssid;
    private final String macAddress;
    private final int signalStrength;
    private final int frequency;
    private final long timestamp;

    public WifiScanResult(ScanResult result) {
        this.ssid = result.SSID;
        this.macAddress = result.BSSID;
        this.signalStrength = result.level;
        this.frequency = result.frequency;
        // This is construction time, not the time the scan itself reported.
        this.timestamp = System.currentTimeMillis();
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * The BSSID.
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * In dBm, e.g. -67.
     */
    public int getSignalStrength() {
        return signalStrength;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The stronger the signal, the higher the score.
     */
    public int getScore() {
        // The raw level, so -50 outranks -80.
        return signalStrength;
    }

    /**
     * One access point: its BSSID.
     */
    public String key() {
        // Same as getMacAddress, so two sightings of one BSSID share a key.
        return macAddress;
    }
}
