package app.util;

import android.location.Location;

import locationreport.EventContext;
import locationreport.MotionSample;

public class LocationConverter {

    /**
     * 将一个EventContext 内的地理位置信息 转换为 MotionSample
     */
    public static MotionSample toLocationReport(EventContext eventContext, Location androidLocation) {
        if (eventContext == null || eventContext.location == null || eventContext.location.position == null || eventContext.location.position.coordinates == null) {
            return null;
        }

        String type = eventContext.location.position.source;
        long time = eventContext.location.timestamp;
        double accuracy = eventContext.location.position.accuracy;
        double longitude = eventContext.location.position.coordinates.longitude;
        double latitude = eventContext.location.position.coordinates.latitude;
        double altitude = eventContext.location.position.coordinates.altitude;

        MotionSample sdkLocation = new MotionSample();
        sdkLocation.magnitude = time / 1000.0;
        sdkLocation.axisX = longitude;
        sdkLocation.axisY = latitude;
        sdkLocation.axisZ = altitude;
        sdkLocation.pitch = (float) accuracy;
        sdkLocation.accuracyLevel = 0;

        if (type.contains("wifi")) {
            sdkLocation.sampleCount = 2;
            sdkLocation.flags = 315;
        } else if (type.contains("cell")) {
            sdkLocation.sampleCount = 8;
            sdkLocation.flags = 315;
        } else if (type.contains("")) {
            sdkLocation.sampleCount = 1;
            float speed = 0;
            float heading = 0;
            if (androidLocation != null) {
                speed = androidLocation.getSpeed();
                heading = androidLocation.getBearing();
                sdkLocation.pitch = androidLocation.getAccuracy();
                sdkLocation.axisZ = androidLocation.getAltitude();
                sdkLocation.bearing = heading;
                sdkLocation.roll = speed;
                sdkLocation.accuracyLevel = 0;
                sdkLocation.flags = 511;
            } else {
                sdkLocation.flags = 315;
            }
        } else {
            sdkLocation.sampleCount = 0;
            sdkLocation.flags = 315;
        }
        return sdkLocation;
    }

}
