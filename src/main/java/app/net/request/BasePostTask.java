/*
 * Runs one HTTP request per start() on its own shared cached thread pool and reports the result to
 * an HttpCallback. The params always go into the query string. When isPost() is true, which is the
 * default, the request body comes separately from getBody(). Building the URL, sending, reading a
 * 200 response and choosing success, retry or failure follow the same order as the GET task.
 * mRunning is set by start() and cleared by finishTask() before a retry re-enters start().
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BasePostTask {

    /**
     * May stay null; the request still runs but nothing is reported.
     */
    private HttpCallback callback;

    private boolean mRunning;

    /**
     * Lives on the task, not in run(); each attempt resets it before its request.
     */
    String responseBody = "";

    /**
     * Raised once per retry and never reset; shown through getRetryCount().
     */
    private int retryCount;
    /**
     * Created lazily in start() under the class lock, and volatile so the unlocked check sees a
     * fully built pool.
     */
    private static volatile ExecutorService executor;

    private class PostRunnable implements Runnable {

        /**
         * Each start() creates a new runnable, so every attempt begins with url and map both null.
         */
        URL url = null;
        Map map = null;

        @Override
        public void run() {
            String urlStr = getUrl();
            if (TextUtils.isEmpty(urlStr)) {
                finishTask();
                if (callback != null) {
                    callback.onFailure("url is null", -400);
                }
                return;
            }
            try {
                // Fetching params, adding the context key, encoding and parsing the URL share one
                // try; an exception anywhere leaves url null and reaches the -400 branch below.
                map = getParams();
                // Missing params end the attempt with -400, unless allowNullParams() is true.
                if (map == null && !allowNullParams()) {
                    finishTask();
                    if (ALYSDKConstant.DEBUG) {
                        SdkLogger.log("PosterTask fail: map is null");
                    }
                    if (callback != null) {
                        callback.onFailure("map is null", -400);
                    }
                    return;
                }
                if (map != null && map.size() > 0) {
                    if (!map.containsKey(ParamKeys.CONTEXT_PARAM_KEY)) {
                        // putParam skips the entry when the package name is null.
                        putParam(map, ParamKeys.CONTEXT_PARAM_KEY,
                                ContextUtils.getPackageName(AnalysisController.getInstance().getContext()));
                    }
                }

                // The params go into the query string whatever the HTTP method; the POST body is
                // built separately by getBody().
                urlStr = appendParams(map, urlStr);

                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("PosterTask urlStr: " + urlStr);
                    SdkLogger.log("PosterTask param: " + RequestUtils.stringify(map));
                }
                url = new URL(ServerAddress.apply(urlStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception while building the URL ends here, with -400 and no retry.
            if (url == null) {
                finishTask();
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("PosterTask fail: url is null");
                }
                if (callback != null) {
                    callback.onFailure("url is null", -400);
                }
                return;
            }

            int httpCode = 0;
            responseBody = "";
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);

                String method = (isPost() ? "POST" : "GET");
                conn.setRequestMethod(method);
                conn.setInstanceFollowRedirects(false);
                // Both branches send the same format header; only the output setup differs.
                if (isPost()) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty(ParamKeys.FORMAT_HEADER, ParamKeys.FORMAT_DEFAULT);
                } else {
                    conn.setDoOutput(false);
                    conn.setRequestProperty(ParamKeys.FORMAT_HEADER, ParamKeys.FORMAT_DEFAULT);
                }
                conn.setRequestProperty(ParamKeys.FIRST_FIXED_HEADER, ParamKeys.FIRST_FIXED_VALUE);
                conn.setRequestProperty(ParamKeys.SECOND_FIXED_HEADER, ParamKeys.SECOND_FIXED_VALUE);
                String contentType = getContentType();
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log(ParamKeys.CONTENT_TYPE_HEADER + ": " + contentType);
                }
                if (!TextUtils.isEmpty(contentType)){
                    conn.setRequestProperty(ParamKeys.CONTENT_TYPE_HEADER, contentType);
                }
                if(isPost()){
                    OutputStream out = conn.getOutputStream();
                    // A null from getBody() throws here, is caught below with httpCode 0, and
                    // leads to retry or failure.
                    out.write(getBody().getBytes("UTF-8"));
                    out.close();
                }

                int code = conn.getResponseCode();
                httpCode = code;

                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("PosterTask http url: " + url);
                    SdkLogger.log("PosterTask http method: " + (isPost() ? "POST" : "GET"));
                    // Logs the encoded params alone, with no URL, from the same encoding as the
                    // query string.
                    SdkLogger.log("PosterTask http param: " + appendParams(map, ""));
                }

                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("PosterTask http code: " + code);
                }
                // Only a 200 body is read; other codes leave responseBody empty.
                if (code == 200) {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    responseBody = baos.toString();
                    inputStream.close();
                    baos.close();
                }
            } catch (Exception e) {
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("PosterTask exception: " + e);
                }
                e.printStackTrace();
            } finally {
                try {
                    conn.disconnect();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // Same outcome order as the GET task. A non-empty body wins, an empty 200 succeeds
            // only if acceptsEmptyResponse() is true, and otherwise it retries or fails.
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
                // The flag is cleared before start(), or the new attempt would be dropped; the
                // retry is queued immediately with no backoff.
                incRetryCount();
                finishTask();
                start();
            } else {
                finishTask();
                if (callback != null) {
                    // Reports 10004 when the network is down; otherwise an empty message with
                    // httpCode, which is 0 when no status arrived.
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
     * Asked only after an attempt ended without an accepted body; true queues another attempt
     * right away.
     */
    public abstract boolean shouldRetry();

    /**
     * True lets a null map through; the URL then carries no query string.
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
     * Sent only when isPost() is true, encoded as UTF-8; it must not return null.
     */
    public abstract String getBody();

    public void start() {
        // Calls made while an attempt is in flight are dropped rather than queued.
        if (isRunning()) {
            return;
        }
        mRunning = true;
        if (executor == null) {
            synchronized (BasePostTask.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        executor.execute(new PostRunnable());
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.log("startRequest...");
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Override to false to send a GET with no body; the params stay in the query string either
     * way.
     */
    public boolean isPost() {
        return true;
    }

    public abstract String getUrl();

    public abstract Map getParams();

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void incRetryCount() {
        retryCount++;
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

    public void putParam(Map<String, String> body, String key, String value) {
        // Puts nothing when the map is null, the key is empty, or the value is null.
        if (body != null && !TextUtils.isEmpty(key) && value != null) {
            body.put(key, value);
        }
    }

}
