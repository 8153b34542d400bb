/*
 * Adds a connected flag to a cell identity and turns the cell into one JSON entry for upload.
 */
package locationreport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备连接的基站信号
 */
public class CellInfo extends CellIdentity implements JsonConvertible {
    /**
     * 是否连接
     */
    boolean connected = false;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("cellId", cellId);
            // The connected key is written only for the serving cell; for other cells it is left
            // out rather than set to false.
            if (connected) {
                jsonObj.putOpt("connected", true);
            }
            jsonObj.putOpt("signalStrength", signalStrength);
            jsonObj.putOpt("radioType", radioType);
            jsonObj.putOpt("mobileCountryCode", mobileCountryCode);
            jsonObj.putOpt("mobileNetworkCode", mobileNetworkCode);
            jsonObj.putOpt("locationAreaCode", locationAreaCode);
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
