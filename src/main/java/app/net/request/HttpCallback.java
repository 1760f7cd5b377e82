package app.net.request;

/**
 * Outcome of one HTTP request, called on the request's worker thread. code is the HTTP status, or
 * -400 when the request never reached the network and 10004 when there is no network.
 */
public interface HttpCallback {
    void onResponse(String response, int code);

    void onFailure(String reason, int code);
}
