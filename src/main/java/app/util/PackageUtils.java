/*
 * Returns the application package name reported by the given Context.
 */
package app.util;

import android.content.Context;

public final class PackageUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
