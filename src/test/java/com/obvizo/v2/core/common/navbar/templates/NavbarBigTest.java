/*
 * Robolectric tests for NavbarBig: each test launches SplashscreenActivity, with or without a
 * snipable deep link, and finds the navbar as the parent of the containerNavBar view. The tests
 * then check the navbar's title, banner, bottom border, which child views are shown, and
 * translucency. Click behaviour is checked through the next intent that the shadow activity
 * recorded. Several tests feed that intent back into open(Intent) to confirm which section the
 * link leads to.
 */
package com.obvizo.v2.core.common.navbar.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.snipable.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavbarBigTest {

    /**
     * setup() takes the activity through create, start and resume, so the layout is inflated
     * before the lookup. The cast needs NavbarBig to be the direct parent of containerNavBar, or
     * it throws ClassCastException.
     */
    public static NavbarBig open(Intent intent) {
        Activity activity = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
        return (NavbarBig) activity.findViewById(R.id.containerNavBar).getParent();
    }

    private static NavbarBig open(String section) {
        return open(new Intent().setData(Uri.parse("snipable://#!section=" + section + "&item=x")));
    }

    public static String title(View navbar) {
        return ((TextView) navbar.findViewById(R.id.template_navbar_title)).getText().toString();
    }

    private static int visibility(View navbar, int id) {
        return navbar.findViewById(id).getVisibility();
    }

    /**
     * Gives the next intent the activity started after the click, or null if the click started
     * none. Each call also removes that intent from the shadow's queue, so repeated calls do not
     * see it twice.
     */
    private static Intent click(View navbar, int id) {
        navbar.findViewById(id).performClick();
        return shadowOf((Activity) navbar.getContext()).getNextStartedActivity();
    }

    private static Drawable image(View navbar, int id) {
        return ((ImageView) navbar.findViewById(id)).getDrawable();
    }

    @Test
    public void showsTheFirstSectionWithoutLink() {
        // With no data URI, the navbar falls back to the first section.
        NavbarBig navbar = open(new Intent());
        assertEquals("Snipable Music", title(navbar));
        // A non-null shader on the title's paint means the text is drawn with a shader rather than
        // a flat colour.
        assertNotNull(((TextView) navbar.findViewById(R.id.template_navbar_title)).getPaint().getShader());
        assertEquals("Fresh tracks every day", ((TextView) navbar.findViewById(R.id.template_navbar_baseline)).getText().toString());
        assertEquals(88, ((BitmapDrawable) image(navbar, R.id.template_navbar_banner)).getBitmap().getHeight());
        View border = navbar.findViewById(R.id.bottom_border);
        assertEquals(4, border.getLayoutParams().height);
        assertEquals(Color.parseColor("#FFB300"), ((ColorDrawable) border.getBackground()).getColor());
        // The laid-out height must equal the navbar_height dimension converted to pixels.
        assertEquals(navbar.getResources().getDimensionPixelSize(R.dimen.navbar_height), navbar.getHeight());
    }

    @Test
    public void titleFollowsTemplateSubsectionsAndPage() {
        NavbarBig navbar = open("channels");
        assertEquals("Channels", title(navbar));
        assertEquals(View.GONE, visibility(navbar, R.id.template_navbar_baseline));
        assertEquals(View.GONE, visibility(navbar, R.id.template_navbar_action_button));
        // This section's banner is a plain colour drawable, not the bitmap the first section
        // shows, so the cast fails if a bitmap is set.
        assertEquals(Color.parseColor("#37474F"), ((ColorDrawable) image(navbar, R.id.template_navbar_banner)).getColor());
        String[][] expected = {{"channels", "Sports"}, {"radio", "Radio"}, {"music", "Snipable Music"}};
        for (String[] sectionAndTitle : expected) {
            // Each section gets a fresh NavbarBig built with init instead of a link. Channels must
            // read "Sports" here, not the "Channels" seen when it was opened by link.
            navbar = new NavbarBig(navbar.getContext());
            navbar.init(sectionAndTitle[0], 1);
            assertEquals(sectionAndTitle[1], title(navbar));
        }
        // Podcast replaces the text title with an image view that must hold a drawable.
        navbar = open("podcast");
        assertEquals(View.GONE, visibility(navbar, R.id.template_navbar_title));
        assertEquals(View.VISIBLE, visibility(navbar, R.id.template_navbar_title_image));
        assertNotNull(image(navbar, R.id.template_navbar_title_image));
    }

    @Test
    public void actionButtonOpensInternalLinksInTheAppAndOthersInTheBrowser() {
        // The first section's action button holds an internal link, so it restarts
        // SplashscreenActivity. Reopening with that intent must land on the radio section.
        Intent started = click(open(new Intent()), R.id.template_navbar_action_button);
        assertEquals(SplashscreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Radio", title(open(started)));
        // An external URL leaves the app as an ACTION_VIEW intent carrying the address.
        started = click(open("podcast"), R.id.template_navbar_action_button);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/", started.getDataString());
    }

    @Test
    public void titleTapOpensTheFirstSection() {
        // Tapping the title in channels starts an intent that, when opened, shows the first
        // section's title.
        assertEquals("Snipable Music", title(open(click(open("channels"), R.id.template_navbar_title))));
    }

    @Test
    public void translucencyAndOverlay() {
        // Music is opaque, while podcast and radio are translucent.
        assertFalse(open("music").isNavbarTranslucent());
        assertTrue(open("podcast").isNavbarTranslucent());
        NavbarBig radio = open("radio");
        assertTrue(radio.isNavbarTranslucent());
        // The overlay colour goes onto the container's background, which is read back as a
        // ColorDrawable.
        radio.setBackgroundOverlayColor(Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) radio.getContainer().getBackground()).getColor());
    }
}
