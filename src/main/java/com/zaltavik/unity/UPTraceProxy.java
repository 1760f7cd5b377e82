/*
 * A static bridge that a Unity game calls to reach the analytics, login, log-report and
 * duration-report SDKs, mostly by passing its arguments straight through. initTrace stores the
 * game object and method name that results are addressed to, then starts the analytics SDK. The
 * query methods (A/B test, conversion, ad layer, pay layer, DL data) each hand the SDK a listener,
 * and each listener forwards its result through callbackSender. Methods that need an Activity
 * first call ensureActivity. It finds one by reflection, caches it in the base class, and on its
 * first path also locates the player object and method that deliver results. The static callback
 * fields are shared with UnityCallbackSenderImpl and stay null until they are located. Until then,
 * results are not delivered.
 */
package com.zaltavik.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.duration.DurationReport;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.sdk.ext.TaSdkHelper;
import com.zaltavik.zflog.ZFLogReport;

import app.login.constants.ParamKeys;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPTraceProxy extends UnityActivityBase {

	/**
	 * The receiver for callbackMethod.invoke. locateUnityCallback sets it to the player object
	 * found inside the cached activity.
	 */
	static Object callbackTarget; // callback target object.

	/**
	 * Stays null until locateUnityCallback finds it; while it is null, UnityCallbackSenderImpl
	 * sends nothing.
	 */
	static Method callbackMethod; // method invoked reflectively to deliver results to unity

	/**
	 * Both names are set only by initTrace and passed as the first two arguments to
	 * callbackMethod. A result delivered before initTrace would carry null names.
	 */
	static String gameObjectName;// 需要回调的unity游戏object

	static String callbackMethodName;// 需要回调unity的object里面的方法
    
    /**
     * Event names written under KEY_EVENT in each result JSON. Each listener class uses one
     * success name and one fail name.
     */
    public final static  String PAY_USER_LAYER_SUCCESS = "OnPayUserLayerSuccess";
    public final static  String PAY_USER_LAYER_FAIL = "OnPayUserLayerFail";
    public final static  String USER_AD_LAYER_SUCCESS = "OnUserAdLayerSuccess";
    public final static  String USER_AD_LAYER_FAIL = "OnUserAdLayerFail";
    public final static  String AF_CONVERSION_FAIL = "AF_OnConversionDataFail";
    public final static  String AF_CONVERSION_SUCCESS = "AF_OnConversionDataSuccess";
    public final static  String TASDK_INIT_SUCCESS = "OnTasdkInitSuccess";
    public final static  String TASDK_INIT_FAIL = "OnTasdkInitFail";
    public final static  String AB_TEST_FAIL = "OnABTestDataFail";
    public final static  String AB_TEST_SUCCESS = "OnABTestDataSuccess";
    public final static  String USER_DL_SUCCESS = "OnUserDLDataSuccess";
    public final static  String USER_DL_FAIL = "OnUserDLDataFail";

	private static void setCallbackTarget(Object target) {
		callbackTarget = target;
	}

	/**
	 * 设置 customer id
	 * @param customerId 参数
	 */
	public static void setCustomerId(String customerId) {
		ALYAnalysis.setCustomerId(customerId);
	}
		/**
		 * 设置firebase 的instanse id
		 *
		 * @param firebaseInstanceId firebase instanse id
		 */
		public static void setFirebaseId (String firebaseInstanceId) {
			ALYAnalysis.setFirebaseId(firebaseInstanceId);
		}

		/**
		 * 设置appsflyer 的id
		 *
		 * @param afId appsflyer id
		 */
		public static void setAFId(String afId) {
			ALYAnalysis.setAFId(afId);
		}

	/**
	 * The callback names are stored before the Activity lookup, so they are kept even when the
	 * lookup fails. The SDK is started only when an Activity is found. The log line reflects only
	 * that lookup; the SDK's own init outcome is forwarded by UnityTaSdkInitListener as
	 * TASDK_INIT_SUCCESS or TASDK_INIT_FAIL.
	 */
	public static void initTrace(String gameObjName, String methodName, String customerId, String privateKey, int server) {
		setGameObjectName(gameObjName);
		setCallbackMethodName(methodName);
		// When no Activity is cached yet, this also tries to locate the callback method, which
		// result delivery depends on.
		ensureActivity();
		if (getActivity() != null) {
			Activity activity = getActivity();
			ALYAnalysis.initWithZone(activity, customerId, privateKey, server, new UnityTaSdkInitListener());
			Log.i(TAG, "---- unity iniAndroidSDK(" + customerId + "," + server + ") Susscess-----");
		} else {
			Log.i(TAG, "---- unity iniAndroidSDK(" + customerId + "," + server + ") Fail-----");
		}
		getActivity();
	}

	public static void logString(String logName, String logParam) {
		ALYAnalysis.log(logName, logParam);
	}

	/**
	 * jsonMap must have the array-of-k/v form read by convertJsonToMap. For example,
	 * {"array":[{"k":"lvl","v":"3"}]} logs {lvl=3}. A null map means nothing is logged, and
	 * exceptions from the SDK call are swallowed.
	 */
	public static void logMap(String logName, String jsonMap) {
		if (!TextUtils.isEmpty(jsonMap)) {
			try {
				HashMap<String, String> map = convertJsonToMap(jsonMap);
				if (map != null) {
					ALYAnalysis.log(logName, map);
				}
			} catch (Exception e) {
			}
		}
	}

	public static void logKey(String logKey) {
		ALYAnalysis.log(logKey);
	}

	public static void countKey(String keyData) {
		ALYAnalysis.count(keyData);
	}

	static void logCallbackResult(String data, String tag) {
	}

	/**
	 * The result reaches Unity only through UnityAbTestListener. With no Activity the method
	 * returns before calling the SDK, so Unity receives neither event.
	 */
	public static void getABTestData() {

		ensureActivity();


		if(getActivity() == null){
			return;
		}

		ALYAnalysis.getUserABTestData(new UnityAbTestListener());
	}

	/**
	 * The A/B test data of the given user id, sent to Unity under the same events as the
	 * no-argument overload.
	 */
	public static void getABTestData(String userId) {

		ensureActivity();


		if(getActivity() == null){
			return;
		}

		ALYAnalysis.getUserABTestData(userId, new UnityAbTestListener());
	}

	/**
	 * Looks for an Activity only when none is cached. It returns "" when none can be found, the
	 * same value an empty id would give.
	 */
	public static String getUserId() {
		if(getActivity() == null){
			ensureActivity();
			if (getActivity() == null) {
				Log.i(TAG, "Fail to Call getUserId(), because of the activity object is not got.");
				return "";
			}

		}
		return ALYAnalysis.getUserId();
	}

	/**
	 * jsonData reaches the SDK unchanged, and the outcome comes back through
	 * UnityConversionListener. Without an Activity no event is sent.
	 */
	public static void getConversionData(String jsonData) {

		ensureActivity();


		if(getActivity() == null){
			return;
		}
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				jsonToMap(jsonData);
			} catch (Exception e) {
			}
		}

		ALYAnalysis.getConversionData(jsonData, new UnityConversionListener());
	}

	/**
	 * Without an Activity nothing is requested and Unity receives no ad-layer event.
	 */
	public static void getUserAdLayer() {

		ensureActivity();


		if(getActivity() == null){
			return;
		}

		ALYAnalysis.getUserAdLayerData(new UnityUserAdLayerListener());
	}

	/**
	 * Without an Activity nothing is requested and Unity receives no pay-layer event.
	 */
	public static void getPayUserLayer() {

		ensureActivity();


		if(getActivity() == null){
			return;
		}

		ALYAnalysis.getPayUserLayerData(new UnityPayUserLayerListener());
	}

	/**
	 * jsonData reaches the SDK unchanged, and the outcome comes back as USER_DL_SUCCESS or
	 * USER_DL_FAIL.
	 */
	public static void getDLData(String jsonData) {

		ensureActivity();


		if(getActivity() == null){
			return;
		}

		if (!TextUtils.isEmpty(jsonData)) {
			try {
				jsonToMap(jsonData);
			} catch (Exception e) {
			}
		}

		ALYAnalysis.getDLData(jsonData, new UnityUserDlListener());
	}

	/**
	 * Reads {"array":[{"k":"a","v":"1"},{"k":"","v":"2"}]} as {a=1}: pairs with an empty k or v
	 * are skipped, and a repeated key keeps its last value. It returns null for empty text, a
	 * missing or empty array, or any parse error.
	 */
	public static HashMap<String, Object> jsonToMap(String jsonData) {

		if(!TextUtils.isEmpty(jsonData)){
			try{
				JSONObject  dataJson = new JSONObject(jsonData);
				       JSONArray dataArray = dataJson.optJSONArray("array");
				       if(dataArray != null){
				           if(dataArray.length()>0){
				                HashMap<String, Object> map = new HashMap<String, Object>();

				                for(int i=0;i<dataArray.length();i++){
				                    // getJSONObject throws for an element that is not an object,
				                    // which sends the whole parse to the catch and returns null
				                    // rather than a partial map.
				                    JSONObject arrayJson = dataArray.getJSONObject(i);
				                    String k = arrayJson.optString("k");
				                    String v = arrayJson.optString("v");
				                    if(!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)){
				                         map.put(k,v);
				                    }
				                }
				                // If every pair was skipped, the result is an empty map, not null.
				                return map;

				           }
				      }

			 }catch(Exception e){
				 e.printStackTrace();
			  }

		}
		return null;
	}


	/**
	 * Same parsing and null cases as jsonToMap, but with String values. optString turns a numeric
	 * v such as 3 into "3".
	 */
	public static HashMap<String, String> convertJsonToMap(String jsonMap) {


		if(!TextUtils.isEmpty(jsonMap)){
			try{
				JSONObject  dataJson = new JSONObject(jsonMap);
				JSONArray dataArray = dataJson.optJSONArray("array");
				if(dataArray != null){
					if(dataArray.length()>0){
						HashMap<String, String> map = new HashMap<String, String>();

						for(int i=0;i<dataArray.length();i++){
							JSONObject arrayJson = dataArray.getJSONObject(i);
							String k = arrayJson.optString("k");
							String v = arrayJson.optString("v");
							if(!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)){
								map.put(k,v);
							}
						}
						return map;

					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}

		}
		return null;
	}


	public static void disableAccessPrivacyInformation() {
		ALYAnalysis.disableAccessPrivacyInformation();
	}

	public static void enalbeDebugMode(boolean isDebug) {
		ALYAnalysis.enalbeDebugMode(isDebug);
	}

	public static String getCustomerId() {
		return ALYAnalysis.getCustomerId();
	}

	public static String getOpenId() {
		Activity activity = getActivity();
		if (activity == null) {
			ensureActivity();

			activity = getActivity();
			if (activity == null) {
				Log.i(TAG, "Fail to Call getOpenId(), because of the activity object is not got.");
				return "";
			}
		}

		return ALYAnalysis.getOpenId(activity.getApplicationContext());
	}

	public static void logReport(String user,String passwd,String zone) {
		ZFLogReport.logReport(user,passwd,zone);
	}

	public static void logReportWithExtraJson(String user,String passwd,String zone,String extraProtocolData) {
		// convertJsonToMap yields null for empty or unparsable extra JSON, and that null is passed
		// on as is.
		ZFLogReport.logReportWithExtraMap(user, passwd, zone, convertJsonToMap(extraProtocolData));
	}

	public static void logReportWithServer(String user,String passwd,String zone,String server) {
		ZFLogReport.logReportWithServer(user, passwd, zone, server);
	}

	public static void logReportWithServerAndExtraJson(String user,String passwd,String zone,String server,String extraProtocolData) {
		ZFLogReport.logReportWithServerAndExtraMap(user,passwd,zone,server,convertJsonToMap(extraProtocolData));
	}

	public static void facebookLogin(String fbToken, String appdata, String extraProtocolData) {
		ALYLogin.facebookLogin(fbToken, appdata, extraProtocolData);
	}

	public static void guestLogin(String extraProtocolData) {
		ALYLogin.guestLogin( extraProtocolData);
	}

	public static void initReport(String appId,String appKey, String privateKey,String permissionParam) {
		DurationReport.initReport(appId,appKey, privateKey,permissionParam);
	}

	public static void onAppPause() {
		DurationReport.onAppPause();
	}

	public static void onAppResume() {
		DurationReport.onAppResume();
	}

	public static void portalLogin(String appdata, String extraProtocolData) {
		ALYLogin.portalLogin(appdata, extraProtocolData);
	}

	public static void huaWeiLoginNonAuth(String appId, String cpId, String ts, String playerId) {

		ALYLogin.huaWeiLoginNonAuth(appId, cpId, ts, playerId);
	}

	public static void huaWeiLogin(String appId, String cpId, String ts, String playerId,
								   String playerLevel, String playerSSign, String displayName, String gameAuthSign) {
		ALYLogin.huaWeiLogin(appId, cpId, ts, playerId, playerLevel, playerSSign, displayName, gameAuthSign);
	}

	/**
	 * A missing or non-numeric twitterId becomes 0 instead of aborting the login. For example, "123"
	 * becomes 123L and "abc" becomes 0.
	 */
	public static void twitterLogin(String token,String twitterId,
										String userName, String authToken) {

		long userId = 0;
		if(!TextUtils.isEmpty(twitterId)){
			try{
				// parseLong also rejects values outside the long range; for example,
				// "9223372036854775808" leaves userId at 0.
				userId = Long.parseLong(twitterId);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}

		ALYLogin.twitterLogin(token, userId, userName, authToken);
	}

	public static void loginWithAASDK(String aaId, String guid, String deviceId, String authToken, String extraProtocolData) {
		ALYLogin.loginWithAASDK(aaId,guid,deviceId,authToken, convertJsonToMap(extraProtocolData));
	}

	public static void commonLogin(String appdata, String extraProtocolData,String loginSource) {
		ALYLogin.commonLogin(appdata, extraProtocolData, loginSource);
	}

	public static void  commonLogin(String appdata, String extraProtocolData,String loginSource,String profilejson) {
		ALYLogin.commonLogin(appdata,extraProtocolData,loginSource, convertJsonToMap(profilejson));
	}

	/**
	 * The checks run in order: Activity, productId, channelId, then TaSdkHelper availability. The
	 * first one that fails returns without showing anything, and every check except the Activity
	 * check is logged.
	 */
	public static void showHelper(String productId, String channelId) {
		ensureActivity();

		Activity activity = getActivity();
		if(activity == null){
			return;
		}

		if (TextUtils.isEmpty(productId)) {
			logError(TAG, " productId incorrect");
			return;
		}

		if (TextUtils.isEmpty(channelId)) {
			logError(TAG, " channelId incorrect");
			return;
		}

		// TaSdkHelper is referenced directly below. Checking with Class.forName first lets the
		// method log and return when that class cannot be loaded, instead of failing at the call.
		if(!hasClass("com.zaltavik.sdk.ext.TaSdkHelper")){
			logError(TAG, "no tasdkhelper");
			return;
		}

		TaSdkHelper.showHelper(activity, productId, channelId);
	}



	private static void setCallbackMethod(Method method) {
		callbackMethod = method;
	}

	private static void setGameObjectName(String gameObjName) {
		gameObjectName = gameObjName;
	}

	private static void setCallbackMethodName(String methodName) {
		callbackMethodName = methodName;
	}

	/**
	 * Class.forName also runs the class's static initializer. Because Throwable is caught, a class
	 * that fails to initialize is reported the same as a missing one.
	 */
	public static boolean hasClass(String className){

		try{
			Class.forName(className);
		}catch(Throwable t){
         return false;
		}

		return true;
	}

	private static String getGameObjectName() {
		return gameObjectName;
	}

	private static Object getCallbackTarget() {
		return callbackTarget;
	}


	private static Method getCallbackMethod() {
		return callbackMethod;
	}


	// Finds the unity activity and the method used to send results back to unity
	private static void locateUnityCallback() {
		try {
			Class<?> unityPlayerClass = Class.forName(ParamKeys.UNITY_PLAYER_CLASS);
			if (unityPlayerClass != null) {
				// First tries the named static field of the player class. If it holds no Activity,
				// all declared fields are scanned for one whose type name equals
				// UNITY_ACTIVITY_TYPE.
				Field field = unityPlayerClass.getDeclaredField(ParamKeys.UNITY_ACTIVITY_FIELD);
				field.setAccessible(true);
				Object act = field.get(null);
				Activity activity;
				if (act != null && (act instanceof Activity)) {
					activity = (Activity) act;
					setActivity(activity);
				} else { // 查找Activity类型成员字段
					// Only the first field with a matching type is used. setActivity ignores a
					// null value, so an empty field leaves the cache unchanged.
					Field[] fds = unityPlayerClass.getDeclaredFields();
					if (fds != null) {
						for (Field fd : fds) {
							String ftp = fd.getType().getName();
							if (ftp.equals(ParamKeys.UNITY_ACTIVITY_TYPE)) {
								fd.setAccessible(true);
								act = fd.get(null);
								activity = (Activity) act;
								setActivity(activity);
								break;
							}
						}
					}

				}
				// Reads the cache rather than the local, because the fallback branch may not have
				// set an Activity, and an Activity cached earlier is used instead.
				activity = getActivity();
				if (activity != null) {
					Object rp = null;
					Class<?> cls = activity.getClass();
					// Walks the activity's class and its superclasses, looking for a field whose
					// type is the player class. That field's value on this activity is the target
					// for result delivery.
					while (cls != null) {
						Field[] flds = null;
						try {
							flds = cls.getDeclaredFields();
							if (flds != null) {
								for (Field f : flds) {
									String ftpName = f.getType().getName();
									if (ParamKeys.UNITY_PLAYER_CLASS.equals(ftpName)) {
										f.setAccessible(true);
										rp = f.get(activity);
										// The break leaves only the field loop, so the walk still
										// continues into superclasses, and a match found there
										// replaces rp.
										break;
									}
								}
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
						cls = cls.getSuperclass();
					}

					if (rp != null) {
						Class<?> unityCls = rp.getClass();
						Method[] methods = unityCls.getDeclaredMethods();
						if (methods != null) {
							// The first declared method with the callback name is taken whatever
							// its parameters. Sending later invokes it with three Strings.
							for (Method method : methods) {
								if (method.getName().equals(ParamKeys.UNITY_CALLBACK_METHOD)) {
									method.setAccessible(true);
									setCallbackMethod(method);
									setCallbackTarget(rp);
									return;
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}


	/**
	 * The player-based search runs only while no Activity is cached. Once one is cached, later
	 * calls do not look for the callback method again. If that search finds nothing, the
	 * framework's first non-paused activity is cached instead.
	 */
	private static void ensureActivity(){

		if(getActivity() == null){
			locateUnityCallback();
		}
		if(getActivity() == null){
			Activity activity = getCurrentActivity();
			setActivity(activity);
		}

	}
	/**
	 * Builds the same JSON as UnityCallbackSenderImpl.send but also puts retMsg under KEY_EXTRA.
	 * Nothing is sent while callbackMethod is null.
	 */
	private void sendResult(String eventName, String retCode, String retMsg) {

		Method method = getCallbackMethod();
		if (method != null) {

			try {
				JSONObject json = new JSONObject();
				json.put(ParamKeys.KEY_EVENT, eventName);
				json.put(ParamKeys.KEY_DATA, retCode);
				json.put(ParamKeys.KEY_EXTRA, retMsg);
				String values = json.toString();
				method.invoke(getCallbackTarget(), gameObjectName, callbackMethodName, values);
				logCallbackResult(values, ParamKeys.CALLBACK_LOG_TAG);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Every listener class delivers its result through this shared sender.
	 */
	static UnityCallbackSender callbackSender = new UnityCallbackSenderImpl();


}
