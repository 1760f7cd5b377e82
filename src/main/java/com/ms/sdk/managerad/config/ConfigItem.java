package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One placement of the ad config: its id, its ad type and its networks in request order, e.g.
 * {"placement": "inter_main", "ad_type": "INTERSTITIAL",
 *  "networks": [{"name": "max", "key": "ad unit id"}, ...]}
 */
public class ConfigItem {
    private final String mUpPlacement;
    private final MsAdType mAdType;
    private final ArrayList<MsAffInfo> mAffInfos = new ArrayList<>();

    public ConfigItem(JSONObject json) throws JSONException {
        mUpPlacement = json.getString("placement");
        mAdType = MsAdType.valueOf(json.getString("ad_type"));
        JSONArray networks = json.getJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            mAffInfos.add(new MsAffInfo(networks.getJSONObject(i)));
        }
    }

    public String getUpPlacement() {
        return mUpPlacement;
    }

    public MsAdType getAdType() {
        return mAdType;
    }

    public ArrayList<MsAffInfo> getAffInfos() {
        return mAffInfos;
    }

    @Override
    public String toString() {
        return mUpPlacement + " " + mAdType + " " + mAffInfos;
    }
}
