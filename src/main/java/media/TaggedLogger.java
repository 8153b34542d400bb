/*
 * Wraps android.util.Log with a fixed tag per instance and one level filter shared by all
 * instances: 0 verbose, 1 info, 2 warn, 3 error.
 */
package media;

import android.util.Log;

public class TaggedLogger {

    /**
     * Static, so setMinLevel affects every logger. Example: setMinLevel(2) drops verbose and info
     * and keeps warn and error; the default 0 lets all through.
     */
    private static int minLevel = 0;
    private String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    private void log(int level, String message, Throwable throwable) {

        if(!isEnabled(level)) {
            return;
        }

        // Levels above 3 pass the filter but match no case, so nothing is written.
        switch(level) {
            case 0:
                Log.v(tag, message, throwable);
                break;
            case 1:
                Log.i(tag, message, throwable);
                break;
            case 2:
                Log.w(tag, message, throwable);
                break;
            case 3:
                Log.e(tag, message, throwable);
                break;
        }
    }

    public static void setMinLevel(int minLevel){
        TaggedLogger.minLevel = minLevel;
    }

    private boolean isEnabled(int level) {
        return minLevel <= level;
    }


    public void error(String message, Throwable t) {
        log(3, message, t);
    }

    /**
     * One-argument forms pass a null throwable, which Log accepts, printing no stack trace.
     */
    public void info(String message) {
        info(message, null);
    }

    public void info(String message, Throwable t) {
        log(1, message, t);
    }

    public void verbose(String message) {
        verbose(message, null);
    }

    public void verbose(String message, Throwable t) {
        log(0, message, t);
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String message, Throwable t) {
        log(2, message, t);
    }
}
