/*
 * Builds analytics event reports and sends each one as a POST request, keeping every pending
 * request in a shared list until it completes or is given up. reportLog fills a parameter map with
 * base info, device fields and event fields, then queues a ReportRequest. It passes a summary to
 * the report listener and calls submitRequest. submitRequest holds a request back until it carries
 * a user id and the controller is initialized. After that, a request runs again when the user id
 * arrives or when the network comes back, as long as its retry check passes. onResponse passes the
 * outcome to the outer listener, then drops the request from the list and from connectivity
 * monitoring.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.SdkApi;
import com.zaltavik.analysis.utils.RequestUtils;
import com.zaltavik.analysis.utils.CommonUtils;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.statistics.BuildConfig;
import com.zaltavik.ext.ZFReporterOuterListener;
import com.zaltavik.zflog.ZFReportListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.install.config.InstallConfig;
import app.login.constants.ParamKeys;
import app.network.connectivity.ConnectivityMonitor;
import app.network.connectivity.NetworkChangeListener;
import app.net.request.BaseGetTask;
import app.net.request.HttpCallback;
import analysis.controller.AnalysisController;

public class ReportManager {

    private static volatile ReportManager sInstance = null;

    /**
     * Double-checked locking: the volatile field makes other threads see a fully built instance,
     * and the second null check inside the lock stops two racing callers from each creating one.
     */
    public static ReportManager getInstance() {
        if (ReportManager.sInstance == null) {
            synchronized (ReportManager.class) {
                if (ReportManager.sInstance == null) {
                    ReportManager.sInstance = new ReportManager();
                }
            }
        }
        return ReportManager.sInstance;
    }

    /**
     * Pending requests, referenced here while they wait for a user id, a network change or a
     * response. Adds and removes synchronize on the list itself.
     */
    private ArrayList<ReportRequest> requests = new ArrayList<ReportManager.ReportRequest>();
    private ZFReportListener reportListener;
    private ZFReporterOuterListener outerListener;


    public void setOuterListener(ZFReporterOuterListener listener) {
        this.outerListener = listener;
    }

    /**
     * Each request is its own HTTP callback, network listener and user-id listener. It joins
     * ConnectivityMonitor when constructed and leaves it in onResponse.
     */
    private class ReportRequest extends BaseGetTask implements
            HttpCallback, NetworkChangeListener, GetUerIdListener {

        /**
         * Set by reportLog to the hash of the parameter map at creation; later changes to params,
         * such as an added user id, do not update it.
         */
        public int key;
        public Map<String, String> params;
        public int retries;

        public ReportRequest(int key, Map<String, String> params, int retries) {
            this.key = key;
            this.params = params;
            this.retries = retries;
            ConnectivityMonitor.getInstance().addListener(this);
            setCallback(this);
        }

        @Override
        public void onResponse(String result, int code) {
            // The server reply counts as success only when its "message" field equals "ok" in any
            // letter case. A missing or empty message is reported as "inner error", and any other
            // message passes the whole reply to onFail.
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.debug("ZFLogReport complete: " + result);
            }
            if (outerListener != null) {
                try {
                    JSONObject o = new JSONObject(result);
                    String reps = o.optString("message", "");
                    if (TextUtils.isEmpty(reps)) {
                        outerListener.onFail("inner error");
                        return;
                    }
                    if (reps.toLowerCase().equals("ok")) {
                        outerListener.onSuccess();
                    } else {
                        outerListener.onFail(result);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, e.g. RESULT_FAIL once out of retries, is a failure.
                    outerListener.onFail(result);
                } catch (Throwable e) {
                    // Any other Throwable, including one thrown by the outer listener, is
                    // swallowed, so the cleanup below always runs.
                    if (ALYSDKConstant.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs for every outcome, including the RESULT_FAIL result passed in from
            // onNetworkChanged, so a finished or abandoned request leaves both the list and the
            // monitor.
            notifyListener(ParamKeys.LOG_TAG_RESULT, "result: " + result);
            removeRequest(this);

            ConnectivityMonitor.getInstance().removeListener(this);
        }

        @Override
        public boolean allowNullParams() {
            return false;
        }

        @Override
        public boolean isPost() {
            return true;
        }

        @Override
        public Map getParams() {
            return params;
        }

        @Override
        public String getContentType() {
            return RequestUtils.getUserAgent(AnalysisController.getInstance()
                    .getContext());
        }

        @Override
        public String getUrl() {
            return "https://ssl08.report-server.example/p/ggdirect";
        }

        @Override
        public void onFailure(String errorMsg, int networkResponseCode) {

        }

        @Override
        public void onNetworkChanged(boolean networkAvailable,
                                     boolean isWifi) {
            // This acts only when the network is up and no attempt is in flight. isWifi is
            // ignored.
            if (networkAvailable && !isRunning()) {
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.debug("ZFLogReport after network ok, request again!");
                }
                // If retries remain, the request is submitted again. Otherwise it is closed
                // through onResponse, so the outer listener hears of the failure and the request
                // is cleaned up.
                if (shouldRetry()) {
                    submitRequest(this);
                } else {
                    onResponse(ParamKeys.RESULT_FAIL, 0);
                }
            }
        }

        @Override
        public boolean shouldRetry() {
            // A retry count of 0 through 3 passes and 4 fails. The check fails at any count while
            // the controller is not initialized.
            return getRetryCount() <= 3
                    && AnalysisController.getInstance().isInitialized();
        }

        boolean hasUserId() {
            // A USER_ID key whose value is null or "" counts as no user id.
            if (this.params != null
                    && this.params.containsKey(ParamKeys.USER_ID)) {
                return !TextUtils.isEmpty(this.params.get(ParamKeys.USER_ID));
            }
            return false;
        }

        void registerUserIdListener() {
            // After this, the SDK calls back onSuccess or onFail on this request.
            SdkApi.registGetUserIdListener(this);
        }

        @Override
        public void onFail(String msg) {
            // The failure is only logged. The request stays in the list and stays registered for a
            // later user id.
            SdkLogger.error("getuserId fail:" + msg);
        }

        @Override
        public void onSuccess(String userId) {
            // Storing the id in params lets hasUserId pass in the next submitRequest.
            // Unregistering first keeps a second id callback from resubmitting the same request.
            params.put(ParamKeys.USER_ID, userId);
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.debug("ZFLogReport getUserid: " + userId);
            }
            SdkApi.unregistGetUserIdListener(this);
            if (!isRunning()) {
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.debug("ZFLogReport after getuser, request again!");
                }
                submitRequest(this);
            }
        }

    }

    /**
     * Builds "key :value;" pairs for the report listener. A missing parameter prints as "null"
     * because it is joined with "".
     */
    private void sendReport(Map<String, String> params) {
        if (reportListener != null) {
            StringBuffer buffer = new StringBuffer();
            // Counted after reportLog has added the current request, so the first report shows a
            // pending size of 1.
            buffer.append(ParamKeys.PENDING_SIZE + requests.size()).append(";");
            buffer.append(ParamKeys.DEVICE_ID).append(" :")
                    .append("" + params.get(ParamKeys.DEVICE_ID)).append(";");
            buffer.append(ParamKeys.APP_INSTANCE_ID).append(" :")
                    .append("" + params.get(ParamKeys.APP_INSTANCE_ID))
                    .append(";");
            buffer.append(ParamKeys.APP_KEY).append(" :")
                    .append("" + params.get(ParamKeys.APP_KEY)).append(";");
            buffer.append(ParamKeys.LOG_CHANNEL).append(" :")
                    .append("" + params.get(ParamKeys.LOG_CHANNEL)).append(";");
            buffer.append(ParamKeys.EVENT_TYPE).append(" :")
                    .append("" + params.get(ParamKeys.EVENT_TYPE)).append(";");
            buffer.append(ParamKeys.CHANNEL).append(" :")
                    .append("" + params.get(ParamKeys.CHANNEL)).append(";");
            buffer.append(ParamKeys.CAMPAIGN).append(" :")
                    .append("" + params.get(ParamKeys.CAMPAIGN)).append(";");
            buffer.append(ParamKeys.EVENT_DATA).append(" :")
                    .append("" + params.get(ParamKeys.EVENT_DATA)).append(";");
            // The same version that fillDeviceParams sends.
            buffer.append(ParamKeys.SDK_VERSION).append(" :").append(BuildConfig.VERSION_NAME).append(";");
            reportListener.onReport(ParamKeys.REPORT_NAME, buffer.toString());
        }
    }

    private void notifyListener(String tag, String log) {
        if (reportListener != null) {
            reportListener.onReport(tag, log);
        }
    }

    protected void removeRequest(ReportRequest rr) {
        // Locks the same list that reportLog adds to, so a removal cannot race an addition.
        synchronized (requests) {
            if (requests.contains(rr)) {
                requests.remove(rr);
            }
        }
    }

    public void setReportListener(ZFReportListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * The checks run in a fixed order: already running, then no user id, then controller not
     * initialized, then retry check. A request without a user id waits even if the controller is
     * not ready.
     */
    protected void submitRequest(ReportRequest rr) {
        if (rr.isRunning()) {
            return;
        }
        // Without a user id the request waits until the id arrives
        if (!rr.hasUserId()) {
            rr.registerUserIdListener();
            SdkLogger.debug("logReportRequest() The userId is not exist, wait to send after got it");
            notifyListener(ParamKeys.LOG_TAG_NO_USER,
                    "logReportRequest() The userId is not exist, wait to send after got it.");
            return;
        }

        // Returns without registering anything, so the request stays listed. A later network-up
        // event then finds shouldRetry false and closes the request through onResponse with
        // RESULT_FAIL.
        if (!AnalysisController.getInstance().isInitialized()) {
            return;
        }

        if (rr.shouldRetry()) {
            notifyListener(ParamKeys.LOG_TAG_NO_USER,
                    "logReportRequest() start, left retry times: "
                            + rr.getRetryCount());
            rr.start();
        } else {
            notifyListener(ParamKeys.LOG_TAG_GIVE_UP,
                    "logReportRequest() give up after max retry times.");
            // Given-up requests leave the list here without any call to the outer listener.
            removeRequest(rr);
        }
    }

    /**
     * Returns false only when the controller has no Context; a known user id also triggers an
     * "NPE_ZF_LOG" event naming the lost event. Otherwise it returns true once the request is
     * queued, whether or not it is ever sent.
     */
    public boolean reportLog(String eventName, String eventData, String event_type,
                             String channel, HashMap<String, String> eventParamsMap) {
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            SdkLogger.error("The  TASDK is not inited, the context can't be null.");
            String userId = SdkApi.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                SdkApi.logEvent("NPE_ZF_LOG", eventName);
            }
            return false;
        }
        Map<String, String> params = new HashMap<String, String>(14);
        fillBaseParams(params, context, event_type, channel);
        params.put(ParamKeys.EVENT, eventName);
        // Empty event data and an empty or null parameter map leave their keys out entirely, so
        // the sendReport summary shows EVENT_DATA as "null".
        if (!TextUtils.isEmpty(eventData)) {
            params.put(ParamKeys.EVENT_DATA, eventData);
        }
        if (eventParamsMap != null && eventParamsMap.size() > 0) {
            params.put(ParamKeys.EVENT_PARAMS,
                    CommonUtils.toJson(eventParamsMap));
        }

        // Taken after every parameter is in the map, so events with identical parameters get the
        // same key.
        int hashCode = params.hashCode();
        ReportRequest rr = new ReportRequest(hashCode, params, 0);
        synchronized (requests) {
            requests.add(rr);
        }

        sendReport(params);

        submitRequest(rr);

        return true;
    }

    private void fillBaseParams(Map<String, String> params, Context context, String event_type,
                                String channel) {
        // Base info goes in first, so device parameters written afterwards overwrite any key the
        // two share.
        params.putAll(RequestUtils.getBaseInfo(context));
        fillDeviceParams(context, params, event_type, channel);
    }

    private void fillDeviceParams(Context context,
                                  Map<String, String> params, String event_type, String channel) {
        // The stored device id and app instance id default to "" when absent. USER_ID, by
        // contrast, comes from the controller's user info and is not defaulted, which is what
        // hasUserId later checks.
        String deviceId = PreferenceStore.getString(ParamKeys.PREF_DEVICE_ID);
        deviceId = deviceId == null ? "" : deviceId;
        params.put(ParamKeys.DEVICE_ID, deviceId);
        String user_id = PreferenceStore.getString(ParamKeys.PREF_USER_ID);
        user_id = user_id == null ? "" : user_id;
        params.put(ParamKeys.ANDROID_ID, CommonUtils.getAndroidId(context));
        params.put(ParamKeys.APP_KEY, AnalysisController.getInstance()
                .getUserInfo().appKey);
        params.put(ParamKeys.APP_ID, String.valueOf(AnalysisController
                .getInstance().getUserInfo().pid));
        // A new DeviceInfo is built for every report, so network type, locale and time zone
        // reflect the moment of the call.
        params.put(ParamKeys.DEVICE_INFO, new DeviceInfo(context).toJson());
        params.put(ParamKeys.PACKAGE_NAME, context.getPackageName());
        params.put(ParamKeys.USER_ID, AnalysisController.getInstance()
                .getUserInfo().userId);
        params.put(ParamKeys.CHANNEL, InstallConfig.getChannel());
        params.put(ParamKeys.CAMPAIGN, InstallConfig.getCampaign());
        String extra = "";
        // EXTRA is always present, as "" when the SDK extra map has no entry for
        // ParamKeys.EXTRA_KEY.
        if (SdkApi.getExtraMap().containsKey(ParamKeys.EXTRA_KEY)) {
            extra = SdkApi.getExtraMap().get(ParamKeys.EXTRA_KEY);
        }
        params.put(ParamKeys.EXTRA, extra);
        // The preference value read as user_id is sent under APP_INSTANCE_ID, not under USER_ID.
        params.put(ParamKeys.APP_INSTANCE_ID, user_id);
        params.put(ParamKeys.LOG_CHANNEL, channel);
        params.put(ParamKeys.EVENT_TYPE, event_type);
        params.put(ParamKeys.SDK_VERSION, BuildConfig.VERSION_NAME);
        params.put("drmid", RequestUtils.getDrmId());
    }
}
