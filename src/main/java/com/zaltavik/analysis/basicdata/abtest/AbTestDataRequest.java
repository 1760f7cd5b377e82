/*
 * Builds a GET request for A/B test data for one user id, supplying the device-key header, the A/B
 * test URL, a retry rule and the query parameters that the HttpGetter base class sends.
 * buildParams starts from the SDK base parameters, adds app info and the uid, then copies each
 * entry in through addParam and returns the base class's params map.
 */
package com.zaltavik.analysis.basicdata.abtest;

import com.zaltavik.analysis.utils.SdkUtils;
import com.zaltavik.analysis.utils.AppUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import app.net.request.HttpGetter;
import app.network.report.ReportUrls;

public class AbTestDataRequest extends HttpGetter {
	private String userId; 
	public AbTestDataRequest(String uid) {
		userId=uid;
	}

	@Override
	public String getDynamicHeader() {
		return SdkUtils.getDeviceKey(AnalysisController.getInstance().getContext());
	}

	@Override
	public String getUrl() {
		return ReportUrls.abTestUrl();
	}

	@Override
	public boolean canRetry() {
		// Retries are allowed only while getRetryCount() is below 3 and the network is reported
		// available, so a count of 3 ends retrying.
		return getRetryCount() < 3 && AnalysisController.getInstance().isNetworkAvailable();
	}

	@Override
	public Map buildParams() {
		Map<String, String> deviceMap = SdkUtils.getBaseParams(AnalysisController.getInstance().getContext());
		deviceMap.put(ParamKeys.APP_INFO, AppUtils.getAppInfo(AnalysisController.getInstance().getContext()));
		deviceMap.put("uid",userId);
		Set<Map.Entry<String, String>> set = deviceMap.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			this.addParam(entry.getKey(), entry.getValue());
		}
		return params;
	}

	@Override
	public boolean useAltHeaders() {
		return true;
	}

	@Override
	public String getTaskName() {
		return "abTest";
	}

    @Override
    public boolean allowNullParams() {
        return false;
    }

}
