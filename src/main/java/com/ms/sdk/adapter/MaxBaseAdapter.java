package com.ms.sdk.adapter;

import com.applovin.mediation.MaxAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the MAX adapters.
 */
public abstract class MaxBaseAdapter extends MsBaseAdapter {

    /** The show info of a MAX ad: what it earned and where it came from, as JSON. */
    protected String generateShowInfo(MaxAd maxAd) {
        JSONObject json = new JSONObject();
        try {
            json.put("Revenue", maxAd.getRevenue());
            json.put("NetworkName", maxAd.getNetworkName());
            json.put("AdUnitId", maxAd.getAdUnitId());
            json.put("AdFormat", maxAd.getFormat());
            json.put("Currency", "USD");
        } catch (JSONException ignore) {
        }
        return json.toString();
    }
}
