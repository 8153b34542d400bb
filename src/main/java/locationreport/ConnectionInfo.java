/*
 * Carries no fields, and its JSON form is always an empty object.
 */
package locationreport;

import org.json.JSONObject;

public class ConnectionInfo implements JsonConvertible {

    public ConnectionInfo() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        return jsonObj;
    }
}
