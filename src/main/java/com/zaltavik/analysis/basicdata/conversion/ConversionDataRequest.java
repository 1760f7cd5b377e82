/*
 * Builds a POST request that sends a caller-supplied body to the secure features URL together with
 * identity parameters, with the device key as an extra header. The body is fixed at construction.
 * getParams assembles a new map on each call from the A/B value, the current user id and product
 * id, the stored AF id, platform, SDK version, a version number and app info. allowNullParams
 * reports false for this request.
 */
package com.zaltavik.analysis.basicdata.conversion;

import com.zaltavik.analysis.utils.SdkUtils;
import com.zaltavik.analysis.utils.AppUtils;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.statistics.BuildConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import app.net.request.AbTestHolder;
import app.net.request.BaseHttpPoster;
import app.network.report.ReportUrls;

public class ConversionDataRequest extends BaseHttpPoster {

    private String body;
    private static String productIdKey = "product_id";
    private static String pfKey = "pf";
    private static String sdkVerKey = "sdk_ver";
    private static String tokenKey = "token";

    public ConversionDataRequest(String body) {
        super();
        this.body = body;

    }

    @Override
    public String getExtraHeader() {
        return SdkUtils.getDeviceKey(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getUrl() {
        return ReportUrls.secureFeaturesUrl();
    }

    @Override
    public boolean canRetry() {
        return getRetryCount() < 3 && AnalysisController.getInstance().isNetworkAvailable();
    }

    @Override
    public Map getParams() {
        // A fresh map on each call means the user info and stored AF id are read again every time.
        // ConcurrentHashMap rejects null keys and values, so any null handling for values such as
        // an unset AF id rests with putParam.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        putParam(params, "ab", AbTestHolder.abValue);
        putParam(params, tokenKey, AnalysisController.getInstance().getUserInfo().userId);
        putParam(params, productIdKey, AnalysisController.getInstance().getUserInfo().pid);
        String afId = PreferenceStore.getString(ParamKeys.PREF_AF_ID);
        putParam(params, ParamKeys.AF_ID, afId);
        putParam(params, pfKey, ParamKeys.PLATFORM);
        putParam(params, sdkVerKey, String.valueOf(BuildConfig.VERSION_CODE));
        // The version parameter is the constant 1, kept apart from sdk_ver, which carries the
        // build's version code.
        putParam(params, ParamKeys.VERSION, String.valueOf(1));
        putParam(params, ParamKeys.APP_INFO, AppUtils.getAppInfo(AnalysisController.getInstance().getContext()));
        return params;
    }

    @Override
    public String getThreadName() {
        return "AFConversion";
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }

}
