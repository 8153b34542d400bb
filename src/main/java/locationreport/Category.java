/*
 * Holds a category id and name, where id 0 marks an absent category; the JSON constructor also
 * gives id 0 when the object is null or has no id.
 */
package locationreport;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类别
 */
public class Category implements JsonConvertible, Serializable {

    public int id = 0;
    public String name;

    public Category() {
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

    public Category(JSONObject json) {
        if (json != null) {
            // optInt falls back to 0, so a missing or non-numeric id counts as no category.
            id = json.optInt("id", 0);
            name = json.optString("name");
        }
    }
}
