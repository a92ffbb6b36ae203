package id.pelvetia.com.http;

import android.app.ProgressDialog;
import android.content.Context;

public final class DialogHelper {

	/**
	 * Shows a spinning progress dialog with the given message; the caller dismisses it.
	 */
	public static ProgressDialog showProgressDialog(Context context, int messageId) {
		return ProgressDialog.show(context, null, context.getString(messageId), true, true);
	}
}
