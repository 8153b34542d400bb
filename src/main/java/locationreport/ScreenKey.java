package locationreport;

import app.util.Logger;
import geofence.LocationController;

public class ScreenKey {
    public LocationController view;
    public int screenId;
    public boolean active = false;
    public int count = 0;

    /**
     * Keys match when their controllers have the same simple class name, so two instances of one
     * controller class are equal. Each comparison is logged.
     */
    @Override
    public boolean equals(Object obj) {
        if (this.view != null && obj != null) {
            // 按类名比较
            String screenCname = this.view.getClass().getSimpleName();
            String oSCname = ((ScreenKey) obj).view.getClass().getSimpleName();
            Logger.log("CONTROL_SERVICE", "[screen]s1:" + screenCname + "  s2:" + oSCname);
            return screenCname.equals(oSCname);
        }
        return false;
    }

    /**
     * From the same simple class name that equals compares, so equal keys hash alike.
     */
    @Override
    public int hashCode() {
        if (this.view != null) {
            return this.view.getClass().getSimpleName().hashCode();
        }
        return 0;
    }
}
