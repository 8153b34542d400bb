/*
 * Models a point of interest that may have a parent place; it is built either from explicit values
 * or from server JSON, and it serializes its own fields. The JSON constructor uses the same
 * fallbacks as CategorizedItem: '@type' when type is empty, and the first of 'categories' when
 * 'category' has no id. It also recurses into 'parent', so it builds the whole chain of parents.
 */
package locationreport;

import android.text.TextUtils;

import app.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place implements JsonConvertible, Serializable {
    /**
     * 兴趣点唯一编码
     */
    public String id;
    /**
     * 地点名称
     */
    public String name;
    /**
     * 所属类别
     */
    public Category category;
    /**
     * 兴趣点类型
     */
    public String type;
    /**
     * 地址代码
     */
    public String code;
    /**
     * 上级地点
     */
    public Place parent;

    /**
     * Always creates a category, even for id 0, unlike the JSON constructor, which sets a zero-id
     * category to null.
     */
    public Place(String id, String name, String type, int categoryId, String categoryName) {
        this.id = id;
        this.category = new Category();
        category.id = categoryId;
        category.name = categoryName;
        this.type = type;
        this.name = name;
    }

    @Override
    public JSONObject toJson() {
        // The parent chain is not written; only this place's own fields go out.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("id", id);
            jsonObj.putOpt("type", type);
            jsonObj.putOpt("name", name);
            jsonObj.putOpt("category", JsonUtils.toJsonObject(category));
            jsonObj.putOpt("code", code);
        } catch (JSONException e) {
        }
        return jsonObj;
    }

    public Place(JSONObject jsonObj) {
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
            if (category.id == 0) {
                category = null;
            }
            name = jsonObj.optString("name");
            code = jsonObj.optString("code");
            id = jsonObj.optString("id");
            JSONObject parentObj = jsonObj.optJSONObject("parent");
            if (parentObj != null) {
                // The recursion goes as deep as the parent objects are nested in the JSON.
                // EventContext uses the immediate parent as the main place.
                parent = new Place(parentObj);
            }
        }
    }
}
