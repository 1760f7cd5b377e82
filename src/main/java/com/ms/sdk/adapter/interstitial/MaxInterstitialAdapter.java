package com.ms.sdk.adapter.interstitial;

import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ms.sdk.adapter.MaxBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.openup.common.tool.LogHelper;

/**
 * isReady needs both a built ad object and a loaded MaxAd, so a load failure or destroy leaves it
 * not ready.
 */
public class MaxInterstitialAdapter extends MaxBaseAdapter {

    private MaxInterstitialAd mInterstitialAd = null;
    private LoadCallback<String> mLoadCallback;
    private MaxAd mLoadedAd;

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    @Override
    public void load(LoadCallback<String> loadCallback) {
        this.mLoadCallback = loadCallback;
        // Before the MAX manager is inited, the load fails at once. A null loadCallback throws
        // here.
        if (!MaxInitManager.getInstance().isMgrInited()) {
            LogHelper.i("not inited " + this.getClass().getSimpleName());
            mLoadCallback.onError(mAffInfo.getPrimaryKey(), "not inited");
            return;
        }
        // A missing mAffInfo returns without calling the callback at all; an empty key fails.
        if (mAffInfo == null) return;
        if (TextUtils.isEmpty(mAffInfo.mAffKey)) {
            LogHelper.w("config of inter has error,no affkey");
            mLoadCallback.onError(mAffInfo.getPrimaryKey(), getAdType() + " has no ad unit key");
            return;
        }
        loadAd(loadCallback);
    }

    private void loadAd(LoadCallback<String> loadCallback) {
        Log.i("kai_text", "max inter loadAd: " + Thread.currentThread().getId());

        loadStart();
        // The earlier load's ad belongs to the object replaced below: not ready until this one
        // loads.
        mLoadedAd = null;
        try {
            // A new ad object is built on every load from the activity in MaxInitManager.mActRef.
            mInterstitialAd = new MaxInterstitialAd(mAffInfo.mAffKey, MaxInitManager.mActRef.get());
            mInterstitialAd.setListener(mAdListener);
            mInterstitialAd.loadAd();
        } catch (Throwable e) {
            if (loadCallback != null) {
                loadCallback.onError(mAffInfo.getPrimaryKey(), getAdType() + " load failed with throwable: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isReady() {
        return mInterstitialAd != null && mLoadedAd != null;
    }

    @Override
    public void show() {
        if (!isReady()) return;
        mInterstitialAd.showAd();

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        Log.i("kai_test", " inter ads sdestroy: ");
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        mLoadedAd = null;
        LogHelper.i(" destroy exec in" + getAdType() + " affinfo "+(mAffInfo == null ? null : mAffInfo.mAffKey));
    }

    private MaxAdListener mAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // mLoadedAd is set before the callback, so isReady is already true inside onLoaded.
            mLoadedAd = maxAd;
            if (mLoadCallback != null) mLoadCallback.onLoaded(mAffInfo.getPrimaryKey());
            generateShowInfo(maxAd);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            didShown();
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdOpened();
                mMsBaseAdListener.onImpression(generateShowInfo(maxAd));
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            // The shown ad is used up: isReady stays false until a new load.
            mLoadedAd = null;
            resetShown();
            if (mMsBaseAdListener != null) mMsBaseAdListener.onAdClosed();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (mMsBaseAdListener != null) mMsBaseAdListener.onAdClicked();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            // Clearing the ad object makes isReady false.
            mInterstitialAd = null;
            if (mLoadCallback != null)
                mLoadCallback.onError(mAffInfo.getPrimaryKey(), getAdType() + " failed with code: " + maxError.getCode());
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            // Display failures go through the load callback's onError, not mMsBaseAdListener. The
            // ad is used up, as after a show: isReady stays false until a new load.
            mLoadedAd = null;
            if (mLoadCallback != null)
                mLoadCallback.onError(mAffInfo.getPrimaryKey(), "show failed with code: " + maxError.getCode());
        }
    };
}
