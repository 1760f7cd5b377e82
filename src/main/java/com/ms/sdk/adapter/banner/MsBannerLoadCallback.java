package com.ms.sdk.adapter.banner;

public interface MsBannerLoadCallback {
    /** impressData: the revenue data of the ad, JSON, or "" when none came yet. */
    void onLoaded(String impressData);

    void onError(String message);
}
