package com.ms.sdk.debug;

import android.util.Log;

/**
 * The ad debug log is on when its tag is loggable at DEBUG
 * (adb shell setprop log.tag.MsSDK-Debug DEBUG).
 */
public class DebugSwitch {

    public static boolean isEnabled() {
        return Log.isLoggable(DebugLog.TAG, Log.DEBUG);
    }
}
