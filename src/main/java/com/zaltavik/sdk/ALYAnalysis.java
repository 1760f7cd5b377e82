/*
 * Static entry point of the analytics SDK; most methods forward straight to SdkApi. initWithZone
 * hands SdkApi a callback. After init it notifies InstallConfig on success, then reports the
 * result once to the stored listener and clears it. While init runs it sends the install report
 * unless a stored flag shows it was sent. openAlyAutoDuration registers a lifecycle listener once
 * per process, and setAlyAutoDurationParam passes its values to DurationReport only after that.
 */
package com.zaltavik.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.InitCallback;
import com.zaltavik.analysis.sdk.api.SdkApi;
import com.zaltavik.analysis.utils.AppUtils;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.duration.DurationReport;
import com.zaltavik.statistics.BuildConfig;
import com.statistics.channel.ChannelReporter;

import java.util.List;
import java.util.Map;

import app.login.constants.ParamKeys;
import analysis.controller.AnalysisController;
import app.install.config.InstallConfig;
import app.network.report.ReportUrls;

public class ALYAnalysis {

    /**
     * Holds at most one pending init listener. Only the five-argument initWithZone sets it, and it
     * is cleared after its single callback.
     */
    private static TasdkinitializdListener mInitListener;

    //默认没有打开自动时长上传
    private static boolean hasOpenAutoDuration = false;

    /**
     * Adds no methods of its own; it only names the listener type the init overloads accept.
     */
    public interface TasdkinitializdListener extends GetUerIdListener {
    }

    /**
     * @param context
     * @param appId
     * @param appKey
     * @param listener  结果回调
     */
    public static void init(Context context, String appId, String appKey, TasdkinitializdListener listener) {

        // Passes zone 0 and goes through the listener-storing overload.
        initWithZone(context, appId, appKey, 0, listener);
    }

    /**
     * @param context
     * @param appId
     * @param appKey
     */
    public static void init(Context context, String appId, String appKey) {

        initWithZone(context, appId, appKey, 0);
    }

    /**
     * @param context
     * @param appId
     * @param appKey
     * @param zone
     */
    public static void initWithZone(Context context, String appId, String appKey, int zone) {
        SdkApi.init(context, appId, appKey, new InitCallback() {
            @Override
            public boolean isApkPromotion() {
                return false;
            }

            @Override
            public void doSomethingAfterInit(boolean initSuccess,String errorMsg) {
                // A failed init skips InstallConfig. On success it runs before the app's listener
                // is called.
                if (initSuccess) {
                    InstallConfig.onInitSuccess();
                }
                if (mInitListener != null){
                    if (initSuccess) {
                        // onSuccess also receives errorMsg, the same string SdkApi passed along
                        // with the result.
                        mInitListener.onSuccess(errorMsg);
                    } else {
                        mInitListener.onFail(errorMsg);
                    }
                    // Clearing makes each stored listener fire once. A later init without a
                    // listener then reports to no one.
                    mInitListener = null;
                }
            }

            @Override
            public void doBackgroundOnIniting(String referrer, String userId) {
                // getBoolean defaults to false, including while PreferenceStore is not
                // initialized, so in that case the report is attempted.
                if (!PreferenceStore.getBoolean(ReportUrls.INSTALL_REPORT_KEY)) {
                    // ChannelReporter is used only when the referrer client class, checked by name
                    // through AppUtils, is on the classpath.
                    if (AppUtils.hasClass(ParamKeys.REFERRER_CLIENT_CLASS)) {
                        //初始化的时候去上安装上报逻辑
                        ChannelReporter.send();
                    } else {
                        SdkLogger.info("===> install referrer miss REFERRER_CLIENT_CLASS or not gaid ");
                    }
                } else {
                    SdkLogger.info("===> install referrer has be sent. ");
                }
            }
        });
    }

    /**
     * @param context
     * @param appId
     * @param appKey
     * @param zone
     * @param listener  结果回调
     */
    public static void initWithZone(Context context, String appId, String appKey, int zone, TasdkinitializdListener listener) {
        // Only a non-null listener replaces the stored one, so passing null leaves an earlier
        // listener waiting.
        if (listener != null){
            mInitListener = listener;
        }
        initWithZone(context, appId, appKey, zone);
    }

    /**
     * 实时日志
     *
     * @param value
     */
    public static void log(String value) {

        // Sends a real-time event with a single value. The overloads below differ only in payload
        // shape: key and value, a list of maps, or one map.
        SdkApi.logEvent(value);
    }

    /**
     * 实时日志
     *
     * @param value
     */
    @Deprecated
    public static void log(Context context, String value) {

        // The Context is ignored, so this behaves exactly like log(String).
        SdkApi.logEvent(value);
    }

    /**
     * 实时日志
     *
     * @param key
     * @param value
     */
    public static void log(String key, String value) {

        SdkApi.logEvent(key, value);
    }

    /**
     * 实时日志
     *
     * @param key
     * @param value
     */
    @Deprecated
    public static void log(Context context, String key, String value) {

        // Context ignored; same as log(String, String).
        SdkApi.logEvent(key, value);
    }

    /**
     * 实时日志
     *
     * @param key
     * @param mapList key-value
     */
    public static void log(String key, List<Map<String, String>> mapList) {

        SdkApi.logEvent(key, mapList);
    }

    /**
     * 实时日志
     *
     * @param key
     * @param mapList key-value
     */
    @Deprecated
    public static void log(Context context, String key, List<Map<String, String>> mapList) {

        // Context ignored; same as the list-of-maps overload without it.
        SdkApi.logEvent(key, mapList);
    }

    /**
     * 实时日志
     *
     * @param key
     * @param mapValue key-value
     */
    public static void log(String key, Map<String, String> mapValue) {

        SdkApi.logEvent(key, mapValue);
    }

    /**
     * 实时日志
     *
     * @param key
     * @param mapValue key-value
     */
    @Deprecated
    public static void log(Context context, String key, Map<String, String> mapValue) {

        // Context ignored; same as the single-map overload without it.
        SdkApi.logEvent(key, mapValue);
    }

    /**
     * 统计自定义事件
     *
     * @param eventId 自定议事件
     */
    public static void count(String eventId) {

        SdkApi.count(eventId);
    }

    /**
     * 统计自定义事件
     *
     * @param eventId 自定议事件
     */
    public static void count(Context context, String eventId) {

        // Context ignored; same as count(String).
        SdkApi.count(eventId);
    }


    /**
     * 设置extra信息
     *
     * @param extra 其他信息
     */
    @Deprecated
    public static void setExtra(Context context, Map<String, String> extra) {

        // Context ignored; same as setExtra(Map).
        SdkApi.setExtra(extra);
    }

    /**
     * 设置extra信息
     *
     * @param extra 其他信息
     */
    public static void setExtra(Map<String, String> extra) {

        SdkApi.setExtra(extra);
    }

    /**
     * 清空extra信息
     */
    public static void clearExtra() {

        SdkApi.clearExtra();
    }

    /**
     * 获取extra信息
     */
    public static Map<String, String> getExtraMap() {

        return SdkApi.getExtraMap();
    }

    public static void unRegistInitListener() {

    }

    @Deprecated
    public static String getUserId(Context context) {

        // The Context is unused; this simply returns getUserId().
        return getUserId();
    }

    public static String getUserId() {

        return SdkApi.getUserId();
    }

    public static String getOpenId(Context context) {

        // This getOpenId variant passes its Context through to SdkApi; the no-argument one does
        // not.
        return SdkApi.getOpenId(context);
    }

    @Deprecated
    public static String getOpenId() {

        return SdkApi.getOpenId();
    }

    /**
     * 获取产品ID
     */

    public static String getProductId() {

        return SdkApi.getProductId();
    }

    /**
     * 获取DeviceID
     */
    public static String getDid(Context context) {
        return SdkApi.getDid(context);
    }

    /**
     * 获取AndroidID
     */
    public static String getAid(Context context) {
        return SdkApi.getAid(context);
    }

    public static String getProductId(Context context) {
        // Context ignored; same as getProductId().
        return SdkApi.getProductId();
    }

    public static void registGetUserIdListener(GetUerIdListener listener) {
        // The listener is kept by SdkApi until it is passed to unregistGetUserIdListener.
        SdkApi.registGetUserIdListener(listener);
    }

    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        SdkApi.unregistGetUserIdListener(listener);
    }

    /**
     * 获取归因数据
     *
     * @param extraMap 额外数据
     * @param listener 监听
     */
    public static void getConversionData(Map<String, Object> extraMap, AFConversionDataResultListener listener) {
        // Results come back through the listener, not a return value. The playerId overload below
        // takes the same path.
        SdkApi.getConversionData(extraMap, listener);
    }

    /**
     * 获取归因数据
     *
     * @param playerId
     * @param listener 监听
     */
    public static void getConversionData(String playerId, AFConversionDataResultListener listener) {
        SdkApi.getConversionData(playerId, listener);
    }

    /**
     * 获取DL数据
     *
     * @param extraMap 额外数据
     * @param listener 监听
     */
    public static void getDLData(Map<String, Object> extraMap, UserDlLayerDataListener listener) {
        // Like getConversionData, each overload keys the request either by an extra map or by
        // playerId.
        SdkApi.getUserDlLayerData(extraMap, listener);
    }

    /**
     * 获取DL数据
     *
     * @param playerId
     * @param listener 监听
     */
    public static void getDLData(String playerId, UserDlLayerDataListener listener) {
        SdkApi.getUserDlLayerData(playerId, listener);
    }

    /**
     * 获取AD开关数据
     *
     * @param listener 监听
     */
    public static void getUserAdLayerData(UserAdLayerDataListener listener) {
        SdkApi.getUserAdLayerData(listener);
    }

    /**
     * 获取PayUser开关数据
     *
     * @param listener 监听
     */
    public static void getPayUserLayerData(PayUserLayerDataListener listener) {
        SdkApi.getPayUserLayerData(listener);
    }

    /**
     * 获取AbTest开关数据
     *
     * @param listener 监听
     */
    public static void getUserABTestData(UserAbTestDataListener listener) {
        // Before init the controller has no context. The call is then logged and dropped, and the
        // listener is never called.
        if (AnalysisController.getInstance().getContext() == null) {
            SdkLogger.log("TASDK is not initialized");
            return;
        }
        SdkApi.getAbTestData(listener);
    }

    /**
     * 获取AbTest开关数据
     *
     * @param playerId
     * @param listener 监听
     */
    public static void getUserABTestData(String playerId, UserAbTestDataListener listener) {
        // A null or empty playerId is rejected the same way, also without calling the listener.
        if (AnalysisController.getInstance().getContext() == null || TextUtils.isEmpty(playerId)) {
            SdkLogger.log("getUserABTestData fail : TASDK is not initialized or playerId is empty");
            return;
        }
        SdkApi.getAbTestData(playerId, listener);
    }

    /**
     * 设置是否开启调试模式
     */
    public static void enalbeDebugMode(boolean enable) {
        SdkApi.enalbeDebugMode(enable);
    }

    /**
     * 获取是否允许sdk读取隐私信息
     */
    public static boolean getAccessPrivacyInformation() {
        return SdkApi.getAccessPrivacyInformation();
    }

    /**
     * 放弃读取隐私信息权限的时候接入方需要调用该方法
     */
    public static void disableAccessPrivacyInformation() {
        // Forwarded to SdkApi, which holds the flag that getAccessPrivacyInformation reads back.
        SdkApi.disableAccessPrivacyInformation();
    }

    /**
     * 设置FirebaseId
     */
    public static void setFirebaseId(String firebaseId){
        SdkApi.setFirebaseId(firebaseId);
    }

    /**
     * 设置AFId
     */
    public static void setAFId(String afId) {
        SdkApi.setAFId(afId);
    }

    /**
     * 获取SDK的版本号
     *
     * @return SDK的版本号
     */
    public static String getVersion() {
        // Reads the version compiled into BuildConfig, so it works even before init.
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 设置CustomerId
     */
    public static void setCustomerId(String customerId) {
        SdkApi.setCustomerId(customerId);
    }

    /**
     * 获取CustomerId
     */
    public static String getCustomerId() {
        return SdkApi.getCustomerId();
    }

    /**
     * 打开自动时长统计
     */
    public static void openAlyAutoDuration(Context context) {
        if (!hasOpenAutoDuration) {
            // The application context is cast to Application, the type that offers
            // registerActivityLifecycleCallbacks.
            Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(new ALYAppLifecycleListener());
            // Set only after registration, so repeat calls are no-ops and at most one
            // ALYAppLifecycleListener is registered per process.
            hasOpenAutoDuration = true;
        }
    }

    /**
     * 设置计算时长打点参数信息{@link ALYAnalysis#openAlyAutoDuration}
     */
    public static void setAlyAutoDurationParam(String durationType, String firstKey, String secondKey, String thirdKey) {
        // Params passed before openAlyAutoDuration are logged and dropped, not kept for later.
        // Call this again after opening.
        if (!hasOpenAutoDuration) {
            SdkLogger.log("please open auto duration first");
            return;
        }
        DurationReport.setParam(durationType, firstKey, secondKey, thirdKey);
    }
}
