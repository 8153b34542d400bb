package support;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Runs stubs/LocationServer.java as its own process for the tests of this JVM and keeps the lines
 * it logs.
 */
public final class StubServer {
    private static final List<String> lines = new CopyOnWriteArrayList<>();
    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/LocationServer.java").redirectErrorStream(true).start();
        final Process started = process;
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroyForcibly));
        if (awaitLine(line -> line.startsWith("listening"), 60000) == null) {
            throw new IllegalStateException("stub did not start: " + lines);
        }
    }

    public static synchronized void stop() throws Exception {
        if (process != null) {
            process.destroyForcibly().waitFor();
            process = null;
            lines.clear();
        }
    }

    /**
     * The first logged line that matches, waiting up to timeoutMs; null when none came.
     */
    public static String awaitLine(Predicate<String> match, long timeoutMs) throws InterruptedException {
        return awaitLine(0, match, timeoutMs);
    }

    /**
     * The same, among the lines logged from index from on.
     */
    public static String awaitLine(int from, Predicate<String> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (String line : lines.subList(Math.min(from, lines.size()), lines.size())) {
                if (match.test(line)) {
                    return line;
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public static List<String> lines() {
        return lines;
    }
}
