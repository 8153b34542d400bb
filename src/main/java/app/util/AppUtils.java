/*
 * Small static helpers shared by the location code: a score-descending comparator for Wi-Fi scan
 * results, a storage-permission check that answers true when it cannot decide, inclusive range and
 * clamp arithmetic, a network check that also defaults to true when it cannot decide, and a fixed
 * query-string suffix for request URLs.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import wifiscan.WifiScanResult;
import locationreport.LocationInfo;
import locationreport.SdkConfig;

import java.util.Comparator;

public class AppUtils {
    /**
     * Shared ScoreComparator instance; sorting with it puts the highest-scoring scan results
     * first.
     */
    public static final Comparator<WifiScanResult> comparator = new ScoreComparator();

    public static boolean hasStoragePermission(Context context) {
        try {
            // Runtime permission checks exist only from API 23, so older versions and any failure
            // of the check are treated as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return permissionCheck == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } catch (Throwable t) {
            return true;
        }
    }

    public static boolean inRange(int value, int from, int to){
        // Both bounds are inclusive, so inRange(5, 5, 9) is true; if from is greater than to, no
        // value is in range.
        return value<=to && value>=from;
    }

    public static int clamp(int value, int min, int max){
        // The upper bound is tested first: clamp(12, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
        return value>max? max: (value<min? min:value);
    }

    /**
     * 分析有无网络连接
     *
     * @return: true - 有网络 false - 无网络
     */
    @SuppressLint({"MissingPermission"})
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true; // 如果没有上下文供我们决定，默认尝试
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;

            if(cm!=null) {
                activeNetwork = cm.getActiveNetworkInfo();
            }

            // A missing ConnectivityManager or no active network counts as offline; only the
            // null-context and exception paths answer true without asking the system.
            return activeNetwork != null && activeNetwork.isAvailable();
        }catch (Exception e) {
            return true; // 如果异常，默认认为是有网络的
        }
    }

    public static String appendFieldMask(String url, SdkConfig config, LocationInfo location) {
        if(config==null){
            return url;
        }
        // Any non-null config adds the same fixed suffix, which begins with '&', so url is
        // expected to carry a query string already.
        return url + "&field_mask=tags,location{address,position,nearbyPlaces,place}";
    }
}
