/*
 * Uncaught-exception handler that hands each throwable to CrashReporter.
 */
package app.util;

final class CrashUncaughtHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashReporter.handleUncaught(ex);
    }
}
