/*
 * Holds the client's settings in one SdkConfig object that the setters write directly. The client
 * serializes the whole object and sends it to the service before each start. The client also reads
 * its getters to decide on cached callbacks, coordinate conversion and fence event delivery.
 */
package location.client;

import android.os.Bundle;

import app.util.SerializationUtils;

import locationreport.PowerMode;
import locationreport.SdkConfig;

/**
 * locationclient配置类
 */
public final class LocationClientOption {

    private SdkConfig config = new SdkConfig();

    /**
     * Defaults include one cell per scan, a 10000 ms interval, cell scanning on and the cache off.
     * isGpsEnabled reads useGps, so it starts true even though gpsEnabled starts false.
     */
    public LocationClientOption() {
        config.maxCellsPerScan = 1;
        config.scanIntervalMs =10000;
        config.gpsEnabled = false;
        config.useGps = true;
        config.testMode = true;
        config.cellEnabled = true;
        config.reportAccuracy = false;
        config.encryptPayload = false;
        config.locationCacheEnabled = false;
        config.dumpEnabled = false;
        config.compressPayload = false;
    }

    /**
     * The whole config goes as one byte array under BUNDLE_OPTION. Changes made after a start
     * reach the service only when the client builds this bundle again on its next start.
     */
    Bundle buildBundle() {

        byte[] buffer = SerializationUtils.serialize(this.config);
        Bundle b = new Bundle();
        b.putByteArray("BUNDLE_OPTION", buffer);
        return b;
    }

    /**
     * 获取配置文件中坐标系类型
     */
    public String getCoordType() {
        return this.config.coordType;
    }
    public void setCoordType(String coordType) { this.config.coordType = coordType; }

    /**
     * The client forwards batched fence events from the service only when this returns 2.
     */
    public int getPriority() {
        return this.config.priority;
    }
    public void setPriority(int priority) { this.config.priority = priority; }

    /**
     * 是否启用定位缓存
     */
    public boolean isLocationCacheEnabled() {
        return this.config.locationCacheEnabled;
    }
    public void setLocationCacheEnabled(boolean enabled) { this.config.locationCacheEnabled = enabled; }

    /**
     * GPS开关
     */
    public boolean isGpsEnabled() {
        return this.config.useGps;
    }
    public void setGpsEnabled(boolean gpsEnabled) { this.config.useGps = gpsEnabled;}
    /**
     * WIFI开关
     */
    public boolean isWifiEnabled() {
        return this.config.wifiEnabled;
    }
    public void setWifiEnabled(boolean wifiEnabled) {
        this.config.wifiEnabled = wifiEnabled;
    }
    /**
     * 基站开关
     */
    public boolean isCellEnabled() { return  this.config.cellEnabled; }
    public void setCellEnabled(boolean cellEnabled) { this.config.cellEnabled = cellEnabled; }
    public void setScanInterval(int interval) { // int in ms, min 2000
        this.config.scanIntervalMs = SdkConfig.clamp(interval, 2000, Integer.MAX_VALUE);
    }
    public void setLocationMode(LocationMode mode) { // set Loc mode
        // Any value not matched here, including null and BATTERY_SAVING, maps to BATTERY_SAVING.
        if (mode == LocationMode.HIGHT_ACCURACY)
            this.config.mode = PowerMode.HIGHT_ACCURACY;
        else if (mode == LocationMode.DEVICE_SENSORS)
            this.config.mode = PowerMode.DEVICE_SENSORS;
        else if (mode == LocationMode.INDOORS_BE)
            this.config.mode = PowerMode.INDOORS_BE;
        else if (mode == LocationMode.NORMAL_MODE)
            this.config.mode = PowerMode.NORMAL_MODE;
        else
            this.config.mode = PowerMode.BATTERY_SAVING;
    }

}
