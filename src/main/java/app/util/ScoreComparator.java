/*
 * Orders Wi-Fi scan results by descending score, and equal scores compare as 0.
 */
package app.util;

import wifiscan.WifiScanResult;

import java.util.Comparator;

final class ScoreComparator implements Comparator<WifiScanResult> {
    @Override
    public int compare(WifiScanResult lhs, WifiScanResult rhs) {
        return lhs.getScore() > rhs.getScore() ? -1 : (lhs.getScore() == rhs.getScore() ? 0 : 1);
    }
}
