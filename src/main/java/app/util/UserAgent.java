package app.util;

import android.os.Build;

public final class UserAgent {

    /**
     * "name/version (Android release; model)"; the product part is left out while both are empty.
     */
    public static String build(String name, String version) {
        String platform = "(Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        if (android.text.TextUtils.isEmpty(name) && android.text.TextUtils.isEmpty(version)) {
            return platform;
        }
        return name + "/" + version + " " + platform;
    }
}
