package com.ms.sdk;

import android.content.Context;

/**
 * The ad module's context: the one the ad init (MsAdInitManager.initAds) was handed.
 */
public class MsSDK {
    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
