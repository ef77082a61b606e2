/*
 * Keeps up to twenty decoded album-art bitmaps in one shared LRU cache and downloads missing ones.
 * fetch reads and decodes the URL on a new background thread, stores the bitmap, then posts the
 * listener call to the main looper, so listeners always run on the main thread.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class AlbumArtCache {

    private static final AlbumArtCache INSTANCE = new AlbumArtCache();

    /**
     * sizeOf is not overridden, so capacity counts entries: a twenty-first bitmap evicts the least
     * recently used one.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

    public interface FetchListener {
        void onFetched(String artUrl, Bitmap bitmap);
    }

    public static AlbumArtCache getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the URL was never fetched, failed, or has been evicted.
     */
    public Bitmap getBigImage(String artUrl) {
        return mCache.get(artUrl);
    }

    /**
     * Each call starts its own thread, and nothing merges calls for the same URL.
     */
    public void fetch(final String artUrl, final FetchListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(artUrl).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Undecodable data ends quietly: nothing is cached and the listener is never
                    // called.
                    if (bitmap == null) {
                        return;
                    }
                    // LruCache locks its own operations, so this put from the worker thread needs
                    // no extra locking.
                    mCache.put(artUrl, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFetched(artUrl, bitmap);
                        }
                    });
                } catch (IOException e) {
                    // No art: the placeholder stays.
                }
            }
        }).start();
    }
}
