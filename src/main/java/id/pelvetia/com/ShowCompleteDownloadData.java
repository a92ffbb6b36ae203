package id.pelvetia.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import id.pelvetia.com.util.AppUtils;

/**
 * Tells that the data (obb) file of an app finished downloading, and offers to open the app when
 * it is installed. Extras: "appinfo" (the text), "isInstalled", "package".
 */
public class ShowCompleteDownloadData extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String packageName = getIntent().getStringExtra("package");
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					AppUtils.launchApp(ShowCompleteDownloadData.this, packageName);
				}
				finish();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.download_complete)
				.setMessage(getIntent().getStringExtra("appinfo"))
				.setNegativeButton(R.string.close, listener)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		if (getIntent().getBooleanExtra("isInstalled", false)) {
			builder.setPositiveButton(R.string.open, listener);
		}
		builder.show();
	}
}
