/*
 * Lets Volley's ImageLoader keep decoded bitmaps in an LruCache.
 */
package com.ralbetec.ads.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Image cache of the offer wall, sized in entries.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

	/**
	 * sizeOf is not overridden, so each bitmap counts as 1: maxEntries 20 keeps the 20 most
	 * recently used images, whatever their pixel size.
	 */
	public BitmapLruCache(int maxEntries) {
		super(maxEntries);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
