/*
 * Receives the outcome of an asynchronous HTTP request as a status or failure code, an error
 * message and the body.
 */
package http;

public interface HttpCallback {
    /**
     * @param code       the HTTP status, or 1009 (timeout) and 2001 (other failure)
     * @param errMessage empty on success; else the HTTP status message of an error status, or the
     *                   failure's text
     * @param response   the body, empty when there is none
     */
    void onResponse(int code, String errMessage, String response);
}
