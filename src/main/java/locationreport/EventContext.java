/*
 * Parses a server event-context response (message id, resolved location, tags and events) into
 * model objects and serializes it back. The constructor walks the JSON in one pass: first the
 * location parts (address, position, place, nearby places), then tags, then events. It creates
 * each list only when its source array is non-empty, so absent arrays stay null. How the place is
 * stored depends on the shared config's priority, which is read during parsing.
 */
package locationreport;

import app.util.ConfigHolder;
import app.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件相关的信息上下文， 包含事件地址
 */
public class EventContext implements JsonConvertible, Serializable {
    /**
     * 消息唯一id
     */
    public String id;
    /**
     * Copied from location.position.source; stays null when no position is present.
     */
    public String source;
    /**
     * 事件地址
     */
    public LocationDetails location;
    /**
     * 事件类型
     */
    public List<Tag> tags;
    /**
     * 事件列表
     */
    public List<Event> events;

    /**
     * A null object yields an instance with every field null.
     */
    public EventContext(JSONObject jsonObj,String locationId) {
        if (jsonObj == null) {
            return;
        }
        this.id = jsonObj.optString("id");

        JSONObject ld = jsonObj.optJSONObject("location");
        if (ld != null) {
            // The location object is created whenever 'location' exists, even if none of its parts
            // do; its timestamp is then 0 because optLong falls back to 0.
            this.location = new LocationDetails();

            JSONObject address = ld.optJSONObject("address");
            if (address != null) {
                this.location.address = new AddressInfo(address);
            }
            this.location.timestamp = ld.optLong("timestamp");
            JSONObject position = ld.optJSONObject("position");
            if (position != null) {
                this.location.position = new LocationFix(position);
                // Keeping the position's source here lets toJson emit it at the top level, beside
                // location.
                this.source = position.optString("source");
            }
            JSONObject place = ld.optJSONObject("place");
            if (place != null) {
                Place mPlace = new Place(place);
                // The place is split into main and sub places only when priority is 1; otherwise
                // it is stored as location.place. When it has a parent, the parent is the main
                // place and the place is the sub place.
                if (ConfigHolder.getInstance().getConfig().priority == 1) {
                    if (mPlace.parent != null) {
                        this.location.mainPlace = mPlace.parent;
                        this.location.subPlace = mPlace;
                    } else {
                        this.location.mainPlace = mPlace;
                        this.location.subPlace = null;
                    }
                } else {
                    this.location.place = mPlace;
                }
            }
            JSONArray nearbyPlaces = ld.optJSONArray("nearbyPlaces");
            // A missing or empty array leaves nearbyPlaces null rather than an empty list.
            if (nearbyPlaces != null && nearbyPlaces.length() > 0) {
                this.location.nearbyPlaces = new ArrayList<>();
                for (int i = 0; i < nearbyPlaces.length(); i++) {
                    // Each entry is parsed inside its own try, so a non-object element (the cast
                    // fails) skips only that entry and the rest still load.
                    try {
                        JSONObject op = (JSONObject) nearbyPlaces.opt(i);
                        if (op != null) {
                            NearbyPlace np = new NearbyPlace();
                            np.name = op.optString("name");
                            np.type = op.optString("type");
                            JSONArray categories = op.optJSONArray("categories");
                            if (categories != null && categories.length() > 0) {
                                np.categories = new ArrayList<>();
                                for (int j = 0; j < categories.length(); j++) {
                                    JSONObject optC = (JSONObject) categories.opt(j);
                                    if (optC != null) {
                                        Category c = new Category();
                                        // Null category entries are skipped, and a missing id
                                        // becomes 0.
                                        c.id = optC.optInt("id", 0);
                                        c.name = optC.optString("name");
                                        np.categories.add(c);
                                    }
                                }
                            }
                            JSONObject distance = op.optJSONObject("distance");
                            if (distance != null) {
                                // Only the straight-line value under distance.line is kept.
                                // optDouble gives NaN when 'line' is missing, and distance stays 0
                                // when 'distance' itself is absent.
                                np.distance = distance.optDouble("line");
                            }
                            this.location.nearbyPlaces.add(np);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        JSONArray tn = jsonObj.optJSONArray("tags");
        if (tn != null && tn.length() > 0) {
            this.tags = new ArrayList<>();
            for (int i = 0; i < tn.length(); i++) {
                // No try surrounds this cast, so a non-object element in tags throws out of the
                // constructor; null elements are skipped.
                JSONObject op = (JSONObject) tn.opt(i);
                if (op != null) {
                    Tag t = new Tag(op.optString("id"), op.optString("name"));
                    this.tags.add(t);
                }
            }
        }

        JSONArray en = jsonObj.optJSONArray("events");
        if (en != null && en.length() > 0) {
            this.events = new ArrayList<>();
            for (int i = 0; i < en.length(); i++) {
                JSONObject op = (JSONObject) en.opt(i);
                if (op != null) {
                    Event e = new Event();
                    e.id = op.optString("id");
                    e.name = op.optString("name");
                    e.type = op.optString("type");
                    // Missing times parse as 0.
                    e.timestamp = op.optLong("timestamp");
                    e.startTime = op.optLong("startTime");
                    e.endTime = op.optLong("endTime");
                    this.events.add(e);
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Only id, source, tags, events and location are written; tags, events and location
            // are converted through JsonUtils, and putOpt leaves out a null id or source.
            jsonObj.putOpt("id", this.id);
            jsonObj.putOpt("source", source);
            jsonObj.putOpt("tags", JsonUtils.toJsonArray(tags));
            jsonObj.putOpt("events", JsonUtils.toJsonArray(events));
            jsonObj.putOpt("location", JsonUtils.toJsonObject(location));
        } catch (JSONException e) {
        }

        return jsonObj;
    }

    public String toJsonString() {
        // Returns compact JSON text with no indentation.
        return toJson().toString();
    }

}
