/*
 * Handles a choice picked from an action list on the details screen. When a choice has status and
 * sub-status both 0, it records on the activity whether the name marks extra data or a T- type,
 * stores the name as versionName and sends a Download analytics event. It then either calls
 * handlePurchase directly or, for gift-box items not yet received, shows a gift dialog whose
 * listener saves a GiftSetting and then calls handlePurchase. Any other choice goes to
 * BackgroundTasks.fetchIntoView. The activity's directDownload and streamVideo flags are reset
 * after every choice.
 */
package id.pelvetia.com;

import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.model.GiftSetting;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.AppDialogs;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

final class DetailsActivity$26 implements ActionListDialog.OnChoiceSelectedListener {
	final DetailsActivity activity;
	private final View view;
	
	DetailsActivity$26(final DetailsActivity activity, final View view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public final void onItemSelected(final ChoiceItem item) {
		// Both codes must be 0 to take the download path; for example, status 0 with sub-status 2
		// goes to fetchIntoView instead.
		if (item.getStatus() == 0 && item.getSubStatus() == 0) {
			// Only "Data" and "data" match, so a name such as "DATA" leaves hasExtraFile false.
			if (item.getName().contains("Data") || item.getName().contains("data")) {
				this.activity.hasExtraFile = true;
			}
			else {
				this.activity.hasExtraFile = false;
			}
			// For example, a name containing "T-2" sets hasTypeT true.
			if (item.getName().contains("T-")) {
				this.activity.hasTypeT = true;
			}
			else {
				this.activity.hasTypeT = false;
			}
			this.activity.versionName = item.getName();
			// The label joins the title and application type with no separator between them,
			// followed by " store".
			EasyTracker.getTracker().sendEvent("UI-action", "Download", String.valueOf(item.getName()) + " of " + this.activity.item.getTitle() + this.activity.item.getApplicationType() + " store", 1L);
			// Gift box apps not yet received ask for confirmation before the download is handled
			if (this.activity.item.getGiftbox() == 1) {
				final AppDialogs dialogs = new AppDialogs(this.activity);
				final DatabaseHelper2 databaseHelper = new DatabaseHelper2(this.activity);
				final GiftSetting currentValues = databaseHelper.getSettingBySlug(this.activity.item.getApplicationId());
				// A stored setting with received 1 skips the dialog; a null result or received 0
				// falls through to one of the gift dialogs.
				if (currentValues != null && currentValues.getReceived() == 1) {
					this.activity.handlePurchase(this.view, item, false, false, 1);
				}
				else if (this.activity.item.getGiftboxDaysToGet() == 0) {
					final GiftSetting insertValues = new GiftSetting();
					insertValues.setReceived(0);
					insertValues.setDays(0);
					insertValues.setName(this.activity.item.getPackageName());
					insertValues.setSlug(this.activity.item.getApplicationId());
					insertValues.setAppName(this.activity.item.getTitle());
					insertValues.setPicture(this.activity.item.getAvatar());
					this.activity.giftDialogListener = new DetailsActivity$26$1(this, databaseHelper, insertValues, view, item);
					dialogs.showGiftDialog(R.string.gift_message, 0, this.activity.giftDialogListener);
				}
				else {
					final GiftSetting insertValues2 = new GiftSetting();
					insertValues2.setReceived(0);
					insertValues2.setDays(this.activity.item.getGiftboxDaysToGet());
					insertValues2.setName(this.activity.item.getPackageName());
					insertValues2.setSlug(this.activity.item.getApplicationId());
					insertValues2.setAppName(this.activity.item.getTitle());
					insertValues2.setPicture(this.activity.item.getAvatar());
					// The receive time is derived from the day count through
					// AppUtils.getFutureTimestamp.
					insertValues2.setTimeToReceive(AppUtils.getFutureTimestamp(this.activity.item.getGiftboxDaysToGet()));
					this.activity.giftDialogListener = new DetailsActivity$26$2(this, databaseHelper, insertValues2, view, item);
					dialogs.showGiftDialog(R.string.gift_message_days, this.activity.item.getGiftboxDaysToGet(), this.activity.giftDialogListener);
				}
			}
			else {
				// Only non-gift items pass the activity's directDownload flag; every gift path
				// passes false.
				this.activity.handlePurchase(this.view, item, this.activity.directDownload, false, 1);
			}
		}
		else {
			BackgroundTasks.fetchIntoView("", this.activity.token, this.view, item);
		}
		// Because the flags reset after every choice, a directDownload set before the list opened
		// applies to one selection only.
		this.activity.directDownload = false;
		this.activity.streamVideo = false;
	}
}
