package com.ms.sdk.adapter.callback;

/**
 * What a shown ad tells the app. onImpression carries the show info (the network's ad data).
 */
public interface MsBaseAdListener {
    void onAdOpened();

    void onImpression(String showInfo);

    void onAdRewarded();

    void onAdClicked();

    void onAdClosed();
}
