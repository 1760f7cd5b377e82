/*
 * Loads and shows one MAX rewarded ad at a time, turning the SDK's listener events into the
 * framework's load callback and ad listener. load checks that MaxInitManager has finished and that
 * an ad unit key is set. loadAd then creates the rewarded ad using the activity held by the init
 * manager. onAdLoaded stores the loaded ad, which together with the rewarded ad instance makes
 * isReady true. Hiding the ad or a display failure calls destroy, so each show needs a fresh load.
 */
package com.ms.sdk.adapter.video;

import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ms.sdk.adapter.MaxBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.openup.common.tool.LogHelper;

public class MaxRewardVideoAdapter extends MaxBaseAdapter {
    private MaxRewardedAd rewardedAd = null;
    private LoadCallback<String> mLoadCallback;
    private MaxAd mLoadedAd;

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    @Override
    public void load(LoadCallback<String> loadCallback) {
        mLoadCallback = loadCallback;
        // A load before MAX init has succeeded fails at once. Passing this check also means
        // MaxInitManager.mActRef has already been set for loadAd.
        if (!MaxInitManager.getInstance().isMgrInited()) {
            LogHelper.i("not inited " + this.getClass().getSimpleName());
            mLoadCallback.onError(mAffInfo.getPrimaryKey(), "not inited");
            return;
        }
        if (mAffInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(mAffInfo.mAffKey)) {
            LogHelper.w("config of inter has error,no affkey");
            mLoadCallback.onError(mAffInfo.getPrimaryKey(), getAdType() + " has no ad unit key");
            return;
        }
        loadAd(loadCallback);
    }

    private MaxRewardedAdListener mAdListener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            didShown();
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdOpened();
                mMsBaseAdListener.onImpression(MaxRewardVideoAdapter.this.generateShowInfo(ad));
            }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {

        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdRewarded();
            }
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // Storing the loaded ad is what lets isReady return true. A failed load clears
            // rewardedAd instead, so isReady stays false.
            mLoadedAd = maxAd;
            if (mLoadCallback != null) {
                mLoadCallback.onLoaded(mAffInfo.getPrimaryKey());
            }

            MaxRewardVideoAdapter.this.generateShowInfo(maxAd);
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            rewardedAd = null;
            if (mLoadCallback != null) {
                mLoadCallback.onError(mAffInfo.getPrimaryKey(), getAdType() + "load failed with code: " + maxError.getCode());
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            Log.d("TAG", MaxRewardVideoAdapter.this.getAdType() + "was hidden.");
            resetShown();
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdClosed();
            }
            // The ad is released after it closes, so isReady stays false until load is called
            // again.
            destroy();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            // A display failure is reported through the load callback, not the ad listener, and it
            // also releases the ad.
            if (mLoadCallback != null) {
                mLoadCallback.onError(mAffInfo.getPrimaryKey(), "show failed with code: " + maxError.getCode());
            }
            destroy();
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
        }
    };

    private void loadAd(final LoadCallback<String> loadCallback) {
        loadStart();
        try {
            // The ad is built with the activity held in the base init manager's weak reference.
            // Any exception from creating, wiring or loading it is reported through the callback
            // passed in here.
            rewardedAd = MaxRewardedAd.getInstance(mAffInfo.mAffKey, MaxInitManager.mActRef.get());
            rewardedAd.setListener(mAdListener);
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd maxAd) {
                    MaxRewardVideoAdapter.this.generateShowInfo(maxAd);
                }
            });
            rewardedAd.loadAd();
        } catch (Throwable throwable) {
            if (loadCallback != null) {
                loadCallback.onError(mAffInfo.getPrimaryKey(), getAdType() + " load failed with throwable: " + throwable.getMessage());
            }
        }
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null && mLoadedAd != null;
    }

    @Override
    public void show() {
        // A show call while the ad is not ready is ignored, with no callback.
        if (!isReady()) {
            return;
        }
        rewardedAd.showAd();
    }

    @Override
    public void destroy() {
        Log.i("sam_test","max rwd destroy: ");
        // Both fields are cleared, so isReady is false afterwards. A second call skips the SDK
        // destroy because rewardedAd is already null.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        mLoadedAd = null;
        LogHelper.i(" destroy exec in" + this.getAdType() + " affinfo " + (mAffInfo == null ? null : mAffInfo.mAffKey));
    }


    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
