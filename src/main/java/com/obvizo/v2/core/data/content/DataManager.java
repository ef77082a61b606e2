/*
 * Holds a single instance, set by init with the application context, that loads images from the
 * app's assets. getSettingsDrawable returns null for a missing or undecodable asset, while
 * getDefaultDrawableResized falls back to a plain colour and crops the image to a rectangle
 * clamped to the bitmap.
 */
package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class DataManager {

    private static DataManager sInstance;
    private final Context mContext;

    private DataManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        // The application context is kept, not the caller's; each init replaces the instance.
        sInstance = new DataManager(context.getApplicationContext());
    }

    public static DataManager instance() {
        // Null until init has run.
        return sInstance;
    }

    private Bitmap getSettingsBitmap(String url) {
        // The url is an asset path inside the app, not a network address.
        try (InputStream in = mContext.getAssets().open(url)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public Drawable getSettingsDrawable(String url) {
        Bitmap bitmap = getSettingsBitmap(url);
        return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /** The image cut to that rectangle, kept inside it; without an image, the colour. */
    public static Drawable getDefaultDrawableResized(String url, int color, int x, int y, int width, int height) {
        // Reads sInstance directly, so init must have run first.
        Bitmap bitmap = sInstance.getSettingsBitmap(url);
        if (bitmap == null) {
            return new ColorDrawable(color);
        }
        // On a 100 x 50 bitmap, x 120, y 10, width 40 and height 60 become x 99, y 10, width 1 and
        // height 40, so the crop never leaves the bitmap.
        x = Math.min(x, bitmap.getWidth() - 1);
        y = Math.min(y, bitmap.getHeight() - 1);
        Bitmap cut = Bitmap.createBitmap(bitmap, x, y,
                Math.min(width, bitmap.getWidth() - x), Math.min(height, bitmap.getHeight() - y));
        return new BitmapDrawable(sInstance.mContext.getResources(), cut);
    }
}
