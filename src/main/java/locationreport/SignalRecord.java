package locationreport;

/**
 * 存储从设备当前环境获取到的蓝牙、无线局域网和基站信号的基类
 */
public abstract class SignalRecord {
    /**
     * 时间戳
     */
    protected long timestamp = 0;
    /**
     * 信号强度
     */
    public int signalStrength = 0;
}
