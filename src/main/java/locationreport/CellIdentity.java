package locationreport;

import java.util.Objects;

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
     * strength and timestamp are ignored. Null or any other record type is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellIdentity)) {
            return false;
        }
        CellIdentity info = (CellIdentity) o;
        return mobileCountryCode == info.mobileCountryCode && mobileNetworkCode == info.mobileNetworkCode && locationAreaCode == info.locationAreaCode && cellId == info.cellId && radioType.equals(info.radioType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mobileCountryCode, mobileNetworkCode, locationAreaCode, cellId, radioType);
    }
}
