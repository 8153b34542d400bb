package location.client;

/**
 * One tag of a track.
 */
public class ErrorReporter {
    private final String id;
    private final String name;

    public ErrorReporter(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
