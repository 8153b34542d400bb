/*
 * Model of an address holding only a name, read from and written to JSON under the key "name".
 */
package locationreport;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址信息
 */
public class AddressInfo implements JsonConvertible, Serializable {
    /**
     * 地址名称
     */
    public String name = "";

    public AddressInfo() {
    }

    /**
     * A null object leaves the name empty.
     */
    public AddressInfo(JSONObject jsonObj) {
        if (jsonObj != null) {
            // optString gives "" when the key is absent.
            name = jsonObj.optString("name");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt leaves the key out when name is null.
            jsonObj.putOpt("name", name);
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
