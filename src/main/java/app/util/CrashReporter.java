/*
 * Turns a throwable into a crash report. Its stack trace is logged through Logger and, when
 * external storage is mounted, is also written to a timestamped text file under a crash directory
 * there. CrashUncaughtHandler forwards uncaught exceptions to handleUncaught, and defaultHandler
 * is a ready instance of that handler.
 */
package app.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Date;

public final class CrashReporter {
    public static final Thread.UncaughtExceptionHandler defaultHandler = new CrashUncaughtHandler();

    public static void handleUncaught(Throwable e) {
        writeCrashLog(e);
    }

    /**
     * Everything, including the stack trace capture and the file write, runs inside one catch of
     * Throwable, so reporting a crash never throws; on failure the stream is closed if it was
     * opened.
     */
    public static void writeCrashLog(Throwable ex) {
        FileOutputStream fileOutputStream = null;
        try {
            StringWriter info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            ex.printStackTrace(printWriter);
            printWriter.close();
            String errorResult = info.toString();
            Logger.log("WzException", "unCaughtException: " + errorResult);
            String timeStamp = DateUtils.format(new Date());
            // The millisecond suffix keeps file names distinct when the formatted timestamp
            // repeats.
            String fileName = "crash-" + timeStamp + "-" + System.currentTimeMillis() + ".txt";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + "/crash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fileOutputStream = new FileOutputStream(path + fileName);
                fileOutputStream.write(errorResult.getBytes(Charset.defaultCharset()));
                fileOutputStream.close();
            }
            if (fileOutputStream != null)
                fileOutputStream.close();
        } catch (Throwable e) {
            if (fileOutputStream != null)
                try {
                    fileOutputStream.close();
                } catch (IOException ioe) {

                }
        }
    }
}
