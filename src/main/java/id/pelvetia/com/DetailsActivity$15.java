package id.pelvetia.com;

import android.content.DialogInterface;

final class DetailsActivity$15 implements DialogInterface.OnClickListener {
	final DetailsActivity activity;
	
	DetailsActivity$15(final DetailsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * This only closes the dialog. Token, flags and submissions are left untouched.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
