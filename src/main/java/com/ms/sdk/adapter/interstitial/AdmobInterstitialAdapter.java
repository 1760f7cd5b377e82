// The AdMob SDK is not packaged in this app (AdUnionCheckHelper finds none of its classes):
// this adapter is only what its factory needs to compile, and a load fails with that message.
package com.ms.sdk.adapter.interstitial;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;

public class AdmobInterstitialAdapter extends MsBaseAdapter {

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    @Override
    public void load(LoadCallback<String> loadCallback) {
        loadCallback.onError(mAffInfo.getPrimaryKey(), "AdMob SDK is not packaged");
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
