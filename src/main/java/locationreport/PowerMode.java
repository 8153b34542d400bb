/*
 * Lists the five modes as enum constants.
 */
package locationreport;

/**
 * The sources a tracker uses; LocationClientOption.setLocationMode picks one.
 */
public enum PowerMode {
    HIGHT_ACCURACY,
    BATTERY_SAVING,
    DEVICE_SENSORS,
    INDOORS_BE,
    NORMAL_MODE
}
