/*
 * A string is valid only when non-null and not whitespace alone.
 */
package com.obvizo.v2.core.common.utils;

public class Utils {

    public static boolean isStringValid(String s) {
        return s != null && s.trim().length() > 0;
    }
}
