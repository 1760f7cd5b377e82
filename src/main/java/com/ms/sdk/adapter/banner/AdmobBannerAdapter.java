// The AdMob SDK is not packaged in this app (AdUnionCheckHelper finds none of its classes):
// this adapter is only what its factory needs to compile, and a load fails with that message.
package com.ms.sdk.adapter.banner;

import android.view.View;

public class AdmobBannerAdapter extends BannerAdapter {

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public void load(MsBannerLoadCallback msBannerLoadCallback) {
        msBannerLoadCallback.onError("AdMob SDK is not packaged");
    }

    @Override
    public String getType() {
        return "admob";
    }

    @Override
    public void destroy() {
    }
}
