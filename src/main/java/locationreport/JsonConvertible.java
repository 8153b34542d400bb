/*
 * Declares the one method, toJson, that the model classes implement.
 */
package locationreport;

import org.json.JSONObject;

/**
 * A model object that writes itself as the JSON the server reads.
 */
public interface JsonConvertible {
    JSONObject toJson();
}
