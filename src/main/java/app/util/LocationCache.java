/*
 * Persists and reloads two cached locations in SharedPreferences: a fast location in a fixed
 * preference file and a regular one in a file named by appKey. Each save stores the JSON text, its
 * id and the save time; each load discards entries older than one hour and rebuilds an
 * EventContext from the rest. Failures on save are ignored, and failures on load return null.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import locationreport.EventContext;

import org.json.JSONObject;

/**
 * 缓存位置信息
 */
public class LocationCache {
    public static void cacheFastLocation(String location, String locationId, Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("cached_fast_location", location);
                editor.putString("cached_fast_location_id", locationId);
                // The load methods measure age from this save time, so re-saving restarts the
                // one-hour window.
                editor.putLong("cached_fast_location_timestamp", System.currentTimeMillis());
                editor.apply();
            }
        } catch (Throwable t1) {
        }
    }

    public static void cacheLocation(String location, String locationId, Context context, String appKey){
        try {
            // Using appKey as the file name keeps one regular cache entry per key.
            SharedPreferences sp = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("cached_location", location);
                editor.putString("cached_location_id", locationId);
                editor.putLong("cached_location_timestamp", System.currentTimeMillis());
                editor.apply();
            }
        } catch (Throwable t1) {
        }
    }

    public static EventContext loadFastLocation(Context context){
        try {
            SharedPreferences sp = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
            EventContext eventContext = null;
            if (sp != null) {
                String locationStr = sp.getString("cached_fast_location", "");
                String locationId = sp.getString("cached_fast_location_id", "");
                long cacheTime = sp.getLong("cached_fast_location_timestamp", 0);
                // The limit is 3,600,000 ms. A never-saved entry has timestamp 0, so its age is
                // huge and null comes back; a timestamp in the future gives a negative age and is
                // accepted.
                if (System.currentTimeMillis() - cacheTime > 1 * 60 * 60 * 1000) {
                    return null;
                }
                try {
                    // Unparseable text still yields an EventContext carrying only the id, so a
                    // fresh entry does not return null here.
                    eventContext = new EventContext(new JSONObject(locationStr), locationId);
                } catch (Exception e) {
                    eventContext = new EventContext(null, locationId);
                }
            }
            return eventContext;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Same rules as loadFastLocation, reading the appKey-named file that cacheLocation writes.
     */
    public static EventContext loadLocation(Context context, String appKey){
        try {
            SharedPreferences sp = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
            EventContext eventContext = null;
            if (sp != null) {
                String locationStr = sp.getString("cached_location", "");
                String locationId = sp.getString("cached_location_id", "");
                long cacheTime = sp.getLong("cached_location_timestamp", 0);
                if (System.currentTimeMillis() - cacheTime > 1 * 60 * 60 * 1000) {
                    return null;
                }
                try {
                    eventContext = new EventContext(new JSONObject(locationStr), locationId);
                } catch (Exception e) {
                    eventContext = new EventContext(null, locationId);
                }
            }
            return eventContext;
        } catch (Throwable t) {
            return null;
        }
    }
}
