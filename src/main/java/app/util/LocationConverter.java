/*
 * Turns the location inside an EventContext into a LocationSample, copying position fields and
 * choosing a numeric source code from the position's source text. When an Android Location is
 * given, it supplies speed, bearing, accuracy and altitude in the branch that is neither wifi nor
 * cell.
 */
package app.util;

import android.location.Location;

import locationreport.EventContext;
import locationreport.LocationSample;

public class LocationConverter {

    /**
     * 将一个EventContext 内的地理位置信息 转换为 LocationSample
     */
    public static LocationSample toLocationSample(EventContext eventContext, Location androidLocation) {
        // Any missing link in the location chain returns null rather than a partial sample.
        if (eventContext == null || eventContext.location == null || eventContext.location.position == null || eventContext.location.position.coordinates == null) {
            return null;
        }

        String type = eventContext.location.position.source;
        long time = eventContext.location.timestamp;
        double accuracy = eventContext.location.position.accuracy;
        double longitude = eventContext.location.position.coordinates.longitude;
        double latitude = eventContext.location.position.coordinates.latitude;
        double altitude = eventContext.location.position.coordinates.altitude;

        LocationSample sdkLocation = new LocationSample();
        // Divides the timestamp by 1000.0 and keeps the fraction: 1500 becomes 1.5.
        sdkLocation.time = time / 1000.0;
        sdkLocation.longitude = longitude;
        sdkLocation.latitude = latitude;
        sdkLocation.altitude = altitude;
        sdkLocation.accuracy = (float) accuracy;
        sdkLocation.accuracyLevel = 0;

        // The checks run in order, so a source text containing both wifi and cell is classed as
        // wifi.
        if (type.contains("wifi")) {
            sdkLocation.source = 2;
            sdkLocation.flags = 315;
        } else if (type.contains("cell")) {
            sdkLocation.source = 8;
            sdkLocation.flags = 315;
        } else if (type.contains("")) {
            sdkLocation.source = 1;
            float speed = 0;
            float heading = 0;
            // Values from the Android Location override the EventContext's accuracy and altitude;
            // without one, the copied values stay.
            if (androidLocation != null) {
                speed = androidLocation.getSpeed();
                heading = androidLocation.getBearing();
                sdkLocation.accuracy = androidLocation.getAccuracy();
                sdkLocation.altitude = androidLocation.getAltitude();
                sdkLocation.bearing = heading;
                sdkLocation.speed = speed;
                sdkLocation.accuracyLevel = 0;
                sdkLocation.flags = 511;
            } else {
                sdkLocation.flags = 315;
            }
        } else {
            sdkLocation.source = 0;
            sdkLocation.flags = 315;
        }
        return sdkLocation;
    }

}
