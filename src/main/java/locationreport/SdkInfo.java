/*
 * Describes the SDK product that LocationReport sends under its product key: name, version and
 * comment lines.
 */
package locationreport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkInfo implements JsonConvertible {
    /**
     * 版本号
     */
    public String version;
    /**
     * 名字
     */
    public String name;
    /**
     * 注释信息
     */
    public String[] comments;

    public SdkInfo() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("name", name);
            jsonObj.putOpt("version", version);
            // The comment array is always written, empty when comments is null or empty, so the
            // key is present either way; putOpt leaves out a null name or version.
            JSONArray com = new JSONArray();
            if (comments != null && comments.length > 0) {
                for (String comment : comments) {
                    com.put(comment);
                }
            }
            jsonObj.putOpt("comment", com);
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
