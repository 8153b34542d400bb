/*
 * Keys a location controller together with a delay, an interval and an active flag; two keys are
 * equal when their controllers have the same simple class name.
 */
package locationreport;

import app.util.Logger;
import geofence.LocationController;

public class ScreenKey {
    public LocationController controller;
    public int delay;
    public boolean active = false;
    public int interval = 0;

    @Override
    public boolean equals(Object obj) {
        // Equality ignores delay, interval and active, and each comparison is logged. obj must be
        // a ScreenKey with a controller, because it is cast and then dereferenced.
        if (this.controller != null && obj != null) {
            // 按类名比较
            String name = this.controller.getClass().getSimpleName();
            String otherName = ((ScreenKey) obj).controller.getClass().getSimpleName();
            Logger.log("CONTROL_SERVICE", "[screen]s1:" + name + "  s2:" + otherName);
            return name.equals(otherName);
        }
        return false;
    }

    /**
     * From the same simple class name that equals compares, so equal keys hash alike.
     */
    @Override
    public int hashCode() {
        if (this.controller != null) {
            return this.controller.getClass().getSimpleName().hashCode();
        }
        return 0;
    }
}
