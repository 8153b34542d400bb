/*
 * Stores a request's settings when constructed. On execute, it hands them to HttpUtils.execute on
 * a new thread and passes the status code, message and body to the callback.
 */
package http;

/**
 * The same request as HttpUtils.request, run off the caller's thread; the callback, when given,
 * gets the outcome on that worker thread. The app id is not sent.
 */
public class HttpRequest {
    private final int timeoutMs;
    private final String method;
    private final String url;
    /**
     * A null body sends the request with no body.
     */
    private final String body;
    private final boolean json;
    private final HttpCallback callback;

    public HttpRequest(int timeoutMs, String appId, String method, String url, String body, boolean json, HttpCallback callback) {
        this.timeoutMs = timeoutMs;
        this.method = method;
        this.url = url;
        this.body = body;
        this.json = json;
        this.callback = callback;
    }

    /**
     * Every call starts a fresh thread, so calling twice sends the request twice; without a
     * callback the result is dropped.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.Result result = HttpUtils.execute(url, method, timeoutMs, body, json);
                if (callback != null) {
                    callback.onResponse(result.response.code, result.message, result.response.body);
                }
            }
        }, "http-request").start();
    }
}
