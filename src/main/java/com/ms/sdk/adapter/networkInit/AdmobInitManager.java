// The AdMob SDK is not packaged in this app (AdUnionCheckHelper finds none of its classes):
// this manager is only what its factory needs to compile, and an init fails with that message.
package com.ms.sdk.adapter.networkInit;

import android.app.Activity;
import android.content.Context;

public class AdmobInitManager extends MsAdInitManager {
    private static final AdmobInitManager INSTANCE = new AdmobInitManager();

    public static AdmobInitManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected void innerInit(Activity activity, String serverAppKey, AdsInitCallback adsInitCallbacks) {
        adsInitCallbacks.onInitFail(getAffName(), "AdMob SDK is not packaged");
    }

    @Override
    public String getNetWorkVersion() {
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
        return "admob";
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
