/*
 * Confirms a gift-box download from a dialog button: it passes the prepared GiftSetting to
 * insertPackageIfAbsent and then hands the chosen item to the activity's handlePurchase with
 * false, false and 1.
 */
package id.pelvetia.com;

import android.content.DialogInterface;
import android.view.View;

import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.model.GiftSetting;

import com.selraro.android.lib.newpopupmenu.ChoiceItem;

final class DetailsActivity$25$1 implements DialogInterface.OnClickListener {
	/**
	 * Enclosing choice listener; its activity field is the route to handlePurchase.
	 */
	final DetailsActivity$25 this$1;
	private final DatabaseHelper2 databaseHelper;
	private final GiftSetting setting;
	private final View view;
	private final ChoiceItem item;
	
	DetailsActivity$25$1(final DetailsActivity$25 o, final DatabaseHelper2 databaseHelper, final GiftSetting setting, final View view, final ChoiceItem item) {
		this.this$1 = o;
		this.databaseHelper = databaseHelper;
		this.setting = setting;
		this.view = view;
		this.item = item;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Saving the setting comes first, so the gift record is written before the purchase path
		// starts.
		this.databaseHelper.insertPackageIfAbsent(this.setting);
		this.this$1.activity.handlePurchase(this.view, this.item, false, false, 1);
	}
}
