/*
 * Mutable fields: deviceId, imeiMd5, accessKey and appId start empty, while the others start null.
 */
package locationreport;

/**
 * The service's device record, handed to every controller and read when requests are built.
 */
public class LocationInfo {
    public String deviceId = "";
    public String imeiMd5 = "";
    public String macAddressMd5;
    public String primaryId;
    public String secondaryId;
    public String product;
    public String productName;
    public String tenant;
    public String userAgent;
    public String authToken;
    public String accessKey = "";
    public String appId = "";
}
