package location.client;

/**
 * <p>
 * 定位模式枚举
 */
public enum LocationMode {
    HIGHT_ACCURACY, // 精度优先
    BATTERY_SAVING, // 省电优先
    DEVICE_SENSORS,//设备传感器
    INDOORS_BE,
    NORMAL_MODE
}
