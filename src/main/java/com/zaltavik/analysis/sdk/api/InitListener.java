package com.zaltavik.analysis.sdk.api;

/**
 * Hears the steps of SDK start-up.
 */
public interface InitListener {
    /** Runs in the background once the user id is known, with the stored referrer and the id. */
    void doBackgroundOnIniting(String referrer, String userId);

    /** The outcome of start-up: the user id on success, the reason on failure. */
    void doSomethingAfterInit(boolean isSuccess, String message);
}
