/*
 * Dialog button action that resumes one download through the fragment's DownloadManager, using the
 * id captured when the dialog was built.
 */
package id.pelvetia.com.fragment;

import android.content.DialogInterface;

/**
 * @description Listener untuk resume downloading item
 */
final class ResumeDownloadListener implements android.content.DialogInterface.OnClickListener
{
	final DownloadingFragment fragment;
	
	ResumeDownloadListener(DownloadingFragment downloadingfragment, long l)
	{
	  fragment = downloadingfragment;
	  downloadId = l;
	}


	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		// It is attached only to the resume button of the queued dialog, so the button index is
		// not checked.
		fragment.downloadController.resumeDownload(downloadId);
	}

	private final long downloadId;
	
}
