/*
 * Static holder of a Handler whose looper runs on the HandlerThread created by the first init.
 */
package threading;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One helper thread: init(name) starts it once, post runs work on it.
 */
public final class ThreadHelper {
    private static Handler handler;

    /**
     * Later calls keep the first thread and ignore their name.
     */
    public static synchronized void init(String name) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public static synchronized void post(Runnable runnable) {
        // Before init the handler is null and this throws NullPointerException.
        handler.post(runnable);
    }
}
