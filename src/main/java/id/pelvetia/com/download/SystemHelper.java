/*
 * Two system actions download code needs: broadcast, cancel notification by id.
 */
package id.pelvetia.com.download;

import android.content.Intent;

public interface SystemHelper {

	public void sendBroadcast(Intent intent);

	public void cancelNotification(long id);
}
