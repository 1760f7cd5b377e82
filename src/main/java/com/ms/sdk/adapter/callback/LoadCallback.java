package com.ms.sdk.adapter.callback;

/**
 * How an adapter answers a load; T is the ad token it answers with (its primary key).
 */
public interface LoadCallback<T> {
    void onLoaded(T adToken);

    void onError(T adToken, String message);

    void onBidded(T adToken, double bidPrice, String token, String cur);
}
