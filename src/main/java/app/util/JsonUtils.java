/*
 * Converts JsonConvertible values to org.json objects, each element through its own toJson.
 */
package app.util;

import locationreport.JsonConvertible;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    public static JSONArray toJsonArray(List<? extends JsonConvertible> objectList) {
        // Null and empty lists both give null rather than an empty array, so callers must check
        // for null.
        if(objectList == null){
            return null;
        }
        if(objectList.size() == 0){
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (JsonConvertible jsonConvertible:objectList){
            jsonArray.put(jsonConvertible.toJson());
        }
        return jsonArray;
    }

    public static JSONObject toJsonObject(JsonConvertible jsonConvertible) {
        if(jsonConvertible == null){
            return null;
        }
        return jsonConvertible.toJson();
    }
}
