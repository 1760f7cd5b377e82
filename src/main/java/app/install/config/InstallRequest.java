/*
 * Builds the install report as a GET task whose parameters are the headers added through
 * addHeader, and which getParams hands back as the parameter map. getParams first adds device,
 * locale, user and app values. It returns null if pid, userId or Android ID is empty. Otherwise it
 * adds referrer and referrer-type headers, taken either from a cached referrer string in
 * PreferenceStore or from InstallConfig's campaign, promotion and install-flag state. It then
 * stores a comma-joined referrer summary. The advertising ID comes through InstallParamCallback,
 * not a return value, and retries depend on a retry count and on AnalysisController being
 * initialized.
 */
package app.install.config;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.crypto.HashUtils;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import app.net.request.BaseGetTask;

public class InstallRequest extends BaseGetTask {

    /**
     * Null or empty input gives "" without calling URLEncoder; the one-argument encode uses the
     * platform default charset.
     */
    private String encode(String value) {
        if (!TextUtils.isEmpty(value)) {
            return URLEncoder.encode(value);
        }
        return "";
    }

    /**
     * Null or empty input gives "", so the summary below can decode headers that were never set
     * without reaching URLDecoder.
     */
    private String decode(String value) {
        if (!TextUtils.isEmpty(value)) {
            return URLDecoder.decode(value);
        }
        return "";
    }

    /**
     * Returns "-1" whatever the context; it is sent as the default-referrer header.
     */
    private String getDefaultReferrer(Context context) {
        return "-1";
    }

    /**
     * Only the missing, disabled and invalid results count as unavailable, so other codes such as
     * an update-required result give true. Any Throwable, for example one raised while querying
     * Play services, is logged and gives false.
     */
    public boolean isGmsAvailable(Context context) {
        try {
            int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            return res != ConnectionResult.SERVICE_MISSING && res != ConnectionResult.SERVICE_DISABLED && res != ConnectionResult.SERVICE_INVALID;
        } catch (Throwable ex) {
            if (ALYSDKConstant.DEBUG) {
                ex.printStackTrace();
            }
            SdkLogger.error("===> isGMSExist error:" + ex.getMessage());
        }
        return false;
    }

    @Override
    public boolean shouldRetry() {
        // A retry is allowed while fewer than six have been made and the controller is
        // initialized; a retry count of 5 permits one more, 6 stops.
        return getRetryCount() < 6 && AnalysisController.getInstance().isInitialized();
    }

    @Override
    public String getUrl() {
        return "https://stat.analytics.example/install";
    }

    @Override
    public boolean acceptsEmptyResponse() {
        return true;
    }

    @Override
    public String getContentType() {
        return ParamKeys.TASK_NAME;
    }

    /**
     * Builds the install request parameters; returns null when a required parameter is missing.
     */
    @Override
    public Map getParams() {
        // Missing required values only set this flag, so every basic header is still added before
        // the method decides whether to return null.
        boolean notEnoughParameters = false;
        Context context = AnalysisController.getInstance().getContext();
        String gmsFlag = isGmsAvailable(context) ? "1" : "0";
        addHeader(ParamKeys.PARAM_GMS_FLAG, gmsFlag);
        String defaultReferrer = getDefaultReferrer(context);
        addHeader(ParamKeys.PARAM_DEFAULT_REFERRER, defaultReferrer);
        // Both stored preference values are added with no emptiness check, unlike the package name
        // and language below.
        String prefA = PreferenceStore.getString(ParamKeys.PARAM_PREF_A);
        addHeader(ParamKeys.PARAM_PREF_A, prefA);
        String prefB = PreferenceStore.getString(ParamKeys.PARAM_PREF_B);
        addHeader(ParamKeys.PARAM_PREF_B, prefB);
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            addHeader(ParamKeys.PARAM_PACKAGE, packageName);
        }
        addHeader(ParamKeys.PARAM_PLACEHOLDER, "");
        int connectionType = DeviceInfo.getConnectionType(context);
        addHeader(ParamKeys.PARAM_DEVICE_TYPE, String.valueOf(connectionType));
        addHeader(ParamKeys.PARAM_BLANK, "");
        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language)) {
            addHeader(ParamKeys.PARAM_LANGUAGE, language);
        }
        // pid, userId and the Android ID are the three required values; each empty one logs in
        // debug builds and marks the request incomplete.
        String pdtId = AnalysisController.getInstance().getUserInfo().pid;
        if (!TextUtils.isEmpty(pdtId)) {
            addHeader(ParamKeys.PARAM_PDT_ID, pdtId);
        } else {
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.log("===> pdtid notEnoughParameters");
            }
            notEnoughParameters = true;
        }
        int appType = AnalysisController.getInstance().getUserInfo().appType;
        addHeader(ParamKeys.PARAM_APP_TYPE, String.valueOf(appType));
        String userId = AnalysisController.getInstance().getUserInfo().userId;
        if (!TextUtils.isEmpty(userId)) {
            addHeader(ParamKeys.PARAM_USER_ID, userId);
        } else {
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.log("===> getUseId notEnoughParameters");
            }
            notEnoughParameters = true;
        }
        String androidId = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            addHeader(ParamKeys.PARAM_DEVICE_ID, androidId);
        } else {
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.log("===> par1 notEnoughParameters");
            }
            notEnoughParameters = true;
        }
        String imei = DeviceInfo.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            addHeader(ParamKeys.PARAM_IMEI, imei);
        }
        String macAddress = DeviceInfo.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            addHeader(ParamKeys.PARAM_MAC, macAddress);
        }
        String model = DeviceInfo.getModel();
        if (!TextUtils.isEmpty(model)) {
            addHeader(ParamKeys.PARAM_MODEL, model);
        }
        String osVersion = String.valueOf(DeviceInfo.getOsVersion());
        if (!TextUtils.isEmpty(osVersion)) {
            addHeader(ParamKeys.PARAM_OS_VERSION, osVersion);
        }
        String buildNumber = DeviceInfo.getBuildNumber();
        if (!TextUtils.isEmpty(buildNumber)) {
            addHeader(ParamKeys.PARAM_BUILD, buildNumber);
        }
        addHeader("o", "");
        String channel = AnalysisController.getInstance().getUserInfo().channel;
        if (!TextUtils.isEmpty(channel)) {
            addHeader(ParamKeys.PARAM_CHANNEL, channel);
        }
        String suffix = ParamKeys.PARAM_SUFFIX;
        // The ID reaches this request only when DeviceInfo invokes InstallParamCallback, which
        // adds it with addHeader.
        DeviceInfo.fetchAdvertisingId(context, new InstallParamCallback(this));
        String openId = DeviceInfo.getOpenId();
        if (!TextUtils.isEmpty(openId)) {
            addHeader(ParamKeys.PARAM_OPEN_ID, openId);
        }
        // The install type header is set even when the method is about to return null.
        int installFlag = InstallConfig.getInstallType(context);
        addHeader(ParamKeys.PARAM_INSTALL_FLAG, String.valueOf(installFlag));
        // An incomplete request skips all referrer headers and the stored summary below.
        if (notEnoughParameters) {
            return null;
        }
        // Both flags stay false unless the cached referrer supplies matching keys.
        boolean enabled = false;
        boolean unset = false;
        String referrer = PreferenceStore.getString(ParamKeys.PREF_REFERRER_CACHE);
        String installFlagStr = PreferenceStore.getString(ParamKeys.KEY_INSTALL_FLAG);
        // Only a stored value of exactly "1" counts as an install; null or anything else counts as
        // not installed.
        boolean install = installFlagStr != null && installFlagStr.equals("1");
        if (TextUtils.isEmpty(referrer)) {
            String referrerCampaign = InstallConfig.getCampaign();
            // Channel key and hash are sent only for APK promotion with a non-empty channel; the
            // hash uses PARAM_HASH_KEY over userId, suffix and channel concatenated.
            if (!TextUtils.isEmpty(channel) && InstallConfig.isApkPromotion()) {
                addHeader(ParamKeys.PARAM_CHANNEL_KEY, channel);
                String channelHash = HashUtils.hash(ParamKeys.PARAM_HASH_KEY, AnalysisController.getInstance().getUserInfo().userId + suffix + channel);
                addHeader(ParamKeys.PARAM_CHANNEL_HASH, channelHash);
            }
            // Without a cached referrer: under promotion the referrer is the campaign, or
            // VALUE_DEFAULT_REFERRER if that is empty; otherwise it is VALUE_ORGANIC when not
            // installed and VALUE_NON_ORGANIC when installed. The type is VALUE_ORGANIC when not
            // installed; when installed it is VALUE_APK_PROMOTION under promotion, else
            // VALUE_NON_ORGANIC.
            if (!install) {
                String referrerCampaignValue;
                if (InstallConfig.isApkPromotion()) {
                    if (TextUtils.isEmpty(referrerCampaign)) {
                        referrerCampaign = ParamKeys.VALUE_DEFAULT_REFERRER;
                    }
                    referrerCampaignValue = referrerCampaign;
                } else {
                    referrerCampaign = ParamKeys.VALUE_ORGANIC;
                    referrerCampaignValue = referrerCampaign;
                }
                addHeader(ParamKeys.PARAM_REFERRER, referrerCampaignValue);
                addHeader(ParamKeys.PARAM_REFERRER_TYPE, ParamKeys.VALUE_ORGANIC);
            } else {
                String referrerCampaignValue;
                if (InstallConfig.isApkPromotion()) {
                    if (TextUtils.isEmpty(referrerCampaign)) {
                        referrerCampaign = ParamKeys.VALUE_DEFAULT_REFERRER;
                    }
                    referrerCampaignValue = referrerCampaign;
                } else {
                    referrerCampaign = ParamKeys.VALUE_NON_ORGANIC;
                    referrerCampaignValue = referrerCampaign;
                }
                addHeader(ParamKeys.PARAM_REFERRER, referrerCampaignValue);
                if (InstallConfig.isApkPromotion()) {
                    referrerCampaignValue = ParamKeys.VALUE_APK_PROMOTION;
                } else {
                    referrerCampaignValue = ParamKeys.VALUE_NON_ORGANIC;
                }
                addHeader(ParamKeys.PARAM_REFERRER_TYPE, referrerCampaignValue);
            }
        } else {
            // The cached string is URL-decoded, then split into pairs and each pair into key and
            // value; String.split treats both separators as regular expressions, and pieces that
            // do not yield exactly two parts are skipped.
            String[] split = decode(referrer).split(ParamKeys.SEP_PAIRS);
            boolean referrerFound = false;
            for (String str : split) {
                String[] entry = str.split(ParamKeys.SEP_KV);
                if (entry.length == 2) {
                    String key = entry[0];
                    String value = entry[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        // Keys are matched after trimming, but the header is added under the key
                        // as received.
                        if (key.trim().equals(ParamKeys.PARAM_REFERRER.trim())) {
                            referrerFound = true;
                        } else if (key.trim().equals(ParamKeys.PARAM_CHANNEL_HASH.trim())) {
                            // The cached channel hash is replaced by a hash that uses the received
                            // value as the first argument and userId plus suffix as the second.
                            value = HashUtils.hash(value, AnalysisController.getInstance().getUserInfo().userId + suffix);
                        } else if (ParamKeys.KEY_ENABLED.equals(key.trim())) {
                            // A later pair with the same key overwrites an earlier flag value.
                            enabled = InstallConfig.isNotSet(value);
                        } else if (ParamKeys.KEY_UNSET.equals(key.trim())) {
                            unset = InstallConfig.isUnsetValue(value);
                        }
                        // Every pair whose key and value are both non-empty becomes a header,
                        // including the referrer itself.
                        addHeader(key, value);
                    }
                    if (ALYSDKConstant.DEBUG) {
                        SdkLogger.log("===> sendAppsflyer referrers key:" + key + "=" + value);
                    }

                }
            }
            // With no referrer pair in the cache, the fixed value shown is sent as the referrer.
            if (!referrerFound) {
                addHeader(ParamKeys.PARAM_REFERRER, "unkown");
            }
            String referrerValue;
            // Only when both flags are true is the cached referrer overwritten: with VALUE_ORGANIC
            // if not installed, VALUE_NON_ORGANIC if installed. A not-installed request always
            // gets type VALUE_ORGANIC.
            if (!install) {
                if (enabled && unset) {
                    referrerValue = ParamKeys.VALUE_ORGANIC;
                    addHeader(ParamKeys.PARAM_REFERRER, referrerValue);
                }
                addHeader(ParamKeys.PARAM_REFERRER_TYPE, ParamKeys.VALUE_ORGANIC);
            } else {
                if (enabled && unset) {
                    referrerValue = ParamKeys.VALUE_NON_ORGANIC;
                    addHeader(ParamKeys.PARAM_REFERRER, referrerValue);
                }
                // Type is VALUE_NON_ORGANIC only when both flags are set, else
                // VALUE_APK_PROMOTION.
                if (enabled && unset) {
                    referrerValue = ParamKeys.VALUE_NON_ORGANIC;
                } else {
                    referrerValue = ParamKeys.VALUE_APK_PROMOTION;
                }
                addHeader(ParamKeys.PARAM_REFERRER_TYPE, referrerValue);
            }
        }

        // Saves referrer, channel key and extra, each decoded, joined by commas and encoded as one
        // string; absent parts are empty. For example, referrer "abc" with no channel key or extra
        // stores encode("abc,,"), which is "abc%2C%2C".
        PreferenceStore.putString(ParamKeys.PREF_REFERRER_PARAMS, encode(decode(headers.get(ParamKeys.PARAM_REFERRER)) + "," + (TextUtils.isEmpty(headers.get(ParamKeys.PARAM_CHANNEL_KEY)) ? "" : decode(headers.get(ParamKeys.PARAM_CHANNEL_KEY))) + "," + (!TextUtils.isEmpty(headers.get(ParamKeys.PARAM_EXTRA)) ? decode(headers.get(ParamKeys.PARAM_EXTRA)) : "")));
        // Returns the inherited headers map from which the summary above was read.
        return headers;
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }

}
