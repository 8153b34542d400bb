package locationreport;

/**
 * 基站信息
 */
public class CellIdentity extends SignalRecord {
    public long mobileCountryCode = 0;
    public long mobileNetworkCode = 0;
    public long locationAreaCode = 0;
    public long cellId = 0;
    /**
     * 无线设备的类型
     */
    public String radioType = "";

    public CellIdentity() {
    }

    /**
     * Cells are equal when country, network, area, cell id and radio type all match. Signal
     * strength and timestamp are ignored.
     */
    @Override
    public boolean equals(Object o) {
        CellIdentity info = (CellIdentity) o;
        return mobileCountryCode == info.mobileCountryCode && mobileNetworkCode == info.mobileNetworkCode && locationAreaCode == info.locationAreaCode && cellId == info.cellId && radioType.equals(info.radioType);
    }
}
