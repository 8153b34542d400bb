/*
 * Holds one event with an id, name, type and time range; EventContext parses it and it is
 * serialized as an element of events arrays.
 */
package locationreport;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件信息
 */
public class Event implements JsonConvertible, Serializable {

    /**
     * 事件id
     */
    public String id = "";
    /**
     * 事件名称
     */
    public String name = "";
    /**
     * 事件类型
     */
    public String type;
    public long timestamp = 0;
    /**
     * 开始时间
     */
    public long startTime = 0;
    /**
     * 结束时间
     */
    public long endTime = 0;

    @Override
    public JSONObject toJson() {
        // The timestamp field is not written, so only startTime and endTime carry time on output;
        // putOpt leaves out a null type.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("id", id);
            jsonObj.putOpt("name", name);
            jsonObj.putOpt("type", type);
            jsonObj.putOpt("startTime", startTime);
            jsonObj.putOpt("endTime", endTime);
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
