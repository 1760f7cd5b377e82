/*
 * Sends the AF id to the report server with the pid and the user id as token, in a GET request
 * that is retried while the network is up. buildParams includes the id only when it is non-empty
 * and differs from the copy cached in PreferenceStore. setCallback wraps the caller's listener so
 * the cache is updated on a response before the listener runs.
 */
package app.params.afid;

import android.text.TextUtils;

import com.zaltavik.analysis.utils.RequestUtils;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;

import java.util.Map;

import app.net.request.HttpCallback;
import app.net.request.HttpGetter;
import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import app.network.report.ReportUrls;

public class AfidTask extends HttpGetter {
    private static String TOKEN_KEY = "token";
    private static String AFID_KEY = "afid";
    private static String PID_KEY = "pid";
    private String afid;

    public AfidTask(String afid) {
        this.afid = afid;
    }

    /**
     * Empty or null counts as unchanged, so no id is sent. Example: with "a1" cached, a new "a1"
     * gives false and a new "b2" gives true.
     */
    private boolean isAfidChanged(String afid) {
        if (TextUtils.isEmpty(afid)) {
            return false;
        }
        String oldAfid = PreferenceStore.getString(ParamKeys.KEY_AFID_CACHE);
        return !oldAfid.equals(afid); // changed if not equals
    }

    @Override
    public String getDynamicHeader() {
        return RequestUtils.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getUrl() {
        return ReportUrls.afIdUrl();
    }

    @Override
    public boolean canRetry() {
        // Retries while fewer than three have been made and the network is available: counts 0, 1
        // and 2 pass, and 3 stops.
        return getRetryCount() < 3 && AnalysisController.getInstance().isNetworkAvailable();
    }

    @Override
    public Map buildParams() {
        addAbParam();

        // The AF id is only sent when it differs from the stored one; it is cached once the
        // server has answered (see setCallback), so a failed send is tried again by a later task.
        if (isAfidChanged(afid)) {
            addParam(AFID_KEY, afid);
        }

        addParam(PID_KEY, AnalysisController.getInstance().getUserInfo().pid);
        addParam(TOKEN_KEY, AnalysisController.getInstance().getUserInfo().userId);
        return params;
    }

    @Override
    public void setCallback(final HttpCallback listener) {
        super.setCallback(new HttpCallback() {
            @Override
            public void onResponse(String response, int code) {
                // Updates the cache only when this request carried the id; a failure leaves the
                // cache as it was.
                if (params.containsKey(AFID_KEY)) {
                    PreferenceStore.putString(ParamKeys.KEY_AFID_CACHE, afid);
                }
                listener.onResponse(response, code);
            }

            @Override
            public void onFailure(String reason, int code) {
                listener.onFailure(reason, code);
            }
        });
    }

    @Override
    public String getTaskName() {
        return "sendAFId";
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }
}
