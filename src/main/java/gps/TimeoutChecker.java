/*
 * Tells whether a location fix is missing or too old to use.
 */
package gps;

import android.location.Location;

public final class TimeoutChecker {

    /**
     * True when there is no fix or its time lies more than ms in the past.
     */
    public static boolean isTimedOut(Location fix, long ms) {
        // An age of 5000 against ms 4000 times out; an age exactly equal to ms does not.
        return fix == null || System.currentTimeMillis() - fix.getTime() > ms;
    }
}
