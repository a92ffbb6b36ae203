package id.pelvetia.com.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import id.pelvetia.com.util.AppUtils;

/**
 * Installs a downloaded APK without asking, through "pm install" as root. Where root is not
 * granted (a normal device) the system installer is opened instead. Parameters: the APK (path or
 * file: uri) and its title.
 */
public class AutoInstallTask extends AsyncTask<String, Void, Boolean> {
	private Context context;
	private String path;

	public AutoInstallTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		path = params[0];
		try {
			Process process = Runtime.getRuntime().exec(new String[] {"su", "-c",
					"pm install -r \"" + Uri.parse(path).getPath() + "\""});
			process.getOutputStream().close();
			return process.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean installed) {
		if (!installed) {
			AppUtils.installApk(context, path);
		}
	}
}
