/*
 * Tracks a session and renews it on a schedule. The task built in the constructor runs check,
 * which replaces the current session when there is none or when it has outlived the timeout, and
 * reports the new one through onSessionChanged. Subclasses get the thread name, the enabled flag
 * and the interval to schedule the task with. onSessionChanged can also be called from outside to
 * adopt a session.
 */
package checker;

import java.util.concurrent.TimeUnit;

import logging.LogUtil;
import sessiondata.Session;

/**
 * A periodic session check. Its task starts a new session when there is none, or when the
 * current one is older than the Options' timeout, and reports it to onSessionChanged.
 */
public abstract class BaseChecker {
    protected final String threadName;
    protected final boolean enabled;
    protected final long interval;
    protected final TimeUnit timeUnit;
    protected final Task task;
    private final long timeoutMillis;
    private volatile Session currentSession;

    protected BaseChecker(Options options) {
        this.threadName = options.threadName;
        this.enabled = options.enabled;
        this.interval = options.interval;
        this.timeUnit = options.timeUnit;
        // Converted once here, so the defaults give 30 minutes, which is 1,800,000 ms; later
        // changes to Options have no effect.
        this.timeoutMillis = options.timeUnit.toMillis(options.timeout);
        this.task = new Task() {
            @Override
            public void execute() {
                check();
            }
        };
    }

    private void check() {
        // Read once into a local, so the age test and the replacement see the same session.
        Session session = currentSession;
        if (session == null || System.currentTimeMillis() - session.getStartTime() > timeoutMillis) {
            Session created = new Session();
            currentSession = created;
            onSessionChanged(created, true);
        }
    }

    /**
     * Keeps the session as the current one and logs it with the thread it came on.
     */
    public void onSessionChanged(Session session, boolean isNewCreated) {
        currentSession = session;
        LogUtil.log("BaseChecker", "session " + session.getId() + (isNewCreated ? " created" : " changed") + " on " + Thread.currentThread().getName());
    }

    /**
     * The check's settings; interval and timeout are in timeUnit.
     */
    public static class Options {
        public String threadName = "session-checker";
        public boolean enabled = true;
        public long interval = 1;
        public long timeout = 30;
        public TimeUnit timeUnit = TimeUnit.MINUTES;
    }
}
