package id.pelvetia.com;

import android.content.DialogInterface;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.util.AppUtils;

final class DetailsActivity$11$1 implements DialogInterface.OnClickListener {
	final DetailsActivity$11 this$1;
	
	DetailsActivity$11$1(DetailsActivity$11 o) {
		this.this$1 = o;
	}
	
	/**
	 * The list holds a single entry, so which is ignored and the fixed id with version 0 is always
	 * submitted.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this$1.activity.token = AppUtils.getAccessToken(this$1.activity);
		BackgroundTasks.submitTimedEvent("", this$1.activity.token, "cooldreader", 0L);
	}
}
