/*
 * Adds a connected flag to a scanned Wi-Fi access point and serializes its signal fields for
 * upload.
 */
package locationreport;

import org.json.JSONObject;

/**
 * 扫描到的wifi信息
 */
public class WifiScan
        extends WifiAccessPoint
        implements JsonConvertible {
    /**
     * 是否连接
     */
    public boolean connected = false;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        // The connected flag is not written, unlike CellInfo's. Any exception, not only
        // JSONException, is swallowed, and the object built so far is returned.
        try {
            jsonObj.putOpt("signalStrength", signalStrength);
            jsonObj.putOpt("macAddress", macAddress);
            jsonObj.putOpt("ssid", ssid);
            jsonObj.putOpt("frequency", frequency);
            jsonObj.putOpt("channel", channel);
        } catch (Exception e) {
        }
        return jsonObj;
    }
}
