/*
 * Holds the process-wide Volley request queue and image loader. init builds both over an
 * SSL-backed ExtHttpClientStack on port 443, and the getters throw IllegalStateException until
 * init has run.
 */
package com.ralbetec.ads.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralbetec.ads.commons.Util;

public class MyVolley {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    /**
     * This capacity is passed to BitmapLruCache when the image loader is built.
     */
    private static final int MAX_IMAGE_CACHE_ENTIRES = 100;

    private MyVolley() {
    }

    /**
     * Every call creates a new queue and a new loader and replaces both static fields, so earlier
     * references keep the old queue.
     */
    public static void init(Context context) {
        ExtHttpClientStack stack = new ExtHttpClientStack(
                new SslHttpClient(Util.getKeyStore(context), "123465", 443));
        mRequestQueue = Volley.newRequestQueue(context, stack);

        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(
                MAX_IMAGE_CACHE_ENTIRES));
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
