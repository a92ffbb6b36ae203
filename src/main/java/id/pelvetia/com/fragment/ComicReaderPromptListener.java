package id.pelvetia.com.fragment;

import android.content.DialogInterface;

import id.pelvetia.com.R;
import id.pelvetia.com.view.AppDialogs;

/**
 * Shows a one-entry viewer choice list under the book-reader title string. Only the OK button
 * opens the list.
 */
final class ComicReaderPromptListener implements DialogInterface.OnClickListener
{
	final DownloadingFragment fragment;

	ComicReaderPromptListener(DownloadingFragment downloadingfragment)
	{
	    fragment = downloadingfragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (which != DialogInterface.BUTTON_POSITIVE) return;
		AppDialogs dialog1 = new AppDialogs(fragment.context);
		String comic_reader[] = { "Droid Comic Viewer"};
		dialog1.showChoiceDialog(R.string.choose_book_reader_app, comic_reader,
				new DroidComicChooseListener(this));
	}
}
