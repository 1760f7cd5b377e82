package app.net.request;

/**
 * What ResultAdapter hands a data request's outcome to: the value on success, the error text on
 * failure.
 */
public interface ResultListener {
    void onSuccess(String result);

    void onFail(String error);
}
