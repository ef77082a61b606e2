/*
 * Loads the settings and the asset loader when created, then fills the screen with a navbar for
 * one section. The same path runs again when a new link arrives while the activity exists,
 * replacing the whole content view with a fresh navbar.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;

/** The section screen: the section that its link ("#!section=S&item=I") names, else the first. */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be loaded before showSection, which reads the first section id from the
        // loaded array.
        Settings.load(this);
        DataManager.init(this);
        showSection();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first launch intent and the new link
        // would be ignored.
        setIntent(intent);
        showSection();
    }

    private void showSection() {
        String sectionId = Settings.getFirstSectionId();
        Uri link = getIntent().getData();
        String fragment = link == null ? null : link.getFragment();
        if (fragment != null && fragment.startsWith("!")) {
            // For the fragment "!section=music&item=m1" this parses "?section=music&item=m1" and
            // reads "music"; a blank or missing section keeps the first section's id.
            String linked = Uri.parse("?" + fragment.substring(1)).getQueryParameter("section");
            if (Utils.isStringValid(linked)) {
                sectionId = linked;
            }
        }
        NavbarBig navbar = new NavbarBig(this);
        // Initialised first: it sets its own height in its layout params.
        navbar.init(sectionId, -1);
        setContentView(navbar, navbar.getLayoutParams());
    }
}
