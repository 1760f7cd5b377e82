package com.openup.common.base.utils;

import com.openup.common.tool.LogHelper;
import com.zaltavik.sdk.ALYAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds one tracking event (a key and its params) and hands it to the app's analytics, which
 * queues it and sends it to the log endpoint.
 */
public class BaseTrackingHelper {
    private String mKey;
    private final Map<String, String> mParams = new HashMap<>();
    private boolean mWithExtraConfigMap;

    public static BaseTrackingHelper build() {
        return new BaseTrackingHelper();
    }

    public BaseTrackingHelper setKey(String key) {
        mKey = key;
        return this;
    }

    public BaseTrackingHelper addParams(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    /** Adds, when logged, the extra params the app set on its analytics (ALYAnalysis.setExtra). */
    public BaseTrackingHelper withExtraConfigMap() {
        mWithExtraConfigMap = true;
        return this;
    }

    /** Adds the process's memory state at the time of the event. */
    public BaseTrackingHelper withMemoryData() {
        Runtime runtime = Runtime.getRuntime();
        mParams.put("mem_free", String.valueOf(runtime.freeMemory()));
        mParams.put("mem_total", String.valueOf(runtime.totalMemory()));
        mParams.put("mem_max", String.valueOf(runtime.maxMemory()));
        return this;
    }

    public void log() {
        try {
            if (mWithExtraConfigMap) {
                addParams(ALYAnalysis.getExtraMap());
            }
            ALYAnalysis.log(mKey, mParams);
        } catch (Throwable t) {
            LogHelper.w("tracking " + mKey + " not logged: " + t);
        }
    }
}
