package com.ralbetec.ads.network;

import android.content.Context;

import com.android.volley.o;
import com.android.volley.toolbox.k;
import com.android.volley.toolbox.t;
import com.ralbetec.ads.commons.Util;

public class MyVolley {
    private static o mRequestQueue;
    private static k mImageLoader;

    private static final int MAX_IMAGE_CACHE_ENTIRES = 100;

    private MyVolley() {
    }

    /**
     * Must run before either getter, which otherwise throws IllegalStateException. Calling it
     * again replaces both the queue and the image loader.
     */
    public static void init(Context context) {
        ExtHttpClientStack stack = new ExtHttpClientStack(
                new SslHttpClient(Util.getKeyStore(context), "123465", 443));
        mRequestQueue = t.a(context);

        // The cache is sized by entry count: MAX_IMAGE_CACHE_ENTIRES, 100, is passed to
        // BitmapLruCache.
        mImageLoader = new k(mRequestQueue, new BitmapLruCache(
                MAX_IMAGE_CACHE_ENTIRES));
    }

    public static o getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static k getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
