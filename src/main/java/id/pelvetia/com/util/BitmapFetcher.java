package id.pelvetia.com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class BitmapFetcher {

    private BitmapFetcher() {
    }

    /**
     * Downloads and decodes the image at url; null when it cannot be read.
     */
    public static Bitmap loadBitmap(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
