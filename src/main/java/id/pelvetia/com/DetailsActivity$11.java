package id.pelvetia.com;

import android.content.DialogInterface;

import id.pelvetia.com.view.AppDialogs;

final class DetailsActivity$11 implements DialogInterface.OnClickListener {
	final DetailsActivity activity;
	
	DetailsActivity$11(DetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// This opens a one-entry reader chooser. The listener gets this instance so it can reach
		// the activity.
		new AppDialogs(this.activity).showChoiceDialog(R.string.choose_book_reader_app, new String[] { "Cool Reader" }, new DetailsActivity$11$1(this));
	}
}
