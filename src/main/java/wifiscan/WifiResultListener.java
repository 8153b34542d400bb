/*
 * Receives the access points found by one Wi-Fi scan.
 */
package wifiscan;

import java.util.Vector;

public interface WifiResultListener {
    void onResults(Vector<WifiScanResult> results);
}
