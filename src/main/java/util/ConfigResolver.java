/*
 * Takes each setting from the argument when it is non-empty, else from the manifest meta-data read
 * by AppKeyUtils.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Server settings: the configured value first, then the app's manifest meta-data.
 */
public final class ConfigResolver {
    private static final String DEFAULT_HOST = "https://api.location.example/positioning/v1/locations";

    /**
     * TextUtils.isEmpty treats null and "" alike; the host falls back to DEFAULT_HOST when both
     * sources are empty.
     */
    public static String resolveHost(Context context, String host) {
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        String configured = AppKeyUtils.readMetaData(context, "com.tallano.location.server");
        return TextUtils.isEmpty(configured) ? DEFAULT_HOST : configured;
    }

    /**
     * The control services' base URLs, comma-separated; empty when none is set.
     */
    public static String resolveTenant(Context context, String tenantName) {
        if (!TextUtils.isEmpty(tenantName)) {
            return tenantName;
        }
        // No default here: the result is "" when the meta-data is absent.
        return AppKeyUtils.readMetaData(context, "com.tallano.location.tenant");
    }
}
