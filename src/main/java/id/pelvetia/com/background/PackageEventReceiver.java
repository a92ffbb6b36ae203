/*
 * Keeps the installed-apps table in DatabaseHelper2 in step with package add and remove
 * broadcasts, then tells open screens through EventBus. Each broadcast builds a fresh helper and
 * updates the table before posting.
 */
package id.pelvetia.com.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.HomeActivity;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.event.HomeDataHolders;

public class PackageEventReceiver extends BroadcastReceiver

{
	private DatabaseHelper2 store;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		store = new DatabaseHelper2(context);
		if (action.equalsIgnoreCase(android.content.Intent.ACTION_PACKAGE_ADDED)) {
			// The data string looks like package:com.example.app, so index 1 is com.example.app;
			// the second value is the four-letter string "null".
			HomeActivity.KeyValue pair = new HomeActivity.KeyValue(intent.getDataString().split(":")[1],
					"null");
			store.addInstalledAppIfMissing(pair);
			EventBus.getDefault().post(new HomeDataHolders.HomeActivityRef(pair));

		} else if (action
				.equalsIgnoreCase(android.content.Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString().split(":")[1];
			store.deleteInstalledApp(packageName);
			EventBus.getDefault().post(
					new HomeDataHolders.HomeActivityRefAlt(new HomeActivity.KeyValue(packageName, "null")));

		}
	}
}
