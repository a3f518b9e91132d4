/*
 * Fronts a two-level image cache, with a memory cache backed by an on-disk cache. init creates
 * both levels, so it must run before any other method. Lookups try memory and then disk, and
 * LocalCacheUtil copies each disk hit back into memory. Adding can write to both levels or to
 * memory only, while removal and clearing each touch one level.
 */
package com.veldarel.resourcecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageUtils {



	private static ImageUtils instance = null;

	private MemoryCacheUtil memoryCacheUtil;



	private LocalCacheUtil localCacheUtil;


	public void init(Context context, int maxSize) {
		memoryCacheUtil = new MemoryCacheUtil(maxSize);

		localCacheUtil = new LocalCacheUtil(context, memoryCacheUtil);
	}

	/**
	 * Lazily creates the single shared instance; the instance starts without caches, so callers
	 * still need init.
	 */
	public static ImageUtils getInstance() {
		if (instance == null) {
			synchronized (ImageUtils.class) {
				if (instance == null) {
					instance = new ImageUtils();

				}
			}
		}
		return instance;
	}

	public interface DownPicDelegate {
		/**
		 * 缓存中没有图片资源，需要在子线程联网下载了，联网下载后去回调onDownloaded(url)方法
		 * @param url 下载地址
		 */
		void download(String url, ImageView imageView);
		/**
		 * 缓存中没有图片资源，需要在子线程联网下载了，联网下载后去回调onDownloaded(url)方法
		 * @param url 下载地址
		 */
		void download(String url);

		/**
		 * 子线程下载完成后，调用此方法，然后所有相关图片进行刷新
		 * @param url 下载地址
		 */
		void onDownloaded(String url);
	}

	/**
	 * 获取Bitmap，在获取不到的情况下去联网下载，下载完成后联网下载回调会调用刷新
	 * @param url
	 */
	public Bitmap getBitmapByUrlIfFromNetWork(String url, DownPicDelegate delegate) {
		Bitmap b = memoryCacheUtil.getBitmapFromMemCache(url);
		if (b != null && !b.isRecycled()) {
			return b;
		}

		b = localCacheUtil.getBitmap(url);
		if (b != null && !b.isRecycled()) {
			return b;
		}
		// Only the one-argument download is called here; with a null delegate, a miss just returns
		// null.
		if(delegate != null){
			delegate.download(url);
		}
		return null;
	}
	/**
	 * 直接获取Bitmap，若得到为空，则只能使用默认图
	 * @param url
	 */
	public Bitmap getBitmapByUrl(String url) {
		Bitmap b = memoryCacheUtil.getBitmapFromMemCache(url);
		if (b != null && !b.isRecycled()) {
			return b;
		}
		b = localCacheUtil.getBitmap(url);
		if (b != null) {
			return b;
		}
		return null;
	}

	/**
	 * 移除缓存
	 *
	 */
	public void removeCache(String url) {
		// Removes only the memory entry: the bitmap moves to the soft map and the disk file stays,
		// so later lookups can still find it.
		memoryCacheUtil.removeImageCache(url);
	}


	/**
	 * 清除所有缓存
	 *
	 */
	public void clearCaches() {
		// Evicts everything and leaves the memory LRU empty. Disk files stay.
		memoryCacheUtil.clearAllImageCaches();
	}


	public void addBitmapToCache(String url, Bitmap bitmap){
		memoryCacheUtil.addBitmapToMemoryCache(url, bitmap);
		localCacheUtil.saveBitmap(url, bitmap);
	}

	public void addBitmapOnlyOnMemoryCahce(String url, Bitmap bitmap){
		memoryCacheUtil.addBitmapToMemoryCache(url, bitmap);
	}


	/**
	 * Works on the disk cache directory only and leaves memory entries in place.
	 */
	public void clearCache(){
		if(localCacheUtil != null){
			localCacheUtil.clearCache();
		}
	}

}
