/*
 * Builds a signed GET request to the UBT features URL for the user ad layer, sent through the
 * HttpGetter base class with the device-key header and a retry limit. buildParams fills the base
 * params map with the A/B value, user id, product id, stored AF id, platform, SDK version, access
 * key, a random nonce, a millisecond timestamp and app info. It then signs the filled map and adds
 * the result as sign. Unlike the pay user layer request to the same URL, it sends no ubt_keys
 * parameter.
 */
package com.zaltavik.analysis.basicdata.useradlayer;

import android.text.TextUtils;

import com.zaltavik.analysis.utils.SdkUtils;
import com.zaltavik.analysis.utils.SignUtils;
import com.zaltavik.analysis.utils.AppUtils;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.statistics.BuildConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import app.net.request.HttpGetter;
import app.network.report.ReportUrls;

public class UserAdLayerDataRequest extends HttpGetter {
    private static String productIdKey = "product_id";
    private static String pfKey = "pf";
    private static String sdkVerKey = "sdk_ver";
    private static String tokenKey = "token";

    @Override
    public String getDynamicHeader() {
        return SdkUtils.getDeviceKey(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getUrl() {
        return ReportUrls.ubtFeaturesUrl();
    }

    @Override
    public boolean canRetry() {
        // Retries are allowed only while getRetryCount() is below 3 and the network is available.
        return getRetryCount() < 3 && AnalysisController.getInstance().isNetworkAvailable();
    }

    @Override
    public Map buildParams() {
        addAbParam();
        addParam(tokenKey, AnalysisController.getInstance().getUserInfo().userId);
        addParam(productIdKey, AnalysisController.getInstance().getUserInfo().pid);
        String afId = PreferenceStore.getString(ParamKeys.PREF_AF_ID);
        addParam(ParamKeys.AF_ID, afId);
        addParam(pfKey, ParamKeys.PLATFORM);
        addParam(sdkVerKey, String.valueOf(BuildConfig.VERSION_CODE));
        addParam("access_key", ParamKeys.ACCESS_KEY);
        addParam("nonce", UUID.randomUUID().toString());
        addParam("timestamp", "" + System.currentTimeMillis());
        addParam(ParamKeys.APP_INFO, AppUtils.getAppInfo(AnalysisController.getInstance().getContext()));
        // This must stay the last parameter added, so that every other value is covered by the
        // signature.
        addParam("sign", buildSign(params));
        return params;
    }

    @Override
    public boolean useAltHeaders() {
        return true;
    }

    @Override
    public String getTaskName() {
        return "UserAdLayer";
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }

    /**
     * The signature is the upper-case MD5 of the query built from the key-sorted parameters
     * followed by secret_key. An empty query or any thrown error gives an empty sign.
     */
    private static String buildSign(Map<String, String> params) {
        try {
            TreeMap<String, String> map = new TreeMap<>(params);
            // A retry builds params again over the same map, so the previous sign is left out.
            map.remove("sign");
            Map<String, String> signMap = new LinkedHashMap<>(map);
            signMap.put("secret_key", ParamKeys.SECRET_KEY);
            String query = SignUtils.buildQuery(signMap);
            if (TextUtils.isEmpty(query)) {
                return "";
            }
            return AppUtils.md5(query).toUpperCase();
        } catch (Throwable e) {
            return "";
        }
    }
}
