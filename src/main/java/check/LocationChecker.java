/*
 * Flags a location that Android marks as coming from a mock provider; a null location is not
 * flagged.
 */
package check;

import android.content.Context;
import android.location.Location;

public final class LocationChecker {

    /**
     * True for a fix from a mock provider.
     */
    public static boolean check(Location location, Context context) {
        return location != null && location.isFromMockProvider();
    }
}
