/*
 * Describes the reporting device and app, and serializes the identifying subset that
 * LocationReport sends under its asset key.
 */
package locationreport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端信息
 */
public class DeviceInfo implements JsonConvertible {

    public String model = "";
    public String manufacturer = "";
    public String osVersion = "";
    /**
     * IME的MD5
     */
    public String imeiMd5 = "";
    /**
     * Mac地址MD5
     */
    public String macAddressMd5;
    /**
     * 设备ID
     */
    public String deviceId = "";
    public String appVersion = "";
    public int maxRetries = 100;
    /**
     * 租户ID
     */
    public String tenant;
    /**
     * 产品名称
     */
    public String product;

    public DeviceInfo() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        // Only the id, the hashed identifiers, product and tenant are sent. Model, manufacturer,
        // OS version, app version and maxRetries are never written, and putOpt leaves out a null
        // macAddressMd5, tenant or product.
        try {
            jsonObj.putOpt("id", deviceId);
            jsonObj.putOpt("imeiMd5", imeiMd5);
            jsonObj.putOpt("macAddressMd5", macAddressMd5);
            jsonObj.putOpt("product", product);
            jsonObj.putOpt("tenant", tenant);
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
