// A stand-in for the AppLovin MAX SDK (com.applovin.*), not the real thing: only the members the
// ad module calls, answering locally.
package com.applovin.mediation;

import java.util.Collections;

/**
 * The ad a load answered with: the stand-in serves its own ad, so the network is "AppLovin" and
 * the revenue is zero.
 */
public class MaxAd {
    private final String adUnitId;
    private final String format;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, String format, long latencyMillis) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.waterfall = new MaxAdWaterfallInfo(
                Collections.singletonList(new MaxNetworkResponseInfo(adUnitId, latencyMillis)));
    }

    public double getRevenue() {
        return 0;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getFormat() {
        return format;
    }

    public String getDspName() {
        return null;
    }

    public String getDspId() {
        return null;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
