/*
 * Process-wide holder of one SdkConfig: the single static instance starts with a default SdkConfig
 * that callers may read or replace.
 */
package app.util;

import locationreport.SdkConfig;

public class ConfigHolder {

    private SdkConfig config = new SdkConfig();

    private static final ConfigHolder instance = new ConfigHolder();

    public static ConfigHolder getInstance() {
        return instance;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }
}
