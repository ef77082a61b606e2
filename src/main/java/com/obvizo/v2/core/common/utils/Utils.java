package com.obvizo.v2.core.common.utils;

public class Utils {

    /** False for null or blank. */
    public static boolean isStringValid(String s) {
        return s != null && s.trim().length() > 0;
    }
}
