package id.pelvetia.com.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import id.pelvetia.com.R;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;

import java.io.File;

/**
 * Copies an installed app's APK into StorageUtils.backupPath. Parameter: the package name.
 */
public class BackupTask extends AsyncTask<String, Void, String> {
	private Activity activity;

	public BackupTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		new File(StorageUtils.backupPath).mkdirs();
		return AppUtils.backupApk(activity, params[0]);
	}

	@Override
	protected void onPostExecute(String fileName) {
		// backupApk answers "error" when the package is not installed or the copy fails
		if (!fileName.equals("error")) {
			Toast.makeText(activity, activity.getString(R.string.backuped) + ": " + fileName, Toast.LENGTH_SHORT).show();
		}
	}
}
