/*
 * Reads a gradient setting from JSON: enabled defaults to false and both colours to black, parsed
 * with Color.parseColor at construction so a bad colour string throws here rather than when drawn.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import org.json.JSONObject;

public class GBSettingsGradient {

    private final boolean enabled;
    private final int startColor;
    private final int endColor;

    public GBSettingsGradient(JSONObject gradient) {
        enabled = gradient.optBoolean("enabled");
        startColor = Color.parseColor(gradient.optString("startColor", "#000000"));
        endColor = Color.parseColor(gradient.optString("endColor", "#000000"));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
