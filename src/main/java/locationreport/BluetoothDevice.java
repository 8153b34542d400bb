/*
 * Models one Bluetooth device seen in a scan, serializes it for upload, and bases its identity on
 * the MAC address, so duplicate sightings collapse in hash-based collections.
 */
package locationreport;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothDevice extends SignalRecord
        implements JsonConvertible {

    /**
     * 蓝牙的MAC地址
     */
    public String macAddress = "";
    public String deviceClass = "";
    /**
     * 蓝牙名称
     */
    public String name = "";

    public long timeStamp;

    /**
     * 置信度
     */
    public int confidence;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("macAddress", macAddress);
            jsonObj.putOpt("name", name);
            jsonObj.putOpt("signalStrength", signalStrength);
            jsonObj.putOpt("timeStamp", timeStamp);
        } catch (JSONException e) {
        }
        return jsonObj;
    }

    @Override
    public boolean equals(Object o) {
        // Two devices match only on a non-empty MAC; a record with an empty MAC equals nothing,
        // not even itself.
        if (o instanceof BluetoothDevice && !TextUtils.isEmpty(macAddress)) {
            return macAddress.equals(((BluetoothDevice) o).macAddress);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return macAddress.hashCode();
    }
}
