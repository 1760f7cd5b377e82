package com.ms.sdk.adapter.networkInit;

import android.app.Activity;
import android.content.Context;

/**
 * The init manager of a network whose SDK is not packaged in this app (AdUnionCheckHelper finds
 * none of its classes): it has no versions or privacy flags, and an init fails with that message.
 */
public abstract class UnpackagedInitManager extends MsAdInitManager {
    private final String mAffName;
    private final String mNetwork;

    protected UnpackagedInitManager(String affName, String network) {
        mAffName = affName;
        mNetwork = network;
    }

    @Override
    protected void innerInit(Activity activity, String serverAppKey, AdsInitCallback adsInitCallbacks) {
        adsInitCallbacks.onInitFail(getAffName(), mNetwork + " SDK is not packaged");
    }

    @Override
    public String getNetworkVersion() {
        return "";
    }

    @Override
    public String getMediationVersion() {
        return "";
    }

    @Override
    public String getAdapterVersion() {
        return "";
    }

    @Override
    public String getAffName() {
        return mAffName;
    }

    @Override
    public void setGDPR(Context context) {
    }

    @Override
    public void setCOPPA(Context context) {
    }

    @Override
    public void setCCPA(Context context) {
    }
}
