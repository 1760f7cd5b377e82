/*
 * Turns the server's user-id reply into controller state. A successful JSON reply broadcasts the
 * id inside the app, records whether the reply's own status code was 200, logs an event, stores
 * the id on the controller with an empty reason and runs the callback. A reply marked
 * unsuccessful, unparsable JSON and a transport failure each store an empty id with a reason
 * instead.
 */
package analysis.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.SdkApi;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;

import org.json.JSONObject;

import app.net.request.HttpCallback;
import app.login.constants.ParamKeys;

/**
 * Handles the user-id reply. The data requester is stopped first on every outcome.
 */
class UserIdResponseHandler implements HttpCallback {

    /**
     * Run only after a successful reply; never on failure, an error reply or an empty body.
     */
    final AnalysisController.UserIdCallback callback;
    UserIdResponseHandler(AnalysisController.UserIdCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(String response, int statusCode) {
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.debug("UserId onHttpRequestCompleted: " + response);
        }
        AnalysisController.getInstance().dataRequester.clearUserIdTask();
        // A null or empty body does nothing beyond clearing the task: no id is stored and the
        // callback is not run.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean success = jsonObject.getBoolean(ParamKeys.KEY_SUCCESS);
                if (success) {
                    String userId = jsonObject.getString(ParamKeys.KEY_USER_ID);
                    Context context = AnalysisController.getInstance().getContext();
                    // Publish the user id to receivers inside this app only
                    context.sendBroadcast(
                            new Intent(ParamKeys.ACTION_USER_ID_RESULT)
                                    .setPackage(context.getPackageName())
                                    .putExtra(ParamKeys.EXTRA_USER_ID, userId));

                    if (!PreferenceStore.isInitialized()) {
                        PreferenceStore.init(context);
                    }
                    // Read from the JSON, not the HTTP code passed in: 200 stores "1", and 500
                    // stores "0". A missing field throws after the broadcast has gone out, so the
                    // catch then stores an empty id.
                    int sendStatusCode = jsonObject.getInt(ParamKeys.KEY_STATUS_CODE);
                    PreferenceStore.putString(ParamKeys.KEY_SEND_STATUS, sendStatusCode == 200 ? "1" : "0");
                    SdkApi.logEvent(ParamKeys.EVENT_USER_ID, ParamKeys.LABEL_SUCCESS);
                    AnalysisController.getInstance().setUserId(userId, "");

                    callback.afterUserIdSuccess();
                } else {
                    AnalysisController.getInstance().setUserId("", "json has error");
                    SdkApi.logEvent(ParamKeys.EVENT_USER_ID, ParamKeys.LABEL_JSON_ERROR);
                }
            } catch (Exception e) {
                // Missing keys and wrong value types end up here too, and the exception message
                // becomes the stored reason.
                AnalysisController.getInstance().setUserId("", "json has error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String response, int statusCode) {
        AnalysisController.getInstance().dataRequester.clearUserIdTask();
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.debug("UserId onHttpRequestFail: " + response);
        }
        AnalysisController.getInstance().setUserId("", response);
    }
}
