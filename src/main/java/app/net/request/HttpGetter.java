/*
 * Sends one HTTP request on a background thread and reports the outcome to an HttpCallback, with
 * subclasses supplying the URL, the parameter map, an optional extra header and the retry policy.
 * post() marks the request as running and starts a thread running GetterTask. GetterTask reads the
 * URL, builds the parameters, encodes them into a query string, opens an HttpURLConnection and
 * reads the body on a 200 response. Every outcome goes through notifyResult, which clears the
 * running flag and then delivers the response, retries by calling post() again, or reports a
 * failure. The shared params map is filled by addParam and addDefaultParams and is usually what
 * buildParams returns.
 */
package app.net.request;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.RequestUtils;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.MapUtils;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.statistics.BuildConfig;

import app.login.constants.ParamKeys;
import analysis.controller.AnalysisController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class HttpGetter {
    /**
     * ConcurrentHashMap accepts no null keys or values; addParam filters them out, while
     * addDefaultParams puts helper results in directly and relies on them being non-null.
     */
    protected Map<String, String> params = new ConcurrentHashMap<>();
    private HttpCallback listener;
    /**
     * Set by post() and cleared only in notifyResult, so it stays true for the whole time a
     * request is in flight.
     */
    private boolean mRunning;
    /**
     * Only incremented here, through incrementRetryCount; subclasses read it in canRetry to cap
     * retries.
     */
    private int retryCount;

    /** 生成最终请求发送到后台的参数Map **/
    public abstract Map buildParams();

    /** 生成附加请求头的值，为空时不设置 **/
    public abstract String getDynamicHeader();

    /**
     * A null or empty URL makes run report "url is null" with code -400 without opening a
     * connection.
     */
    public abstract String getUrl();

    /**
     * Consulted only when a request ends with an empty body and a code other than 200.
     */
    public abstract boolean canRetry();


    /**
     * Decides what happens when buildParams returns null: true sends the bare URL, false reports
     * "map is null" with code -400.
     */
    public abstract boolean allowNullParams();

    /**
     * Used as the worker thread's name and in debug log lines.
     */
    public String getTaskName() {
        return "normal";
    }

    public boolean isRunning() {
        return mRunning;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setCallback(HttpCallback listener) {
        this.listener = listener;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    /**
     * An empty or null key, or a null value, is ignored; an empty-string value is still stored.
     */
    public void addParam(String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        params.put(key, value);

    }

    /**
     * Fills params with device, app and user details; calling it again overwrites the same keys.
     */
    public void addDefaultParams(){
        AnalysisController controller=AnalysisController.getInstance();
        Context context = controller.getContext();
        params.put("os", "android");
        params.put("androidId", DeviceUtils.getAndroidId(context));
        params.put("systemName", RequestUtils.getSystemName());
        params.put("systemVersion", DeviceUtils.getOsVersion() + "");
        params.put("brand", RequestUtils.getBrand());
        params.put("model", DeviceUtils.getModel());
        params.put("appVersion", RequestUtils.getAppVersion(context) + "");
        params.put("width", DeviceUtils.getScreenWidth(context) + "");
        params.put("height", DeviceUtils.getScreenHeight(context) + "");
        params.put("pkg", DeviceUtils.getPackageName(context) + "");
        params.put("language", DeviceUtils.getLanguage(context));
        params.put("country", RequestUtils.getCountry() + "");
        params.put("sdkVer", String.valueOf(BuildConfig.VERSION_CODE));
        params.put("gaid", PreferenceStore.getString(ParamKeys.KEY_GAID));
        params.put("pid", AnalysisController.getInstance().getUserInfo().pid);
        params.put("token", AnalysisController.getInstance().getUserInfo().userId);
        params.put("openId", DeviceUtils.getOpenId());
        params.put("platform", "android");      //平台名称
        params.put("drmid", RequestUtils.getDrmId());
        // Only landscape and portrait set the key; any other orientation value leaves it absent.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {   //横屏时
            params.put("orieatation", "l");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {  //竖屏时
            params.put("orieatation", "p");
        }
        try {
            // The value is encoded here, and buildUrl encodes every value again, so a space
            // becomes "+" here and then "%2B" in the URL.
            String ab = URLEncoder.encode(AbTestHolder.abValue, "utf-8");
            params.put("ab",ab);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds only the "ab" entry, encoded the same way as at the end of addDefaultParams.
     */
    public void addAbParam(){
        try {
            String ab = URLEncoder.encode(AbTestHolder.abValue, "utf-8");
            params.put("ab",ab);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }



    /**
     * A call made while a request is in flight is dropped; the flag is set before the thread
     * starts, so run and notifyResult see it as true.
     */
    public void post() {
        if(isRunning()){
            return ;
        }
        mRunning=true;
        synchronized (this){
            Thread thread = new Thread(new GetterTask());
            thread.setName(getTaskName());
            thread.start();
        }
        if (ALYSDKConstant.DEBUG){
            SdkLogger.log("start " + getTaskName() + "  Request through HttpGet...");
        }

    }


    /**
     * Picks which of the two ParamKeys type values is sent in the HEADER_TYPE header.
     */
    public boolean useAltHeaders() {
        return false;
    }

    /**
     * Changes only the request method; parameters still travel in the query string, and doOutput
     * stays false, so no body is written.
     */
    public boolean isPost() {
        return false;
    }

    /**
     * Not read anywhere in this class.
     */
    public boolean useCache() {
        return false;
    }

    private String buildUrl(Map paramsMap, String url) {
        if (paramsMap == null) {
            return url;
        }
        if (paramsMap != null) {
            StringBuilder result ;
            result = new StringBuilder();
            for (Object next : paramsMap.keySet()) {
                String key = (String) next;
                String value = (String) paramsMap.get(key);

                if (result.length() > 0) {
                    result.append('&');
                }

                if (value == null) {
                    value = "";
                }

                try {
                    result.append(URLEncoder.encode(key, "UTF-8"));
                    result.append('=');
                    result.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }

            if(url.isEmpty()){
                return result.toString();
            }
            else {
                if (url.contains("?")) {
                    return url + "&" + result.toString();
                } else {
                    return url + "?" + result.toString();
                }
            }
        }
        return url;
    }


    private class GetterTask implements Runnable {

        /**
         * With null parameters, the request goes ahead only if allowNullParams permits it;
         * otherwise the failure is reported right away.
         */
        private void fetch(Map parseParams, String url) {
            if (parseParams == null) {
                if (allowNullParams()){
                    send(parseParams, url);
                    return;
                }
                notifyResult("map is null", null, -400);
                return;
            }
            send(parseParams,url);
        }
        /**
         * Performs the request on the worker thread and always ends by calling notifyResult once.
         */
        private void send(Map parseParams, String url) {
            String urlStr = buildUrl(parseParams, url);
            if (ALYSDKConstant.DEBUG){
                SdkLogger.log("GetterTask urlStr: " + urlStr);
                SdkLogger.log("GetterTask param: " + MapUtils.formatMap(parseParams));
            }
            URL urlObj = null;
            try {
                urlObj = new URL(ServerAddress.apply(urlStr));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            int httpCode = 0;
            String body = "";
            try {
                conn = (HttpURLConnection) urlObj.openConnection();
                // Two-second connect and read timeouts; a timeout lands in the catch block,
                // leaving httpCode at 0 and body at "".
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                conn.setUseCaches(false);
                conn.setRequestMethod(isPost() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx response reaches notifyResult as a non-200
                // code with an empty body.
                conn.setInstanceFollowRedirects(false);
                conn.setDoOutput(false);
                if (useAltHeaders()) {
                    conn.setRequestProperty(ParamKeys.HEADER_TYPE, ParamKeys.TYPE_ALT);
                } else {
                    conn.setRequestProperty(ParamKeys.HEADER_TYPE, ParamKeys.TYPE_DEFAULT);
                }
                conn.setRequestProperty(ParamKeys.COMMON_HEADER, ParamKeys.COMMON_HEADER_VALUE);
                conn.setRequestProperty(ParamKeys.EXTRA_HEADER, ParamKeys.EXTRA_HEADER_VALUE);
                String headerValue = getDynamicHeader();
                // The value is sent as a header, not as a request body, and is skipped
                // when empty.
                if (!TextUtils.isEmpty(headerValue)) {
                    conn.setRequestProperty(ParamKeys.DYNAMIC_HEADER, headerValue);
                }
                httpCode = conn.getResponseCode();
                if (ALYSDKConstant.DEBUG){
                    SdkLogger.log("GetterTask http code: " +  httpCode);
                }

                // The body is read only for 200; any other code leaves body as "".
                if (httpCode == 200) {
                    InputStream inStream = conn.getInputStream();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len = -1;
                    while ((len = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    // Decodes the bytes with the platform's default charset.
                    body = outStream.toString();
                    inStream.close();
                    outStream.close();
                }
            } catch (Exception e) {
                SdkLogger.log("GetterTask exception: " + e);
                e.printStackTrace();
            } finally{
                // Runs even after an exception, so callers get a result for every attempt;
                // errorMsg is empty here, so failures carry only the code.
                notifyResult("", body, httpCode);
                try {
                    conn.disconnect();
                } catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // Entry point of the worker thread started by post().
            String url = getUrl();
            if (TextUtils.isEmpty(url)) {
                notifyResult("url is null", null, -400);
                return;
            }
            try {
                Map<Object, Object> paramsMap = buildParams();
                fetch(paramsMap, url);
            } catch (Throwable t) {
                t.printStackTrace();
                // Still running means no result was reported yet, e.g. buildParams threw.
                if (isRunning()) {
                    notifyResult(String.valueOf(t), null, -400);
                }
            }
        }
    }


    /**
     * A non-empty body goes to onResponse whatever the code is, and an empty or null body with 200
     * goes there too. Otherwise the request retries if canRetry allows it, or calls onFailure,
     * substituting "no network" and 10004 when the controller reports no connectivity. Without a
     * listener it returns early, so no retry happens.
     */
    private void notifyResult(String errorMsg, String body, int code) {
        if (ALYSDKConstant.DEBUG){
            SdkLogger.log("didComplete in " + getTaskName() + " body:" +(body == null ? "null" : body) + ", code:" + code + ", errorMsg:" + errorMsg);
        }
        // Cleared before any callback, so a retry or the listener can call post() again and be
        // accepted.
        mRunning = false;
        if (listener == null ) {
            return;
        }

        if (!TextUtils.isEmpty(body)) {
            listener.onResponse(body, code);
        } else {
            if (code == 200 ) {
                listener.onResponse(body, code);
            } else {
                if (canRetry()) {
                    incrementRetryCount();
                    post();
                } else {
                    if(!AnalysisController.getInstance().isNetworkAvailable()){
                        listener.onFailure("no network",10004);
                    }
                    else {
                        listener.onFailure(errorMsg, code);
                    }
                }
            }
        }
    }
}
