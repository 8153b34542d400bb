/*
 * T is what setPoint stores, such as the list of points PolygonGeometry takes.
 */
package locationreport;

import java.io.Serializable;

/**
 * A GeoJSON geometry of a fence. Fences travel serialized, so geometries are Serializable.
 */
public interface Geometry<T> extends JsonConvertible, Serializable {
    void setPoint(T point);

    /**
     * The GeoJSON type name written under "type", such as "Polygon".
     */
    String getType();
}
