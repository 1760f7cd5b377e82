// A stand-in for the AppLovin MAX SDK (com.applovin.*), not the real thing: only the members the
// ad module calls, answering locally.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;

/** The banner: a plain View; a click on it once an ad is loaded reaches onAdClicked. */
public class MaxAdView extends View {
    private final StandInAd ad;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new StandInAd(adUnitId, "BANNER") {
            @Override
            MaxAdListener listener() {
                return listener;
            }
        };
        setOnClickListener(v -> {
            if (listener != null && ad.loadedAd != null) listener.onAdClicked(ad.loadedAd);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(com.applovin.mediation.MaxAdRevenueListener listener) {
        ad.setRevenueListener(listener);
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void destroy() {
        ad.destroy();
    }
}
