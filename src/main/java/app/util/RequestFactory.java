/*
 * Assembles LocationReport objects for upload in three forms: one filled from live device
 * identifiers, one copying identity fields from a LocationInfo, and one carrying only a device id
 * plus sensor samples drained from a SensorCollector. Every report gets a fresh random UUID as its
 * id and the caller's SDK version.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import sensor.SensorCollector;
import locationreport.LocationInfo;
import locationreport.LocationReport;
import locationreport.LocationSnapshot;
import locationreport.SdkInfo;
import locationreport.SensorData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestFactory {
    /**
     * 位置snapshot
     */
    public static LocationReport buildDefaultRequest(Context context, LocationSnapshot snapshot, String sdkVersion) {
        LocationReport request = new LocationReport();
        // device
        request.device = new locationreport.DeviceInfo();
        // Resolves to the storage-file UUID or the preference UUID, depending on storage
        // permission.
        request.device.deviceId = DeviceInfo.getStableDeviceId(context);

        String deviceId_meid = DeviceInfo.getImeiMeid(context);
        // The joined meid/imei/imei2 text is hashed as a whole through Md5Util.md5, and only the
        // hash is stored.
        if (!TextUtils.isEmpty(deviceId_meid)) {
            deviceId_meid = Md5Util.md5(deviceId_meid);
            request.device.imeiMd5 = deviceId_meid;
        }

        String rawMacAddress = DeviceInfo.getWifiMacAddress(context);
        // The MAC field stays unset when no address could be read, rather than holding a hash of
        // an empty string.
        if (!TextUtils.isEmpty(rawMacAddress)) {
            request.device.macAddressMd5 = Md5Util.md5(rawMacAddress);
        }

        // location
        request.location = snapshot;

        // sdk
        request.product = new SdkInfo();
        request.product.name = "";
        request.product.version = sdkVersion;

        // requestId
        request.id = generateRequestId();
        return request;
    }

    /**
     * Takes identifiers from location instead of querying the device, so location must be
     * non-null; it also adds a user-agent string as the product's only comment.
     */
    public static LocationReport buildRequestFromInfo(LocationInfo location, LocationSnapshot snapshot, String sdkVersion) {
        LocationReport request = new LocationReport();

        // device
        request.device = new locationreport.DeviceInfo();
        request.device.deviceId = location.deviceId;
        request.device.macAddressMd5 = location.macAddressMd5;
        request.device.imeiMd5 = location.imeiMd5;
        request.device.tenant = location.tenant;
        request.device.product = location.product;
        request.location = snapshot;
        // sdk
        request.product = new SdkInfo();
        request.product.name = location.productName;
        request.product.version = sdkVersion;
        String ua = UserAgent.build("","");
        request.product.comments = new String[]{ua};

        // requestId
        request.id = generateRequestId();
        return request;
    }

    /**
     * 下一批点信息
     */
    public static LocationReport buildRequestWithSensorData(LocationInfo locationInfo, SensorCollector buffer, String sdkVersion) {
        LocationReport request = new LocationReport();
        request.device = new locationreport.DeviceInfo();
        request.device.deviceId = locationInfo.deviceId;
        request.id = generateRequestId();
        request.product = new SdkInfo();
        request.product.name = locationInfo.productName;
        request.product.version = sdkVersion;

        // Without a buffer, sensorDatas stays unset; with one, each sample's clone is added and
        // the buffer is cleared afterwards, so each sample goes into one request only.
        if(buffer!=null) {
            request.sensorDatas = new ArrayList<>();
            List<SensorData> sdList = buffer.getSensorDatas();
            for(SensorData sd: sdList) request.sensorDatas.add(sd.clone());
            buffer.clearSensorDatas();
        }
        return request;
    }

    private static String generateRequestId() {
        return UUID.randomUUID().toString();
    }
}
