package id.pelvetia.com;

import android.content.DialogInterface;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.util.AppUtils;

final class DetailsActivity$14 implements DialogInterface.OnClickListener {
	final DetailsActivity activity;
	
	DetailsActivity$14(final DetailsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The dialog closes first. Then token is refreshed and streamVideo is cleared before
	 * submitting, so the flag never outlives this click.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		this.activity.token = AppUtils.getAccessToken(this.activity);
		this.activity.streamVideo = false;
		BackgroundTasks.submitTimedEvent("", this.activity.token, this.activity.item.getApplicationId(), this.activity.versionId);
	}
}
