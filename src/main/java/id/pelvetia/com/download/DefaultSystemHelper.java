/*
 * Carries out SystemHelper's two calls through an Android Context: broadcasts are sent by the
 * context, and notifications are cancelled through the system NotificationManager with the long id
 * cast to an int.
 */
package id.pelvetia.com.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class DefaultSystemHelper implements SystemHelper {
	private Context context;

	public DefaultSystemHelper(Context context) {
		this.context = context;
	}

	@Override
	public void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}

	/**
	 * DownloadService posts a download's notification under the download id.
	 */
	@Override
	public void cancelNotification(long id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) id);
	}
}
