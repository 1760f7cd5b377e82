package com.zaltavik.analysis.utils.tools;

import java.nio.charset.StandardCharsets;

public class Tools {
    /** The largest UTF-8 size of an event value. */
    private static final int MAX_UTF8_BYTES = 32 * 1024;

    /**
     * Cuts the text so that its UTF-8 form fits MAX_UTF8_BYTES, never in the middle of a character.
     */
    public static String utf8Limit(String str) {
        if (str == null) {
            return null;
        }
        if (str.getBytes(StandardCharsets.UTF_8).length <= MAX_UTF8_BYTES) {
            return str;
        }
        int bytes = 0;
        int end = 0;
        while (end < str.length()) {
            int cp = str.codePointAt(end);
            int size = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
            if (bytes + size > MAX_UTF8_BYTES) {
                break;
            }
            bytes += size;
            end += Character.charCount(cp);
        }
        return str.substring(0, end);
    }
}
