/*
 * Sends one HTTP request over HttpURLConnection and turns every outcome, thrown failures included,
 * into a code, a message and a body. request is the public entry and keeps only the response.
 * execute also returns the message, which HttpRequest forwards to its callback. read drains and
 * closes the response stream.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpUtils {

    /**
     * Synchronous request. A timeout becomes code 1009 and any other failure 2001, with an empty
     * body.
     */
    public static HttpResponse request(String url, String method, int timeoutMs, String body, boolean json) {
        return execute(url, method, timeoutMs, body, json).response;
    }

    /**
     * Never throws: every path returns a Result, and the connection is disconnected afterwards.
     */
    static Result execute(String url, String method, int timeoutMs, String body, boolean json) {
        HttpURLConnection connection = null;
        try {
            // Braces (field_mask) are not allowed in a URI as they stand, so they go percent-encoded.
            connection = (HttpURLConnection) new URL(url.replace("{", "%7B").replace("}", "%7D")).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (json) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            // With a null body no output stream is opened, so nothing is written.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // This call completes the exchange; a timeout here reaches the SocketTimeoutException
            // branch.
            int code = connection.getResponseCode();
            // Statuses from 400 up are read from the error stream, which may be null; read then
            // yields an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String message = connection.getResponseMessage();
            // The message is kept only for error statuses: 404 with "Not Found" keeps it, while
            // 200 gets "".
            return new Result(new HttpResponse(code, read(in)), message == null || code < 400 ? "" : message);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is caught before Exception because it is a subclass of it; a
            // null message becomes the text "null".
            return new Result(new HttpResponse(1009, ""), String.valueOf(e.getMessage()));
        } catch (Exception e) {
            return new Result(new HttpResponse(2001, ""), String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies the stream in 4096-byte chunks, decodes it as UTF-8 and closes it.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Carries the message alongside the response, since HttpResponse has no field for it.
     */
    static final class Result {
        final HttpResponse response;
        final String message;

        Result(HttpResponse response, String message) {
            this.response = response;
            this.message = message;
        }
    }
}
