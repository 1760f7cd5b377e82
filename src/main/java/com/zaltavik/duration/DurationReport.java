package com.zaltavik.duration;

import android.text.TextUtils;

import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.sdk.ALYAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the time the app spends in the foreground as events through the SDK: one event per
 * periodic tick while resumed and a closing one on pause. The event key and the parameter names
 * can be changed with setParam.
 */
public class DurationReport {

    private static AbsDuration sDuration;

    private static String sAppId;
    private static String sDurationType = "TA02";
    // Seconds in the foreground since the resume.
    private static String sDurationKey = "duration";
    // "1" for a periodic tick, "0" for the closing report on pause.
    private static String sTickKey = "tick";
    // The app id given to initReport; left out without one.
    private static String sAppIdKey = "appId";

    /**
     * The shared Timer serves by default. A Timer whose thread died (a task threw) refuses new
     * tasks with IllegalStateException; the executor-based timer then takes over for good.
     */
    private static synchronized AbsDuration getDuration() {
        if (sDuration == null) {
            sDuration = DurationTimerTaskImpl.getInstance();
        }
        return sDuration;
    }

    public static void initReport(String appId, String appKey, String privateKey, String permissionParam) {
        sAppId = appId;
        getDuration();
    }

    /**
     * Empty values keep the current event key or parameter name.
     */
    public static void setParam(String durationType, String firstKey, String secondKey, String thirdKey) {
        if (!TextUtils.isEmpty(durationType)) {
            sDurationType = durationType;
        }
        if (!TextUtils.isEmpty(firstKey)) {
            sDurationKey = firstKey;
        }
        if (!TextUtils.isEmpty(secondKey)) {
            sTickKey = secondKey;
        }
        if (!TextUtils.isEmpty(thirdKey)) {
            sAppIdKey = thirdKey;
        }
    }

    public static void onAppResume() {
        try {
            getDuration().onResume();
        } catch (IllegalStateException e) {
            SdkLogger.log("===> duration timer unusable, switching: " + e.getMessage());
            synchronized (DurationReport.class) {
                sDuration = new DurationSEServiceImpl();
            }
            sDuration.onResume();
        }
    }

    /**
     * The closing report goes out before the resume time is cleared, so a second pause without a
     * resume reports nothing.
     */
    public static void onAppPause() {
        AbsDuration duration = getDuration();
        duration.onPause();
        duration.resumeTime = 0;
    }

    static void report(long seconds, boolean isTick) {
        Map<String, String> params = new HashMap<>();
        params.put(sDurationKey, String.valueOf(seconds));
        params.put(sTickKey, isTick ? "1" : "0");
        if (!TextUtils.isEmpty(sAppId)) {
            params.put(sAppIdKey, sAppId);
        }
        SdkLogger.log("===> duration report " + sDurationType + ": " + params);
        ALYAnalysis.log(sDurationType, params);
    }
}
