/*
 * Sends a Firebase id to the report server in a GET request, with the user id as token and the
 * pid, retried while the network is up. Unlike the AF id task, it keeps no cache: the id given to
 * the constructor is added on every build.
 */
package app.params.firebase;

import com.zaltavik.analysis.utils.RequestUtils;

import java.util.Map;

import app.net.request.HttpGetter;
import analysis.controller.AnalysisController;
import app.network.report.ReportUrls;

public class FirebaseIdTask extends HttpGetter {
    private static String TOKEN_KEY = "token";
    private static String FIREBASE_ID_KEY = "firebaseId";
    private static String PID_KEY = "pid";
    private String firebaseId;

    public FirebaseIdTask(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    @Override
    public String getDynamicHeader() {
        return RequestUtils.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getUrl() {
        return ReportUrls.firebaseIdUrl();
    }

    @Override
    public boolean canRetry() {
        // Retry counts 0, 1 and 2 pass while the network is available; a count of 3 stops further
        // retries.
        return getRetryCount() < 3 && AnalysisController.getInstance().isNetworkAvailable();
    }

    @Override
    public Map buildParams() {
        addParam(FIREBASE_ID_KEY, firebaseId);
        addParam(TOKEN_KEY, AnalysisController.getInstance().getUserInfo().userId);
        addParam(PID_KEY, AnalysisController.getInstance().getUserInfo().pid);
        return params;
    }

    @Override
    public String getTaskName() {
        return "getFirebaseId";
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }
}
