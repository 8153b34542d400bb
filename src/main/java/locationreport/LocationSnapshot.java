/*
 * Captures one location sample (a GNSS fix, scanned Wi-Fi access points and cell towers) and
 * serializes it for upload. The capture constructor converts platform and scan objects into upload
 * records. It copies the Android Location into GnssInfo, sorts the Wi-Fi results and keeps a
 * bounded number of them with the connected one flagged, and marks the first cell as connected.
 * Each list is created only when its input is non-empty, so absent sources stay null; the
 * no-argument constructor leaves every signal null.
 */
package locationreport;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import app.util.AppUtils;
import app.util.JsonUtils;
import wifiscan.WifiScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经纬度和定位数据
 */
public class LocationSnapshot implements JsonConvertible {

    public GnssInfo gnss;

    public List<CellInfo> cellulars;
    public List<WifiScan> wifis;
    public List<BluetoothDevice> bluetooths;
    public ConnectionInfo connection;

    public AddressInfo address;
    public LocationFix position;

    /**
     * Set to a random UUID at the end of the capture constructor and left empty by the no-argument
     * constructor; toJson does not write it.
     */
    public String reportId = "";
    /**
     * Set when the object is constructed and written as the sample time.
     */
    private long timestamp = System.currentTimeMillis();

    public LocationSnapshot() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("timestamp", timestamp);
            result.putOpt("gnss", JsonUtils.toJsonObject(gnss));
            result.putOpt("address", JsonUtils.toJsonObject(address));
            result.putOpt("cellulars", JsonUtils.toJsonArray(cellulars));
            result.putOpt("wifis", JsonUtils.toJsonArray(wifis));
            result.putOpt("connection", JsonUtils.toJsonObject(connection));
            result.putOpt("bluetooths", JsonUtils.toJsonArray(bluetooths));
            result.putOpt("position", JsonUtils.toJsonObject(position));
        } catch (JSONException e) {
        }
        return result;
    }

    public LocationSnapshot(
            Location location,
            Vector<WifiScanResult> wifiScanResults,
            List<CellIdentity> cellularInfos,
            int maxWifiScans,
            String connectedBssid,
            boolean uploadConnectedBssid) {

        //GPS信号
        if (location != null) {
            gnss = new GnssInfo();
            // isFromMockProvider exists only from API 18, so on older devices fromMockProvider
            // keeps its default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                gnss.fromMockProvider = location.isFromMockProvider();
            }
            gnss.accuracy = location.getAccuracy();
            // The bearing is truncated to whole degrees, so 359.7 becomes 359.
            gnss.bearing = (int) location.getBearing();
            gnss.point.altitude = location.getAltitude();
            gnss.point.latitude = location.getLatitude();
            gnss.point.longitude = location.getLongitude();
            gnss.valid = true;
            gnss.timestamp = location.getTime();
            gnss.speed = location.getSpeed();
        }


        //WIFI信号
        if (wifiScanResults != null && wifiScanResults.size() > 0) {
            wifis = new ArrayList<WifiScan>();
            // The sort works in place on the caller's Vector, so the caller also sees the new
            // order.
            Collections.sort(wifiScanResults, AppUtils.comparator);
            int index = 0;
            boolean connectedGot = false;
            final boolean connectedWifiExists = !TextUtils.isEmpty(connectedBssid);
            for (WifiScanResult scanResult : wifiScanResults) {
                index++;
                WifiScan wifiInfo = new WifiScan();
                // Signal strength is stored as a positive magnitude, so -67 dBm becomes 67.
                wifiInfo.signalStrength = Math.abs(scanResult.getSignalStrength());
                wifiInfo.frequency = scanResult.getFrequency();
                wifiInfo.timestamp = scanResult.getTimestamp();
                wifiInfo.macAddress = scanResult.getMacAddress();
                wifiInfo.ssid = scanResult.getSsid();
                // A null or empty connectedBssid flags nothing. The match is an exact,
                // case-sensitive comparison of MAC strings.
                if (wifiInfo.macAddress != null && connectedWifiExists && wifiInfo.macAddress.equals(connectedBssid)) {
                    wifiInfo.connected = true;
                    connectedGot = true;
                }
                // Only results within the first maxWifiScans of the sorted order are added: with
                // maxWifiScans 3 and 5 results, entries 1 to 3 are added. A value of 0 or less
                // adds none, leaving an empty list.
                if (index <= maxWifiScans) {
                    wifis.add(wifiInfo);
                } else {
                    if (connectedWifiExists && !connectedGot) {
                        if (wifiInfo.connected) {
                            wifis.add(wifiInfo);
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        //基站信号
        if (cellularInfos != null && cellularInfos.size() > 0) {
            this.cellulars = new ArrayList<CellInfo>();
            for (int i = 0; i < cellularInfos.size(); ++i) {
                CellInfo cellInfo = new CellInfo();
                // The first cell in the input list is treated as the serving cell and is the only
                // one marked connected.
                if (i == 0) {
                    cellInfo.connected = true;
                }
                cellInfo.cellId = cellularInfos.get(i).cellId;
                cellInfo.locationAreaCode = cellularInfos.get(i).locationAreaCode;
                cellInfo.mobileCountryCode = cellularInfos.get(i).mobileCountryCode;
                cellInfo.mobileNetworkCode = cellularInfos.get(i).mobileNetworkCode;
                cellInfo.radioType = cellularInfos.get(i).radioType;
                cellInfo.signalStrength = Math.abs(cellularInfos.get(i).signalStrength);
                // Each cell's timestamp is the capture time, not the time on the source record.
                cellInfo.timestamp = System.currentTimeMillis();
                cellulars.add(cellInfo);
            }
        }

        this.reportId = UUID.randomUUID().toString();
    }
}
