/*
 * Gathers device and app attributes, many by delegating to DeviceInfo, and reads the app's
 * PackageInfo through one helper that returns null on failure, so the version and install-time
 * getters fall back to "" or 0. getDeviceInfo bundles model, brand, SDK level, screen size and
 * language into JSON text.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Device and app attributes for the request parameters.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static String getOpenId() {
        return AppUtils.getOpenId();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getOsVersion() {
        // The API level as an int, not the release name that DeviceInfo.getOsVersion returns.
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getLanguage(Context context) {
        // The context is unused; the value is the language of the default locale, e.g. "en".
        return Locale.getDefault().getLanguage();
    }

    public static boolean isNetworkConnected(Context context) {
        // -1 is DeviceInfo's code for no connected network, so any real type counts as connected.
        return DeviceInfo.getConnectionType(context) != -1;
    }

    public static int getNetworkType(Context context) {
        return DeviceInfo.getConnectionType(context);
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo only; any error, a null context included,
            // yields null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Model, OS and screen as one JSON text. */
    public static String getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        // A failure part way, such as a null context in the screen getters, is swallowed and the
        // JSON holds only the fields put before it.
        try {
            json.put("model", getModel());
            json.put("brand", Build.BRAND);
            json.put("os", getOsVersion());
            json.put("width", getScreenWidth(context));
            json.put("height", getScreenHeight(context));
            json.put("language", getLanguage(context));
        } catch (Exception e) {
        }
        return json.toString();
    }
}
