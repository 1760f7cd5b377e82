package com.ms.sdk.adapter.common;

import org.json.JSONObject;

/**
 * One network entry of a placement: the network's name ("max", "admob", ...), its key (the ad
 * unit id, or the app key for init) and the entry's JSON as configured.
 */
public class MsAffInfo {
    public String mAffName;
    public String mAffKey;
    public String mAffJson;

    public MsAffInfo(JSONObject json) {
        mAffName = json.optString("name");
        mAffKey = json.optString("key");
        mAffJson = json.toString();
    }

    /** Network and key together name one ad source across all placements. */
    public String getPrimaryKey() {
        return mAffName + "_" + mAffKey;
    }

    @Override
    public String toString() {
        return getPrimaryKey();
    }
}
