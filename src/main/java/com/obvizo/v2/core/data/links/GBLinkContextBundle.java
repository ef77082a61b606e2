/*
 * Immutable carrier of the context, URL and section id a link is processed with; only the context
 * has a getter, and GBLinksManager uses it to start activities.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;

public class GBLinkContextBundle {

    private final Context context;
    private final String url;
    private final String sectionId;

    private GBLinkContextBundle(Context context, String url, String sectionId) {
        this.context = context;
        this.url = url;
        this.sectionId = sectionId;
    }

    public static GBLinkContextBundle createSectionContext(Context context, String url, String sectionId) {
        return new GBLinkContextBundle(context, url, sectionId);
    }

    public Context getContext() {
        return context;
    }
}
