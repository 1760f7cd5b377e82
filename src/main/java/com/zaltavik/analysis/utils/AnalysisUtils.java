package com.zaltavik.analysis.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.UUID;

public class AnalysisUtils {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    /** One id for this process's run of the app. */
    public static String getSessionId() {
        return SESSION_ID;
    }

    /** 1 for a debuggable build, else 0. */
    public static int getTagValue(Context context) {
        if (context == null) {
            return 0;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }
}
