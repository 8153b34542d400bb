/*
 * Pairs a numeric code with a response body in public, mutable fields.
 */
package http;

/**
 * An HTTP status, or an ErrorMessages code when the request failed, and the body.
 */
public class HttpResponse {
    public int code;
    public String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
