/*
 * Shows the download queue from a cursor, one row per download. Rows are built in code by newView
 * and filled by bindView from the "_id", "title", "current_bytes", "total_bytes" and "status"
 * columns. The shared ItemCheckListener is asked for each row's checked state and is attached to
 * every row.
 */
package id.pelvetia.com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.pelvetia.com.R;
import id.pelvetia.com.download.DownloadContract;
import id.pelvetia.com.util.AppUtils;

/**
 * Rows of the download queue (a DownloadManager query): check box, title, progress and status.
 */
public class DownloadListAdapter extends CursorAdapter {
	/**
	 * Shared by all rows and holds the checked ids. The row check boxes only mirror it.
	 */
	private DownloadItemView.ItemCheckListener checkListener;

	public DownloadListAdapter(Context context, Cursor cursor, DownloadItemView.ItemCheckListener checkListener) {
		super(context, cursor);
		this.checkListener = checkListener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		DownloadItemView view = new DownloadItemView(context);
		CheckBox checkBox = new CheckBox(context);
		checkBox.setId(R.id.download_checkbox);
		// The check box neither takes clicks nor focus, so touches reach the row and the list's
		// own click handling.
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.checkmark_area), ViewGroup.LayoutParams.WRAP_CONTENT);
		boxParams.addRule(RelativeLayout.CENTER_VERTICAL);
		view.addView(checkBox, boxParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setId(android.R.id.title);
		texts.addView(title);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progress.setId(android.R.id.progress);
		progress.setMax(100);
		texts.addView(progress);
		TextView status = new TextView(context);
		status.setId(android.R.id.text1);
		texts.addView(status);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The texts sit to the right of the check box, which is why the check box needs its id
		// before this rule is added.
		textParams.addRule(RelativeLayout.RIGHT_OF, R.id.download_checkbox);
		view.addView(texts, textParams);
		// built in code, so the check box lookup of inflation is done here
		view.onFinishInflate();
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// getColumnIndexOrThrow fails fast if the cursor lacks any of these columns.
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		long current = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
		long total = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
		int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		DownloadItemView item = (DownloadItemView) view;
		item.setItemId(id);
		// The id and listener are reset on each bind because cursor rows reuse views.
		item.setCheckListener(checkListener);
		((CheckBox) view.findViewById(R.id.download_checkbox)).setChecked(checkListener.isItemChecked(id));
		((TextView) view.findViewById(android.R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		((ProgressBar) view.findViewById(android.R.id.progress)).setProgress(total > 0 ? (int) (current * 100 / total) : 0);
		// Example: 512 of 2048 bytes gives progress 25, with the label showing both sizes. The
		// long multiply avoids int overflow. A total of 0 or less gives 0 and shows only the
		// current size.
		String size = AppUtils.formatFileSize(current) + (total > 0 ? " / " + AppUtils.formatFileSize(total) : "");
		((TextView) view.findViewById(android.R.id.text1)).setText(context.getString(statusText(status)) + "  " + size);
	}

	/**
	 * Maps the queued, running, paused and completed statuses to their labels. Any other status,
	 * such as a failure, shows the not-available text.
	 */
	private static int statusText(int status) {
		switch (status) {
		case DownloadContract.STATUS_PENDING:
			return R.string.download_queued;
		case DownloadContract.STATUS_RUNNING:
			return R.string.downloading;
		case DownloadContract.STATUS_PAUSED:
			return R.string.paused;
		case DownloadContract.STATUS_SUCCESSFUL:
			return R.string.download_complete;
		default:
			return R.string.dialog_title_not_available;
		}
	}
}
