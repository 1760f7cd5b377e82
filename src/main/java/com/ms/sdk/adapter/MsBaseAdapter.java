package com.ms.sdk.adapter;

import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.callback.MsBaseAdListener;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;

import java.util.UUID;

/**
 * Base of the interstitial and rewarded video adapters. An adapter is valid while its network
 * holds a loaded ad that is not being shown.
 */
public abstract class MsBaseAdapter {
    protected MsAffInfo mAffInfo;
    protected MsBaseAdListener mMsBaseAdListener;
    private String mRequestId = "";
    private long mLoadStartTimestamp;
    private long mLoadedTimestamp;
    private volatile boolean mShown;
    private int mResType;

    public abstract MsAdType getAdType();

    public abstract void load(LoadCallback<String> loadCallback);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void destroy();

    public abstract void recycleForPreload();

    public abstract void restoreForPreload();

    public void setAffInfo(MsAffInfo affInfo) {
        mAffInfo = affInfo;
    }

    public MsAffInfo getAffInfo() {
        return mAffInfo;
    }

    public void setMsBaseAdListener(MsBaseAdListener listener) {
        mMsBaseAdListener = listener;
    }

    public boolean isValid() {
        return isReady() && !isShown();
    }

    public boolean isShown() {
        return mShown;
    }

    protected void didShown() {
        mShown = true;
    }

    protected void resetShown() {
        mShown = false;
    }

    protected void loadStart() {
        mLoadStartTimestamp = System.currentTimeMillis();
    }

    public void setLoadedTimestamp(long loadedTimestamp) {
        mLoadedTimestamp = loadedTimestamp;
    }

    /** Milliseconds from the start of the last load to its promotion to loaded. */
    public long getLoadCostMillis() {
        return mLoadedTimestamp - mLoadStartTimestamp;
    }

    public void generateRequestId() {
        mRequestId = UUID.randomUUID().toString();
    }

    public String getRequestId() {
        return mRequestId;
    }

    /** How the ad was found for showing (3: taken from the loaded ads by peek). */
    public void setResType(int resType) {
        mResType = resType;
    }
}
