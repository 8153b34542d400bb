/*
 * Writes info-level log lines, splitting long messages into numbered chunks tagged with the given
 * tag and current thread name.
 */
package app.util;

import android.util.Log;

public final class Logger {

    private static boolean enabled = true;
    private static int maxChunkLength = 2000;
    private static int maxChunkCount = 200;

    public static void log(String tag, String msg) {
        if (enabled) {
            int strLength = msg.length();
            int start = 0;
            int end = maxChunkLength;
            // A 4500-character message logs 0–2000, 2000–4000 and 4000–4500 under indexes 0, 1 and
            // 2; after 200 chunks, text beyond 400,000 characters is dropped.
            for (int i = 0; i < maxChunkCount; i++) {
                //剩下的文本还是大于规定长度则继续重复截取并输出
                if (strLength > end) {
                    Log.i(buildTag(tag, i), msg.substring(start, end));
                    start = end;
                    end = end + maxChunkLength;
                } else {
                    Log.i(buildTag(tag, i), msg.substring(start, strLength));
                    break;
                }
            }
        }

    }

    private static String buildTag(String tag, int index) {
        return "[" + tag + "-" + index + " on Thread:" + Thread.currentThread().getName() + "]";
    }

}
