/*
 * Reads device ids and attributes through static calls, most of which turn a thrown error into ""
 * or -1 instead of letting it reach the caller. The device id prefers the Android id and otherwise
 * falls back to a random UUID kept in PreferenceStore, while the install id always takes that
 * stored path. storedId and fetchAdvertisingId initialize PreferenceStore when it is not yet
 * initialized, so they can run before other start-up code. getDeviceParams gathers several of
 * these values into one parameter map.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zaltavik.analysis.utils.crypto.HashUtils;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.UUID;

import app.login.constants.ParamKeys;

/**
 * Static reads of the device's ids and attributes.
 */
public class DeviceInfo {

    /**
     * Receives the advertising id from fetchAdvertisingId, which calls it synchronously on the
     * caller's thread.
     */
    public interface Callback {
        void onResult(String id);
    }

    /** The Android id; else an id made once and kept in the preferences. */
    public static String getDeviceId(Context context) {
        // getAndroidId never returns null, so only the empty check matters here.
        String id = getAndroidId(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        return storedId(context, ParamKeys.PREF_DEVICE_ID);
    }

    public static String getAndroidId(Context context) {
        try {
            // Any failure, a null context included, ends in the catch with "", and getDeviceId
            // then drops to the stored id.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    /** An id made at the first run of this install and kept. */
    public static String getAppInstallId(Context context) {
        return storedId(context, ParamKeys.KEY_INSTALL_ID);
    }

    private static String storedId(Context context, String key) {
        // PreferenceStore is initialized only when it isn't already and a context is at hand; a
        // null context skips this step.
        if (!PreferenceStore.isInitialized() && context != null) {
            PreferenceStore.init(context);
        }
        String id = PreferenceStore.getString(key);
        // On the first call for a key a new random UUID is stored, so later calls read that value
        // back instead of making another.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PreferenceStore.putString(key, id);
        }
        return id;
    }

    public static String getOpenId() {
        return AppUtils.getOpenId();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildNumber() {
        return Build.DISPLAY;
    }

    /** Android gives apps no MAC address. */
    public static String getMacAddress() {
        return "";
    }

    /** Android gives apps no IMEI. */
    public static String getImei(Context context) {
        return "";
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Physical pixels of the current display metrics, e.g. 1080 by 2340 gives "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getNetworkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or any thrown error gives ""; otherwise the operator
            // value is returned as the system gives it.
            return tm == null ? "" : tm.getNetworkOperator();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getCarrierName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getNetworkOperatorName();
        } catch (Throwable e) {
            return "";
        }
    }

    /** The active network's type (ConnectivityManager.TYPE_*), -1 without one. */
    public static int getConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but isn't connected also counts as none, and a null
            // ConnectivityManager ends in the catch, so both give -1.
            return info != null && info.isConnected() ? info.getType() : -1;
        } catch (Throwable e) {
            return -1;
        }
    }

    public static HashMap<String, String> getDeviceParams(Context context) {
        // Keys come from ParamKeys; the device id may be the stored UUID fallback, and the
        // language is the default locale's.
        HashMap<String, String> params = new HashMap<>();
        params.put(ParamKeys.PARAM_DEVICE_ID, getDeviceId(context));
        params.put(ParamKeys.PARAM_MODEL, getModel());
        params.put(ParamKeys.PARAM_OS_VERSION, getOsVersion());
        params.put(ParamKeys.PARAM_LANGUAGE, DeviceUtils.getLanguage(context));
        params.put(ParamKeys.PARAM_OPEN_ID, getOpenId());
        return params;
    }

    /** Upper-case MD5 of the pid followed by the app key. */
    public static String buildSignature(String pid, String key) {
        // md5 yields lower-case hex, upper-cased here; e.g. pid "12" and key "ab" hash the text
        // "12ab" into 32 upper-case hex characters.
        return HashUtils.md5(pid + key).toUpperCase();
    }

    /** Hands the advertising id kept in the preferences to the callback. */
    public static void fetchAdvertisingId(Context context, Callback callback) {
        // Same lazy init as storedId, but without the null check on the context.
        if (!PreferenceStore.isInitialized()) {
            PreferenceStore.init(context);
        }
        // The stored value is only read here, never created as the stored ids are, and the
        // callback gets it at once on this thread.
        callback.onResult(PreferenceStore.getString(ParamKeys.KEY_GAID));
    }
}
