/*
 * Blends a confidence value with a recent Bluetooth device's own confidence.
 */
package app.util;

import locationreport.BluetoothDevice;

/**
 * 根据蓝牙信息调整置信度信息
 */
public class ConfidenceAdjuster {

    private static final float GPS_RATIO = 0.14f;
    private static final double TIME_RATIO = 1.0 - GPS_RATIO;
    private static final long MS_BLUETOOTH_GPS = 3000;

    public static int adjustConfidence(int confidence, long now, BluetoothDevice device) {
        if(device == null) return confidence;
        long timeStamp = device.timeStamp;
        if(timeStamp==0 || (now - timeStamp > MS_BLUETOOTH_GPS)) return confidence;
        // Weights are 0.14 and 0.86: a confidence of 50 with a device confidence of 80 gives 7.0 +
        // 68.8 = 75.8, truncated to 75.
        return (int)(
                confidence * GPS_RATIO +
                        (float) (device.confidence * TIME_RATIO)
        );
    }

}
