/*
 * Lists every search result for one store, loading pages of 20 through BackgroundTasks.logUpdate.
 * Pages arrive as EventBus events while the screen is resumed. A counted page appends its items
 * and records the total. An IntPairHolder event ends loading. LoadMoreListView asks for the next
 * page through onLoadMore, which compares loaded items with the total to decide whether to request
 * one.
 */
package id.pelvetia.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every result of a search in one store, 20 per page (the "view all" of a search section).
 */
public class ViewAllSearchResultActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
	private AQuery query;
	private LoadMoreListView resultList;
	private ArrayAdapter<ContentItemInfo> adapter;
	/**
	 * The adapter wraps this same list, so appending to it and calling notifyDataSetChanged is how
	 * new pages appear.
	 */
	private List<ContentItemInfo> results = new ArrayList<ContentItemInfo>();
	private BackgroundTasks backgroundTasks;
	private String store;
	private String searchQuery;
	private int storeCode;
	/**
	 * Offset of the next page request, stepping by 20 from 0.
	 */
	private int offset = 0;
	/**
	 * Set from each counted page. It stays 0 until the first one arrives, so a load-more before
	 * that stops paging.
	 */
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_all_search);
		store = getIntent().getStringExtra("_store_");
		searchQuery = getIntent().getStringExtra("searhc_query");
		// Maps the store name to the numeric code sent with each request: books 4, comics 5,
		// movies 6, anything else 2.
		storeCode = store.equalsIgnoreCase("books") ? 4 : store.equalsIgnoreCase("comics") ? 5
				: store.equalsIgnoreCase("movies") ? 6 : 2;
		getSupportActionBar().setTitle(searchQuery);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		backgroundTasks = new BackgroundTasks(this);
		query = new AQuery(this);
		resultList = (LoadMoreListView) findViewById(R.id.all_result_list);
		adapter = new ArrayAdapter<ContentItemInfo>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, results) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter fills text1 with the item's toString, so both lines are
				// overwritten here with title and author.
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
				((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getAuthor());
				return row;
			}
		};
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
		resultList.setLoadMoreListener(this);
		// The first page is requested at offset 0 as soon as the screen is built.
		backgroundTasks.logUpdate(AppUtils.getAccessToken(this), storeCode, searchQuery, offset);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A page of results; its offset field carries the total count.
	 */
	public void onEventMainThread(HomeDataHolders.ContentItemListCounterHolder event) {
		// The total comes from the event's offset field, not from the number of items in it.
		totalCount = event.offset;
		query.id(R.id.view_all_progress).gone();
		results.addAll(event.getItems());
		adapter.notifyDataSetChanged();
		resultList.finishLoading();
		// The empty message shows only when nothing at all has loaded, not when a later page is
		// empty.
		if (results.size() == 0) {
			query.id(R.id.view_all_empty).visible();
		}
	}

	/**
	 * Second value 2: no (more) results.
	 */
	public void onEventMainThread(HomeDataHolders.IntPairHolder event) {
		query.id(R.id.view_all_progress).gone();
		resultList.finishLoading();
		// Dropping the listener stops any further load-more requests for this screen.
		resultList.setLoadMoreListener(null);
		if (results.size() == 0) {
			query.id(R.id.view_all_empty).visible();
		}
	}

	@Override
	public void onLoadMore() {
		// Example: with a total of 45, pages are requested at 0, 20 and 40. After 45 items, 45 <
		// 45 fails and paging stops.
		if (results.size() < totalCount) {
			offset = offset + 20;
			backgroundTasks.logUpdate(AppUtils.getAccessToken(this), storeCode, searchQuery, offset);
		} else {
			resultList.finishLoading();
			resultList.setLoadMoreListener(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the item's detail through ItemBrokerActivity, carrying the store and marking the
		// visit as coming from search.
		Intent intent = new Intent(this, ItemBrokerActivity.class);
		intent.putExtra("_prev_scr", "search");
		intent.putExtra("application_id", results.get(position).getApplicationId());
		intent.putExtra("_key_referer", "direct");
		intent.putExtra("_store_", store);
		startActivity(intent);
	}
}
