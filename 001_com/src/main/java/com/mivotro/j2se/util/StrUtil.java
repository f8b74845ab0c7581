package com.mivotro.j2se.util;

import java.util.StringTokenizer;

/**
 * String helpers.
 */
public final class StrUtil {

    private StrUtil() {
    }

    /**
     * Splits text at any of the delimiter characters and trims each part; empty parts are
     * dropped. Null text gives null.
     */
    public static String[] splitTrimed(String text, String delimiters) {
        if (text == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(text, delimiters);
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        while (st.hasMoreTokens()) {
            String part = st.nextToken().trim();
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }
}
