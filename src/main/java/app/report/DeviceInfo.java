/*
 * Collects a snapshot of the device from a Context when it is built: OS release and SDK level,
 * model, brand, active network type, SIM country, screen size, default language and default time
 * zone. It renders that snapshot either as a JSON object string or as one line joined by
 * ParamKeys.SEPARATOR. The Context constructor is the only public way to build one. Lookups of the
 * telephony and connectivity services are wrapped, so a service that fails leaves its fields null
 * and construction goes on.
 */
package app.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zaltavik.analysis.utils.CommonUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import app.login.constants.ParamKeys;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 6052268655231655894L;
    private String deviceId;

    private String imei;

    private String imsi;

    private String systemOs;

    private String productModel;

    private String phoneModel;

    private String netStatus;

    private String localCountry;

    private String resolution;

    private String language;

    private String timezone;

    /**
     * Leaves every field null; outside this class only the Context constructor can create an
     * instance.
     */
    private DeviceInfo() {
    }

    public String toJson() {
        // Fields are appended in a fixed order as quoted JSON strings, and a field never set shows
        // as "".
        StringBuilder sb = new StringBuilder();
        sb.append("{\"device_id\":").append(JSONObject.quote(deviceId)).append(",\"imei\":")
                .append(JSONObject.quote(imei)).append(",\"imsi\":").append(JSONObject.quote(imsi))
                .append(",\"system_os\":").append(JSONObject.quote(systemOs))
                .append(",\"product_model\":").append(JSONObject.quote(productModel))
                .append(",\"phone_model\":").append(JSONObject.quote(phoneModel))
                .append(",\"net_status\":").append(JSONObject.quote(netStatus))
                .append(",\"local_country\":").append(JSONObject.quote(localCountry))
                .append(",\"resolution\":").append(JSONObject.quote(resolution))
                .append(",\"language\":").append(JSONObject.quote(language)).append(",\"timezone\":")
                .append(JSONObject.quote(timezone)).append("}");
        return sb.toString();
    }

    @Override
    public String toString() {
        // Unlike toJson, values are neither quoted nor escaped, and a null field appears as the
        // text "null". A value that itself contains ParamKeys.SEPARATOR would therefore change the
        // field count for anything that splits this line.
        StringBuilder sb = new StringBuilder();
        sb.append(deviceId).append(ParamKeys.SEPARATOR).append(imei).append(ParamKeys.SEPARATOR)
                .append(imsi).append(ParamKeys.SEPARATOR).append(systemOs).append(ParamKeys.SEPARATOR)
                .append(productModel).append(ParamKeys.SEPARATOR)
                .append(phoneModel).append(ParamKeys.SEPARATOR)
                .append(netStatus).append(ParamKeys.SEPARATOR)
                .append(localCountry).append(ParamKeys.SEPARATOR)
                .append(resolution).append(ParamKeys.SEPARATOR).append(language)
                .append(ParamKeys.SEPARATOR).append(timezone);
        return sb.toString();
    }

    public DeviceInfo(Context context) {
        deviceId = CommonUtils.getDeviceId(context);
        // The guard catches Throwable, so a null or failing TelephonyManager leaves localCountry
        // null. imei and imsi are set to "" before the country is read, so they stay null only
        // when getSystemService itself throws.
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = "";
            imsi = "";
            localCountry = tm.getSimCountryIso();
        } catch (Throwable e) {

        }
        // Release name, then the API level after a colon, e.g. release "13" on API 33 gives
        // "13:33".
        systemOs = android.os.Build.VERSION.RELEASE + ":"
                + android.os.Build.VERSION.SDK_INT;

        productModel = android.os.Build.MODEL;

        phoneModel = android.os.Build.BRAND;

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null, so netStatus is null and
            // toJson sends it as "". A failing connectivity lookup leaves it null in the same way.
            NetworkInfo nif = cm.getActiveNetworkInfo();
            netStatus = nif != null ? nif.getTypeName() : null;
        } catch (Exception e1) {

        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel width first, then height, e.g. 1080 by 2340 gives "1080x2340".
        resolution = dm.widthPixels + "x" + dm.heightPixels;

        language = Locale.getDefault().getLanguage();

        TimeZone tz = TimeZone.getDefault();
        // Uses the short standard-time name, so daylight saving is not shown, followed by the zone
        // id, e.g. "TimeZone CET Timezone id Europe/Berlin".
        timezone = "TimeZone " + tz.getDisplayName(false, TimeZone.SHORT);
        timezone += " Timezone id " + tz.getID();
    }
}
