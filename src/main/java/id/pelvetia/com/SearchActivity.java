/*
 * Runs a search screen made of a text box with recent-search suggestions, a cloud of hot tags and
 * a horizontal list of recommended items. A search started from the box, a suggestion or a tag
 * goes through openSearch, which opens SearchResultActivity; tapping a recommendation opens
 * ItemBrokerActivity instead. Recent searches are read from DatabaseHelper2 on an AsyncExecutor
 * thread, while tags and recommendations are requested through BackgroundTasks. Every result
 * arrives as an EventBus event handled on the main thread while the screen is registered, between
 * onResume and onPause. The tag and recommendation sections each swap a progress indicator, a
 * retry button and their content depending on whether loading succeeded or failed.
 */
package id.pelvetia.com;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.devsmart.android.ui.HorizontalListView;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.RecommendItem;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.IntentKeys;
import id.pelvetia.com.view.FlowLayout;
import id.pelvetia.com.view.InstantAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchActivity extends SherlockActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Local store of recent searches: written on each search submitted from the box or button, and
	 * read back to fill the suggestion dropdown.
	 */
	DatabaseHelper2 suggestions;
	private AutoCompleteTextView searchInput;
	private AQuery query;
	private BackgroundTasks tasks;
	private HorizontalListView recommendList;
	private FlowLayout tagsContainer;
	private InstantAutoCompleteTextView instantSearchInput;
	/**
	 * Copy of R.array.tag_colors; it must not be empty, since Random.nextInt throws on a bound of
	 * zero.
	 */
	private List<Integer> tagColors;
	/**
	 * Backing list shared with recommendAdapter; items are added here and the adapter is then
	 * notified.
	 */
	private List<RecommendItem> recommendItems;
	private RecommendAdapter recommendAdapter;
	/**
	 * Set to "android" in onCreate; it selects the hot-tag list, the source code in
	 * loadRecommendations and the "_prev_scr" extra.
	 */
	private String category;
	/**
	 * Sent as "_store_" when opening item details, while storeType is the "_store_" sent with
	 * searches.
	 */
	private String contentType;
	private String deviceId;
	private String storeType;
	private Typeface boldFont;
	private Typeface italicFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing store name falls back to "all".
		storeType = getIntent().getStringExtra(IntentKeys.STORE_NAME);
		if (storeType == null)
			storeType = "all";
		contentType = "apps";
		category = "android";
		// Theme and action bar background are applied before super.onCreate and setContentView, so
		// the layout is inflated with this theme.
		setTheme(R.style.Theme_Styled_Home);
		applyLegacyActionBarStyle();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		EasyTracker.getInstance().setContext(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.search);
		boldFont = Typeface.createFromAsset(this.getAssets(), this
				.getResources().getString(R.string.roboto_bold_condensed));
		italicFont = Typeface.createFromAsset(this.getAssets(), this
				.getResources().getString(R.string.roboto_italic_condensed));
		suggestions = new DatabaseHelper2(this);
		tasks = new BackgroundTasks(this);
		query = new AQuery(this);
		query.id(R.id.btn_clear_search).clicked(this);
		query.id(R.id.btn_search).clicked(this);
		query.id(R.id.text_hot_tags).typeface(italicFont);
		query.id(R.id.text_recommend).typeface(italicFont);
		query.id(R.id.tags_container).clicked(this);
		recommendList = (HorizontalListView) findViewById(R.id.recommend_list);
		tagsContainer = (FlowLayout) findViewById(R.id.tags_container);
		searchInput = (AutoCompleteTextView) findViewById(R.id.text_search);
		searchInput.addTextChangedListener(this);
		// Refers to the same view as searchInput, so the layout's R.id.text_search must be an
		// InstantAutoCompleteTextView; this reference is used only to hide the keyboard.
		instantSearchInput = (InstantAutoCompleteTextView) findViewById(R.id.text_search);
		// Picking a suggestion searches right away; unlike the keyboard and button paths, it does
		// not call saveRecentSearch.
		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				String text = (String) adapter.getItemAtPosition(position);
				openSearch(text);
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView textView, int actionId,
					KeyEvent keyEvent) {
				// Only the keyboard's search action is consumed; returning false for any other
				// action leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(searchInput.getText().toString())) {
						suggestions.saveRecentSearch(searchInput.getText()
								.toString());
						openSearch(searchInput.getText().toString());
					} else
						Toast.makeText(SearchActivity.this,
								R.string.input_search, Toast.LENGTH_SHORT)
								.show();
					return true;
				}
				return false;
			}
		});
		int[] colors = getResources().getIntArray(R.array.tag_colors);
		tagColors = new ArrayList<Integer>();
		for (int i = 0, size = colors.length; i < size; i += 1) {
			tagColors.add(colors[i]);
		}
		recommendItems = new ArrayList<RecommendItem>();
		recommendAdapter = new RecommendAdapter(this, recommendItems);
		/** Apply the above adapter to the recommend list */
		query.id(recommendList).adapter(recommendAdapter).itemClicked(this);
		// Reads recent searches off the main thread and posts them; they reach the dropdown
		// through onEventMainThread(SuggestionListHolder).
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
			@Override
			public final void run() throws Exception {
				List<String> filteredItems = suggestions.getRecentSearches();
				HomeDataHolders.SuggestionListHolder holder = new HomeDataHolders.SuggestionListHolder(
						filteredItems);
				EventBus.getDefault().post(holder);
			}
		});
		loadHotTags();
		loadRecommendations();
	}

	private void applyLegacyActionBarStyle() {
		// Below API level 14 the action bar background is built from a bitmap tiled horizontally;
		// the cast requires that drawable to be a bitmap.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Resources res = getResources();
			BitmapDrawable repeating = (BitmapDrawable) res
					.getDrawable(R.drawable.action_bar_home);
			repeating.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(repeating);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		// The stored Configuration is applied before super.onResume; the suggestions are reloaded
		// on every resume, so a search saved before leaving appears when the user returns.
		UILApplication app = UILApplication.getInstance();
		Configuration config = app.getConfiguration();
		this.getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
		super.onResume();
		EventBus.getDefault().register(this);
		loadSuggestions();
		AppEventsLogger.activateApp(this,
				getResources().getString(R.string.fb_app_id));
	}

	private void loadSuggestions() {
		AsyncExecutor.create().execute(
				new AsyncExecutor.RunnableEx() {
					@Override
					public final void run() throws Exception {
						List<String> filteredItems = suggestions.getRecentSearches();
						HomeDataHolders.SuggestionListHolder holder = new HomeDataHolders.SuggestionListHolder(
								filteredItems);
						EventBus.getDefault().post(holder);
					}
				});
	}

	private void openSearch(String keyword) {
		// Logs the keyword to analytics, then hands it to the results screen under the
		// "searhc_query" and "_store_" keys.
		EasyTracker.getTracker().sendEvent("UI-action", "Search",
				"search keyword: " + keyword, Long.valueOf(1));
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("searhc_query", keyword);
		intent.putExtra("_store_", storeType);
		startActivity(intent);
		// Clearing the box also hides the clear button through afterTextChanged.
		searchInput.setText("");
	}

	public void onEventMainThread(HomeDataHolders.SuggestionListHolder scuResponse) {
		// A new adapter is set for each result, so the dropdown always shows the latest list.
		searchInput.setAdapter(new SuggestionAdapter(this, scuResponse
				.getValues()));
	}

	private void loadHotTags() {
		deviceId = AppUtils.getAccessToken(this);
		// Requests hot tags for the current category, passing the access token and a fixed "20"
		// argument.
		tasks.fetchList(deviceId, category, "20");
	}

	/**
	 * Adds one clickable TextView per tag with a random colour and size. Each event appends to the
	 * container without removing earlier tags, and a tapped tag is searched and logged but not
	 * saved as a recent search.
	 */
	public void onEventMainThread(final HomeDataHolders.HotTagListHolder valueHolder) {
		query.id(R.id.progress_tags).gone();
		query.id(R.id.btn_retry_tags).gone();
		query.id(tagsContainer).visible();
		for (final String tag : valueHolder.getValues()) {
			final TextView tagItem = new TextView(this);
			tagItem.setText(tag);
			tagItem.setPadding(5, 0, 5, 0);
			int color = new Random().nextInt(tagColors.size());
			tagItem.setTextColor(tagColors.get(color));
			/** Lets apply one line mode too */
			tagItem.setSingleLine(true);
			/** Random text size, larger on tablets */
			if (!AppUtils.isTablet(getApplicationContext())) {
				// Math.random is in [0, 1), so phones get 12 + 0 to 28 = 12 to 40 sp and tablets
				// get 32 to 80 sp after truncation.
				tagItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (12 + Math
						.random() * 29));
			} else
				tagItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (32 + Math
						.random() * 49));
			tagItem.setClickable(true);
			tagItem.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.comic_list_selector));
			tagItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					EasyTracker.getTracker().sendEvent("UI-action",
							"Click Search Hotkey",
							"Click Hot Keyword: " + tag, Long.valueOf(1));
					openSearch(tag);
				}
			});
			/** Finally add the tagItem to tag container */
			tagsContainer.addView(tagItem, new FlowLayout.LayoutParams(2, 0));
		}
	}

	/**
	 * Here a CountHolder means the hot tags failed: the progress indicator and container are
	 * hidden, and the retry button is shown and wired to onClick.
	 */
	public void onEventMainThread(HomeDataHolders.CountHolder countHolder) {
		query.id(R.id.progress_tags).gone();
		query.id(R.id.btn_retry_tags).visible().clicked(this);
		query.id(tagsContainer).gone();
		ErrorMessenger.getInstance();
		ErrorMessenger.setActivity(this);
		ErrorMessenger.showError(countHolder.getCount());
	}

	private void loadRecommendations() {
		deviceId = AppUtils.getAccessToken(this);
		// Maps the category to a source code: android 2, ebook 4, comic 5, film (case ignored) 6,
		// and 2 for anything else.
		int src = 2;
		if (category.equals("android"))
			src = 2;
		else if (category.equals("ebook"))
			src = 4;
		else if (category.equals("comic"))
			src = 5;
		else if(category.equalsIgnoreCase("film"))
			src = 6;
		tasks.updateRecord(deviceId, String.valueOf(src), "0", "20");
	}

	/**
	 * Loaded items are appended to those already in the list, then the adapter redraws.
	 */
	public void onEventMainThread(final HomeDataHolders.RecommendListHolder itemResponse) {
		query.id(R.id.progress_recommend).gone();
		query.id(R.id.btn_retry_recommend).gone();
		query.id(recommendList).visible();
		for (RecommendItem item : itemResponse.getRecommendations()) {
			recommendItems.add(item);
		}
		recommendAdapter.notifyDataSetChanged();
	}

	public void onEventMainThread(HomeDataHolders.RecommendErrorHolder valueHolder) {
		// An error value of 2 is ignored, leaving the section as it is; any other value shows
		// retry and reports the code.
		if (valueHolder.getValue() != 2) {
			query.id(R.id.progress_recommend).gone();
			query.id(R.id.btn_retry_recommend).visible().clicked(this);
			query.id(recommendList).gone();
			ErrorMessenger.getInstance();
			ErrorMessenger.setActivity(this);
			ErrorMessenger.showError(valueHolder.getValue());
		}
	}

	/**
	 * Picks one entry of tagColors uniformly at random; it relies on the list not being empty.
	 */
	private int randomTagColor() {
		int color = new Random().nextInt(tagColors.size());
		return tagColors.get(color);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// An empty box makes the clear button invisible rather than gone, so the layout keeps its
		// space.
		if (TextUtils.isEmpty(editable.toString())) {
			query.id(R.id.btn_clear_search).invisible();
		} else {
			query.id(R.id.btn_clear_search).visible();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence str, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence str, int start, int count,
			int before) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Rows for the suggestion dropdown use the view-holder pattern: a new row stores its holder as
	 * the view tag, and a recycled row reuses it instead of calling findViewById again.
	 */
	private final class SuggestionAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater = getLayoutInflater();

		public SuggestionAdapter(Context context, List<String> items) {
			super(context, R.layout.suggestion_item, items);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup vg) {
			SuggestionHolder holder;
			if (convertView == null) {
				holder = new SuggestionHolder();
				convertView = inflater.inflate(R.layout.suggestion_item, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.txt_suggestion);
				convertView.setTag(holder);
			} else {
				holder = (SuggestionHolder) convertView.getTag();
			}
			String text = getItem(position);
			if (text != null) {
				holder.text.setText(text);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search: {
			if (!TextUtils.isEmpty(searchInput.getText().toString())) {
				suggestions
						.saveRecentSearch(searchInput.getText().toString());
				openSearch(searchInput.getText().toString());
			} else
				Toast.makeText(this, R.string.input_search, Toast.LENGTH_SHORT)
						.show();
			break;
		}
		case R.id.btn_clear_search: {
			searchInput.setText("");
			break;
		}
		case R.id.btn_retry_tags: {
			query.id(R.id.btn_retry_tags).gone();
			query.id(R.id.progress_tags).visible();
			loadHotTags();
			break;
		}
		// Tapping the tag area hides the keyboard and clears focus from the search box.
		case R.id.tags_container: {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(instantSearchInput.getWindowToken(), 0);
			instantSearchInput.clearFocus();
			break;
		}
		// Hides the retry button and shows progress before asking for recommendations again.
		case R.id.btn_retry_recommend: {
			query.id(R.id.btn_retry_recommend).gone();
			query.id(R.id.progress_recommend).visible();
			loadRecommendations();
		}
		}
	}

	private static final class SuggestionHolder {
		TextView text;
	}

	/**
	 * Binds recommended items to the horizontal list and recycles rows through RecommendHolder
	 * tags, in the same way as the suggestion adapter.
	 */
	private final class RecommendAdapter extends ArrayAdapter<RecommendItem> {
		private LayoutInflater inflater = ((LayoutInflater) SearchActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		private AQuery query;

		public RecommendAdapter(Context context, List<RecommendItem> items) {
			super(context, R.layout.recommend_item, items);
		}

		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			RecommendHolder holder;
			if (view == null) {
				holder = new RecommendHolder();
				view = inflater.inflate(R.layout.recommend_item, null);
				holder.icon = (ImageView) view
						.findViewById(R.id.recommend_icon);
				holder.name = (TextView) view
						.findViewById(R.id.recommend_name);
				holder.price = (TextView) view
						.findViewById(R.id.recommend_price);
				holder.rating = (RatingBar) view
						.findViewById(R.id.recommend_rating);
				view.setTag(holder);
			} else {
				holder = (RecommendHolder) view.getTag();
			}
			RecommendItem item = getItem(position);
			if (item != null) {
				// A fresh AQuery is bound to each row view and kept in the field only for the rest
				// of this call.
				query = new AQuery(view);
				query.id(holder.icon).image(item.getImageUrl(), false, true);
				query.id(holder.name).text(item.getName())
						.typeface(SearchActivity.this.boldFont);
				// A price is shown only when exactly one of the two values is non-zero: price 0
				// with price2 5 shows "5", while both zero or both non-zero, such as 3 and 5,
				// shows the free text.
				if (item.getPrice() == 0 && item.getPrice2() != 0) {
					query.id(holder.price).text(String.valueOf(item.getPrice2()));
				} else if (item.getPrice() != 0 && item.getPrice2() == 0) {
					query.id(holder.price).text(String.valueOf(item.getPrice()));
				} else
					query.id(holder.price).text(R.string.free);
				// The average is the rating sum divided by the rating count; the check keeps a
				// count of zero from being used as a divisor and shows zero stars.
				if (item.getTotalRate() > 0)
					query.id(holder.rating).rating(
							item.getSumRate() / item.getTotalRate());
				else
					query.id(holder.rating).rating(0);
			}
			
			return view;
		}
	}

	private static final class RecommendHolder {
		ImageView icon;
		TextView name;
		TextView price;
		RatingBar rating;
	}

	/**
	 * Opening details sends "_prev_scr" such as "android/recommend", the item's slug as
	 * "application_id", the referer "direct" and contentType as "_store_".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RecommendItem item = (RecommendItem) parent
				.getItemAtPosition(position);
		EasyTracker.getTracker().sendEvent("UI-action", "ViewDetails", item.getName(), Long.valueOf(1));
		Intent intent = new Intent(this, ItemBrokerActivity.class);
		intent.putExtra("_prev_scr", category + "/recommend");
		intent.putExtra("application_id", item.getSlug());
		intent.putExtra("_key_referer", "direct");
		intent.putExtra("_store_", contentType);
		startActivity(intent);
	}
}
