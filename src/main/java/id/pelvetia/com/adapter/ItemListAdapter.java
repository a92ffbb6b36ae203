/*
 * Adapts a list of AdapterItem objects, each of which builds its own row view. Each item reports
 * an integer view type so the list recycles views only between items of the same type, and getView
 * passes the inflater and the recycled view to the item itself.
 */
package id.pelvetia.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public final class ItemListAdapter extends ArrayAdapter<AdapterItem> {

	private List<AdapterItem> items;
	private LayoutInflater inflater;

	public ItemListAdapter(Context context, List<AdapterItem> items) {
		// Resource id 0 is passed because getView is overridden and ArrayAdapter's own inflation
		// is never used.
		super(context, 0, items);

		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getViewTypeCount() {
		// Two view types, one per enum constant; each item's getViewType must return 0 or 1 for
		// recycling to work.
		return ItemViewType.values().length;
	}

	@Override
	public final int getItemViewType(int position) {
		return items.get(position).getViewType();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView(inflater, convertView);
	}

	public enum ItemViewType {

		LIST_ITEM, HEADER_ITEM;
	}
}
