/*
 * Builds the device-registration GET request that asks the server for a user id. The first
 * buildParams call, on an empty params map, gathers the device and Android ids, the open id, the
 * SDK build's version code, a signature from pid and appKey, the SDK version, the install id, the
 * pid, an optional advertising id, the first install time, a DRM id and an encrypted JSON of
 * device details. Later calls keep those values and only refresh a missing or "__" device id.
 * Values come from the controller's user info and context at build time.
 */
package app.params.device;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.RequestUtils;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.crypto.Encryptor;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.statistics.BuildConfig;

import java.util.Map;

import org.json.JSONObject;

import app.net.request.HttpGetter;
import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import app.network.report.ReportUrls;

public class UserIdTask extends HttpGetter {

    @Override
    public String getDynamicHeader() {
        return RequestUtils.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getUrl() {
        return ReportUrls.userRegisterUrl();
    }

    @Override
    public boolean canRetry() {
        // Same retry rule as the other report tasks: retry counts 0 to 2 pass while the network is
        // available, and 3 stops.
        return getRetryCount() < 3 && AnalysisController.getInstance().isNetworkAvailable();
    }

    @Override
    public Map buildParams() {
        // An empty map marks the first build; once it is filled, a later call reuses the values
        // gathered here instead of reading them again.
        if (params.isEmpty()) {
            // A false result is only logged; building goes on with whatever values are present.
            if (!ParamKeys.isFresh()) {
                SdkLogger.debug("freshValues failed, exist empty values.");
            }

            Context context = AnalysisController.getInstance().getContext();
            String deviceid = DeviceInfo.getDeviceId(context);
            addParam(ParamKeys.KEY_DEVICE_ID, deviceid);
            // Debug-only logging; each value is written twice and has no effect on the params.
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.debug("====> xxx, deviceid:" + deviceid);
                SdkLogger.debug("====> xxx, deviceid:" + deviceid);
            }
            addParam(ParamKeys.KEY_ANDROID_ID, DeviceInfo.getAndroidId(context));

            // Initializes the preference store from the context if needed, before the open id and
            // the later values are read.
            if (!PreferenceStore.isInitialized()) {
                PreferenceStore.init(context);
            }
            String openid = DeviceInfo.getOpenId();
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.debug("====> xxx, openid:" + openid);
                SdkLogger.debug("====> xxx, openid:" + openid);
            }
            addParam(ParamKeys.KEY_OPEN_ID, openid);

            // The SDK id is the SDK's version code and is not taken from user info.
            addParam(ParamKeys.KEY_SDK_ID, String.valueOf(BuildConfig.VERSION_CODE));

            String key = AnalysisController.getInstance().getUserInfo().appKey;
            // The signature uses the pid and appKey held in user info when this first build runs;
            // because the map is then reused, values set later are not reflected.
            addParam(ParamKeys.KEY_SIGNATURE, DeviceInfo.buildSignature(AnalysisController.getInstance().getUserInfo().pid, key));

            int version = AnalysisController.getInstance().getUserInfo().sdkVersion;
            addParam(ParamKeys.KEY_SDK_VERSION, String.valueOf(version));
            addParam(ParamKeys.KEY_INSTALL_ID, DeviceInfo.getAppInstallId(context));

            String pid = AnalysisController.getInstance().getUserInfo().pid;
            addParam(ParamKeys.KEY_PID, pid);

            String adId = AnalysisController.getInstance().getUserInfo().advertisingId;
            // A null or empty advertising id is left out rather than sent blank.
            if(!TextUtils.isEmpty(adId)){
                addParam(ParamKeys.KEY_ADVERTISING_ID, adId);
            }

            // The first install time is sent as its decimal string.
            addParam(ParamKeys.KEY_INSTALL_TIME, String.valueOf(DeviceUtils.getFirstInstallTime(context)));

            if (ALYSDKConstant.DEBUG) {
                SdkLogger.debug("====> xxx, gaid:" + adId);
                SdkLogger.debug("====> xxx, gaid:" + adId);
                SdkLogger.debug("====> xxx, disable:" + AnalysisController.getInstance().getUserInfo().disabled);
                SdkLogger.debug("====> xxx, disable:" + AnalysisController.getInstance().getUserInfo().disabled);
            }

            String deviceInfo;
            // Added before the try, so the DRM id is sent even if building or encrypting the
            // device JSON fails.
            String drmid = RequestUtils.getDrmId();
            addParam("drmid", drmid);
            try {
                // Device details are only collected while collection is not disabled; the OS version is always sent
                JSONObject deviceJson = new JSONObject();
                if (!AnalysisController.getInstance().getUserInfo().disabled) {
                    deviceJson.put(ParamKeys.KEY_MANUFACTURER, DeviceInfo.getManufacturer());
                    deviceJson.put(ParamKeys.KEY_MODEL, DeviceInfo.getModel());
                    deviceJson.put(ParamKeys.KEY_SCREEN_SIZE, DeviceInfo.getScreenSize(context));
                    deviceJson.put(ParamKeys.KEY_CARRIER, DeviceInfo.getCarrierName(context));
                    deviceJson.put(ParamKeys.KEY_BRAND, RequestUtils.getBrand());
                    // Non-string values are joined to an empty string so every JSON entry is a
                    // string; for example, a width of 1080 becomes "1080".
                    deviceJson.put(ParamKeys.KEY_SCREEN_WIDTH, "" + RequestUtils.getScreenWidth());
                    deviceJson.put(ParamKeys.KEY_NETWORK_CONNECTED, "" + RequestUtils.isNetworkConnected(context));
                    deviceJson.put(ParamKeys.KEY_IS_DEBUG, "" + RequestUtils.isDebuggable(context));
                    deviceJson.put(ParamKeys.KEY_COUNTRY, RequestUtils.getCountry(context));
                    deviceJson.put(ParamKeys.KEY_LOCALE, "" + RequestUtils.getLocale());
                    deviceJson.put(ParamKeys.KEY_SIM_STATE, "" + RequestUtils.getSimState(context));
                    deviceJson.put(ParamKeys.KEY_BATTERY_LEVEL, "" + RequestUtils.getBatteryLevel());
                    deviceJson.put(ParamKeys.KEY_MEMORY_TOTAL, "" + RequestUtils.getMemoryTotal());
                    deviceJson.put(ParamKeys.KEY_STORAGE_FREE, "" + RequestUtils.getStorageFree());
                    deviceJson.put(ParamKeys.KEY_NETWORK_OPERATOR, "" + DeviceInfo.getNetworkOperator(context));
                    deviceJson.put(ParamKeys.KEY_CPU_COUNT, "" + RequestUtils.getCpuCount());
                    deviceJson.put(ParamKeys.KEY_DENSITY, "" + RequestUtils.getDensity());
                    deviceJson.put(ParamKeys.KEY_SCREEN_HEIGHT, "" + RequestUtils.getScreenHeight(context));
                    deviceJson.put(ParamKeys.KEY_TIMEZONE_OFFSET, "" + RequestUtils.getTimezoneOffset(context));
                    deviceJson.put(ParamKeys.KEY_PACKAGE_NAME, RequestUtils.getPackageName(context));
                    deviceJson.put(ParamKeys.KEY_APP_SIGNATURE, RequestUtils.getAppSignature(context));
                    deviceJson.put(ParamKeys.KEY_UPTIME, "" + RequestUtils.getUptime());
                }
                deviceJson.put(ParamKeys.KEY_OS_VERSION, DeviceInfo.getOsVersion());
                // Only the encrypted text of the whole JSON is sent, as a single param.
                deviceInfo = Encryptor.encrypt(deviceJson.toString());
                addParam(ParamKeys.KEY_ENCODED_DATA, deviceInfo);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            // Refresh the device id if it was missing or a placeholder on a previous build
            Object o = params.get(ParamKeys.KEY_DEVICE_ID);
            // A present value other than "__" is kept, so a real id gathered on the first build is
            // not read again.
            if (o == null || "__".equals(o)) {
                String deviceid = DeviceInfo.getDeviceId(AnalysisController.getInstance().getContext());
                addParam(ParamKeys.KEY_DEVICE_ID, deviceid);
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.debug("====> xxx, deviceid:" + deviceid);
                    SdkLogger.debug("====> xxx, deviceid:" + deviceid);
                }
            }
        }
        return params;
    }

    @Override
    public String getTaskName() {
        return "GetUserId";
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }
}
