/*
 * Hears a network init's outcome, keyed by that network's aff name.
 */
package com.ms.sdk.adapter.networkInit;

public interface AdsInitCallback {
    void onInitSuccess(String platform);

    void onInitFail(String platform, String msg);
}
