/*
 * Base for shape types: each instance gets its own protected GeoFence at creation.
 */
package location.client;

import locationreport.GeoFence;

public abstract class AbstractTrackHolder {
    protected GeoFence store= new GeoFence();
}
