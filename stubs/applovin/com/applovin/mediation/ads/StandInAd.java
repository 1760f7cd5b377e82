// A stand-in for the AppLovin MAX SDK (com.applovin.*), not the real thing: only the members the
// ad module calls, answering locally.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * What the stand-in's ad formats share: answers come on the main thread, like the SDK's. A load
 * fails with code 204 (no fill) when the ad unit id contains "fail", never answers when it contains
 * "silent" (as on a network that hangs), else it is loaded. A show without a loaded ad fails to
 * display; a show uses the loaded ad up.
 */
abstract class StandInAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    final String adUnitId;
    private final String format;
    MaxAd loadedAd;
    MaxAdRevenueListener revenueListener;

    StandInAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    abstract MaxAdListener listener();

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        final long start = SystemClock.uptimeMillis();
        if (adUnitId != null && adUnitId.contains("silent")) return;
        MAIN.post(() -> {
            MaxAdListener l = listener();
            if (adUnitId == null || adUnitId.contains("fail")) {
                loadedAd = null;
                if (l != null) l.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            loadedAd = new MaxAd(adUnitId, format, SystemClock.uptimeMillis() - start);
            if (l != null) l.onAdLoaded(loadedAd);
        });
    }

    public void showAd() {
        MAIN.post(() -> {
            MaxAdListener l = listener();
            MaxAd ad = loadedAd;
            loadedAd = null;
            if (l == null) return;
            if (ad == null) {
                l.onAdDisplayFailed(null, new MaxError(-24, "Ad not ready"));
                return;
            }
            l.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            onShowing(ad);
            l.onAdHidden(ad);
        });
    }

    /** Between displayed and hidden: a rewarded ad plays and rewards here. */
    void onShowing(MaxAd ad) {
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void destroy() {
        loadedAd = null;
    }
}
