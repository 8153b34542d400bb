/*
 * Each instance fixes a random UUID string and its creation time in milliseconds when constructed.
 */
package sessiondata;

import java.util.UUID;

/**
 * A session: its id and when it started.
 */
public class Session {
    private final String id = UUID.randomUUID().toString();
    private final long startTime = System.currentTimeMillis();

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }
}
