/*
 * Gives SDK-level values: the build's version code, a privacy check through AnalysisController,
 * base request params, and the app's install data passed to a callback as JSON text.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.os.Build;

import com.zaltavik.statistics.BuildConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import analysis.controller.AnalysisController;

public class SdkUtils {
    public static final int SDK_VERSION = BuildConfig.VERSION_CODE;

    public interface InfoCallback {
        void onInfo(String installInfo);
    }

    public static int getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceUtils.isNetworkConnected(context);
    }

    /** Data goes out unless the user opted out of access to private information. */
    public static boolean canSendData(Context context) {
        // The send permission is the inverse of the controller's flag: true there means nothing
        // may be sent.
        return !AnalysisController.getInstance().getAccessPrivacyInformation();
    }

    public static String getDbBaseName(Context context) {
        // Dots become underscores, e.g. "com.example.app" gives "com_example_app".
        return context.getPackageName().replace('.', '_');
    }

    /** The device key sent with the data requests. */
    public static String getDeviceKey(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static Map<String, String> getBaseParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // did is the Android id or, without one, the stored UUID from DeviceInfo.
        params.put("did", DeviceInfo.getDeviceId(context));
        params.put("pkg", context.getPackageName());
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("sdk_version", String.valueOf(SDK_VERSION));
        return params;
    }

    /** Hands the app's install data (package, version, first install time) to the callback. */
    public static void fetchAppInfo(Context context, InfoCallback callback) {
        JSONObject json = new JSONObject();
        // A failure, such as a null context, is swallowed and the JSON holds only the fields put
        // so far.
        try {
            json.put("pkg", context.getPackageName());
            json.put("version", DeviceUtils.getAppVersion(context));
            json.put("install_time", DeviceUtils.getFirstInstallTime(context));
        } catch (Exception e) {
        }
        // The callback runs synchronously on the caller's thread, even when the JSON is
        // incomplete.
        callback.onInfo(json.toString());
    }
}
