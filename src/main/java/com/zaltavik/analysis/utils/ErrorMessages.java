/*
 * Maps the request error codes to fixed text through a SparseArray filled once in the static
 * block; getMessage looks a code up and falls back by range.
 */
package com.zaltavik.analysis.utils;

import android.util.SparseArray;

/**
 * The text for each error code that the data requests report to their listeners.
 */
public class ErrorMessages {
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(-400, "bad request url or params");
        MESSAGES.put(10004, "no network");
        MESSAGES.put(30001, "server answered an error status");
        MESSAGES.put(90001, "empty response");
        MESSAGES.put(90002, "response has no af_status");
        MESSAGES.put(90004, "response has no data");
        MESSAGES.put(99999, "unknown error");
    }

    public static String getMessage(int code) {
        String message = MESSAGES.get(code);
        if (message == null) {
            // Unlisted codes from 400 to 599 are taken as HTTP statuses, e.g. 404 gives "http
            // error"; any other unlisted code, e.g. 12345, gets the 99999 text.
            message = code >= 400 && code < 600 ? "http error" : MESSAGES.get(99999);
        }
        return message;
    }
}
