package com.obvizo.v2;

public class CommonConstants {

    /** The app's custom scheme; internal links add "#!section=S&item=I" to it. */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "snipable://";
}
