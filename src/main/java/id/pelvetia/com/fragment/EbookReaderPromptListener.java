package id.pelvetia.com.fragment;

import android.content.DialogInterface;

import id.pelvetia.com.R;
import id.pelvetia.com.view.AppDialogs;

/**
 * @description Listener untuk memilih aplikasi pembaca buku apabila belum terinstall
 * */
final class EbookReaderPromptListener implements android.content.DialogInterface.OnClickListener {
	/**
	 * Shows a one-entry reader choice list, and picking the entry leads to
	 * CoolReaderChooseListener. Only the OK button opens the list.
	 */
	final DownloadingFragment fragment;

	   EbookReaderPromptListener(DownloadingFragment downloadingfragment) {
	        fragment = downloadingfragment;
	    }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (which != DialogInterface.BUTTON_POSITIVE) return;
		AppDialogs dialog1 = new AppDialogs(fragment.context);
		String book_reader[] = { "Cool Reader"};
		dialog1.showChoiceDialog(R.string.choose_book_reader_app, book_reader,
				new CoolReaderChooseListener(this));
	}
}
