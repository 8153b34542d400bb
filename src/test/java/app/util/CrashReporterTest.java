/*
 * Robolectric test that ends a thread with an exception routed to CrashReporter.defaultHandler. It
 * then checks the single file that handler leaves under external storage.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * An uncaught exception's trace lands in /crash/ on mounted storage.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void uncaughtTraceIsWrittenUnderCrash() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("tick failed");
        }, "tick");
        // Set on this thread only, so the test does not depend on a global handler.
        thread.setUncaughtExceptionHandler(CrashReporter.defaultHandler);
        thread.start();
        // The handler runs on the dying thread before that thread ends, so the file exists once
        // join returns.
        thread.join();
        File[] files = new File(Environment.getExternalStorageDirectory(), "crash").listFiles();
        assertEquals(1, files.length);
        // The name is crash-, eight digits, six digits and then a number, joined by hyphens and
        // ending in .txt.
        assertTrue(files[0].getName().matches("crash-\\d{8}-\\d{6}-\\d+\\.txt"));
        String trace = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: tick failed"));
    }
}
