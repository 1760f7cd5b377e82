/*
 * Static helpers that gather app and device facts for the analytics, mostly by delegating to
 * DeviceInfo, DeviceUtils and HashUtils. The only state is the open id, which is set from outside
 * and read back here.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zaltavik.analysis.utils.crypto.HashUtils;

import org.json.JSONObject;

public class AppUtils {
    /** The open id loaded by PreferenceStore.loadOpenId. */
    static volatile String openId;

    public static String getOpenId() {
        // A null id, before anything sets it, reads as the empty string.
        return openId == null ? "" : openId;
    }

    public static void setOpenId(String id) {
        // The field is volatile, so a value set on one thread is seen by readers on others.
        openId = id;
    }

    /** The key of the app's own preferences file: its package name. */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    public static String getDid(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getAid(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static long getDate() {
        return System.currentTimeMillis();
    }

    public static String md5(String value) {
        return HashUtils.md5(value);
    }

    public static boolean hasClass(String className) {
        try {
            // Any throwable counts as absent, including an error raised while the class
            // initializes.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Package, version name and version code as one JSON text. */
    public static String getAppInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", context.getPackageName());
            PackageInfo info = DeviceUtils.packageInfo(context);
            // With no package info, the JSON holds only pkg.
            if (info != null) {
                json.put("version", info.versionName == null ? "" : info.versionName);
                json.put("version_code", info.getLongVersionCode());
            }
        } catch (Exception e) {
        }
        // Since the catch swallows a failed put, the keys written before it are still returned.
        return json.toString();
    }
}
