package com.ms.sdk.managerad.load;

/**
 * How LoadManager answers a request for one network entry (T is its MsAffInfo).
 */
public interface LoadCallback<T> {
    void onLoaded(T info);

    void onError(T info, String message);

    void onBidded(T info, double cpmPrice, String currency, String affName);
}
