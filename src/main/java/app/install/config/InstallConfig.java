/*
 * Keeps install attribution values (channel, campaign, extra and a promotion flag) in
 * PreferenceStore behind in-memory caches, and drives the install request. getConfig reads a JSON
 * config file from the assets or the file system, applies the promotion flag and stores campaign
 * and extra; applyPromotion may in turn call sendInstall. sendInstall creates the shared
 * installRequest, starts it only when the controller is initialized, and registers
 * restartListener, so onInitSuccess or a network change can start it later. Nothing is sent while
 * the stored sent flag equals "1".
 */
package app.install.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.sdk.ALYAnalysis;

import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import app.network.connectivity.ConnectivityMonitor;
import app.network.connectivity.NetworkChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

public class InstallConfig {
    /**
     * Shared with NetworkRestartListener; it stays null until sendInstall creates it.
     */
    static InstallRequest installRequest;

    private static String channelCache;
    private static String extraCache;
    private static String campaignCache;
    private static boolean promotionFlag;

    /**
     * A single instance, so every sendInstall call registers the same listener object.
     */
    static NetworkChangeListener restartListener = new NetworkRestartListener();

    public static void saveInstallType(int type) {
        PreferenceStore.putInt(ParamKeys.INSTALL_INT_KEY,type);
    }

    public static int getInstallType(Context context) {
        return PreferenceStore.getInt(ParamKeys.INSTALL_INT_KEY);
    }

    /**
     * Only a non-empty cached value short-circuits; a null or empty one causes a storage read on
     * every call, so a channel stored later is still picked up.
     */
    public static String getChannel() {
        final String in = channelCache;
        if (!TextUtils.isEmpty(in)) {
            return in;
        }

        channelCache = PreferenceStore.getString(ParamKeys.CHANNEL_KEY);
        return channelCache;
    }

    /**
     * Re-reads storage on every call and overwrites promotionFlag; only the exact string "1"
     * counts as true, so null, empty, "0" or anything else gives false.
     */
    public static boolean isApkPromotion() {
        String promotionStr = PreferenceStore.getString(ParamKeys.PROMOTION_KEY);
        if (promotionStr != null && !promotionStr.isEmpty()) {
            promotionFlag = promotionStr.equals("1");
        } else {
            promotionFlag = false;
        }

        return promotionFlag;
    }

    public static String getCampaign() {
        final String in = campaignCache;
        if (!TextUtils.isEmpty(in)) {
            return in;
        }

        campaignCache = PreferenceStore.getString(ParamKeys.CAMPAIGN_KEY);
        return campaignCache;
    }

    private static void saveCampaign(String campaign) {
        // The cache is updated together with storage, so getCampaign returns the new value at
        // once.
        campaignCache = campaign;
        PreferenceStore.putString(ParamKeys.CAMPAIGN_KEY, campaign);
    }

    private static void saveExtra(String extra) {
        extraCache = extra;
        PreferenceStore.putString(ParamKeys.EXTRA_KEY, extra);
    }

    public static String getExtra() {
        final String in = extraCache;
        if (!TextUtils.isEmpty(in)) {
            return in;
        }

        extraCache = PreferenceStore.getString(ParamKeys.EXTRA_KEY);
        return extraCache;
    }

    /**
     * Starts the install request unless the install was already sent,
     * and registers a listener that restarts it once the network is back.
     */
    public static void sendInstall() {
        // Read fresh from storage on each call; the exact string "1" means the install already
        // went out.
        String sentFlag = PreferenceStore.getString(ParamKeys.SENT_FLAG_KEY);
        final boolean isSend = sentFlag != null && sentFlag.equals("1");

        if(ALYSDKConstant.DEBUG) {
            SdkLogger.log("====> will sendInstall,isSend: "+isSend);
        }

        if(!isSend) {
            // Without an app key nothing is created or registered, so neither onInitSuccess nor
            // the network listener can start a request later.
            if(TextUtils.isEmpty(AnalysisController.getInstance().getUserInfo().appKey)){
                return;
            }

            // A request still in flight is not started again.
            if(installRequest != null && installRequest.isRunning()) {
                return;
            }

            // Double-checked creation keeps concurrent callers from building two requests.
            if (installRequest == null) {
                synchronized (InstallConfig.class) {
                    if (installRequest == null) {
                        installRequest = new InstallRequest();
                    }
                }
            }


            // A new callback is set on every call, replacing the previous one before the request
            // starts.
            installRequest.setCallback(new ReferrerTaskCallback());
            // Before the controller is initialized the request is only prepared; onInitSuccess
            // starts it afterwards.
            if(AnalysisController.getInstance().isInitialized()){
                installRequest.start();
            }
            // Registered even when the request was started here, so a later network recovery can
            // restart a request that has stopped.
            ConnectivityMonitor.getInstance().addListener(restartListener);
        }
    }

    /**
     * Starts a request that sendInstall prepared before the controller was ready, or that failed
     * before; one already answered has been cleared by ReferrerTaskCallback.
     */
    public static void onInitSuccess() {
        // Does nothing if sendInstall never created a request, for example because the app key was
        // empty or the install was already sent.
        if (installRequest != null && !installRequest.isRunning()) {
            installRequest.start();
        }
    }

    /**
     * target must not be null, since equals is called on it; this differs from isNotSet only in
     * the first constant compared.
     */
    static boolean isUnsetValue(String target) {
        return target.equals(ParamKeys.UNSET_VALUE) || target.equals("(not set)")
                || target.equals("(not+set)");
    }

    static boolean isNotSet(String target) {
        return target.equals(ParamKeys.NOT_SET_VALUE)
                || target.equals("(not set)")
                || target.equals("(not+set)");
    }

    /**
     * Returns the URL-decoded stored referrer, or "unknow" when it is missing, empty, or decoding
     * throws.
     */
    private static String getReferrer() {
        try {
            String referrer = PreferenceStore.getString(ParamKeys.REFERRER_KEY);
            if (!TextUtils.isEmpty(referrer)) {
                return URLDecoder.decode(referrer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "unknow";
    }

    private static void applyPromotion(boolean promotion) {
        // D1 is logged only when the stored flag was "1" and the new value is false, that is, when
        // a promotion is switched off.
        if (isApkPromotion() && !promotion) {
            // For example, a referrer of "web,store" gives the source "store"; the fallback
            // "unknow" has one element and gives an empty source.
            String[] references = getReferrer().split(",");
            String sourceStr = references.length >= 2 ? references[1] : "";
            ALYAnalysis.log("D1", getCampaign() + "_" + sourceStr);
        }
        // Cache and storage are updated after the check above, because that check relies on the
        // old stored value.
        promotionFlag = promotion;
        PreferenceStore.putString(ParamKeys.PROMOTION_KEY, promotion ? "1" : "0");
        // Only a true promotion triggers sendInstall; a false one just stores "0".
        if (promotionFlag) {
            sendInstall();
        }
    }

    @Deprecated
    public static void getConfig() {
        if(AnalysisController.getInstance().getContext() == null){
            return;
        }

        // Once the install was sent, the config file is not read and the stored values stay
        // unchanged.
        final String sentFlag = PreferenceStore.getString(ParamKeys.SENT_FLAG_KEY);
        if (sentFlag != null && sentFlag.equals("1")) {
            return;
        }

        String configJson = readConfigFile(ParamKeys.CONFIG_FILE_PATH, AnalysisController.getInstance().getContext().getResources());
        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject mainObject = new JSONObject(configJson);
                // The settings sit as a JSON string nested under one key, so they are parsed a
                // second time.
                String nestedJson = mainObject.optString(ParamKeys.NESTED_JSON_KEY);
                if (!TextUtils.isEmpty(nestedJson)) {
                    JSONObject configObject = new JSONObject(nestedJson);
                    // optBoolean yields false when the key is absent, which counts as switching
                    // the promotion off.
                    boolean promotion = configObject.optBoolean(ParamKeys.PROMOTION_JSON_KEY);
                    // This runs before campaign is saved, so the D1 log uses the previously stored
                    // campaign, and any sendInstall it triggers starts before the new campaign and
                    // extra are stored.
                    applyPromotion(promotion);

                    String campaign = configObject.optString(ParamKeys.CAMPAIGN_JSON_KEY);
                    if (!TextUtils.isEmpty(campaign)) {
                        saveCampaign(campaign);
                    }

                    String extra = configObject.optString(ParamKeys.EXTRA_JSON_KEY);
                    if (!TextUtils.isEmpty(extra)) {
                        saveExtra(extra);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Relative paths are read from the assets, absolute or external storage paths from the file system.
    private static String readConfigFile(String path, Resources res) {
        String content = null;
        try {
            InputStream is = !path.startsWith("/") && !path.startsWith("\\")
                    && !path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                    ? res.getAssets().open(path)
                    : new FileInputStream(new File(path));
            content = readStream(is);
        } catch (Exception e) {
            // Any failure, including a missing file, leaves content null, which getConfig treats
            // as having no config.
            Log.i("===>", "Configuration file does not exist.");
        }

        return content;
    }

    private static String readStream(InputStream is) {
        String content = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int i = -1;
            // Reads one byte at a time until the end of the stream, holding the whole file in
            // memory.
            while ((i = is.read()) != -1) {
                baos.write(i);
            }

            byte[] bt = baos.toByteArray();
            content = new String(bt, "UTF-8");
            // Windows line endings are turned into '\n' before parsing.
            content = content.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even when reading fails; a failed read returns null.
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return content;
    }

}
