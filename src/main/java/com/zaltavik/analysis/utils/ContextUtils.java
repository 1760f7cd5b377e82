package com.zaltavik.analysis.utils;

import android.content.Context;

public class ContextUtils {
    /** The package the requests come from, sent as a request param. */
    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
