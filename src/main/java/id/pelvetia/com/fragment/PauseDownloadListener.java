/*
 * Dialog button action that pauses one download through the fragment's DownloadManager, using the
 * id fixed at construction.
 */
package id.pelvetia.com.fragment;

import android.content.DialogInterface;

/**
 * @description Listener untuk pause downloading item
 */
final class PauseDownloadListener implements android.content.DialogInterface.OnClickListener {
	
	final DownloadingFragment fragment;

	PauseDownloadListener(DownloadingFragment downloadingfragment, long l) {
		fragment = downloadingfragment;
		downloadId = l;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i){
		// The button index is ignored, since this listener is attached only to the pause button of
		// the running dialog.
		fragment.downloadController.pauseDownload(downloadId);
	}

	private final long downloadId;
}
