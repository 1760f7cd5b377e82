/*
 * Wraps android.util.Log at four levels under one constant tag. Each method passes its message
 * straight through, so the tag is changed in one place.
 */
package com.openup.common.tool;

import android.util.Log;

/** The ad module's log lines, all under one tag. */
public class LogHelper {
    private static final String TAG = "MsSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
