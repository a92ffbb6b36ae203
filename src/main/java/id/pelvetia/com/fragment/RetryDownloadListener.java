/*
 * Dialog button action that calls restartDownload on the fragment's DownloadManager for the id
 * captured at construction.
 */
package id.pelvetia.com.fragment;

import android.content.DialogInterface;

/**
 * @description Listener untuk retry downloading item
 *
 */
final class RetryDownloadListener implements android.content.DialogInterface.OnClickListener {

	final DownloadingFragment fragment;

	RetryDownloadListener(DownloadingFragment downloadingfragment, long l)
	{
	    fragment = downloadingfragment;
		downloadId = l;
	}


	@Override
	public final void onClick(DialogInterface dialogInterface, int i){
		// Serves as the retry button of the unavailable dialog, which covers failed rows and
		// completed rows whose file is missing.
		fragment.downloadController.restartDownload(downloadId);
	}

	private final long downloadId;
}
