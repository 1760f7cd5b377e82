package com.ms.sdk.helper;

/**
 * Tells which networks' SDKs the app packages, by looking for one of each SDK's classes.
 */
public class AdUnionCheckHelper {

    public static boolean hasMax() {
        return hasClass("com.applovin.sdk.AppLovinSdk");
    }

    public static boolean hasAdmobMediation() {
        return hasClass("com.google.android.gms.ads.MobileAds");
    }

    public static boolean hasIronSrcMediation() {
        return hasClass("com.ironsource.mediationsdk.IronSource");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
