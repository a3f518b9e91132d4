/*
 * Keeps bitmaps in memory in two tiers: a size-bounded LruCache and a map of soft references that
 * catches whatever leaves it. The LruCache's entryRemoved hook feeds the soft map on eviction,
 * removal and replacement. getBitmapFromMemCache falls back to the soft map on a miss, so an image
 * stays reachable until the garbage collector clears it. The add, lookup, remove and clear-image
 * methods lock on the instance, while getBitmap, putBitmap and clearAllCaches go straight to the
 * LruCache.
 */
package com.veldarel.resourcecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片内存缓存类
 */
public class MemoryCacheUtil {

    private LruCache<String, Bitmap> lruCache;
    /**
     * Static, so every MemoryCacheUtil instance shares this map and it outlives any one of them.
     */
    private static ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();


    public MemoryCacheUtil(int maxSize) {
        lruCache = new LruCache<String, Bitmap>(maxSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes entries in bytes, which makes maxSize a byte budget: a 100x100 ARGB_8888
                // bitmap counts as 40000.
                if (value != null) {
                    return value.getByteCount();
                }
                return 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                if (oldValue != null) {
                    softCache.put(key, new SoftReference<Bitmap>(oldValue));
                }

            }
        };
    }


    public Bitmap getBitmap(String key) {
        return lruCache.get(key);
    }

    public void putBitmap(String key, Bitmap b) {
        lruCache.put(key, b);
    }


    /**
     * 将图片存入内存缓存
     */
    public synchronized boolean addBitmapToMemoryCache(String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && bitmap != null && !bitmap.isRecycled()) {


            // An existing bitmap that is recycled or different is removed first so it moves to the
            // soft map; the put below then stores the new one as most recently used.
            Bitmap cachedBitmap = lruCache.get(url);
            if (cachedBitmap != null) {
                if (!cachedBitmap.isRecycled()) {
                    if(!cachedBitmap.equals(bitmap)){
                        removeImageCache(url);
                    }
                } else {
                    removeImageCache(url);
                }
            }

            lruCache.put(url, bitmap);
            return true;
        }

        return false;
    }

    /**
     * 先从LruCache中读图片，取不到时再从软引用缓存中读取
     *
     * @param url
     * @return bitmap
     */
    public synchronized Bitmap getBitmapFromMemCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // A soft hit is returned without being moved back into the LruCache, and it may be
            // null once the collector has cleared the reference.
            if (lruCache.get(url) == null && softCache.get(url) != null) {
                return softCache.get(url).get();
            }
            return lruCache.get(url);
        } catch (Exception e) {
            e.printStackTrace();
            return lruCache.get(url);
        }


    }

    public synchronized void removeImageCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (lruCache != null) {
            Bitmap oldBitmap = lruCache.remove(url);
            if (oldBitmap != null && !oldBitmap.isRecycled() && !softCache.contains(url)) {
                softCache.put(url, new SoftReference<Bitmap>(oldBitmap));
            }
        }
    }

    /**
     * 清除内存缓存中所有的bitmap
     */
    public synchronized void clearAllImageCaches() {
        if (lruCache != null) {
            if (lruCache.size() > 0) {
                Log.d("CacheUtils",
                        "mMemoryCache.size() " + lruCache.size());
                lruCache.evictAll();
                Log.d("CacheUtils",
                        "mMemoryCache.size()" + lruCache.size());
            }
            // evictAll moves every entry into the soft map through entryRemoved and leaves the
            // LRU empty for later use.
        }
    }

    /**
     * Does the same clearing as clearAllImageCaches but without taking the instance lock.
     */
    public void clearAllCaches() {
        if (lruCache != null) {
            if (lruCache.size() > 0) {
                Log.d("CacheUtils",
                        "mMemoryCache.size() " + lruCache.size());
                lruCache.evictAll();
                Log.d("CacheUtils",
                        "mMemoryCache.size()" + lruCache.size());
            }
        }
    }
}
