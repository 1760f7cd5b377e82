package com.ms.sdk.debug;

import android.util.Log;

/**
 * The ad debug log: one line per load start, success and failure, marked IL (interstitial) or
 * RDA (rewarded video). The parts are placement, network entry, message and extra; null parts
 * are left out.
 */
public class DebugLog {
    public static final String TAG = "MsSDK-Debug";

    public static void logLoadStart(boolean isRewarded, String placement, String affJson, String msg, String requestId) {
        log(isRewarded, "load start", new String[]{placement, affJson, msg, requestId});
    }

    public static void logSuccess(boolean isRewarded, String[] parts) {
        log(isRewarded, "success", parts);
    }

    public static void logFailure(boolean isRewarded, String[] parts) {
        log(isRewarded, "failure", parts);
    }

    private static void log(boolean isRewarded, String what, String[] parts) {
        StringBuilder sb = new StringBuilder(isRewarded ? "[RDA] " : "[IL] ").append(what);
        for (String part : parts) {
            if (part != null) {
                sb.append(" | ").append(part);
            }
        }
        Log.d(TAG, sb.toString());
    }
}
