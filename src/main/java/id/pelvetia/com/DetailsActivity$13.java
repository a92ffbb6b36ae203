package id.pelvetia.com;

import android.content.DialogInterface;

import id.pelvetia.com.view.AppDialogs;

final class DetailsActivity$13 implements DialogInterface.OnClickListener {
	final DetailsActivity activity;
	
	DetailsActivity$13(DetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// This opens a one-entry comic reader chooser. The listener gets this instance so it can
		// reach the activity and its token.
		new AppDialogs(this.activity).showChoiceDialog(R.string.choose_book_reader_app, new String[] { "Droid Comic Viewer" }, new DetailsActivity$13$1(this));
	}
}
