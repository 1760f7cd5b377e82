package app.net.request;

/**
 * Callback that discards both success and failure; it only keeps the requester.
 */
class EmptyResultCallbackAlt implements HttpCallback {
    final AnalyticsDataRequester requester;

    EmptyResultCallbackAlt(AnalyticsDataRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onResponse(String content, int HttpCode) {

    }

    @Override
    public void onFailure(String content, int code) {

    }
}
