package com.zaltavik.ext;

/**
 * Hears the outcome of a login trace. key is the login type of the request.
 */
public interface ALYLoginOuterListener {
    void onSuccess(String key);

    void onFail(String key, String errorInfo);
}
