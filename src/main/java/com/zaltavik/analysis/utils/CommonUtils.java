/*
 * Thin pass-throughs: the device id and Android id come from DeviceInfo and the JSON text from
 * MapUtils, so their results match those classes exactly.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;

import java.util.Map;

public class CommonUtils {

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static String toJson(Map<String, ?> map) {
        return MapUtils.toJson(map);
    }
}
