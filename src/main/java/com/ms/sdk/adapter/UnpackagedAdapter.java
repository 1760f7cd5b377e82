package com.ms.sdk.adapter;

import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;

/**
 * An adapter of a network whose SDK is not packaged in this app (AdUnionCheckHelper finds none of
 * its classes): it never holds an ad, and a load fails with that message.
 */
public abstract class UnpackagedAdapter extends MsBaseAdapter {
    private final String mNetwork;
    private final MsAdType mAdType;

    protected UnpackagedAdapter(String network, MsAdType adType) {
        mNetwork = network;
        mAdType = adType;
    }

    @Override
    public MsAdType getAdType() {
        return mAdType;
    }

    @Override
    public void load(LoadCallback<String> loadCallback) {
        loadCallback.onError(mAffInfo.getPrimaryKey(), mNetwork + " SDK is not packaged");
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void show() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
