/*
 * Holds a place near an event location; EventContext parses it, and it is flattened for upload.
 */
package locationreport;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPlace implements JsonConvertible, Serializable {

    public String name;
    public String type;
    public List<Category> categories;

    public double distance = 0;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("name", name);
            jsonObj.putOpt("type", type);
            // Only the first category is sent, flattened into categoryName and categoryId; a null
            // first entry sends no category. distance is never written.
            if (categories != null && categories.size() > 0) {
                if (categories.get(0) != null) {
                    jsonObj.putOpt("categoryName", categories.get(0).name);
                    jsonObj.putOpt("categoryId", categories.get(0).id);
                }
            }
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
