/*
 * Assembles the general location upload from the device, the SDK product info, the location
 * snapshot, events and sensor samples, all serialized into one JSON object.
 */
package locationreport;

import app.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一般定位的返回结果
 */
public class LocationReport implements JsonConvertible {

    public long timestamp = 0;
    public String id;
    public DeviceInfo device;
    public SdkInfo product;
    public LocationSnapshot location;
    public List<Event> events;
    public List<SensorData> sensorDatas;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("asset", JsonUtils.toJsonObject(device));
            jsonObj.putOpt("id", this.id);
            // The timestamp written is the time of serialization; the timestamp field is never
            // read here. The device goes out under the key asset.
            jsonObj.putOpt("timestamp", System.currentTimeMillis());
            jsonObj.putOpt("product", JsonUtils.toJsonObject(product));
            jsonObj.putOpt("location", JsonUtils.toJsonObject(location));
            jsonObj.putOpt("events", JsonUtils.toJsonArray(events));
            jsonObj.putOpt("sensorDatas", JsonUtils.toJsonArray(sensorDatas));
        } catch (JSONException e) {
        }

        return jsonObj;
    }

    public String toJsonString() {
        return toJson().toString();
    }

}
