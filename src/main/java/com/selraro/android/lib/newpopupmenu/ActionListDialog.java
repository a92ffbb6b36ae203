/*
 * Builds a list dialog whose rows are recreated from the stored ChoiceItems each time it is shown.
 * addItem and addChoice only append items. show clears the container, inflates one row per item
 * with its icon, title and price, and then calls the base show. A row tap dismisses the dialog and
 * then passes that row's item to the listener. show(View) first moves the window below an anchor
 * and then runs the same row building.
 */
package com.selraro.android.lib.newpopupmenu;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A dialog listing ChoiceItems (layout popup_menu, one menu_list_item row per item). A tap on a
 * row dismisses the dialog and hands the item to the OnChoiceSelectedListener.
 */
public class ActionListDialog extends Dialog {

	public interface OnChoiceSelectedListener {
		void onItemSelected(ChoiceItem item);
	}

	private final List<ChoiceItem> items = new ArrayList<ChoiceItem>();
	private final TextView headerTitle;
	private final ViewGroup itemsView;
	private OnChoiceSelectedListener listener;

	public ActionListDialog(Context context) {
		super(context);
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_menu);
		headerTitle = (TextView) findViewById(R.id.header_title);
		itemsView = (ViewGroup) findViewById(R.id.items);
		// The header stays hidden unless setTitle is called.
		headerTitle.setVisibility(View.GONE);
	}

	@Override
	public void setTitle(CharSequence title) {
		headerTitle.setText(title);
		headerTitle.setVisibility(View.VISIBLE);
	}

	public ChoiceItem addItem(int id, int titleRes) {
		// Plain items carry no sub text and zero prices and are marked unpriced, so show hides
		// their price and icon.
		ChoiceItem item = new ChoiceItem(id, getContext().getString(titleRes), null, 0, 0, false);
		items.add(item);
		return item;
	}

	public ChoiceItem addChoice(int id, String name, String sub, int price1, int price2) {
		ChoiceItem item = new ChoiceItem(id, name, sub, price1, price2, true);
		items.add(item);
		return item;
	}

	public void setOnChoiceSelectedListener(OnChoiceSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		// Rows are rebuilt from the list on every show; clearing first keeps a second show from
		// duplicating them.
		itemsView.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final ChoiceItem item : items) {
			// Inflating against the container without attaching gives the row the container's
			// layout parameters; the row is attached at the end of the loop.
			View row = inflater.inflate(R.layout.menu_list_item, itemsView, false);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView price = (TextView) row.findViewById(R.id.price);
			ImageView tym = (ImageView) row.findViewById(R.id.img_tym);
			if (item.getIcon() != null) {
				icon.setImageDrawable(item.getIcon());
			} else {
				icon.setVisibility(View.GONE);
			}
			if (item.getSub() != null && item.getSub().length() > 0) {
				title.setText(item.getName() + "\n" + item.getSub());
			} else {
				title.setText(item.getName());
			}
			// Green price first, then purple, else free.
			if (!item.isPriced()) {
				price.setVisibility(View.GONE);
				tym.setVisibility(View.GONE);
			} else if (item.getStatus() > 0) {
				// With prices 5 and 3 this shows "5" with the green icon; with 0 and 3 it shows
				// "3" with the purple icon; with 0 and 0 it shows the free text and hides the
				// icon.
				price.setText(String.valueOf(item.getStatus()));
				tym.setImageResource(R.drawable.tym_green);
			} else if (item.getSubStatus() > 0) {
				price.setText(String.valueOf(item.getSubStatus()));
				tym.setImageResource(R.drawable.tym_purple);
			} else {
				price.setText(R.string.free);
				tym.setVisibility(View.GONE);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs, so a listener that opens a
					// new dialog or screen does so with this list already closed.
					dismiss();
					if (listener != null) {
						listener.onItemSelected(item);
					}
				}
			});
			itemsView.addView(row);
		}
		super.show();
	}

	/** Shows the list just below the anchor view. */
	public void show(View anchor) {
		// Top-left gravity makes x and y plain screen offsets. An anchor at y 200 with height 48
		// puts the list at y 248, aligned with the anchor's left edge.
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = location[0];
		params.y = location[1] + anchor.getHeight();
		getWindow().setAttributes(params);
		show();
	}
}
