package id.pelvetia.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import id.pelvetia.com.BaseActivity;
import id.pelvetia.com.HomeStoreActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.SeeAllCollectionsActivity;
import id.pelvetia.com.util.AppUtils;

/**
 * The sliding menu: one row per store, opened the way the home screen's store buttons open them,
 * and in "vn" a last row with all the home collections (SeeAllCollectionsActivity). Books, comics,
 * movies and collections are offered only in "vn", as on the home screen.
 */
public class MenuFragment extends ListFragment {
	private static final String[] STORES = { "apps", "games", "books", "comics", "movies" };
	private static final int[] TITLES = { R.string.store_app, R.string.store_game,
			R.string.store_ebook, R.string.store_comic, R.string.store_film };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean vn = AppUtils.getCountryCode(getActivity()).equalsIgnoreCase("vn");
		int count = vn ? STORES.length : 2;
		String[] rows = new String[vn ? count + 1 : count];
		for (int i = 0; i < count; i++) {
			rows[i] = getString(TITLES[i]);
		}
		if (vn) {
			rows[count] = getString(R.string.collection);
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		if (position == STORES.length) {
			intent = new Intent(getActivity(), SeeAllCollectionsActivity.class);
			intent.putExtra("collections", "home");
		} else {
			intent = new Intent(getActivity(), HomeStoreActivity.class);
			intent.putExtra("_store_", STORES[position]);
			intent.putExtra("_nav_def_pos", position);
		}
		startActivity(intent);
		((BaseActivity) getActivity()).toggle();
	}
}
