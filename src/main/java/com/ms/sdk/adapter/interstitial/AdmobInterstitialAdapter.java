// The AdMob SDK is not packaged in this app (AdUnionCheckHelper finds none of its classes):
// this adapter is only what its factory needs to compile, and a load fails with that message.
package com.ms.sdk.adapter.interstitial;

import com.ms.sdk.adapter.UnpackagedAdapter;
import com.ms.sdk.adapter.common.MsAdType;

public class AdmobInterstitialAdapter extends UnpackagedAdapter {

    public AdmobInterstitialAdapter() {
        super("AdMob", MsAdType.INTERSTITIAL);
    }
}
