/*
 * Writes SDK messages to logcat under one tag; debug output depends on the two debug flags, while
 * info, warn and error always log.
 */
package com.zaltavik.analysis.utils;

import android.util.Log;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;

/**
 * The SDK's log: debug lines only in debug mode, the rest always.
 */
public class SdkLogger {
    private static final String TAG = "ALYSdk";

    public static void log(String msg) {
        // log is just debug, so it is silent unless a debug flag is on.
        debug(msg);
    }

    public static void debug(String msg) {
        if (ALYSDKConstant.DEBUG || ALYSDKConstant.debugMode) {
            // String.valueOf lets a null message print as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
