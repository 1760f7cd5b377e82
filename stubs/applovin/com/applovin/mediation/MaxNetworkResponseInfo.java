// A stand-in for the AppLovin MAX SDK (com.applovin.*), not the real thing: only the members the
// ad module calls, answering locally.
package com.applovin.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo {
    private final long latencyMillis;
    private final Bundle credentials = new Bundle();

    public MaxNetworkResponseInfo(String adUnitId, long latencyMillis) {
        this.latencyMillis = latencyMillis;
        credentials.putString("ad_unit_id", adUnitId);
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    public MaxError getError() {
        return null;
    }
}
