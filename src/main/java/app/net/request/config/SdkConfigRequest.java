/*
 * Fetches the SDK's tracking configuration from ReportUrls.trackingConfUrl, sending pid, config
 * version, SDK version and app key as query parameters plus a header value from RequestUtils.
 * Failed attempts are retried while the network is available, up to a fixed cap.
 */
package app.net.request.config;

import com.zaltavik.analysis.utils.RequestUtils;
import com.zaltavik.statistics.BuildConfig;

import java.util.Map;

import app.login.constants.ParamKeys;
import analysis.controller.AnalysisController;
import app.network.report.ReportUrls;
import app.net.request.HttpGetter;

public class SdkConfigRequest extends HttpGetter {

    @Override
    public String getDynamicHeader() {
        return RequestUtils.getHeaderValue(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getUrl() {
        return ReportUrls.trackingConfUrl();
    }

    @Override
    public boolean canRetry() {
        // Retry counts 0, 1 and 2 allow a retry, so there are at most three retries and four
        // attempts in total.
        return getRetryCount() < 3 && AnalysisController.getInstance().isNetworkAvailable();
    }


    @Override
    public Map buildParams() {
        // Any exception while reading user info is swallowed, and the request still goes out with
        // whatever was added before it; params is never null, so the null-params path is not
        // reached.
        try {
            addParam(ParamKeys.PARAM_PID, AnalysisController.getInstance().getUserInfo().pid);
            int currentVersion = AnalysisController.getInstance().getUserInfo().configVersion ;
            addParam(ParamKeys.PARAM_CONFIG_VERSION, currentVersion + "");
            addParam(ParamKeys.PARAM_SDK_VERSION, String.valueOf(BuildConfig.VERSION_CODE));
            addParam(ParamKeys.PARAM_APP_KEY, AnalysisController.getInstance().getUserInfo().appKey);
        } catch (Throwable e){

        }
        return params;
    }

    @Override
    public String getTaskName() {
        return "getSdkConfig";
    }


    @Override
    public boolean allowNullParams() {
        return false;
    }

}
