/*
 * Holds SDK settings with their default values, such as a two-minute interval and a Wi-Fi cap of
 * 64 per scan, and provides a clamp helper for bounding integers.
 */
package locationreport;

import java.io.Serializable;

public class SdkConfig implements Serializable {

    public String tenantName;
    public String authToken;
    public String serverHost;

    /**
     * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
     */
    public int intervalMillis = 1000 * 60 * 2;
    public String customId = "";
    public int maxCacheSize = 20;
    public int scanIntervalMs = 5000;
    public int networkTimeoutMs = 15000;
    public int gpsTimeoutMs = 10000;
    public boolean wifiEnabled = true;
    public PowerMode mode = PowerMode.NORMAL_MODE;
    public LocationMode precision = LocationMode.AUTO;
    public int accuracyThreshold = 50;
    public boolean debugEnabled = false;
    public int maxCellsPerScan = 16;
    public int maxWifiPerScan = 64;
    public boolean bluetoothEnabled = true;
    public boolean sensorEnabled = false;
    public boolean gpsEnabled = true;
    public boolean cellEnabled = false;
    public boolean useGps = false;
    public boolean testMode = false;
    public boolean reportAccuracy = false;
    public boolean allowBackground = false;
    public boolean encryptPayload = false;
    public boolean locationCacheEnabled = false;
    public boolean dumpEnabled = false;
    public boolean compressPayload = false;
    public String coordType = "";
    public boolean motionProfilingEnabled = true;
    public int priority = 0;

    /**
     * Bounds v to [min, max]: clamp(150, 0, 100) gives 100 and clamp(-5, 0, 100) gives 0. If min
     * exceeds max, clamp(5, 10, 3) gives 3 and clamp(1, 10, 3) gives 10.
     */
    public static int clamp(int v, int min, int max) {
        return v > max ? max : v < min ? min : v;
    }
}
