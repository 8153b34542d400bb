/*
 * Holds a tag's id and name in final fields without accessors.
 */
package location.client;

/**
 * One tag of a track.
 */
public class TrackTag {
    private final String id;
    private final String name;

    public TrackTag(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
