/*
 * Runs one HTTP request per post() on a new thread and reports the outcome to an HttpCallback.
 * Subclasses supply the URL, query parameters, body, extra header and retry policy through the
 * abstract and overridable hooks. PostRunnable builds the URL with a query string, sends either a
 * POST with the body or a GET, and reads the body only on a 200. Every run ends in handleResult,
 * which clears the running flag and then delivers the body, reports failure, or reposts the same
 * object with retryCount raised. mRunning allows one run per instance at a time, and responseBody
 * is shared between runs of the same instance.
 */
package app.net.request;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.RequestUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import com.zaltavik.analysis.utils.DeviceUtils;

public abstract class BaseHttpPoster {
    private static ExecutorService executor;
    String responseBody = "";
    /**
     * True from post() until handleResult; post() reads it to drop calls made during a run.
     */
    private boolean mRunning;
    /**
     * Only ever grows; subclasses may read it in canRetry() to cap reposts.
     */
    private int retryCount;
    private HttpCallback callback;

    public int getRetryCount() {
        return retryCount;
    }

    public void post() {
        if (isRunning()) {
            return;
        }
        // Set before the thread starts, so a second post() made during the run returns early.
        mRunning = true;
        synchronized (this) {
            Thread t = new Thread(new PostRunnable());
            t.setName(getThreadName());
            t.start();
        }
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.log("start " + getThreadName() + " Post Request...");
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    /**
     * Keys and values are cast to String, null values become empty, and both are URL-encoded. For
     * example, {"a":"b c"} on "/p" gives "/p?a=b+c", and on "/p?x=1" gives "/p?x=1&a=b+c". An
     * empty map still appends a bare "?".
     */
    private String buildUrl(Map map, String urlStr) {
        if (map == null) return urlStr;
        if (map != null) {
            StringBuilder queryBuilder = new StringBuilder();
            for (Object key : map.keySet()) {
                String keyString = (String) key;
                String valueString = (String) map.get(keyString);
                if (queryBuilder.length() > 0) {
                    queryBuilder.append('&');
                }
                if (valueString == null) {
                    valueString = "";
                }
                try {
                    queryBuilder.append(URLEncoder.encode(keyString, "UTF-8"))
                            .append('=').append(URLEncoder.encode(valueString, "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            if (urlStr.isEmpty()) {
                return queryBuilder.toString();
            }
            if (urlStr.contains("?")) {
                return urlStr + "&" + queryBuilder.toString();
            } else {
                return urlStr + "?" + queryBuilder.toString();
            }
        }
        return urlStr;
    }

    /**
     * A non-empty body goes to onResponse whatever httpCode is. An empty body goes to onResponse
     * only on a 200 with acceptsEmptyResponse(). Otherwise it reposts for as long as canRetry() is
     * true, so canRetry() must eventually return false, for example by checking getRetryCount().
     */
    private void handleResult(String error, String responseBody, int httpCode) {
        // Cleared first so the retry branch's post() is not rejected by isRunning().
        this.mRunning = false;
        // Without a callback the result is dropped and no retry happens.
        if (callback == null) return;
        if (!TextUtils.isEmpty(responseBody)) {
            callback.onResponse(responseBody, httpCode);
        } else if (httpCode == 200 && acceptsEmptyResponse()) {
            callback.onResponse(responseBody, httpCode);
        } else if (canRetry()) {
            incrementRetryCount();
            post();
        } else {
            // After retries run out, a missing network is reported as 10004 in place of the
            // request's own error, which after a completed request is the empty string.
            boolean isAvailable = AnalysisController.getInstance().isNetworkAvailable();
            if (!isAvailable) {
                callback.onFailure("no network", 10004);
                return;
            }
            callback.onFailure(error, httpCode);
        }
    }

    /**
     * Skips a null map, an empty key or a null value; an empty value is still stored.
     */
    public void putParam(Map<String, String> params, String key, String value) {
        if (params == null || TextUtils.isEmpty(key) || value == null) return;
        params.put(key, value);
    }

    public abstract String getUrl();

    public abstract Map getParams();

    public abstract boolean allowNullParams();

    public String getThreadName() {
        return "normal";
    }

    public abstract boolean canRetry();

    public boolean acceptsEmptyResponse() {
        return false;
    }

    public boolean hasBody() {
        return true;
    }

    public abstract String getExtraHeader();

    public abstract String getBody();

    /**
     * A new instance is made per post(), so url and map start null on each run.
     */
    private class PostRunnable implements Runnable {
        URL url = null;
        Map map = null;

        @Override
        public void run() {
            String urlStr = getUrl();
            HttpURLConnection conn = null;
            if (TextUtils.isEmpty(urlStr)) {
                // -400 marks a request that never left the device; with no body it falls through
                // to the retry or failure branch in handleResult.
                handleResult("url is null", null, -400);
                return;
            }
            try {
                map = getParams();
                if (map == null && !allowNullParams()) {
                    handleResult("map is null", null, -400);
                    return;
                }
                // The device info pair is added only to a non-empty map that lacks it, so a null
                // or empty map gets none.
                if (map != null && map.size() > 0) {
                    // add default kv
                    if (!map.containsKey(ParamKeys.DEVICE_INFO)) {
                        putParam(map, ParamKeys.DEVICE_INFO, DeviceUtils.getDeviceInfo(AnalysisController.getInstance().getContext()));
                    }
                }
                urlStr = buildUrl(map, urlStr);
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("PosterTask urlStr: " + urlStr);
                    SdkLogger.log("PosterTask param: " + RequestUtils.encodeMap(map));
                }
                url = new URL(ServerAddress.apply(urlStr));
            } catch (Exception e) {
                // Any failure here leaves url null. openConnection below then throws, the
                // exception is caught, and the run ends as handleResult("", "", 0).
                e.printStackTrace();
            }
            int httpCode = 0;
            // Reset on each run so a retry never reports the previous run's body.
            responseBody = "";
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Allows 25 s to connect and 15 s per read. A timeout lands in the catch below and
                // ends with an empty body and whatever code was reached so far.
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                // hasBody() picks POST with getBody() sent as UTF-8, or GET with no output; both
                // send the same content type.
                conn.setRequestMethod(hasBody() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx reply counts as non-200 and leaves the body
                // empty.
                conn.setInstanceFollowRedirects(false);
                if (hasBody()) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE, ParamKeys.HEADER_CONTENT_TYPE_VALUE);
                } else {
                    conn.setDoOutput(false);
                    // headers
                    conn.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE, ParamKeys.HEADER_CONTENT_TYPE_VALUE);
                }
                conn.setRequestProperty(ParamKeys.HEADER_ACCEPT, ParamKeys.HEADER_ACCEPT_VALUE);
                conn.setRequestProperty(ParamKeys.HEADER_USER_AGENT, ParamKeys.HEADER_USER_AGENT_VALUE);
                // add extra header
                String extra = getExtraHeader();
                if (!TextUtils.isEmpty(extra)) {
                    conn.setRequestProperty(ParamKeys.HEADER_EXTRA, extra);
                }
                if (hasBody()) {
                    OutputStream outputStream = conn.getOutputStream();
                    byte[] bytes = getBody().getBytes("UTF-8");
                    outputStream.write(bytes);
                    outputStream.close();
                }
                httpCode = conn.getResponseCode();
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("PosterTask http code: " + httpCode);
                }
                // Only a 200 reads the body. Other codes leave responseBody empty.
                if (httpCode == 200) {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    int length;
                    while ((length = inputStream.read(bytes)) != -1) {
                        byteArrayOutputStream.write(bytes, 0, length);
                    }
                    // Decoded with the platform default charset.
                    responseBody = byteArrayOutputStream.toString();
                    inputStream.close();
                    byteArrayOutputStream.close();
                }
            } catch (Exception e) {
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("PosterTask exception: " + e);
                }
                e.printStackTrace();
            } finally {
                try {
                    // conn is null when url was never built; the resulting exception is caught so
                    // handleResult still runs.
                    conn.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Reached by every run that gets past URL building, on success or failure, and the
                // error text passed here is always empty.
                handleResult("", responseBody, httpCode);
            }
        }
    }
}
