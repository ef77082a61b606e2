/*
 * TextView whose font and text gradient come from settings objects; applyFont is package-visible
 * so GBButton applies fonts the same way.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBTextView extends TextView {

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        applyFont(this, font);
    }

    /** Paints the text with a vertical gradient from the start to the end colour. */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        // The shader spans a height equal to the text size in pixels; past it, CLAMP keeps
        // painting the end colour.
        getPaint().setShader(new LinearGradient(0, 0, 0, getTextSize(),
                gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.CLAMP));
        // Setting a shader on the paint does not redraw by itself, hence the invalidate.
        invalidate();
    }

    static void applyFont(TextView view, GBSettingsFont font) {
        // Only the family comes from the setting; the style is always normal.
        view.setTypeface(Typeface.create(font.getFamily(), Typeface.NORMAL));
        // The size is in scaled pixels, so it follows the user's font-size preference.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        view.setTextColor(font.getColor());
    }
}
