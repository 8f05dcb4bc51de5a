/*
 * Holds one process-wide bitmap memory cache for Volley's ImageLoader, keyed by the loader's cache
 * keys and bounded by byte count.
 */
package com.welvirix.share;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

//Volley图片加载共用的内存缓存
public class LruImageCache implements ImageLoader.ImageCache {
    private static LruImageCache cache = null;

    private LruCache<String, Bitmap> mMemoryCache;

    private LruImageCache() {
        // The budget is an eighth of the maximum heap, counted in bytes; a 256 MB heap gives 32
        // MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes must be in the same unit as maxSize, bytes, or the bound above would be
                // meaningless.
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Synchronized so two threads that call it at once cannot create two separate caches.
     */
    public static synchronized LruImageCache instance() {
        if (cache == null)
            cache = new LruImageCache();
        return cache;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mMemoryCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }
}
