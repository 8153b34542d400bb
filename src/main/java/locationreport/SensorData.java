package locationreport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传感器信息
 */
public class SensorData implements JsonConvertible, Cloneable {

    /**
     * 传感器名称
     */
    public String name;
    /**
     * 刷新频率
     */
    public int frequency;
    /**
     * 精度
     */
    public int precision;
    /**
     * 采样开始时间
     */
    public long startTime;
    /**
     * 采样结束时间
     */
    public long endTime;
    /**
     *
     * 传感器采样值
     */
    public List<Integer> values;

    /**
     * values is always written, as an empty array when it is null or empty.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("name", name);
            jsonObj.putOpt("frequency", frequency);
            jsonObj.putOpt("precision", precision);
            jsonObj.putOpt("startTime", startTime);
            jsonObj.putOpt("endTime", endTime);
            JSONArray ja = new JSONArray();
            if (values != null && values.size() > 0) {
                for (Integer v : values) {
                    ja.put(v);
                }
            }
            jsonObj.putOpt("values", ja);
        } catch (JSONException e) {

        }
        return jsonObj;
    }

    /**
     * The clone gets its own ArrayList, so adding to or removing from its list leaves the original
     * unchanged. The Integer elements are shared, which is harmless because they are immutable.
     * Null values give an empty list.
     */
    @Override
    public SensorData clone() {
        SensorData data = new SensorData();
        data.name = this.name;
        data.frequency = this.frequency;
        data.precision = this.precision;
        data.startTime = this.startTime;
        data.endTime = this.endTime;

        data.values = new ArrayList<>();
        if (this.values != null) {
            data.values.addAll(this.values);
        }

        return data;
    }
}
