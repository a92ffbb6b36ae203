/*
 * Shows one store's categories as a list of names and opens ListingActivity for the one tapped.
 * setup reads the store from the arguments and registers for events. startLoading shows the
 * spinner and asks BackgroundTasks for the store's summary, whose category list comes back as an
 * EventBus event on the main thread. The categories field and the list adapter are filled only by
 * that event, and click positions index into that same list.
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

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.ListingActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.CategoryItem;
import id.pelvetia.com.util.AppUtils;

import java.util.List;

/**
 * First tab of a store: its categories. A tap opens the category's listing.
 */
public final class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Matched against each incoming category event and passed on to the listing.
	 */
	private String store;
	private List<CategoryItem> categories;
	private AQuery query;
	private BackgroundTasks backgroundTasks;

	@Override
	protected void setup() {
		store = getArguments().getString("_store_");
		backgroundTasks = new BackgroundTasks(context);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_category, container, false);
		query = new AQuery(rootView);
		query.id(R.id.category_list).itemClicked(this);
		return rootView;
	}

	@Override
	protected void startLoading() {
		query.id(R.id.category_progress).visible();
		backgroundTasks.fetchSummary(AppUtils.getAccessToken(getActivity()), store);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only the categories of this fragment's store are taken; another store's screen may be alive.
	 */
	public void onEventMainThread(HomeDataHolders.CategoryListHolder holder) {
		if (!store.equals(holder.getStore())) {
			return;
		}
		categories = holder.getCategories();
		// Names are built in list order, so an adapter position equals the index into categories
		// used by onItemClick.
		String[] names = new String[categories.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = categories.get(i).getName();
		}
		// Hides the spinner shown in startLoading.
		query.id(R.id.category_progress).gone();
		((ListView) query.id(R.id.category_list).getView()).setAdapter(new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ListingActivity.class);
		intent.putExtra("_store_", store);
		intent.putExtra("cate_id", categories.get(position).getId());
		intent.putExtra("cate_name", categories.get(position).getName());
		startActivity(intent);
	}
}
