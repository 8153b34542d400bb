/*
 * Geofence states; ENTER, OUT and STAY come from a fence's action.
 */
package location.client;

/**
 * 地理围栏状态
 */
public enum  GeofenceStatus {
    ENTER,OUT,STAY,CREATED,CREATE_ERR
}
