/*
 * Static reads of device, app and runtime attributes that the requests send, many wrapping the
 * platform call so a failure yields a neutral value such as "", 0, -1 or SIM_STATE_UNKNOWN.
 * Several getters delegate to DeviceUtils or DeviceInfo, while getBatteryLevel takes its context
 * from AnalysisController instead of a parameter. getBaseInfo bundles the common attributes into
 * one map, and stringify and encodeMap turn parameter maps into text for the log and for requests.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.media.MediaDrm;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.zaltavik.analysis.sdk.api.SdkApi;
import com.zaltavik.analysis.utils.crypto.HashUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import analysis.controller.AnalysisController;

/**
 * Device and app attributes the requests send, and the text forms of their parameter maps.
 */
public class RequestUtils {
    /**
     * The scheme UUID handed to MediaDrm in getDrmId.
     */
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /** key=value pairs joined by '&', for the log. */
    public static String stringify(Map<?, ?> map) {
        return MapUtils.formatMap(map);
    }

    /** key=value pairs, URL-encoded, joined by '&'. */
    public static String encodeMap(Map<?, ?> map) {
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Key and value pass through String.valueOf first, so a null becomes the text
                // "null" before encoding; a space encodes as '+'.
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
        }
        // After a failure the pairs encoded so far are returned.
        return sb.toString();
    }

    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.isEmpty()) {
            // Used when the runtime sets no http.agent property; built from the release name and
            // model.
            agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }

    /** The header that names the device to the config server. */
    public static String getHeaderValue(Context context) {
        return context == null ? "" : DeviceInfo.getDeviceId(context);
    }

    /** SHA-256 of the Widevine device id, "" where there is none. */
    public static String getDrmId() {
        MediaDrm drm = null;
        try {
            // A device without this DRM scheme throws here, and the catch returns "".
            drm = new MediaDrm(WIDEVINE);
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            if (id == null || id.length == 0) {
                return "";
            }
            // The 32 bytes of SHA-256 become 64 lower-case hex characters.
            return HashUtils.toHex(java.security.MessageDigest.getInstance("SHA-256").digest(id));
        } catch (Throwable e) {
            return "";
        } finally {
            // The MediaDrm session is closed on every path, the early return for an empty id
            // included; a failure while closing is ignored.
            try {
                if (drm != null) {
                    drm.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSystemName() {
        return "Android";
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceUtils.isNetworkConnected(context);
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static long getUptime() {
        return SystemClock.elapsedRealtime();
    }

    /** Minutes from UTC, now. */
    public static int getTimezoneOffset(Context context) {
        // getOffset includes daylight saving at the current instant; e.g. UTC+05:30 is 19800000
        // ms, which divided by 60000 gives 330.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static long getStorageFree() {
        try {
            // Free bytes on the data partition available to this app; 0 when the query fails.
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static long getMemoryTotal() {
        // The heap limit of this process's runtime, not the device's RAM.
        return Runtime.getRuntime().maxMemory();
    }

    public static int getSimState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager throws here and ends in SIM_STATE_UNKNOWN.
            return tm.getSimState();
        } catch (Throwable e) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }

    public static int getScreenWidth() {
        // Reads the system resources, so no context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return DeviceUtils.getScreenHeight(context);
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** The SIM's country, else the locale's. */
    public static String getCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm.getSimCountryIso();
            if (iso != null && !iso.isEmpty()) {
                // The SIM code is upper-cased to match the locale form, e.g. "us" becomes "US"; an
                // empty code or any error falls through to the locale.
                return iso.toUpperCase(Locale.ROOT);
            }
        } catch (Throwable e) {
        }
        return getCountry();
    }

    public static int getBatteryLevel() {
        try {
            // The context comes from the controller singleton; if it is missing or the property
            // can't be read, the result is -1.
            Context context = AnalysisController.getInstance().getContext();
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Throwable e) {
            return -1;
        }
    }

    public static String getAppVersion(Context context) {
        return DeviceUtils.getAppVersion(context);
    }

    /** MD5 of the app's first signing certificate, "" when it can't be read. */
    public static String getAppSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed, from its hex char text, giving MD5 in lower-case
            // hex.
            return HashUtils.md5(signatures[0].toCharsString());
        } catch (Throwable e) {
            return "";
        }
    }

    /** The device attributes every report carries. */
    public static Map<String, String> getBaseInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        info.put("os", getSystemName());
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("brand", getBrand());
        info.put("model", Build.MODEL);
        info.put("language", DeviceUtils.getLanguage(context));
        // The country here is the locale's, not the SIM's.
        info.put("country", getCountry());
        info.put("app_version", getAppVersion(context));
        return info;
    }

    /** The extra values the app set with setExtra. */
    public static Map<String, String> getExtraParams(Context context) {
        // A fresh HashMap, so callers may change the result without touching the map SdkApi holds.
        return new HashMap<>(SdkApi.getExtraMap());
    }
}
