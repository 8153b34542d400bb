/*
 * Abstracts a Wi-Fi scan backend: registration, scans reported to a WifiResultListener, stopping,
 * and text for the log.
 */
package wifiscan;

/**
 * Where Wi-Fi scans come from.
 */
public interface WifiSource {
    void register();

    void unregister();

    void startScan(WifiResultListener listener);

    void stop();

    /**
     * A word on the last scan request, for the log.
     */
    String getStatus();

    /**
     * The BSSID of the connected access point, empty when there is none.
     */
    String getNetworkId();
}
