package com.zaltavik.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.duration.DurationReport;

/**
 * Tracks foreground and background by counting started activities. The state is static, so all
 * instances share one count.
 */
public class ALYAppLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private static int countActivity = 0;
    private static boolean isBackground = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        countActivity++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Counts started activities, not resumed ones. When one activity replaces another, the new
        // one starts before the old one stops, so the count stays above 0 and no pause or resume
        // is reported.
        if (countActivity > 0 && isBackground) {
            //应用处于前台 app处于活跃状态
            SdkLogger.log("onActivityResumed: 应用活跃" + activity.getClass().getName());
            isBackground = false;
            DurationReport.onAppResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        countActivity--;
        // The isBackground check ensures onAppPause runs once per transition to background. The
        // matching check on resume does the same for onAppResume.
        if (countActivity <= 0 && !isBackground) {
            //应用处于后台 app处于不活跃状态
            SdkLogger.log("onActivityStopped: 应用不活跃" +  activity.getClass().getName());
            isBackground = true;
            DurationReport.onAppPause();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
