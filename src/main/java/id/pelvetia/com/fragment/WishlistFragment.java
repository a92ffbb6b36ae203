/*
 * Shows the download-later entries of one store type and lets the user fetch or remove each one.
 * setup stores the type and opens DatabaseHelper2, onCreateView wires the list with its empty view
 * and click listener, and startLoading reads the rows into items and builds the adapter. A tap
 * opens a two-choice dialog: download starts ItemBrokerActivity for the row's slug, and delete
 * removes the row and reloads the list. The click handler indexes the same items list the adapter
 * shows, so the two stay aligned only while startLoading is the one place that replaces it.
 */
package id.pelvetia.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.model.DownloadLaterItem;

import java.util.List;

/**
 * The "download later" rows of one store type ("android", "ebook", "comic" or "film"). A row can be fetched
 * (its details open) or removed.
 */
public final class WishlistFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * The raw type string the database is queried with; it is also mapped to a store name when a
	 * row is fetched.
	 */
	private String type;
	private DatabaseHelper2 database;
	/**
	 * The rows currently shown; the adapter and the click handler both read this list, so a row
	 * position maps to the same entry in each.
	 */
	private List<DownloadLaterItem> items;
	private AQuery query;

	@Override
	protected void setup() {
		// The "_store_" argument must be present, or type stays null and the query and the type
		// mapping later have nothing to match.
		type = getArguments().getString("_store_");
		database = new DatabaseHelper2(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_wishlist, container, false);
		query = new AQuery(rootView);
		((ListView) rootView.findViewById(R.id.wishlist_list)).setEmptyView(rootView
				.findViewById(R.id.wishlist_empty));
		query.id(R.id.wishlist_list).itemClicked(this);
		return rootView;
	}

	@Override
	protected void startLoading() {
		// Replacing the list and the adapter together keeps positions consistent; after a delete,
		// the rows below the removed one move up by one.
		items = database.getDownloadLaterItemsByType(type);
		query.id(R.id.wishlist_list).adapter(
				new ArrayAdapter<DownloadLaterItem>(getActivity(), android.R.layout.simple_list_item_2,
						android.R.id.text1, items) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// super.getView inflates or reuses the two-line row and fills text1 from
						// the item's toString, so both lines are set again right after with the
						// name and the author.
						View row = super.getView(position, convertView, parent);
						((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getAppName());
						((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getAuthor());
						return row;
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		ActionListDialog dialog = new ActionListDialog(getActivity());
		dialog.addItem(0, R.string.download);
		dialog.addItem(1, R.string.delete);
		dialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
			@Override
			public void onItemSelected(ChoiceItem choice) {
				// The item is looked up when a choice is made, using the position captured at the
				// tap.
				DownloadLaterItem item = items.get(position);
				if (choice.getId() == 0) {
					Intent intent = new Intent(getActivity(), ItemBrokerActivity.class);
					intent.putExtra("application_id", item.getSlug());
					intent.putExtra("_prev_scr", "manage/wishlist");
					intent.putExtra("_key_referer", "direct");
					// Maps the wishlist type to the store name: "android" gives "apps", "ebook"
					// gives "books", "comic" gives "comics", and any other value, "film" included,
					// gives "movies".
					intent.putExtra("_store_", type.equals("android") ? "apps" : type.equals("ebook") ? "books"
							: type.equals("comic") ? "comics" : "movies");
					startActivity(intent);
				} else {
					database.deleteDownloadLaterItem(item.getSlug());
					// Reloading rebuilds the adapter, so the deleted row disappears at once.
					startLoading();
				}
			}
		});
		dialog.show(view);
	}
}
