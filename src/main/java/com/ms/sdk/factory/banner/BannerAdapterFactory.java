/*
 * Maps a network name ("admob", "max" or "ironsource") to a new banner adapter, but only when
 * AdUnionCheckHelper reports that network as present. An unknown name or a missing network gives
 * null, and a null type throws NullPointerException at equals.
 */
package com.ms.sdk.factory.banner;

import com.ms.sdk.adapter.banner.AdmobBannerAdapter;
import com.ms.sdk.adapter.banner.BannerAdapter;
import com.ms.sdk.adapter.banner.IronsourceBannerAdapter;
import com.ms.sdk.adapter.banner.MaxBannerAdapter;
import com.ms.sdk.helper.AdUnionCheckHelper;

public class BannerAdapterFactory {

    public BannerAdapterFactory() {

    }

    public static BannerAdapter createBannerAdapter(String type) {

        if (type.equals("admob") && AdUnionCheckHelper.hasAdmobMediation()) {
            return new AdmobBannerAdapter();
        }

        if (type.equals("max") && AdUnionCheckHelper.hasMax()) {
            return new MaxBannerAdapter();
        }

        if (type.equals("ironsource") && AdUnionCheckHelper.hasIronSrcMediation()) {
            return new IronsourceBannerAdapter();
        }
        return null;
    }

}
