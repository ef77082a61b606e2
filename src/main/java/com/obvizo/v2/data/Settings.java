/*
 * Holds the sections array from the settings.json asset in static state and answers per-section
 * lookups by id. load must run before the getters; until then the array is empty and
 * getFirstSectionId fails. Lookups scan the array in order and take the first section whose id
 * matches; an unknown id yields an empty object, so most getters return their defaults.
 */
package com.obvizo.v2.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Settings {

    private static JSONArray sSections = new JSONArray();

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open("settings.json")) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token; each call
            // replaces the array, so edits made to objects from the earlier array are lost.
            sSections = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("sections");
        } catch (IOException | JSONException e) {
            // A missing or malformed settings file is fatal.
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject getSection(String sectionId) {
        for (int i = 0; i < sSections.length(); i++) {
            // With duplicate ids, the first matching section wins.
            if (sSections.optJSONObject(i).optString("id").equals(sectionId)) {
                return sSections.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    public static String getFirstSectionId() {
        // Throws NullPointerException when there are no sections.
        return sSections.optJSONObject(0).optString("id");
    }

    public static JSONArray getSectionTracks(String sectionId) {
        JSONArray tracks = getSection(sectionId).optJSONArray("tracks");
        return tracks != null ? tracks : new JSONArray();
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return getSection(sectionId).optBoolean("disableNotificationPlayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return getSection(sectionId).optBoolean("liveNoBufferWhenStopped");
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        // An absent type gives NONE; a name outside ModuleType makes valueOf throw
        // IllegalArgumentException.
        return SettingsConstants.ModuleType.valueOf(getSection(sectionId).optString("type", "NONE"));
    }

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
        // Same rule as the type: absent gives NONE and an unknown name throws.
        return SettingsConstants.CategoryTemplate.valueOf(getSection(sectionId).optString("categoriesTemplate", "NONE"));
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return getSection(sectionId).optBoolean("subsectionsEnabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        JSONArray subsections = getSection(sectionId).optJSONArray("subsections");
        // Zero when the section has no subsections array.
        return subsections != null ? subsections.length() : 0;
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int page) {
        // Unlike the count, this needs the array and the page to exist; valid pages run from 0 to
        // count minus 1.
        return getSection(sectionId).optJSONArray("subsections").optJSONObject(page).optString("title");
    }
}
