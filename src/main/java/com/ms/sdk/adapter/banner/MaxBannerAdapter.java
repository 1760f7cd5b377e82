/*
 * Wraps an AppLovin MAX banner view as a BannerAdapter. load builds a MaxAdView for the configured
 * ad unit key, or reuses the existing one, sizes it to full width and 50 dp height, starts the
 * load and attaches a revenue listener. The revenue listener turns each paid ad's revenue,
 * network, format, country and waterfall details into a JSON string kept in impressData. The load
 * listener clears mLoading and passes impressData to the stored callback, while clicks go to
 * mBannerListener. destroy detaches the listener and drops the view, so the next load builds a new
 * one.
 */
package com.ms.sdk.adapter.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.MaxInitManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class MaxBannerAdapter extends BannerAdapter {

    private MaxAdView mBannerView;
    private Activity mActivity;
    /**
     * Holds whatever the revenue listener last stored, or the empty string if it has not run yet,
     * and that value is what onLoaded receives.
     */
    private String impressData = "";
    private MsBannerLoadCallback callback;

    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    public void load(MsBannerLoadCallback msBannerLoadCallback) {
        mActivity = MaxInitManager.mActRef.get();
        // A null callback returns before any view is built or loaded, so nothing is reported.
        if (msBannerLoadCallback == null) return;
        callback = msBannerLoadCallback;
        // The view is only rebuilt after destroy nulls it, and a reused view keeps the ad unit key
        // it was built with.
        if (mBannerView == null) mBannerView = new MaxAdView(mAffInfo.mAffKey, mActivity);
        mBannerView.setListener(mAdListener);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Converts 50 dp to pixels for the current display, for example 100 px at a density of
        // 2.0.
        int heightPx = AppLovinSdkUtils.dpToPx(MaxInitManager.mActRef.get(), 50);
        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));
        mBannerView.loadAd();
        mBannerView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Revenue", maxAd.getRevenue());
                    jsonObject.put("NetworkName", maxAd.getNetworkName());
                    jsonObject.put("AdUnitId", maxAd.getAdUnitId());
                    jsonObject.put("Currency", "USD");
                    jsonObject.put("AdFromat", maxAd.getFormat());
                    jsonObject.put("Country", AppLovinSdk.getInstance(mActivity).getConfiguration().getCountryCode());
                    // A missing DSP name or id is stored as the text "unknow".
                    jsonObject.put("DspName", maxAd.getDspName() == null ? "unknow" : maxAd.getDspName());
                    jsonObject.put("DspId", maxAd.getDspId() != null ? maxAd.getDspId() : "unknow");
                    List<MaxNetworkResponseInfo> networkResponseInfos = maxAd.getWaterfall().getNetworkResponses();
                    // Each response writes to the same keys, so only the last waterfall entry's
                    // latency and credentials remain. An "error" written by an earlier entry stays
                    // when later entries have none.
                    for (MaxNetworkResponseInfo responseInfo : networkResponseInfos) {
                        jsonObject.put("latency", responseInfo.getLatencyMillis());
                        jsonObject.put("credentials", responseInfo.getCredentials());
                        if (responseInfo.getError() != null) {
                            jsonObject.put("error", responseInfo.getError());
                        }
                    }

                    // Replaced on every paid event, so a later onLoaded sees the most recent
                    // revenue data.
                    impressData = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        startLoading();
    }

    @Override
    public String getType() {
        return MsAdType.BANNER.name();
    }

    @Override
    public void destroy() {
        try {
            // Cleared before the view is touched, so the flag is reset even if the destroy calls
            // below throw and are swallowed.
            mLoading = false;
            if (mBannerView != null) {
                mBannerView.setListener(null);
                mBannerView.destroy();
                mBannerView = null;
            }
        } catch (Exception ignore) {
        }
    }

    private MaxAdViewAdListener mAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            mLoadedTimestamp = System.currentTimeMillis();
            mLoading = false;
            if (callback != null) {
                callback.onLoaded(impressData);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            mLoading = false;
            if (callback != null) {
                // The message joins the type name and the error code, for example "BANNER  load
                // failed : 204" with two spaces.
                callback.onError(getType() + "  load failed : " + error.getCode());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {

        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (mBannerListener != null) {
                mBannerListener.onClicked();
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        }
    };
}
