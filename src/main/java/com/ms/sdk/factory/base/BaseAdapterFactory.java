package com.ms.sdk.factory.base;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.factory.interstitial.InterstitialAdapterFactory;
import com.ms.sdk.factory.video.VideoAdapterFactory;

/**
 * The adapter factory of an ad type; createAdapter gives the adapter of a network name, or null.
 * Banners have their own factory (BannerAdapterFactory), so they get none here.
 */
public abstract class BaseAdapterFactory {

    public abstract MsBaseAdapter createAdapter(String type);

    public static BaseAdapterFactory getFactory(MsAdType adType) {
        if (adType == MsAdType.INTERSTITIAL) {
            return new InterstitialAdapterFactory();
        }
        if (adType == MsAdType.REWARDVIDEO) {
            return new VideoAdapterFactory();
        }
        return null;
    }
}
