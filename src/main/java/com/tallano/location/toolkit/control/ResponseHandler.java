/*
 * Parses a raw server response into an EventContext and caches the raw text only when parsing
 * succeeds.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import app.util.LocationCache;

import locationreport.EventContext;
import locationreport.LocationReport;
import locationreport.SdkConfig;

import org.json.JSONObject;

class ResponseHandler {
    public static EventContext parseResponse(final String rawResponse, final SdkConfig options, final LocationReport originalRequest) {
        try {
            final JSONObject jsonData = new JSONObject(rawResponse);
            // The request id is passed only when allowBackground is set; otherwise the id is
            // empty.
            return new EventContext(jsonData, options.allowBackground ? originalRequest.id : "");
        } catch (Exception e) {
            // Any exception, including malformed JSON, gives null instead of propagating.
            return null;
        }
    }

    static void saveResponse(final String rawResponse, final SdkConfig options, final LocationReport originalRequest, final Context context) {
        EventContext parsedResponse = parseResponse(rawResponse, options, originalRequest);
        if (null != parsedResponse) {
            // The raw string is cached, not the parsed object, and the same id rule applies.
            LocationCache.cacheFastLocation(rawResponse, options.allowBackground ? originalRequest.id : "", context);
        }
    }
}
