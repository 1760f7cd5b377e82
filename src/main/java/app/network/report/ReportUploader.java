/*
 * Sends one report string to the log endpoint as a gzip-compressed POST and tells whether the
 * server accepted it. postReport takes the log URL, appends the common parameters from buildParams
 * as a query string and passes the result through ServerAddress.apply. The body is the content
 * encoded as UTF-8 and gzipped. Only a 200 response whose JSON field content equals "ok" counts as
 * success; every exception leads to false.
 */
package app.network.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.utils.RequestUtils;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.statistics.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import analysis.controller.AnalysisController;
import app.net.request.ServerAddress;
import app.login.constants.ParamKeys;

public class ReportUploader {

    private static List<String> sentReports;
    private static List<String> pendingReports;
    private static final boolean DEBUG = false;
    /**
     * Skips the entry when the map is null, the name is null or empty, or the value is null; an
     * empty value is still stored.
     */
    private static void putIfNotEmpty(Map<String, String> m, String name, String value) {
        if (m != null) {
            if (!TextUtils.isEmpty(name) && value != null) {
                m.put(name, value);
            }
        }
    }

    public static boolean postReport(String content) {
        // Without a user id nothing is sent and no connection is opened.
        if (TextUtils.isEmpty(AnalysisController.getInstance().getUserInfo().userId)) return false;
        String url = ReportUrls.logUrl();

        Map<String, String> paramsMap = buildParams();
        if (paramsMap != null) {
            // Append the common parameters as a URL-encoded query string
            final Iterator<String> iterator = paramsMap.keySet().iterator();

            StringBuilder paramStr = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = paramsMap.get(key);
                // The separator goes before every pair but the first, so keys a and b give
                // a=1&b=2.
                if (paramStr.length() > 0) {
                    paramStr.append('&');
                }

                if (value == null) {
                    value = "";
                }

                try {
                    paramStr.append(URLEncoder.encode(key, "UTF-8"));
                    paramStr.append('=');
                    paramStr.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }

            // Joins with & when the base URL already has a query and with ? otherwise; logUrl has
            // none, so the result ends like /log?k=v.
            if (url.contains("?")) {
                url = url + "&" + paramStr.toString();
            } else {
                url = url + "?" + paramStr.toString();
            }
        }


        URL urlObject = null;
        try {
            // A malformed URL is logged and ends the call with false before any connection opens.
            urlObject = new URL(ServerAddress.apply(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (urlObject == null) {
            return false;
        }
        HttpURLConnection con = null;
        String response = null;
        try {

            con = (HttpURLConnection) urlObject.openConnection();
            // 25 s to connect and 12 s to read; a timeout throws and the outer catch turns it into
            // false.
            con.setConnectTimeout(25000);
            con.setReadTimeout(12000);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx answer fails the 200 check and returns false.
            con.setInstanceFollowRedirects(false);
            con.setDoOutput(true);
            con.setRequestProperty("Content-type", "text/plain;application/json;charset=" + "UTF-8");
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Content-Encoding", "gzip");
            Context context = AnalysisController.getInstance().getContext();
            if (context != null) {
                con.setRequestProperty("User-Agent", RequestUtils.getUserAgent(context));
            }
            // Closing the gzip stream writes its trailer and completes the body, so it must come
            // before getResponseCode, which waits for the server's answer.
            OutputStream os = new GZIPOutputStream(con.getOutputStream());
            byte[] input = content.getBytes("UTF-8");
            os.write(input, 0, input.length);
            os.close();
            if (con.getResponseCode() == 200) {
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                try {
                    is = con.getInputStream();
                    baos = new ByteArrayOutputStream();
                    int read = 0;
                    byte[] buffer = new byte[1024];

                    // Reads the whole body in 1 KB chunks until read returns -1.
                    while ((read = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, read);
                    }

                    response = baos.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        is.close();
                    }

                    if (baos != null) {
                        baos.close();
                    }
                }
            } else {
                return false;
            }

            // An empty body counts as failure even after a 200.
            if (TextUtils.isEmpty(response)) {
                return false;
            } else {
                // getString throws when content is missing; the outer catch turns that, like a
                // body that is not JSON, into false.
                JSONObject jsonObject = new JSONObject(response);
                if (!"ok".equals(jsonObject.getString("content"))) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // disconnect runs on every path, including the early returns inside the try.
                con.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the common request fields into a new ConcurrentHashMap, leaving out any field whose
     * value is null; the entries from RequestUtils.getExtraParams are added last, so they replace
     * any field with the same key.
     */
    private static Map buildParams() {
        Map params = new ConcurrentHashMap();

        putIfNotEmpty(params, ParamKeys.USER_ID, AnalysisController.getInstance().getUserInfo().userId);
        Context context = AnalysisController.getInstance().getContext();
        putIfNotEmpty(params, ParamKeys.DEVICE_ID, DeviceUtils.getDeviceId(context));
        putIfNotEmpty(params, ParamKeys.OPEN_ID, DeviceUtils.getOpenId());
        // pid and VERSION_CODE go through String.valueOf, so their value is never null and they
        // are always sent.
        putIfNotEmpty(params, ParamKeys.APP_ID, String.valueOf(AnalysisController.getInstance().getUserInfo().pid));
        putIfNotEmpty(params, ParamKeys.CHANNEL, AnalysisController.getInstance().getUserInfo().channel);
        putIfNotEmpty(params, ParamKeys.SDK_VERSION, String.valueOf(BuildConfig.VERSION_CODE));
        putIfNotEmpty(params, ParamKeys.NETWORK_TYPE, String.valueOf(DeviceUtils.getNetworkType(AnalysisController.getInstance().getContext())));
        putIfNotEmpty(params, ParamKeys.PLATFORM, String.valueOf(1));
        putIfNotEmpty(params, ParamKeys.APP_VERSION, DeviceUtils.getAppVersion(AnalysisController.getInstance().getContext()));
        params.putAll(RequestUtils.getExtraParams(context));
        return params;
    }


    public static List<String> getSentReports() {
        return sentReports;
    }

    public static List<String> getPendingReports() {
        return pendingReports;
    }

}
