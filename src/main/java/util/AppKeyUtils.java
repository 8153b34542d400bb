/*
 * Reads values from the app's manifest meta-data through the package manager. It never throws and
 * returns "" when a value is missing.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppKeyUtils {

    /**
     * The app key from the app's manifest meta-data, empty when absent.
     */
    public static String getAppKey(Context context) {
        return readMetaData(context, "com.tallano.location.appkey");
    }

    /**
     * A meta-data value of the app's manifest, empty when absent or unreadable.
     */
    static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Non-string values are turned into text, for example an integer 5 gives "5".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            // Any failure, such as the package not being found, gives "".
            return "";
        }
    }
}
