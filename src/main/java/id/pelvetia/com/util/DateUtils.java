/*
 * Builds readable device and OS strings from android.os.Build.
 */
package id.pelvetia.com.util;

import android.os.Build;

public final class DateUtils {

    private DateUtils() {
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids naming the maker twice. With maker "Maker", model "Maker X1" stays "Maker X1" and
        // model "X1" becomes "Maker X1". The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
