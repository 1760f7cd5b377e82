/*
 * Static entry points of the analytics SDK, each delegating to the AnalysisController singleton.
 * The init overloads start the SDK, and the data calls (A/B test, conversion, pay user, ad and dl
 * layers) pass their listeners on to the controller. The event calls share one pattern: send an
 * install event if the session has expired, drop the call if the key's switch is off, then build a
 * high-priority EventRecord with a type code and hand it to trackEvent. Extra parameters, the AF
 * id and the Firebase id live in the controller's user info, which the setters fill even before
 * init.
 */
package com.zaltavik.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.AppUtils;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import analysis.controller.AnalysisController;
import app.analytics.event.EventBuilder;
import app.analytics.event.EventLevel;
import app.analytics.event.EventRecord;
import app.login.constants.ParamKeys;

public class SdkApi {
	/**
	 * Without the flag, init passes true for manualopenid and no listener.
	 */
	public static void init(Context context, String appId, String appKey) {
		AnalysisController.getInstance().startSdk(context, appId, appKey, true, null);
	}

	public static void init(Context context, String appId, String appKey, boolean manualopenid) {
		AnalysisController.getInstance().startSdk(context, appId, appKey, manualopenid, null);
	}

	public static void init(Context context, String appId, String appKey, InitListener initListener) {
		AnalysisController.getInstance().startSdk(context, appId, appKey, true, initListener);
	}

	/**
	 * 获取ab test 数据, uid 为空字符串
	 */
	public static void getAbTestData(UserAbTestDataListener listener) {
		AnalysisController.getInstance().getAbTestData("",listener);
	}

	public static void logEvent(String key) {
		// A logEvent or count call sends an install event first when the session has expired
		// (which needs init). This happens before the allow check, so a disallowed key still
		// triggers it.
		if(AnalysisController.getInstance().isSessionExpired()) {
			sendInstallEvent();
		}
		if(!AnalysisController.getInstance().isSwitchEnabled(key)) {
			return;
		}
		if(ALYSDKConstant.debugMode)
			SdkLogger.info("logEvent key: " + key);
		// This form passes type code 3 and no value; the other event calls use 4, 5 and 6, each
		// with a value.
		EventRecord record = EventBuilder.createEvent(key, 3, EventLevel.ALYEventLevel_High_Prority, null);
		AnalysisController.getInstance().trackEvent(record);
	}

	/**
	 * Empties the extra map in place rather than dropping it, and does nothing when no map exists
	 * yet.
	 */
	public static void clearExtra() {
		if(AnalysisController.getInstance().getUserInfo().extraMap != null)
			AnalysisController.getInstance().getUserInfo().extraMap.clear();
	}

	public static void count(String key) {
		if(AnalysisController.getInstance().isSessionExpired()) {
			sendInstallEvent();
		}
		if(!AnalysisController.getInstance().isSwitchEnabled(key)) {
			return;
		}
		// The value is always the string 1, and the record's time is set from AppUtils.getDate. If
		// limitLength returns null, the count is dropped.
		String value = EventBuilder.limitLength("1");
		if(value == null) {
			return;
		}
		EventRecord record = EventBuilder.createEvent(key, 6, EventLevel.ALYEventLevel_High_Prority, value);
		record.time = AppUtils.getDate();
		AnalysisController.getInstance().trackEvent(record);
	}

	public static void disableAccessPrivacyInformation() {
		AnalysisController.getInstance().disableAccessPrivacyInformation();
	}

	public static void enalbeDebugMode(boolean enable) {
		ALYSDKConstant.debugMode = enable;
	}

	public static boolean getAccessPrivacyInformation() {
		return AnalysisController.getInstance().getAccessPrivacyInformation();
	}

	/**
	 * Any Throwable from AppUtils.getAid is swallowed, so callers get an empty string rather than
	 * an exception.
	 */
	public static String getAid(Context context) {
		String aid = "";
		try {
			aid = AppUtils.getAid(context);
		} catch (Throwable e) {
		}
		return aid;
	}

	public static void getConversionData(Map<String, Object> params, AFConversionDataResultListener listener) {
		AnalysisController.getInstance().sendConversionData(params, listener);
	}

	public static void getConversionData(String body, AFConversionDataResultListener listener) {
		AnalysisController.getInstance().requestConversionData(body, listener);
	}

	public static String getCustomerId() {
		return AnalysisController.getInstance().getCustomerId();
	}

	/**
	 * Like getAid, any failure returns an empty string.
	 */
	public static String getDid(Context context) {
		String did = "";
		try {
			did = AppUtils.getDid(context);
		} catch (Throwable e) {
		}
		return did;
	}

	/**
	 * Creates the extra map lazily and returns the live map, so changes the caller makes land in
	 * the user info itself.
	 */
	public static Map<String, String> getExtraMap() {
		if(AnalysisController.getInstance().getUserInfo().extraMap == null)
			AnalysisController.getInstance().getUserInfo().extraMap = new ConcurrentHashMap<>();
		return AnalysisController.getInstance().getUserInfo().extraMap;
	}

	/**
	 * Returns the cached open id if one has been loaded. Otherwise it first loads the id with the
	 * given context, and with a null context it returns an empty string.
	 */
	public static String getOpenId(Context context) {
		if(PreferenceStore.hasOpenId()) { //already loaded openid
			return AppUtils.getOpenId();
		}
		if(context != null) {  //not load openid , then load first.
			PreferenceStore.loadOpenId(context);
			return AppUtils.getOpenId();
		}
		return "";
	}

	public static void getPayUserLayerData(PayUserLayerDataListener listener) {
		AnalysisController.getInstance().getPayUserLayer(listener);
	}

	public static String getProductId() {
		return AnalysisController.getInstance().getUserInfo().pid;
	}

	public static void getUserAdLayerData(UserAdLayerDataListener listener) {
		AnalysisController.getInstance().getUserAdLayer(listener);
	}

	public static String getUserId() {
		return AnalysisController.getInstance().getUserInfo().userId;
	}

	public static  void registGetUserIdListener(GetUerIdListener listener){
		AnalysisController.getInstance().registGetUserIdListener(listener);
	}

	/**
	 * Empty ids are ignored. Before init the id is only stored in user info; once the SDK is
	 * initialized it goes to setAppInstanceId.
	 */
	public static void setAFId(String af_id) {
		if(TextUtils.isEmpty(af_id)) {
			SdkLogger.warn("afId  is empty ");
			return;
		}
		if(!AnalysisController.getInstance().isInitialized()) {
			SdkLogger.info(" will auto call setAFid after init");
			AnalysisController.getInstance().getUserInfo().afid = af_id;
		} else {
			AnalysisController.getInstance().setAppInstanceId(af_id);
		}
	}

	public static void setCustomerId(String customerId) {
		AnalysisController.getInstance().setCustomerId(customerId);
	}

	/**
	 * Null or empty maps are ignored. Otherwise the entries are merged into the extra map, created
	 * if needed, and values for keys already present are replaced.
	 */
	public static void setExtra(Map<String, String> extra) {
		if(extra == null || extra.size() == 0) {
			return;
		}
		if(AnalysisController.getInstance().getUserInfo().extraMap == null)
			AnalysisController.getInstance().getUserInfo().extraMap = new ConcurrentHashMap<>();
		AnalysisController.getInstance().getUserInfo().extraMap.putAll(extra);
	}

	/**
	 * Follows setAFId: empty ids are ignored, before init the id is kept in user info, and after
	 * init it is passed to setFirebaseId.
	 */
	public static void setFirebaseId(String firId) {
		if(TextUtils.isEmpty(firId)) {
			SdkLogger.warn("firebaseId is empty ");
			return;
		}
		if(!AnalysisController.getInstance().isInitialized()) {
			SdkLogger.info(" will auto call toSendFirebaseId after init");
			AnalysisController.getInstance().getUserInfo().firebaseId = firId;
		} else {
			AnalysisController.getInstance().setFirebaseId(firId);
		}
	}

	public static void unregistGetUserIdListener(GetUerIdListener listener){
		AnalysisController.getInstance().unregistGetUserIdListener(listener);
	}

	/**
	 * 获取ABTEST 数据
	 * 
	 * @param userId
	 */
	public static void getAbTestData(String userId, UserAbTestDataListener listener) {
		AnalysisController.getInstance().getAbTestData(userId,listener);
	}

	public static boolean isStarted() {
		return AnalysisController.getInstance().isInitialized();
	}

	/**
	 * The install value is the current time in milliseconds, run through limitLength, and is sent
	 * as type 4.
	 */
	public static void sendInstallEvent() {
		String value = EventBuilder.limitLength("" + System.currentTimeMillis());
		EventRecord event = EventBuilder.createEvent(ParamKeys.INSTALL_EVENT, 4, EventLevel.ALYEventLevel_High_Prority, value);
		AnalysisController.getInstance().trackEvent(event);
		// The queue is flushed after every install event, which means once per session.
		AnalysisController.getInstance().refreshSession(ParamKeys.INSTALL_EVENT);
	}
	
	/**
     * 获取用户的dl分层数据
     * 
     * @param params
     * @param listener
     */
	public static void getUserDlLayerData(Map<String, Object> params, UserDlLayerDataListener listener) {
		AnalysisController.getInstance().sendDlLayerData(params, listener);
	}

	/**
	 * 获取用户的dl分层数据
	 * @param body
	 * @param listener
	 */
	public static void getUserDlLayerData(String body,UserDlLayerDataListener listener) {
		AnalysisController.getInstance().getUserDlLayer(body,listener);
	}


	public static void logEvent(String key, String value) {
		if(AnalysisController.getInstance().isSessionExpired()) {
			sendInstallEvent();
		}
		if(!AnalysisController.getInstance().isSwitchEnabled(key)) {
			return;
		}
		String v;
		// A null or empty value is sent as an empty string. A non-empty value that limitLength
		// reduces to empty drops the event.
		if(TextUtils.isEmpty(value)) {
			v = "";
		} else {
			v = EventBuilder.limitLength(value);
			if(TextUtils.isEmpty(v)) {
				return;
			}
		}
		if(ALYSDKConstant.debugMode)
			SdkLogger.info("logEvent key: " + key + ", value: " + value);
		EventRecord record = EventBuilder.createEvent(key, 4, EventLevel.ALYEventLevel_High_Prority, v);
		AnalysisController.getInstance().trackEvent(record);
	}

	public static void logEvent(String key, Map<String, String> map) {
		// Wraps the single map in a one-element list, so it goes through the same serialization
		// and checks as the list form.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(map);
		logEvent(key, list);
	}

	/**
	 * Unlike getOpenId(Context), this never loads the open id; it returns whatever
	 * AppUtils.getOpenId gives.
	 */
	public static String getOpenId() {
		return AppUtils.getOpenId();
	}

	public static void logEvent(String key, List<Map<String, String>> list) {
		if(AnalysisController.getInstance().isSessionExpired()) {
			sendInstallEvent();
		}
		if(!AnalysisController.getInstance().isSwitchEnabled(key)) {
			return;
		}
		String value = EventBuilder.serializeList(list);
		// A null list still sends an event with whatever serializeList returns; only a non-null
		// list that serializes to empty is dropped.
		if(list != null && TextUtils.isEmpty(value)) {
			return;
		}
		if(ALYSDKConstant.debugMode)
			SdkLogger.info("logEvent key: " + key + ", value: " + list);
		EventRecord record = EventBuilder.createEvent(key, 5, EventLevel.ALYEventLevel_High_Prority, value);
		AnalysisController.getInstance().trackEvent(record);
	}
}
