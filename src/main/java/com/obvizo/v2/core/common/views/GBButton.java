/*
 * Button that takes its font and colours from settings objects, applying fonts through the same
 * GBTextView helper as text views.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBButton extends Button {

    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        GBTextView.applyFont(this, font);
    }

    /** A plain background colour where the gradient is null, else the gradient. */
    public void styleButton(int backgroundColor, GBSettingsGradient backgroundGradient, int titleColor) {
        // Only null selects the flat colour; isEnabled is not consulted, so pass null to get
        // backgroundColor.
        if (backgroundGradient == null) {
            setBackgroundColor(backgroundColor);
        } else {
            // The gradient runs from the start colour at the top to the end colour at the bottom
            // and replaces any earlier background.
            setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {backgroundGradient.getStartColor(), backgroundGradient.getEndColor()}));
        }
        setTextColor(titleColor);
    }
}
