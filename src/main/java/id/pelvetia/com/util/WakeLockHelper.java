/*
 * Holds at most one partial wake lock for the whole process in a static field.
 */
package id.pelvetia.com.util;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockHelper {

    private static PowerManager.WakeLock wakeLock;

    private WakeLockHelper() {
    }

    public static void acquireWakeLock(Context context) {
        // Releases any earlier lock first, so repeated acquires never stack up.
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Pelvetia:WakeLock");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Clearing the field makes a second release do nothing.
        wakeLock = null;
    }
}
