/*
 * Holds the resolved location of an event (position, address, a single place or a main/sub pair,
 * nearby places and a timestamp) and serializes it.
 */
package locationreport;

import app.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetails implements JsonConvertible, Serializable {

    public long timestamp = 0;
    public LocationFix position;
    public Place place;
    public Place mainPlace;
    public Place subPlace;
    public AddressInfo address;
    public List<NearbyPlace> nearbyPlaces;

    public LocationDetails() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("address", JsonUtils.toJsonObject(address));
            jsonObj.putOpt("position", JsonUtils.toJsonObject(position));
            // mainPlace and subPlace go out under the short keys main and sub, beside place.
            // EventContext fills either place or the main/sub pair, depending on config priority.
            jsonObj.putOpt("main", JsonUtils.toJsonObject(mainPlace));
            jsonObj.putOpt("sub", JsonUtils.toJsonObject(subPlace));
            jsonObj.putOpt("place", JsonUtils.toJsonObject(place));
            jsonObj.putOpt("nearbyPlaces", JsonUtils.toJsonArray(nearbyPlaces));
            jsonObj.putOpt("timestamp", timestamp);
        } catch (JSONException e) {
        }
        return jsonObj;
    }

}
