/*
 * Base for banner adapters: a subclass supplies the view, a load that answers through
 * MsBannerLoadCallback, a network type string and cleanup. The base keeps the network entry, the
 * click listener and a volatile loading flag that startLoading sets.
 */
package com.ms.sdk.adapter.banner;

import android.view.View;

import com.ms.sdk.adapter.common.MsAffInfo;

/**
 * Base of the banner adapters: the banner is a view that the app places itself.
 */
public abstract class BannerAdapter {

    public interface BannerListener {
        void onClicked();
    }

    protected MsAffInfo mAffInfo;
    protected BannerListener mBannerListener;
    protected volatile boolean mLoading;
    protected long mLoadedTimestamp;

    public abstract View getAdView();

    public abstract void load(MsBannerLoadCallback msBannerLoadCallback);

    public abstract String getType();

    public abstract void destroy();

    public void setAffInfo(MsAffInfo affInfo) {
        mAffInfo = affInfo;
    }

    public void setBannerListener(BannerListener listener) {
        mBannerListener = listener;
    }

    protected void startLoading() {
        mLoading = true;
    }
}
