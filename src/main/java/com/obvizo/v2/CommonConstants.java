/*
 * Holds the custom URL scheme that internal deep links begin with.
 */
package com.obvizo.v2;

public class CommonConstants {

    public static final String DEEP_LINKING_CUSTOM_SCHEME = "snipable://";
}
