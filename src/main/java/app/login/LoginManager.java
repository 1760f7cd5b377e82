/*
 * Logins of several kinds are queued onto the analysis controller's handler. There they become a
 * parameter map of device data plus login fields, which a TraceRequest sends to an account service
 * as a POST. The public entry points only post a runnable, which calls dispatchLogin or
 * doCommonLogin; these keep at most one pending request per login type. tryRetryRequest decides
 * each step: wait for a user id, schedule a send, or give up and report failure. TraceRequest
 * re-enters it on network and user-id events, and onResponse informs the ALYLogin listener and
 * logs a status event.
 */
package app.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.SdkApi;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.statistics.BuildConfig;

import app.login.constants.ParamKeys;
import analysis.controller.AnalysisController;
import app.net.request.BaseGetTask;
import app.net.request.HttpCallback;
import app.network.connectivity.ConnectivityMonitor;
import app.network.connectivity.NetworkChangeListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LoginManager {
    /**
     * Created on the first dispatch and keyed by login type. Entries leave when a response
     * arrives, when tryRetryRequest gives up, or when putPending replaces them.
     */
    private Map<String, TraceRequest> pendingRequests;

    private static LoginManager sInstance;

    /**
     * Lazily creates the single shared instance, taking the class lock only while the field is
     * still null.
     */
    public static LoginManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * 登陆
     */
    final void dispatchLogin(String loginType, String account, String token) {
        // The device parameters need a context, so without one the login is dropped after an error
        // log.
        Context mContext = AnalysisController.getInstance().getContext();
        if (mContext == null) {
            SdkLogger.error("The  TASDK is not inited, the context can't be null,please init again.");
            return;
        }

        // If a request of this type is pending and tryRetryRequest moves it forward (waiting for a
        // user id or a scheduled send), the new account and token are ignored. Otherwise, for
        // example when the old request is running or the network is down, a fresh request replaces
        // it.
        if (pendingRequests != null) {
            TraceRequest retryingRequest = pendingRequests.get(loginType);
            if (retryingRequest != null && tryRetryRequest(retryingRequest)) {
                return;
            }
        }


        HashMap paramsMap = buildLoginParams(loginType, account, token, mContext);

        // The constructor already registers for network changes, so a send that cannot start now
        // is tried again once the network comes back.
        TraceRequest traceRequest = new TraceRequest(paramsMap, loginType);
        if (pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap<>();
        }
        putPending(loginType, traceRequest);

        // The result is ignored: false means the request is running, is waiting for the network,
        // or has just been given up and reported as failed.
        tryRetryRequest(traceRequest);
    }


    /**
     * Same flow as dispatchLogin, but it also sends a sex value and caller extras. A pending
     * request of the type that tryRetryRequest moves forward still wins over these new values.
     */
    final void doCommonLogin(String loginType, String token, String sex,
                             String birthday, Map<String, String> loginExtra) {
        Context mContext = AnalysisController.getInstance().getContext();
        if (mContext == null) {
            SdkLogger.error("The  TASDK is not inited, the context can't be null,please init again.");
            return;
        }

        if (pendingRequests != null) {
            TraceRequest retryingRequest = pendingRequests.get(loginType);
            if (retryingRequest != null && tryRetryRequest(retryingRequest)) {
                return;
            }
        }


        HashMap paramsMap = buildLoginParams(loginType, birthday, token, mContext);
        // A null or empty sex is stored as an empty string under the extra key.
        String actualSex = TextUtils.isEmpty(sex) ? "" : sex;
        paramsMap.put(ParamKeys.PARAM_EXTRA, actualSex);

        // Extras are copied after the built-in fields, so one with the same name overwrites that
        // field. Entries with a null or empty name are skipped, and values are copied as given,
        // null included.
        if (loginExtra != null && !loginExtra.isEmpty()) {
            for (Map.Entry<String, String> entry : loginExtra.entrySet()) {
                String paramName = entry.getKey();
                if (TextUtils.isEmpty(paramName)) {
                    continue;
                }
                paramsMap.put(paramName, entry.getValue());
            }
        }

        TraceRequest traceRequest = new TraceRequest(paramsMap, loginType);
        if (pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap<>();
        }
        putPending(loginType, traceRequest);

        tryRetryRequest(traceRequest);
    }

    /**
     * 通用登陆模式.
     *
     * @param loginType  登陆类型
     * @param userId     用户ID
     * @param loginToken 登陆token
     */
    public void commonLogin(String loginType, String loginToken, String userId) {
        // A null or empty type is only logged at debug level and the call is dropped.
        if (TextUtils.isEmpty(loginType)) {
            String errorMsg = "commonLogin(), type can't be null and empty.";
            SdkLogger.debug(errorMsg);
            return;
        }
        // Each public login only posts work to the controller's handler and returns at once; with
        // no handler the login is dropped without a log.
        Handler mHandler = AnalysisController.getInstance().getHandler();
        if (mHandler == null) {
            return;
        }
        // userId fills the account slot of the task, so it is sent as the account parameter.
        mHandler.post(new CommonLoginTask(this, loginType, userId, loginToken));
    }

    /**
     * Facebook模式
     *
     * @param facebookToken
     * @param sex
     * @param birthday
     */
    public void facebookLogin(String facebookToken, String sex, String birthday) {
        Handler mHandler = AnalysisController.getInstance().getHandler();
        if (mHandler == null) {
            return;
        }
        // The birthday is passed as the account value.
        mHandler.post(new FacebookLoginRunnable(this, birthday, facebookToken));
    }

    /**
     * Guest模式
     *
     * @param loginToken
     */
    public void guestLogin(String loginToken) {
        Handler mHandler = AnalysisController.getInstance().getHandler();
        if (mHandler == null) {
            return;
        }
        mHandler.post(new GuestLoginRunnable(this, loginToken));
    }

    /**
     * 门户账号登陆
     *
     * @param loginToken
     * @param birth
     */
    public void portalLogin(String loginToken, String birth) {
        Handler mHandler = AnalysisController.getInstance().getHandler();
        if (mHandler == null) {
            return;
        }
        // birth is passed as the account value.
        mHandler.post(new PortalLoginRunnable(this, birth, loginToken));
    }


    /**
     * 账号登陆
     *
     * @param loginToken
     * @param birth
     */
    public void accountLogin(String loginToken, String birth) {
        Handler mHandler = AnalysisController.getInstance().getHandler();
        if (mHandler == null) {
            return;
        }
        // As with the portal login, birth becomes the account value.
        mHandler.post(new AccountLoginRunnable(this, birth, loginToken));
    }


    /**
     * 通用登陆模式,带附加字段.
     *
     * @param loginType  登陆类型
     * @param loginToken 登陆token
     * @param loginExtra 登录过程中自定义部分参数
     */
    public void commonLoginWithParams(String loginType, String loginToken, String sex, String birthday, Map<String, String> loginExtra) {
        Handler mHandler = AnalysisController.getInstance().getHandler();
        if (mHandler == null) {
            return;
        }
        // The extras map is passed along without a copy.
        mHandler.post(new CommonLoginRunnable(this, loginType, loginToken, sex, birthday, loginExtra));
    }


    @Deprecated
    private void loginLegacy(String loginType, String account, String token, Map<String, String> extInfo) {
        Context mContext = AnalysisController.getInstance().getContext();
        if (mContext == null) {
            SdkLogger.error("The  TASDK is not inited, the context can't be null,please init again.");
            return;
        }

        if (pendingRequests != null) {
            TraceRequest retryingRequest = pendingRequests.get(loginType);
            if (retryingRequest != null && tryRetryRequest(retryingRequest)) {
                return;
            }
        }
        HashMap paramsMap = buildLoginParams(loginType, account, token, mContext);
        if (extInfo != null && extInfo.size() > 0) {
            JSONObject object = new JSONObject(extInfo);
            try {
                String extInfoEncoded = URLEncoder.encode(object.toString(), "UTF-8");
                paramsMap.put("extInfo", extInfoEncoded);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        TraceRequest traceRequest = new TraceRequest(paramsMap, loginType);
        if (pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap<>();
        }
        putPending(loginType, traceRequest);

        tryRetryRequest(traceRequest);
    }


    /**
     * The request takes any older one's place for its type; the older one stops listening for the
     * network.
     */
    private void putPending(String loginType, TraceRequest traceRequest) {
        TraceRequest replaced = pendingRequests.put(loginType, traceRequest);
        if (replaced != null) {
            ConnectivityMonitor.getInstance().removeListener(replaced);
        }
    }

    /**
     * Starts from the map DeviceInfo returns and adds the login fields on top, so any device key
     * with the same name is overwritten. The user id comes from the controller's current user
     * info; if it is null or empty, tryRetryRequest waits for one before sending. The version code
     * becomes a string by concatenation, and the coordinates are always the text 0.0.
     */
    private HashMap<String, String> buildLoginParams(String loginType, String account, String token, Context mContext) {
        HashMap paramsMap = DeviceInfo.getDeviceParams(mContext);
        paramsMap.put(ParamKeys.PARAM_PACKAGE_NAME, mContext.getPackageName());
        paramsMap.put(ParamKeys.PARAM_TOKEN, token);
        paramsMap.put(ParamKeys.PARAM_LOGIN_TYPE, loginType);
        paramsMap.put(ParamKeys.PARAM_ACCOUNT, account);
        paramsMap.put(ParamKeys.PARAM_SDK_TYPE, ParamKeys.SDK_TYPE_VALUE);
        paramsMap.put(ParamKeys.PARAM_USER_ID, AnalysisController.getInstance().getUserInfo().userId);
        paramsMap.put(ParamKeys.PARAM_SDK_VERSION, BuildConfig.VERSION_NAME);
        paramsMap.put(ParamKeys.PARAM_VERSION_CODE, "" + DeviceUtils.getVersionCode(mContext));
        paramsMap.put(ParamKeys.PARAM_COORDINATES, "0.0");
        return paramsMap;
    }


    /**
     * Moves a request one step and returns true only when it is now waiting for a user id or has a
     * send scheduled. A running request is left alone and gets false.
     */
    private boolean tryRetryRequest(TraceRequest retryingRequest) {
        if (retryingRequest == null) {
            return false;
        }
        if (!retryingRequest.isRunning()) {
            // Without a user id it registers for one, and onSuccess later re-enters here.
            if (!retryingRequest.hasUserId()) {
                retryingRequest.registerUserIdListener();
                return true;
            } else {
                // With the network down it returns false and the request stays pending; its
                // network listener calls back here once the network is up.
                if (AnalysisController.getInstance().isNetworkAvailable()) {
                    if (retryingRequest.shouldRetry()) {
                        retryingRequest.scheduleRetry();
                        return true;
                    } else {
                        // Once shouldRetry refuses, the request is removed, stops listening, and a
                        // failed status is logged for its type.
                        pendingRequests.remove(retryingRequest.key);
                        ConnectivityMonitor.getInstance().removeListener(retryingRequest);
                        reportLoginStatus(retryingRequest.key, false);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Logs a login-status event carrying the login type and 1 for success or 0 for failure.
     */
    private void reportLoginStatus(String type, boolean success) {
        String eventName = ParamKeys.EVENT_LOGIN_STATUS;
        HashMap<String, String> customParams = new HashMap<>(2);
        customParams.put(ParamKeys.PARAM_LOGIN_KEY, type);
        String status = null;
        if (success) {
            status = "1";
        } else {
            status = "0";
        }
        customParams.put(ParamKeys.PARAM_LOGIN_STATUS, status);
        SdkApi.logEvent(eventName, customParams);
    }


    /**
     * Registers for network changes on creation. It stays registered until onResponse stops
     * retrying, its retries run out in tryRetryRequest, or a new request of its type replaces it.
     */
    private class TraceRequest extends BaseGetTask implements NetworkChangeListener, GetUerIdListener, HttpCallback {
        /**
         * The map built by buildLoginParams; onSuccess writes the user id into it, so later sends
         * carry that id.
         */
        Map<String, String> params;
        /**
         * The login type: the key in pendingRequests and the name given to the ALYLogin listener
         * and the status event.
         */
        String key;

        TraceRequest(Map params, String loginKey) {
            this.params = params;
            this.key = loginKey;

            // Listening starts before the request enters pendingRequests; putPending,
            // tryRetryRequest and onResponse remove the listener when they drop the request.
            ConnectivityMonitor.getInstance().addListener(this);
            // The request is its own HTTP callback, so the onResponse and onFailure below receive
            // its results.
            setCallback(this);
        }

        @Override
        public void onNetworkChanged(boolean isAvailable, boolean isWifi) {
            // Only a change to available matters, and tryRetryRequest does nothing if a send is in
            // progress.
            if (isAvailable) {
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.debug("LoginAccount after network ok, try do again!");
                }
                tryRetryRequest(this);
            }
        }


        @Override
        public String getUrl() {
            return "https://account.example/v1.0/account/trace";
        }

        @Override
        public Map getParams() {
            return params;
        }

        @Override
        public boolean isPost() {
            return true;
        }

        @Override
        public boolean allowNullParams() {
            return false;
        }

        @Override
        public String getContentType() {
            return DeviceInfo.getDeviceId(AnalysisController.getInstance().getContext());
        }

        /**
         * True only when params holds a user-id value that is neither null nor empty.
         */
        boolean hasUserId() {
            if (params != null && params.containsKey(ParamKeys.PARAM_USER_ID)) {
                return !TextUtils.isEmpty(params.get(ParamKeys.PARAM_USER_ID));
            }
            return false;
        }

        void registerUserIdListener() {
            SdkApi.registGetUserIdListener(this);
        }

        /**
         * Counts the attempt and starts it 50 ms later on a timer thread, so a call from
         * onResponse runs after the current attempt has finished.
         */
        void scheduleRetry() {
            incRetryCount();
            // A daemon timer does not keep the process alive, and run cancels it so its thread
            // ends after this one task.
            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    start();
                }
            }, 50L);
        }

        @Override
        public void onFail(String errInfo) {
            // A failed lookup is only logged: the listener stays registered, and the request is
            // neither sent nor dropped.
            SdkLogger.debug(" getuser fail :" + errInfo);
        }

        @Override
        public void onSuccess(String userId) {
            // With the id stored and the listener removed, tryRetryRequest can now schedule the
            // send if the network is up.
            if (params != null) {
                params.put(ParamKeys.PARAM_USER_ID, userId);
                SdkApi.unregistGetUserIdListener(this);
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.debug("LoginAccount after userid ok, try do again!");
                }
                tryRetryRequest(this);
            }
        }

        @Override
        public boolean shouldRetry() {
            // Allows a retry while fewer than 5 have run (counts 0 to 4) and the network is up.
            boolean isAutoRetry = getRetryCount() < 5
                    && AnalysisController.getInstance().isNetworkAvailable();
            return isAutoRetry;
        }

        @Override
        public void onFailure(String errorInfo, int retryCount) {
            if (ALYLogin.getLoginListener() != null) {
                ALYLogin.getLoginListener().onFail(key, errorInfo);
            }
        }

        @Override
        public void onResponse(String result, int retryCount) {
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.debug("LoginAccount onHttpRequestCompleted: " + result);
            }

            // The entry goes before parsing, so a retry scheduled below runs outside
            // pendingRequests. A new login of the same type then builds its own request instead of
            // reusing this one.
            pendingRequests.remove(key);

            // A usable response is parsed; an unusable one is parsed only once no retry is left
            if (!TextUtils.isEmpty(result) && !result.startsWith(ParamKeys.RESPONSE_PREFIX_HTML)
                    && !result.startsWith(ParamKeys.RESPONSE_PREFIX_ERROR) && !"null".equals(result) || !shouldRetry()) {
                // Since && binds tighter than ||, the test is all four checks passing, or no retry
                // left. A body that is not a JSON object makes the constructor throw, and the
                // catch reports it through onFail.
                boolean success = false;
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt(ParamKeys.RESPONSE_CODE_KEY);
                    // Success needs both code 200 and the expected message. A 200 with any other
                    // message calls no listener and still counts as a failure below.
                    if (code == 200) {
                        String message = object.optString("message");
                        if (message != null && message.equals(ParamKeys.RESPONSE_SUCCESS_MESSAGE)) {
                            success = true;
                            if (ALYLogin.getLoginListener() != null) {
                                ALYLogin.getLoginListener().onSuccess(key);
                            }
                        }
                    } else {
                        // Any other code, including 0 when the key is missing, goes out as
                        // code:result; for example a 500 gives the text 500: followed by the body.
                        if (ALYLogin.getLoginListener() != null) {
                            ALYLogin.getLoginListener().onFail(key, code + ":" + result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ALYLogin.getLoginListener() != null) {
                        ALYLogin.getLoginListener().onFail(key, e.getMessage());
                    }
                }

                // A failed attempt with retries left is sent again 50 ms later and keeps its
                // network listener. Otherwise listening stops and the final status is logged once.
                if (!success && shouldRetry()) {
                    scheduleRetry();
                    return;
                }
                ConnectivityMonitor.getInstance().removeListener(this);

                reportLoginStatus(key, success);
                return;
            }
            // Reached only for an unusable body while shouldRetry still holds, so the request is
            // sent again without parsing.
            scheduleRetry();
        }
    }
}
