/*
 * Builds a user-agent string from a product name and version, followed by the Android release and
 * device model in parentheses.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

public final class UserAgent {

    /**
     * "name/version (Android release; model)"; the product part is left out while both are empty.
     */
    public static String build(String name, String version) {
        String platform = "(Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(version)) {
            return platform;
        }
        return name + "/" + version + " " + platform;
    }
}
