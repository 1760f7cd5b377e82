/*
 * Wraps one app-wide SharedPreferences file in static helpers that are harmless before init. Until
 * then every reader returns a fixed default (false, 0, 0L or "") and every writer returns without
 * storing. init picks the file, and loadOpenId builds on it to give the install a lasting random
 * id, which it hands to AppUtils.
 */
package com.zaltavik.analysis.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import app.login.constants.ParamKeys;
import com.zaltavik.analysis.utils.AppUtils;

public class PreferenceStore {
    /**
     * Null until init runs. All callers in the process share it, and a second init replaces it.
     */
    private static SharedPreferences prefs;

    public static boolean contains(String key) {
        if (!isInitialized()) {
            return false;
        }
        return prefs.contains(key);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (!isInitialized()) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static int getInt(String key) {
        if (!isInitialized()) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    public static long getLong(String key) {
        if (!isInitialized()) {
            return 0;
        }
        return prefs.getLong(key, 0);
    }

    public static String getString(String key) {
        if (!isInitialized()) {
            return "";
        }
        return prefs.getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        if (!isInitialized()) {
            return;
        }

        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after sees the new value.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        if (!isInitialized()) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        if (!isInitialized()) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        if (!isInitialized()) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }


    public static boolean isInitialized() {
        return null != prefs;
    }

    /**
     * The file is named ParamKeys.PREF_PREFIX plus the app key from AppUtils, so each app key gets
     * its own private file.
     */
    public static void init(Context context) {
        String key = AppUtils.getAppKey(context);
        prefs = context.getSharedPreferences(ParamKeys.PREF_PREFIX + key, Context.MODE_PRIVATE);
    }

    public static void saveString(String targetName, String value) {
        PreferenceStore.putString(targetName, value);
    }

    /**
     * Checks the id cached in AppUtils, not the stored one, so this is false until loadOpenId has
     * run in this process.
     */
    public static boolean hasOpenId() {
        return !TextUtils.isEmpty(AppUtils.getOpenId());
    }

    /**
     * Reads the open id kept for this install, making and keeping one on the first run.
     */
    public static void loadOpenId(Context context) {
        // Lets loadOpenId be the first call. Without prefs, getString would always return "" and
        // every launch would make a new id that is never kept.
        if (!isInitialized()) {
            init(context);
        }
        String openId = getString(ParamKeys.KEY_OPEN_ID);
        // An empty stored value counts as missing, so a new UUID is made and stored, and later
        // runs read that same value back.
        if (TextUtils.isEmpty(openId)) {
            openId = UUID.randomUUID().toString();
            putString(ParamKeys.KEY_OPEN_ID, openId);
        }
        AppUtils.setOpenId(openId);
    }
}
