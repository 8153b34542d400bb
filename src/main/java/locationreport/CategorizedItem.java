/*
 * Describes a typed, named item with an optional category, built either from a type and name or
 * from a server JSON object, and written back to JSON. The JSON constructor accepts alternate
 * keys: it reads '@type' when 'type' is empty, and it uses the first entry of 'categories' when
 * 'category' gives no id.
 */
package locationreport;

import android.text.TextUtils;

import app.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorizedItem implements JsonConvertible, Serializable {

    public String id;
    public CategorizedItem(String type, String name) {
        this.type = type;
        this.name = name;
    }
    public String type;
    public Category category;
    public String name;
    public String code;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("type", type);
            jsonObj.putOpt("id", id);
            jsonObj.putOpt("name", name);
            jsonObj.putOpt("category", JsonUtils.toJsonObject(category));
            jsonObj.putOpt("code", code);
        } catch (JSONException e) {
        }
        return jsonObj;
    }

    /**
     * A null object leaves every field null.
     */
    public CategorizedItem(JSONObject jsonObj) {
        if (jsonObj != null) {
            type = jsonObj.optString("type");
            if (TextUtils.isEmpty(type)) {
                type = jsonObj.optString("@type");
            }
            category = new Category(jsonObj.optJSONObject("category"));
            if (category.id == 0) {
                JSONArray categories = jsonObj.optJSONArray("categories");
                if (categories != null && categories.length() > 0) {
                    category = new Category((JSONObject) categories.opt(0));
                }
            }
            // A category whose id is still 0 after both lookups is set to null, so callers see no
            // category rather than an empty one.
            if (category.id == 0) {
                category = null;
            }
            name = jsonObj.optString("name");
            code = jsonObj.optString("code");
            id = jsonObj.optString("id");
        }
    }
}
