package com.zaltavik.analysis.utils;

import android.content.Context;

import com.zaltavik.analysis.utils.prefs.PreferenceStore;

/**
 * Start-up work that needs no network: the stored ids are read or made once here, off the caller's
 * thread.
 */
public class BackgroundInitializer {
    public static void runBackgroundInit(Context context) {
        if (context == null) {
            return;
        }
        PreferenceStore.loadOpenId(context);
        DeviceInfo.getDeviceId(context);
        DeviceInfo.getAppInstallId(context);
    }
}
