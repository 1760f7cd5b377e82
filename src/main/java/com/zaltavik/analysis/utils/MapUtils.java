/*
 * Turns a map into JSON text or into unencoded key=value text; a null map gives "" in both.
 */
package com.zaltavik.analysis.utils;

import org.json.JSONObject;

import java.util.Map;

public class MapUtils {

    public static String toJson(Map<String, ?> map) {
        if (map == null) {
            return "";
        }
        return new JSONObject(map).toString();
    }

    /** key=value pairs joined by '&', for the log. */
    public static String formatMap(Map<?, ?> map) {
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values go in as they are, not URL-encoded, in the map's iteration order; a
            // null value prints as "null".
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
