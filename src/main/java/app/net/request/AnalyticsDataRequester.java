/*
 * Starts the SDK's network requests and routes their replies to caller listeners. The user-id,
 * firebaseId, afid and app-data tasks are kept in fields and are not restarted while running. Each
 * data query instead builds a fresh request object wrapped in a ResultAdapter. The adapter checks
 * the HTTP code, then unwraps the JSON reply: with DATA_KEY it stores the "ab" value in
 * AbTestHolder and returns the whole data object, and with any other key it returns that entry's
 * "val" string. Conversion and deep-link queries first reject empty content or content without
 * "af_status".
 */
package app.net.request;

import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.abtest.AbTestDataRequest;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.ConversionDataRequest;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataRequest;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataRequest;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataRequest;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.ErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.event.EventBuilder;
import app.login.constants.ParamKeys;
import app.network.connectivity.ConnectivityMonitor;
import app.network.connectivity.NetworkChangeListener;
import app.net.request.config.SdkConfigRequest;
import app.params.afid.AfidTask;
import app.params.device.UserIdTask;
import app.params.firebase.FirebaseIdTask;

public class AnalyticsDataRequester implements NetworkChangeListener {
    private static final String DATA_KEY = "data";
    /**
     * Reply keys: each names the entry under "data" whose "val" a keyed query returns, while
     * DATA_KEY instead selects parseDataResponse.
     */
    private static final String PAY_USER_LAYER_KEY = "PAY_USER_LAYER_OUT_V1";
    private static final String CAMPAIGN_KEY = "SCTYPE_CAMPAIGN_OUT";
    private static final String AD_USER_LAYER_KEY = "AD_USER_LAYER_OUT_V1";
    private static final String DL_PARAMS_KEY = "DL_PARAMS";

    /**
     * Each request field holds only the latest request; a new call replaces it without stopping
     * the one already posted.
     */
    PayUserLayerDataRequest payUserLayerRequest;

    UserAdLayerDataRequest userAdLayerRequest;

    UserIdTask userIdTask;

    ConversionDataRequest conversionRequest;

    UserDlLayerDataRequest userDlLayerRequest;

    AbTestDataRequest abTestRequest;

    private GetUerIdListener userIdListener;

    FirebaseIdTask firebaseIdTask;
    AfidTask afidTask;

    SdkConfigRequest appDataRequest;

    /**
     * The FirebaseIdTask is built once with the first firebaseId, and later ids are ignored. Calls
     * made while it runs do nothing.
     */
    public void sendFirebaseId(String firebaseId) {
        if (firebaseIdTask == null || !firebaseIdTask.isRunning()) {
            if (firebaseIdTask == null) {
                firebaseIdTask = new FirebaseIdTask(firebaseId);
            }
            // The callback is set again on every start, so a reused task reports to a new
            // EmptyResultCallback.
            firebaseIdTask.setCallback(new EmptyResultCallback(this));
            firebaseIdTask.post();
        }
    }

    /**
     * Dropping the task makes the next requestUserId build a new UserIdTask instead of reposting
     * the old one.
     */
    public void clearUserIdTask() {
        if (userIdTask != null) {
            userIdTask = null;
        }
    }

    public void clearAppDataRequest() {
        if (appDataRequest != null) {
            appDataRequest = null;
        }
    }

    public void sendAfId(String afid) {
        if (TextUtils.isEmpty(afid)) {
            SdkLogger.warn("afid should not be null");
            return;
        }
        // Unlike sendFirebaseId, a new AfidTask is built on every start, so the latest afid is
        // sent; calls made during a run are dropped.
        if (afidTask == null || !afidTask.isRunning()) {
            afidTask = new AfidTask(afid);
            afidTask.setCallback(new EmptyResultCallback(this));
            afidTask.post();
        }
    }

    public void clearUserIdListener() {
        if (userIdListener != null) {
            userIdListener = null;
        }
    }

    private void parseDataResponse(String responseBody, ResultListener listener) throws JSONException {
        JSONObject responseJson = new JSONObject(responseBody);
        // optInt yields 0 when the code field is absent, so such a reply fails with the 30001
        // message followed by " : 0".
        int status = responseJson.optInt(ParamKeys.RESPONSE_CODE_KEY);
        if (status != 200) {
            listener.onFail(ErrorMessages.getMessage(30001) + " : " + status);
        } else {
            if (!responseJson.has(DATA_KEY)) {
                listener.onFail(ErrorMessages.getMessage(90004));
                return;
            }
            // data is read as a string and parsed again, so it must hold JSON object text.
            JSONObject data = new JSONObject(responseJson.getString(DATA_KEY));
            // "ab" is read before onSuccess, so a reply without it fails through the adapter alone.
            AbTestHolder.abValue = data.getString("ab");
            listener.onSuccess(data.toString());
        }
    }

    /**
     * Expects a reply whose code field is 200 and whose data holds an entry under key with a "val"
     * inside. A missing data or a missing key gives 90004, and a missing val gives 99999.
     */
    private void parseKeyedResponse(String responseBody, String key, ResultListener listener) throws JSONException {
        JSONObject responseJson = new JSONObject(responseBody);
        int status = responseJson.optInt(ParamKeys.RESPONSE_CODE_KEY);
        if (status != 200) {
            listener.onFail(ErrorMessages.getMessage(30001) + " : " + status);
        } else {
            if (!responseJson.has(DATA_KEY)) {
                listener.onFail(ErrorMessages.getMessage(90004));
                return;
            }
            JSONObject data = new JSONObject(responseJson.getString(DATA_KEY));
            if (!data.has(key)) {
                listener.onFail(ErrorMessages.getMessage(90004));
                return;
            }
            JSONObject keyData = new JSONObject(data.getString(key));
            if (!keyData.has("val")) {
                listener.onFail(ErrorMessages.getMessage(99999));
            } else {
                String val = keyData.getString("val");
                listener.onSuccess(val);
            }
        }
    }

    /**
     * Reuses one UserIdTask until clearUserIdTask runs. The callback is replaced on each start,
     * and a call made during a run neither posts nor calls back.
     */
    public void requestUserId(HttpCallback callback) {
        try {
            if (userIdTask == null || !userIdTask.isRunning()) {
                if (userIdTask == null) {
                    userIdTask = new UserIdTask();
                }
                userIdTask.setCallback(callback);
                userIdTask.post();
            }
        } catch (Throwable throwable) {
            // Any throwable from building or posting the task becomes onFailure with code 0.
            callback.onFailure(throwable.getMessage(), 0);
        }
    }

    /**
     * A null argument is ignored, so only clearUserIdListener removes a listener.
     */
    public void setUserIdListener(GetUerIdListener userIdListener) {
        if (userIdListener != null) {
            this.userIdListener = userIdListener;
        }
    }

    public void requestConversionData(String content, ResultListener listener) {
        // Without a listener there is nothing to report to, so the call only logs.
        if (listener == null) {
            SdkLogger.warn("AFConversionDataResultListener should not be null");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            String msg = ErrorMessages.getMessage(90001);
            SdkLogger.warn(msg);
            listener.onFail(msg);
            return;
        }
        // This is a plain substring test, so the content need not be valid JSON to pass.
        if (!content.contains("af_status")) {
            String msg = ErrorMessages.getMessage(90002);
            SdkLogger.warn(msg);
            listener.onFail(msg);
            return;
        }
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.log("orignal conversion data " + content);
        }
        // The content is passed through EventBuilder.limitLength before it is sent; the debug log
        // above shows the text as received.
        String limitLength = EventBuilder.limitLength(content);
        conversionRequest = new ConversionDataRequest(limitLength);
        conversionRequest.setCallback(new ResultAdapter(listener, CAMPAIGN_KEY));
        conversionRequest.post();
    }

    public void requestAbTestData(String userId, UserAbTestDataListener listener) {
        if (listener == null) {
            SdkLogger.warn("UserAbTestDataListener should not be null");
            return;
        }
        // userId is not checked here. DATA_KEY routes the reply to parseDataResponse.
        abTestRequest = new AbTestDataRequest(userId);
        abTestRequest.setCallback(new ResultAdapter(listener, DATA_KEY));
        abTestRequest.post();
    }

    /**
     * Reuses one SdkConfigRequest until clearAppDataRequest, like requestUserId, and hands the
     * caller's callback to the request with no ResultAdapter parsing.
     */
    public void requestAppData(HttpCallback callback) {
        if (appDataRequest == null || !appDataRequest.isRunning()) {
            if (appDataRequest == null) {
                appDataRequest = new SdkConfigRequest();
            }
            appDataRequest.setCallback(callback);
            // Registered on every start that is not skipped. onNetworkChanged does nothing.
            ConnectivityMonitor.getInstance().addListener(this);
            appDataRequest.post();
        }
    }

    /**
     * Takes no input; PAY_USER_LAYER_KEY picks the val returned to the listener.
     */
    public void requestPayUserLayer(PayUserLayerDataListener listener) {
        if (listener == null) {
            SdkLogger.warn("PayUserLayerDataListener should not be null");
            return;
        }
        payUserLayerRequest = new PayUserLayerDataRequest();
        payUserLayerRequest.setCallback(new ResultAdapter(listener, PAY_USER_LAYER_KEY));
        payUserLayerRequest.post();
    }

    public void requestUserAdLayer(UserAdLayerDataListener listener) {
        if (listener == null) {
            SdkLogger.warn("UserAdLayerDataListener should not be null");
            return;
        }
        userAdLayerRequest = new UserAdLayerDataRequest();
        userAdLayerRequest.setCallback(new ResultAdapter(listener, AD_USER_LAYER_KEY));
        userAdLayerRequest.post();
    }

    /**
     * Runs the same checks as requestConversionData, but returns the reply's DL_PARAMS entry.
     */
    public void requestUserDlLayer(String content, UserDlLayerDataListener listener) {
        if (listener == null) {
            SdkLogger.warn("UserDlLayerDataListener should not be null");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            String msg = ErrorMessages.getMessage(90001);
            SdkLogger.warn(msg);
            listener.onFail(msg);
            return;
        }
        if (!content.contains("af_status")) {
            String msg = ErrorMessages.getMessage(90002);
            SdkLogger.warn(msg);
            listener.onFail(msg);
            return;
        }
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.log("orignal conversion data " + content);
        }
        String limitLength = EventBuilder.limitLength(content);
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.log("encode conversion data " + limitLength);
        }
        userDlLayerRequest = new UserDlLayerDataRequest(limitLength);
        userDlLayerRequest.setCallback(new ResultAdapter(listener, DL_PARAMS_KEY));
        userDlLayerRequest.post();
    }

    @Override
    public void onNetworkChanged(boolean isConnected, boolean isWifi) {

    }

    /**
     * Turns HttpCallback results into ResultListener calls, and key chooses the parser. An
     * exception thrown by onSuccess is also caught and reported through onFail.
     */
    private class ResultAdapter implements HttpCallback {
        private ResultListener listener;
        private String key;

        public ResultAdapter(ResultListener listener, String key) {
            this.listener = listener;
            this.key = key;
        }

        @Override
        public void onResponse(String responseBody, int httpCode) {
            try {
                // When the request is a BaseHttpPoster, a non-200 code normally arrives through
                // onFailure instead, since only a 200 reads a body.
                if (httpCode != 200) {
                    listener.onFail(ErrorMessages.getMessage(httpCode) + " : " + httpCode);
                } else {
                    if (key.equals(DATA_KEY)) {
                        parseDataResponse(responseBody, listener);
                    } else {
                        parseKeyedResponse(responseBody, key, listener);
                    }
                }
            } catch (Exception e) {
                // JSON errors end here as a 99999 failure, including a data reply without "ab".
                listener.onFail(ErrorMessages.getMessage(99999) + " : " + e.getMessage());
            }
        }

        @Override
        public void onFailure(String reason, int code) {
            // For example, BaseHttpPoster's no-network path gives the 10004 message followed by "
            // code :10004 : no network".
            listener.onFail(ErrorMessages.getMessage(code) + " code :" + code + " : " + reason);
        }
    }
}
