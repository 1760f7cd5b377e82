package com.zaltavik.analysis.basicdata.userdllayer;

import com.zaltavik.analysis.utils.SdkUtils;
import com.zaltavik.analysis.utils.AppUtils;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import app.net.request.AbTestHolder;
import app.net.request.BaseHttpPoster;
import app.network.report.ReportUrls;

/**
 * POSTs the caller's DL data to the same URL as the conversion request; ubt_keys names the
 * DL_PARAMS value that the reply carries.
 */
public class UserDlLayerDataRequest extends BaseHttpPoster {

    private String body;
    private static String ubtKeysKey = "ubt_keys";
    private static String productIdKey = "product_id";
    private static String pfKey = "pf";
    private static String sdkVerKey = "sdk_ver";
    private static String tokenKey = "token";

    public UserDlLayerDataRequest(String body) {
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
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        putParam(params, "ab", AbTestHolder.abValue);
        putParam(params, ubtKeysKey, "DL_PARAMS");
        putParam(params, tokenKey, AnalysisController.getInstance().getUserInfo().userId);
        putParam(params, productIdKey, AnalysisController.getInstance().getUserInfo().pid);
        putParam(params, ParamKeys.AF_ID, PreferenceStore.getString(ParamKeys.PREF_AF_ID));
        putParam(params, pfKey, ParamKeys.PLATFORM);
        putParam(params, sdkVerKey, String.valueOf(4205));
        putParam(params, ParamKeys.VERSION, String.valueOf(1));
        putParam(params, ParamKeys.APP_INFO, AppUtils.getAppInfo(AnalysisController.getInstance().getContext()));
        return params;
    }

    @Override
    public String getThreadName() {
        return "UserDlLayer";
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }
}
