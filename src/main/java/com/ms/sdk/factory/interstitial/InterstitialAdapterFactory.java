/*
 * Maps a network name ("admob", "max" or "ironsource") to a new interstitial adapter when
 * AdUnionCheckHelper reports that network as present. A matched name whose network is missing
 * returns null at once, as does any other name, and a null type throws at equals.
 */
package com.ms.sdk.factory.interstitial;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.interstitial.AdmobInterstitialAdapter;
import com.ms.sdk.adapter.interstitial.IronsourceInterstitialAdapter;
import com.ms.sdk.adapter.interstitial.MaxInterstitialAdapter;
import com.ms.sdk.factory.base.BaseAdapterFactory;
import com.ms.sdk.helper.AdUnionCheckHelper;

public class InterstitialAdapterFactory  extends BaseAdapterFactory {

    @Override
    public MsBaseAdapter createAdapter(String type) {

        if (type.equals("admob")) {
            return AdUnionCheckHelper.hasAdmobMediation() ? new AdmobInterstitialAdapter() : null;
        }

        if (type.equals("max")) {
            return AdUnionCheckHelper.hasMax() ? new MaxInterstitialAdapter() : null;
        }
        if (type.equals("ironsource")) {
            return AdUnionCheckHelper.hasIronSrcMediation() ? new IronsourceInterstitialAdapter() : null;
        }

        return null;

    }

}
