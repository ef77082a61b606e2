/*
 * Single shared handler for internal links: a URL counts as internal when it starts with the
 * custom scheme followed by "#!", and it is opened by starting SplashscreenActivity with the URL
 * as intent data.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

public class GBLinksManager {

    private static final GBLinksManager INSTANCE = new GBLinksManager();

    public static GBLinksManager instance() {
        return INSTANCE;
    }

    /** Opens an internal link (the custom scheme and "#!") in the app; false for other URLs. */
    public boolean processInternalLink(String url, GBLinkContextBundle bundle) {
        if (url == null || !url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!")) {
            return false;
        }
        Context context = bundle.getContext();
        // SplashscreenActivity reads the section from this data.
        context.startActivity(new Intent(context, SplashscreenActivity.class).setData(Uri.parse(url)));
        return true;
    }
}
