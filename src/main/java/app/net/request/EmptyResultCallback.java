/*
 * An HttpCallback that ignores both success and failure; it keeps the AnalyticsDataRequester it
 * was built with.
 */
package app.net.request;

class EmptyResultCallback implements HttpCallback {
    final AnalyticsDataRequester requester;

    EmptyResultCallback(AnalyticsDataRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onResponse(String content, int HttpCode) {

    }

    @Override
    public void onFailure(String content, int code) {

    }
}
