/*
 * Immutable description of a fence: id, name, category code, category name and type. Only the id
 * is exposed through a getter.
 */
package location.client;

/**
 * A place that a track carries, as FenceListener sees it.
 */
public class Geofence {
    private final String id;
    private final String name;
    private final int categoryCode;
    private final String categoryName;
    private final String type;

    public Geofence(String id, String name, int categoryCode, String categoryName, String type) {
        this.id = id;
        this.name = name;
        this.categoryCode = categoryCode;
        this.categoryName = categoryName;
        this.type = type;
    }

    public String getId() {
        return id;
    }
}
