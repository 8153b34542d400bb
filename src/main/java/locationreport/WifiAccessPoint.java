/*
 * Snapshot of one Wi-Fi access point, adding address, name, frequency and channel to the fields of
 * SignalRecord.
 */
package locationreport;

/**
 * WIFI接入点的信息
 */
public class WifiAccessPoint extends SignalRecord {
    /**
     * 无线的mac地址
     */
    public String macAddress = "";
    /**
     * 无线名称
     */
    public String ssid = "";

    /**
     * 频率
     */
    public int frequency = 0;

    /**
     * Snapshots built from scan results leave channel at 0.
     */
    public int channel = 0;

    public WifiAccessPoint() {
    }
}
