/*
 * Builds a signed GET request to the UBT features URL that asks for the pay user layer.
 * buildParams adds the A/B value, the ubt_keys value, user id, product id, stored AF id, platform,
 * SDK version, access key, a random nonce, a millisecond timestamp and app info to the base class
 * params map. It then signs that map and adds the result as sign. The sign must be added last,
 * because it covers only the parameters already present when buildSign runs.
 */
package com.zaltavik.analysis.basicdata.payuserlayer;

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

public class PayUserLayerDataRequest extends HttpGetter {

    private static String productIdKey = "product_id";
    private static String ubtKeysKey = "ubt_keys";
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
        return getRetryCount() < 3 && AnalysisController.getInstance().isNetworkAvailable();
    }

    @Override
    public Map buildParams() {
        addAbParam();
        addParam(ubtKeysKey, "PAY_USER_LAYER_OUT_V1");
        addParam(tokenKey, AnalysisController.getInstance().getUserInfo().userId);
        addParam(productIdKey, AnalysisController.getInstance().getUserInfo().pid);
        String afId = PreferenceStore.getString(ParamKeys.PREF_AF_ID);
        addParam(ParamKeys.AF_ID, afId);
        addParam(pfKey, ParamKeys.PLATFORM);
        addParam(sdkVerKey, String.valueOf(BuildConfig.VERSION_CODE));
        addParam("access_key", ParamKeys.ACCESS_KEY);
        // A new nonce and timestamp are made on each build, so each attempt, a retry included,
        // carries a different signature.
        addParam("nonce", UUID.randomUUID().toString());
        addParam("timestamp", "" + System.currentTimeMillis());
        addParam(ParamKeys.APP_INFO, AppUtils.getAppInfo(AnalysisController.getInstance().getContext()));
        addParam("sign", buildSign(params));
        return params;
    }

    @Override
    public boolean useAltHeaders() {
        return true;
    }

    @Override
    public String getTaskName() {
        return "payUserLayer";
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }

    /**
     * Computes the signature from the parameters sorted by key through the TreeMap. secret_key is
     * appended after them in the LinkedHashMap, the result is joined by SignUtils.buildQuery, and
     * the query is MD5-hashed and upper-cased. An empty query or any Throwable gives an empty
     * string instead of failing the request.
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
