/*
 * Reads a font setting from JSON, defaulting to sans-serif, size 16 and black when keys are
 * absent; the colour is parsed here, so a malformed colour string throws at construction.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import org.json.JSONObject;

public class GBSettingsFont {

    private final String family;
    private final float size;
    private final int color;

    public GBSettingsFont(JSONObject font) {
        family = font.optString("family", "sans-serif");
        size = (float) font.optDouble("size", 16);
        color = Color.parseColor(font.optString("color", "#000000"));
    }

    public String getFamily() {
        return family;
    }

    public float getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }
}
