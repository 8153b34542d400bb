/*
 * Serializable fence holder; id and geometries start null and radius starts at 0.
 */
package locationreport;

import java.io.Serializable;
import java.util.List;

/**
 * 地理围栏：a circle (one PointGeometry and a radius in metres above 0) or a polygon.
 */
public class GeoFence implements Serializable {
    public String id;
    public List<Geometry> geometries;
    public int radius = 0;
}
