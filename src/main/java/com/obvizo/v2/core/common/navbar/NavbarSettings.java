/*
 * Reads a section's navbar options from the "navbar" object in its settings, one static getter per
 * option, each looking the section up again. A missing section, navbar or nested object becomes an
 * empty JSON object, so absent values fall back to defaults: empty strings, 0, false, a
 * transparent colour, or font and gradient objects built from their own defaults.
 */
package com.obvizo.v2.core.common.navbar;

import android.graphics.Color;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

public class NavbarSettings {

    private static JSONObject navbar(String sectionId) {
        // Settings.getSection never returns null, so only the nested navbar object needs a
        // fallback.
        JSONObject navbar = Settings.getSection(sectionId).optJSONObject("navbar");
        return navbar != null ? navbar : new JSONObject();
    }

    private static JSONObject object(String sectionId, String key) {
        // Empty when the key is missing or not an object, which lets the font and gradient
        // constructors apply their defaults.
        JSONObject object = navbar(sectionId).optJSONObject(key);
        return object != null ? object : new JSONObject();
    }

    private static int color(String sectionId, String key) {
        // An absent key gives "#00000000", whose alpha of 0 is fully transparent; a present value
        // that Color.parseColor cannot read throws IllegalArgumentException.
        return Color.parseColor(navbar(sectionId).optString(key, "#00000000"));
    }

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
        return color(sectionId, "backgroundColor");
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarBackgroundcolorgradient(String sectionId) {
        // A gradient is always returned, with enabled false when the key is absent.
        return new GBSettingsGradient(object(sectionId, "backgroundColorGradient"));
    }

    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        // Absent gives 0.
        return navbar(sectionId).optInt("effect");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
        return new GBSettingsFont(object(sectionId, "titleFont"));
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarTitlefontColorgradient(String sectionId) {
        return new GBSettingsGradient(object(sectionId, "titleFontColorGradient"));
    }

    public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
        // An empty string when no title image is set.
        return navbar(sectionId).optString("titleImage");
    }

    public static boolean getGbsettingsSectionsNavbarShowTitle(String sectionId) {
        // Absent means false.
        return navbar(sectionId).optBoolean("showTitle");
    }

    public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
        return navbar(sectionId).optString("title");
    }

    public static String getGbsettingsSectionsNavbarBaseline(String sectionId) {
        return navbar(sectionId).optString("baseline");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarBaselineFont(String sectionId) {
        return new GBSettingsFont(object(sectionId, "baselineFont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonTitle(String sectionId) {
        return navbar(sectionId).optString("actionButtonTitle");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarActionbuttonTitlefont(String sectionId) {
        return new GBSettingsFont(object(sectionId, "actionButtonTitleFont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonUrl(String sectionId) {
        return navbar(sectionId).optString("actionButtonUrl");
    }

    public static int getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(String sectionId) {
        return color(sectionId, "actionButtonBackgroundColor");
    }

    public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
        return navbar(sectionId).optString("effectBackgroundImage");
    }

    public static int getGbsettingsSectionsNavbarBorderheight(String sectionId) {
        // Absent gives 0.
        return navbar(sectionId).optInt("borderHeight");
    }

    public static int getGbsettingsSectionsNavbarBorderColor(String sectionId) {
        return color(sectionId, "borderColor");
    }
}
