/*
 * Decides whether a Wi-Fi scan resembles a stored reference scan by the Pearson correlation of
 * signal strengths keyed by SSID. setReferenceVector replaces the reference; matchesReference
 * converts the scan, stores the coefficient in correlation and reports a match above 0.6. All
 * three fields are static, so every caller shares them.
 */
package app.util;

import locationreport.WifiScan;

import wifiscan.WifiScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SimilarityMatcher {

    /**
     * Holds the last computed coefficient; null input leaves it untouched and sets lastCorrelation
     * to 0 instead.
     */
    public static float correlation;
    public static float lastCorrelation;
    private static List<WifiScan> referenceVector = new ArrayList<>();

    //皮尔逊相似度算法
    private static float pearsonCorrelation(List<WifiScan> scanList1, List<WifiScan> scanList2) {
        // The union of SSIDs from both lists forms the dimensions, and a repeated SSID within one
        // list keeps only its last entry.
        Map<String, Integer> ssidWithSignalStrength = new HashMap<>(16);
        Map<String, WifiScan> scanListMap1 = new HashMap<>(16);
        Map<String, WifiScan> scanListMap2 = new HashMap<>(16);
        for (WifiScan vector1 : scanList1) {
            ssidWithSignalStrength.put(vector1.ssid, 1);
            scanListMap1.put(vector1.ssid, vector1);
        }
        for (WifiScan vector2 : scanList2) {
            ssidWithSignalStrength.put(vector2.ssid, 1);
            scanListMap2.put(vector2.ssid, vector2);
        }

        int feature1;
        int feature2;
        int index = 0;
        int sumX = 0;
        int sumY = 0;
        int sumXY = 0;
        int sumX2 = 0;
        int sumY2 = 0;

        for (String ssid : ssidWithSignalStrength.keySet()) {
            if (scanListMap1.get(ssid) != null) {
                feature1 = Math.abs(scanListMap1.get(ssid).signalStrength);
            } else {
                // An SSID absent from one scan is scored 100 there, so absence weighs like a
                // signal of magnitude 100.
                feature1 = 100;
            }
            if (scanListMap2.get(ssid) != null) {
                feature2 = Math.abs(scanListMap2.get(ssid).signalStrength);
            } else {
                feature2 = 100;
            }
            index++;
            sumX += feature1;
            sumY += feature2;
            sumXY += feature1 * feature2;
            sumX2 += (feature1 * feature1);
            sumY2 += (feature2 * feature2);
        }

        // Example: x = 40,60 and y = 50,70 give n = 2·6200 − 100·120 = 400, d = 2·5200 − 10000 =
        // 400, e = 2·7400 − 14400 = 400, so r = 400/400 = 1.
        int n = sumXY * index - sumX * sumY;//分子：乘积之和乘以数量，减去两个变量之和的乘积

        long d = sumX2 * index - sumX * sumX;
        long e = index * sumY2 - sumY * sumY;
        // Zero spread, such as a single SSID or equal strengths throughout, would divide by zero,
        // so 0 is returned.
        if (d == 0 || e == 0) {
            return 0;
        }

        double d2 = Math.sqrt(d * e);//分母
        return (float) (n / d2);//两个结果相除的结果 如果是正数表示正相关 负数表示负相关
    }

    public static boolean matchesReference(Vector<WifiScanResult> scanList) {
        if (scanList == null) {
            lastCorrelation = 0f;
            return false;
        }
        if (referenceVector == null) {
            lastCorrelation = 0f;
            return false;
        }
        List<WifiScan> scanListConvert = new ArrayList<>();
        for (WifiScanResult scan : scanList) {
            WifiScan entity = new WifiScan();
            entity.signalStrength = scan.getSignalStrength();
            entity.ssid = scan.getSsid();
            scanListConvert.add(entity);
        }
        correlation = pearsonCorrelation(scanListConvert, referenceVector);
        Logger.log("CONTROL_SERVICE", "pearson 相似度：" + correlation + " 阈值：" + 0.6);
        // The match needs strictly more than 0.6; an empty reference scores every SSID 100, making
        // e zero and the result false.
        return referenceVector != null && correlation > 0.6;
    }

    public static void setReferenceVector(Vector<WifiScanResult> scanList) {
        referenceVector = new ArrayList<>();
        if (scanList != null) {
            for (WifiScanResult scan : scanList) {
                WifiScan entity = new WifiScan();
                entity.signalStrength = scan.getSignalStrength();
                entity.ssid = scan.getSsid();
                referenceVector.add(entity);
            }
        }
    }
}
