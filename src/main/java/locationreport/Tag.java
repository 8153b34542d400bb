/*
 * Holds a tag's id and name, read from an event context's tags array and written back with the
 * same two keys; putOpt leaves out either one when it is null.
 */
package locationreport;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements JsonConvertible, Serializable {
    public String id;
    public String name;

    public Tag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("id", id);
            jsonObj.putOpt("name", name);
        } catch (JSONException e) {
        }
        return jsonObj;
    }

}
