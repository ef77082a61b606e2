package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.core.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/** Serves the images that the settings name: the files of that name in the assets. */
public class DataManager {

    private static DataManager sInstance;
    private final Context mContext;

    private DataManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sInstance = new DataManager(context.getApplicationContext());
    }

    public static DataManager instance() {
        return sInstance;
    }

    private Bitmap getSettingsBitmap(String url) {
        if (!Utils.isStringValid(url)) {
            return null;
        }
        try (InputStream in = mContext.getAssets().open(url)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The settings image that the URL names, or null. */
    public Drawable getSettingsDrawable(String url) {
        Bitmap bitmap = getSettingsBitmap(url);
        return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /**
     * The settings image cut to the rectangle at (x, y) of that size, kept inside the image, or a
     * plain drawable of the colour when there is no image.
     */
    public static Drawable getDefaultDrawableRecized(String url, int color, int x, int y, int width, int height) {
        Bitmap bitmap = sInstance.getSettingsBitmap(url);
        if (bitmap == null) {
            return new ColorDrawable(color);
        }
        x = Math.min(x, bitmap.getWidth() - 1);
        y = Math.min(y, bitmap.getHeight() - 1);
        Bitmap cut = Bitmap.createBitmap(bitmap, x, y,
                Math.min(width, bitmap.getWidth() - x), Math.min(height, bitmap.getHeight() - y));
        return new BitmapDrawable(sInstance.mContext.getResources(), cut);
    }
}
