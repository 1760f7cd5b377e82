/*
 * Runs one HTTP request per start() on a thread pool shared by all instances, and reports the
 * result to an HttpCallback. Subclasses supply the URL, params, content type and retry policy.
 * run() puts the params in the query string, or in the form body when isPost() is true, then opens
 * the connection and reads a 200 body. It then chooses success, retry or failure. start() sets
 * mRunning and the exit paths of run() clear it through finishTask(), so a retry must clear it
 * before calling start() again.
 */
package app.net.request;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.ContextUtils;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.RequestUtils;
import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseGetTask {

    /**
     * May stay null; every report below is then skipped, though the request still runs.
     */
    private HttpCallback callback;

    /**
     * Written by addHeader and addAbHeader; a ConcurrentHashMap, so put() throws on a null key or
     * value.
     */
    protected Map<String, String> headers = new ConcurrentHashMap<>();

    /**
     * True from start() until finishTask(); while true, start() returns without queuing anything.
     */
    private boolean mRunning;

    /**
     * Raised once per retry and never reset, so it counts retries over the task's whole life.
     */
    private int retryCount;
    /**
     * Built lazily in start() with double-checked locking; volatile so a thread that skips the
     * lock sees the fully built pool.
     */
    private static volatile ExecutorService executor;

    /**
     * A fresh instance is queued on each start(); it reads and writes the enclosing task's fields.
     */
    private class GetRunnable implements Runnable {

        @Override
        public void run() {
            // A null or empty URL fails with -400 before getParams() is ever called.
            String urlStr = getUrl();
            if (TextUtils.isEmpty(urlStr)) {
                finishTask();
                if (callback != null) {
                    callback.onFailure("url is null", -400);
                }
                return;
            }
            // An exception from getParams() or put() is printed and swallowed, leaving map null or
            // without the context key.
            Map map = null;
            try {
                map = getParams();
                // The context value goes into the params map, so it is sent in the query string
                // or body.
                if (map != null && map.size() > 0) {
                    // A value the subclass already set for the key is kept, and an empty map gets
                    // no context entry at all.
                    if (!map.containsKey(ParamKeys.CONTEXT_PARAM_KEY)) {
                        map.put(ParamKeys.CONTEXT_PARAM_KEY,
                                ContextUtils.getPackageName(AnalysisController.getInstance().getContext()));
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Missing params end the attempt with -400 and no retry, unless allowNullParams()
            // lets a null map through unchanged.
            if (map == null && !allowNullParams()){
                finishTask();
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("GetterTask fail: map is null");
                }
                if (callback != null) {
                    callback.onFailure("map is null", -400);
                }
                return;
            }

            int httpCode = 0;

            // For GET the params join the URL; for POST the URL stays bare and the same encoded
            // string becomes the body. A null map leaves urlStr unchanged.
            if (!isPost()) {
                urlStr = appendParams(map, urlStr);
            }

            if (ALYSDKConstant.DEBUG) {
                SdkLogger.log("GetterTask urlStr: " + urlStr);
                SdkLogger.log("GetterTask param: " + RequestUtils.stringify(map));
            }

            URL url = null;
            try {
                // ServerAddress.apply gets the full string, query included, and only its result is
                // parsed.
                url = new URL(ServerAddress.apply(urlStr));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A malformed URL ends the attempt with -400 and no retry.
            if (url == null) {
                finishTask();
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("GetterTask fail: url is null");
                }
                if (callback != null) {
                    callback.onFailure("url is null", -400);
                }
                return;
            }

            // Stays "" unless a 200 body is read, so the outcome checks below treat empty as "no
            // usable response".
            String responseBody = "";
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Connect timeout 25 s and read timeout 15 s; a timeout lands in the catch below
                // with httpCode still 0 if no status was read.
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                String method = (isPost() ? "POST" : "GET");
                conn.setRequestMethod(method);
                // Redirects are not followed, so a 3xx shows up as its own code with an empty body
                // and goes to retry or failure.
                conn.setInstanceFollowRedirects(false);
                if (isPost()) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty(ParamKeys.FORMAT_HEADER, ParamKeys.FORMAT_POST);
                } else {
                    conn.setDoOutput(false);
                    // The format header is chosen only for GET; POST always sends FORMAT_POST.
                    if (useFallbackHeader()) {
                        conn.setRequestProperty(ParamKeys.FORMAT_HEADER, ParamKeys.FORMAT_FALLBACK);
                    } else {
                        conn.setRequestProperty(ParamKeys.FORMAT_HEADER, ParamKeys.FORMAT_DEFAULT);
                    }
                }
                conn.setRequestProperty(ParamKeys.FIRST_FIXED_HEADER, ParamKeys.FIRST_FIXED_VALUE);
                conn.setRequestProperty(ParamKeys.SECOND_FIXED_HEADER, ParamKeys.SECOND_FIXED_VALUE);
                String contentType = getContentType();
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log(ParamKeys.CONTENT_TYPE_HEADER + ": " + contentType);
                }
                // A null or empty content type means no Content-Type header is set.
                if (!TextUtils.isEmpty(contentType)){
                    conn.setRequestProperty(ParamKeys.CONTENT_TYPE_HEADER, contentType);
                }
                if(isPost()){
                    OutputStream out = conn.getOutputStream();
                    // The body is the params alone: {a=1, b=x y} gives "a=1&b=x+y". A null map
                    // gives an empty body.
                    out.write(appendParams(map, "").getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                httpCode = code;

                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("GetterTask http code: " + code);
                }
                // Only 200 is read; any other status, including other 2xx codes, leaves
                // responseBody empty.
                if (code == 200) {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len = -1;
                    while ((len = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    // Decodes with the platform default charset, not explicitly UTF-8.
                    responseBody = baos.toString();
                    inputStream.close();
                    baos.close();
                }
            } catch (Exception e) {
                // Logged even without DEBUG. httpCode keeps what was reached: 0 if it failed
                // before a status, or 200 if reading the body failed.
                SdkLogger.log("GetterTask exception: " + e);
                e.printStackTrace();
            } finally {
                try {
                    // If openConnection() threw, conn is still null and the resulting exception is
                    // caught here.
                    conn.disconnect();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // A non-empty body counts as success. An empty 200 counts as success only when
            // acceptsEmptyResponse() is true. Otherwise the request is retried or reported as a
            // failure.
            if (!TextUtils.isEmpty(responseBody)) {
                if (callback != null) {
                    callback.onResponse(responseBody, httpCode);
                }
                finishTask();
            } else if (httpCode == 200 && acceptsEmptyResponse()) {
                if (callback != null) {
                    callback.onResponse(responseBody, httpCode);
                }
                finishTask();
            } else if (shouldRetry()) {
                // The counter is raised and the flag cleared before start(), otherwise start()
                // would see the task running and drop the retry. The new attempt is queued at
                // once, with no delay.
                incRetryCount();
                finishTask();
                start();
            } else {
                finishTask();
                if (callback != null) {
                    // A missing network is reported as 10004 with "no network"; otherwise the
                    // message is empty and the code is httpCode, which is 0 when no status was
                    // received.
                    boolean hasNw = AnalysisController.getInstance().isNetworkAvailable();
                    if (!hasNw) {
                        callback.onFailure("no network", 10004);
                    } else{
                        callback.onFailure("", httpCode);
                    }
                }
            }
        }
    }

    public boolean acceptsEmptyResponse() {
        return false;
    }

    /**
     * Asked only after an attempt ended with no accepted body; true queues another attempt, with
     * no limit unless the override checks getRetryCount().
     */
    public abstract boolean shouldRetry();

    /**
     * True lets a null params map through; the request is then sent with no params.
     */
    public abstract boolean allowNullParams();

    private void finishTask() {
        mRunning = false;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public abstract String getContentType();

    /**
     * A second call while an attempt is running is silently dropped, so overlapping requests on
     * one task never happen.
     */
    public void start() {
        if (isRunning()) {
            return;
        }

        mRunning = true;
        if (executor == null) {
            synchronized (BaseGetTask.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        executor.execute(new GetRunnable());
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.log("startRequest...");
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Defaults to GET; override to true to send the params as the form body instead of the query
     * string.
     */
    public boolean isPost() {
        return false;
    }

    /**
     * Only consulted for GET requests.
     */
    public boolean useFallbackHeader() {
        return false;
    }

    public abstract String getUrl();

    public abstract Map getParams();

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void incRetryCount() {
        retryCount++;
    }

    public void addAbHeader() {
        // AbTestHolder.abValue must be non-null, as the headers map rejects null values.
        headers.put("ab", AbTestHolder.abValue);
    }

    private String appendParams(Map params, String urlStr) {
        if (params == null) {
            return urlStr;
        }
        if (params != null) {
            StringBuilder sbParams = new StringBuilder();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = (String) params.get(key);
                if (sbParams.length() > 0) {
                    sbParams.append('&');
                }
                if (value == null) {
                    value = "";
                }
                try {
                    sbParams.append(URLEncoder.encode(key, "UTF-8"));
                    sbParams.append('=');
                    sbParams.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            // An empty urlStr asks for the bare pair string, which is how the POST body is built.
            if (urlStr.isEmpty()) {
                return sbParams.toString();
            } else if (urlStr.contains("?")) {
                return urlStr + "&" + sbParams.toString();
            } else {
                return urlStr + "?" + sbParams.toString();
            }
        }
        return urlStr;
    }

    public void addHeader(String key, String value) {
        // Calls with an empty key or a null value are ignored.
        if (!TextUtils.isEmpty(key) && value != null) {
            headers.put(key, value);
        }
    }
}
