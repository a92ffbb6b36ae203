/*
 * Shows search results from the app, book, comic and movie stores, and runs downloading, watching,
 * wish-listing and buying of the listed items. A query starts a chained combined search or a paged
 * single-list search. In the combined search, each store's results arrive as an EventBus event
 * that adds a header and up to three rows, then requests the next store. The paged search is used
 * after a spinner choice or a developer name, and grows by 20 items on scroll. Item actions store
 * the chosen item, store and watch mode in fields, then send a BackgroundTasks request. The
 * onEventMainThread handlers finish the flow: version choice, price branch, confirm screen or
 * download enqueue. Handlers only receive events between onResume and onPause, and a package
 * receiver keeps the installed flags on rows current.
 */
package id.pelvetia.com;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.ralbetec.asdk.topup.TopupAPI;
import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;
import id.pelvetia.com.adapter.AdapterItem;
import id.pelvetia.com.adapter.ItemListAdapter;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.AutoInstallTask;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.DownloadLaterItem;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.model.GiftSetting;
import id.pelvetia.com.model.SearchHeader;
import id.pelvetia.com.model.SearchItem;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.IntentKeys;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;
import id.pelvetia.com.view.LoadMoreListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the list, spinner, header, row popup and load-more callbacks itself, so all UI input
 * and all bus events land on this one object and share its fields.
 */
public class SearchResultActivity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		SearchHeader.OnViewAllClickListener, SearchItem.OnPopupMenuClick,
		LoadMoreListView.OnLoadMoreListener {
	private AQuery aQuery;
	private LoadMoreListView resultList;
	private ItemListAdapter resultAdapter;
	private List<AdapterItem> resultItems;
	private Spinner storeSpinner;
	/**
	 * Store the screen was opened with, taken from the "_store_" extra; resetSearch and the
	 * spinner later overwrite it with "all" or "apps".
	 */
	private String store;
	/**
	 * Store of the item whose action is in progress; the version, download-link and existing-file
	 * handlers pick folders, readers and branches from it, so it must be set before the request
	 * that triggers them.
	 */
	private String selectedStore;
	private String searchQuery;
	/**
	 * Offset of the last page requested in a text search; onLoadMore adds 20 per page, and the
	 * empty-page handler uses 0 to tell a first page from a later one.
	 */
	private int itemOffset = 0;
	/**
	 * Store code sent with page requests; the result handlers read 2 as apps, 4 as books, 5 as
	 * comics and 6 as movies.
	 */
	private int searchPage = 2;
	/**
	 * Stays true until a search reset or a spinner position other than 0, so that the spinner's
	 * report of position 0 does not repeat the search onCreate already started.
	 */
	private boolean initialSearch = true;
	private ProgressDialog progressDialog;
	private BackgroundTasks backgroundTasks;
	private DownloadManager downloader;
	private DialogInterface.OnClickListener dialogClickListener;
	/**
	 * Row whose install, download or watch action is in progress; most event handlers dereference
	 * it, so they rely on an action having set it first.
	 */
	private SearchItem selectedItem;
	/**
	 * When true, a received download link is opened in VideoActivity for playback instead of being
	 * queued for download.
	 */
	private boolean watchMode = false;
	/**
	 * Name of the version picked in the episode dialog; it is forwarded to the confirm-buy screen
	 * and to the player.
	 */
	private String episodeName = "";
	private PackageChangeReceiver packageReceiver;
	private final TopupResultReceiver topupResults = new TopupResultReceiver(this);
	private String countryCode;
	/**
	 * Both balances start at -1, meaning no user-info event has arrived yet; handlePurchase shows
	 * the cannot-buy alert for a paid item while the matching balance is still -1.
	 */
	private int greenTymBalance = -1;
	private int purpleTymBalance = -1;
	/**
	 * Version picked in the episode dialog or taken from a single-version list; passed to the
	 * player as "buy_version".
	 */
	private int versionId = 0;
	/**
	 * Read from the "system_pre" preferences; when false, installs outside the vn, id and my
	 * country codes open the item's external link instead of buying.
	 */
	private boolean accountEnabled = false;
	/**
	 * True while listing one developer's items; onLoadMore then pages with developerOffset, and
	 * any new text search clears it.
	 */
	private boolean developerMode = false;
	private String developerName;
	/**
	 * Total result count reported with each page; onLoadMore stops requesting once resultItems
	 * holds this many entries.
	 */
	private int totalCount = 0;
	private int developerOffset = 0;
	/**
	 * Re-read from AppUtils before most requests, because the user may log in while this screen is
	 * open.
	 */
	String sessionToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		aQuery = new AQuery(this);
		store = getIntent().getStringExtra("_store_");
		// The theme has to be applied before super.onCreate and setContentView so the inflated
		// views are styled by it.
		setTheme(R.style.Theme_Styled_Home);
		applyActionBarTheme();
		super.onCreate(savedInstanceState);
		sessionToken = AppUtils.getAccessToken(SearchResultActivity.this);
		setContentView(R.layout.activity_search_result);
		aQuery.id(R.id.line).backgroundColor(getResources().getColor(R.color.app_indicator));
		// The extra key is spelled "searhc_query", which is how onViewAllClick sends it as well;
		// changing the spelling in only one place would lose the query.
		searchQuery = getIntent().getStringExtra("searhc_query");
		getSupportActionBar().setTitle(searchQuery);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		resultList = (LoadMoreListView) findViewById(R.id.search_list);
		storeSpinner = (Spinner) findViewById(R.id.spn_search);
		storeSpinner.setOnItemSelectedListener(this);
		backgroundTasks = new BackgroundTasks(this);
		// This is the project's DownloadManager, not the platform one; it is initialized once
		// here, before the download handlers call enqueue or removeDownload on it.
		downloader = new DownloadManager(getContentResolver(), getPackageName());
		downloader.initialize();
		startDownloadService();
		this.countryCode = AppUtils.getCountryCode(this);
		// The "_enac" flag defaults to false, which sends users outside the three listed country
		// codes to the external link path in onInstallClicked.
		accountEnabled = this.getSharedPreferences("system_pre",
				MODE_PRIVATE).getBoolean("_enac",
				false);
		// Registered here and unregistered in onDestroy. The "package" data scheme is required
		// because package broadcasts carry a package: URI, and a filter without that scheme does
		// not match them.
		packageReceiver = new PackageChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		registerReceiver(topupResults, TopupResultReceiver.filter());
		// The adapter is built on this list itself, so the event handlers add rows straight to
		// resultItems and then call notifyDataSetChanged; resetSearch replaces both together.
		resultItems = new ArrayList<AdapterItem>();
		resultAdapter = new ItemListAdapter(this, resultItems);
		aQuery.id(resultList).adapter(resultAdapter).itemClicked(this);

		// Maps the opening store to a spinner position: apps and games give 1, books 2, comics 3
		// and movies 4. The spinner reports a selection to onItemSelected, which restarts the
		// search for any position other than 0.
		if (store.equalsIgnoreCase("apps")
				|| store.equalsIgnoreCase("games")) {
			storeSpinner.setSelection(1);
		} else {
			if (store.equalsIgnoreCase("books")) {
				storeSpinner.setSelection(2);
			} else {
				if (store.equalsIgnoreCase("comics")) {
					storeSpinner.setSelection(3);
				} else {
					if (store.equalsIgnoreCase("movies")) {
						storeSpinner.setSelection(4);
					} else {
						// Any other store, such as "all", stays on position 0 and uses the
						// combined search, which has no paging, so load-more is switched off.
						resultList.setLoadMoreListener(null);
					}
				}
			}
		}

		developerName = getIntent().getStringExtra("developer");
		// A developer name switches the screen to that developer's list, fetched by checkStatus
		// starting at developerOffset 0, instead of a text search.
		if (!TextUtils.isEmpty(developerName)) {
			getSupportActionBar().setTitle(developerName + "'s applications");
			backgroundTasks.checkStatus(sessionToken, developerName,developerOffset);
			developerMode = true;
		} else if (store.equalsIgnoreCase("all")) {
			// Without a developer, the combined search starts at store code 2 (apps) with
			// itemOffset 0; its result events chain through the other stores.
			backgroundTasks.logInstall(sessionToken, 2, searchQuery, itemOffset);
		}

		// The analytics tracker needs the context before onStart calls activityStart.
		EasyTracker.getInstance().setContext(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with activityStart in onStart so the analytics session covers exactly the visible
		// period.
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	private void updateSession() {
		String savedToken = AppUtils.getAccessToken(SearchResultActivity.this);
		if (savedToken != "ANONYMOUS_ACCESS_TOKEN_PLACEHOLDER")
			backgroundTasks.requestLanguage(savedToken);
	}

	public void onEventMainThread(HomeDataHolders.UserInfoHolder event) {
		// Balances arrive asynchronously; until this runs, both fields stay -1 and paid purchases
		// are refused in handlePurchase.
		greenTymBalance = event.getUser().getGreenTym();
		purpleTymBalance = event.getUser().getPurpleTym();
	}

	private void applyActionBarTheme() {
		// Only below API 14 is the action bar bitmap tiled horizontally by hand before being set
		// as the background.
		if (Build.VERSION.SDK_INT < 14) {
			BitmapDrawable background = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.action_bar_home);
			background.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(background);
		}
	}

	private void startDownloadService() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		// The service is started, not bound, so it keeps running for queued downloads after this
		// activity finishes.
		startService(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register call in onResume. While the activity is paused, events posted by
		// background tasks are not delivered to it.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(packageReceiver);
		unregisterReceiver(topupResults);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_search_result,
				menu);
		// The search box and its button live in the action view of the search menu item, not in
		// the activity layout.
		MenuItem searchItem = menu.findItem(R.id.search);
		View v = searchItem.getActionView();
		final AutoCompleteTextView search = (AutoCompleteTextView) v
				.findViewById(R.id.text_search);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action is consumed; returning false for any other action
				// lets the text view handle it normally.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(aQuery.id(R.id.text_search)
							.getText().toString())) {
						// Clearing developer mode first makes later onLoadMore calls page the text
						// search rather than the developer list.
						developerMode = false;
						final EditText et_search = aQuery.id(R.id.text_search).getEditText();
						final InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
						// resetSearch reads the new query from this text box itself, so the box
						// must still hold the text when it runs.
						resetSearch();
						search.clearFocus();
					} else {
						// An empty box starts no search; the user only sees a hint toast.
						Toast.makeText(SearchResultActivity.this,
								R.string.input_search, Toast.LENGTH_SHORT)
								.show();
					}
					return true;
				}
				return false;
			}
		});

		ImageButton searchButton = (ImageButton) v.findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!TextUtils.isEmpty(aQuery.id(R.id.text_search).getText()
						.toString())) {
					final EditText et_search = aQuery.id(R.id.text_search).getEditText();
					final InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							et_search.getWindowToken(), 0);
					// Same path as the IME search action above; here developerMode is cleared
					// after the reset instead of before it, which gives the same end state.
					resetSearch();
					search.clearFocus();
					developerMode = false;
				} else {
					Toast.makeText(SearchResultActivity.this,
							R.string.input_search, Toast.LENGTH_SHORT).show();
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button simply finishes this screen instead of navigating to a parent activity.
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_search:
			// Opens the search screen for the current store, which resetSearch or the spinner may
			// have changed to "all" or "apps".
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra(IntentKeys.STORE_NAME, store);
			startActivity(searchIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Results of the combined search arrive store by store; each stage requests the next store.
	public void onEventMainThread(final HomeDataHolders.ContentItemListTitleHolder event) {
		// The event count names the stage: 2 apps, 4 books, 5 comics, 6 movies. The adapter is
		// refreshed only at stages 2 and 6, so rows added at stages 4 and 5 appear when stage 6
		// arrives.
		Log.e("SearchAllCompleteEvent", "SearchAllCompleteEvent");
		int size;
		int i;
		switch (event.getCount()) {
		case 2:
			// Caps the preview at three rows: 7 results give 3 rows and 2 results give 2, each
			// shown under one header.
			size = event.getItems().size() >= 3 ? 3 : event.getItems().size();
			// A store with no results adds neither a header nor rows, so it leaves no trace in the
			// list.
			if (event.getItems().size() > 0) {
				SearchHeader headerTitle = new SearchHeader(this);
				headerTitle.setName(getResources().getString(R.string.store_app));
				headerTitle.setButtonColor(R.drawable.btn_green_selector);
				// The header's number comes from the event title; tapping its view-all button
				// calls onViewAllClick with the type set below.
				headerTitle.setNumber(event.getTitle());
				headerTitle.setListener(this);
				headerTitle.setType("apps");
				resultItems.add(headerTitle);
				for (i = 0; i < size; i++) {
					ContentItemInfo entity = (ContentItemInfo) event.getItems().get(i);
					SearchItem item = new SearchItem(this);
					item.setApplicationId(entity.getApplicationId());
					item.setInstalled(entity.isInstalled());
					item.setApplicationType("android");
					item.setAppstorevnId(entity.getAppstorevnId());
					item.setAuthor(entity.getAuthor());
					item.setAvatar(entity.getAvatar());
					item.setBought(entity.getBought());
					item.setIdentifierBundle(entity.getPackageName());
					item.setGiftbox(entity.getGiftbox());
					item.setDaysToGet(entity.getGiftboxDaysToGet());
					item.setInstallAttachApplication(entity
							.getInstallAttachApplication());
					item.setAttachApplicationAvatar(entity
							.getAttachApplicationAvatar());
					item.setAttachApplicationSlug(entity
							.getAttachApplicationSlug());
					item.setAttachApplicationTitle(entity
							.getAttachApplicationTitle());
					item.setPrice(entity.getPrice());
					item.setPrice2(entity.getPrice2());
					// Averages the rating as sum over count; requiring both to be positive avoids
					// a division by zero and falls back to 0 for unrated apps.
					if (entity.getTotalRate() > 0 && entity.getSumRate() > 0) {
						item.setRating(entity.getSumRate() / entity.getTotalRate());
					} else {
						item.setRating(0);
					}
					item.setTitle(entity.getTitle());
					item.setStore("apps");
					item.setOnPopupMenuClick(this);
					resultItems.add(item);
				}
			}
			backgroundTasks.logInstall(sessionToken, 4, searchQuery, itemOffset);
			resultAdapter.notifyDataSetChanged();
			// If stage 2 yields nothing, the empty view is shown; stage 6 hides it again before
			// adding its own rows.
			if (resultItems.size() == 0) {
				aQuery.id(R.id.progress_search).gone();
				aQuery.id(R.id.btn_retry_search).gone();
				aQuery.id(R.id.empty_view).visible();
				aQuery.id(resultList).gone();
			}
			break;
		case 4:
			size = event.getItems().size() >= 3 ? 3 : event.getItems().size();
			if (event.getItems().size() > 0) {
				SearchHeader headerTitle = new SearchHeader(this);
				headerTitle.setName(getResources().getString(R.string.store_ebook));
				headerTitle.setButtonColor(R.drawable.btn_orange_selector);
				headerTitle.setNumber(event.getTitle());
				headerTitle.setListener(this);
				headerTitle.setType("books");
				resultItems.add(headerTitle);
				for (i = 0; i < size; i++) {
					ContentItemInfo entity = (ContentItemInfo) event.getItems().get(i);
					SearchItem item = new SearchItem(this);
					item.setApplicationId(entity.getApplicationId());
					item.setApplicationType("ebook");
					item.setAppstorevnId(entity.getAppstorevnId());
					item.setAuthor(entity.getAuthor());
					item.setAvatar(entity.getAvatar());
					item.setBought(entity.getBought());
					item.setGiftbox(entity.getGiftbox());
					item.setDaysToGet(entity.getGiftboxDaysToGet());
					item.setIdentifierBundle(entity.getPackageName());
					item.setPrice(entity.getPrice());
					item.setPrice2(entity.getPrice2());
					// Only the count is checked here, which is enough to avoid dividing by zero.
					if (entity.getTotalRate() > 0) {
						item.setRating(entity.getSumRate() / entity.getTotalRate());
					} else {
						item.setRating(0);
					}
					item.setTitle(entity.getTitle());
					item.setStore("books");
					item.setOnPopupMenuClick(this);
					resultItems.add(item);
				}
			}
			// Stage 4 requests stage 5 here, and stage 5 requests stage 6 below; stage 6 ends the
			// chain.
			backgroundTasks.logInstall(sessionToken, 5, searchQuery, itemOffset);
			break;
		case 5:
			size = event.getItems().size() >= 3 ? 3 : event.getItems().size();
			if (event.getItems().size() > 0) {
				SearchHeader headerTitle = new SearchHeader(this);
				headerTitle.setName(getResources().getString(R.string.store_comic));
				headerTitle.setButtonColor(R.drawable.btn_blue_selector);
				headerTitle.setNumber(event.getTitle());
				headerTitle.setListener(this);
				headerTitle.setType("comics");
				resultItems.add(headerTitle);
				for (i = 0; i < size; i++) {
					ContentItemInfo entity = (ContentItemInfo) event.getItems().get(i);
					SearchItem item = new SearchItem(this);
					item.setApplicationId(entity.getApplicationId());
					item.setApplicationType("comic");
					item.setAppstorevnId(entity.getAppstorevnId());
					item.setAuthor(entity.getAuthor());
					item.setAvatar(entity.getAvatar());
					item.setBought(entity.getBought());
					item.setGiftbox(entity.getGiftbox());
					item.setDaysToGet(entity.getGiftboxDaysToGet());
					item.setIdentifierBundle(entity.getPackageName());
					item.setPrice(entity.getPrice());
					item.setPrice2(entity.getPrice2());
					if (entity.getTotalRate() > 0) {
						item.setRating(entity.getSumRate() / entity.getTotalRate());
					} else {
						item.setRating(0);
					}
					item.setTitle(entity.getTitle());
					item.setStore("comics");
					item.setOnPopupMenuClick(this);
					resultItems.add(item);
				}
			}
			backgroundTasks.logInstall(sessionToken, 6, searchQuery, itemOffset);
			break;
		case 6:
			size = event.getItems().size() >= 3 ? 3 : event.getItems().size();
			// The final stage always reveals the list before adding movie rows, and falls back to
			// the empty view only if no stage added anything.
			aQuery.id(R.id.progress_search).gone();
			aQuery.id(R.id.btn_retry_search).gone();
			aQuery.id(R.id.empty_view).gone();
			aQuery.id(resultList).visible();
			if (event.getItems().size() > 0) {
				SearchHeader headerTitle = new SearchHeader(this);
				headerTitle.setName(getResources().getString(R.string.store_film));
				headerTitle.setButtonColor(R.drawable.btn_red_selector);
				headerTitle.setNumber(event.getTitle());
				headerTitle.setListener(this);
				headerTitle.setType("movies");
				resultItems.add(headerTitle);
				for (i = 0; i < size; i++) {
					ContentItemInfo entity = (ContentItemInfo) event.getItems().get(i);
					SearchItem item = new SearchItem(this);
					item.setApplicationId(entity.getApplicationId());
					item.setApplicationType("film");
					item.setAppstorevnId(entity.getAppstorevnId());
					item.setAuthor(entity.getAuthor());
					item.setAvatar(entity.getAvatar());
					item.setBought(entity.getBought());
					item.setIdentifierBundle(entity.getPackageName());
					item.setPrice(entity.getPrice());
					item.setGiftbox(entity.getGiftbox());
					item.setDaysToGet(entity.getGiftboxDaysToGet());
					item.setPrice2(entity.getPrice2());
					if (entity.getTotalRate() > 0) {
						item.setRating(entity.getSumRate() / entity.getTotalRate());
					} else {
						item.setRating(0);
					}
					item.setTitle(entity.getTitle());
					item.setStore("movies");
					item.setOnPopupMenuClick(this);
					resultItems.add(item);
				}
			}
			resultAdapter.notifyDataSetChanged();
			if (resultItems.size() == 0) {
				aQuery.id(R.id.progress_search).gone();
				aQuery.id(R.id.btn_retry_search).gone();
				aQuery.id(R.id.empty_view).visible();
				aQuery.id(resultList).gone();
			}
			break;
		}
	}

	public void onEventMainThread(HomeDataHolders.IntValueHolder holder) {
		// A stage that reports only its number, with no list, still advances the chain: 2 to 4, 4
		// to 5 and 5 to 6. At 6 the list is hidden and the retry button is wired to onClick.
		switch (holder.getValue()) {
		case 2:
			backgroundTasks.logInstall(sessionToken, 4, searchQuery, itemOffset);
			break;
		case 4:
			backgroundTasks.logInstall(sessionToken, 5, searchQuery, itemOffset);
			break;
		case 5:
			backgroundTasks.logInstall(sessionToken, 6, searchQuery, itemOffset);
			break;
		case 6:
			aQuery.id(R.id.progress_search).gone();
			aQuery.id(R.id.btn_retry_search).visible().clicked(this);
			aQuery.id(R.id.empty_view).gone();
			aQuery.id(resultList).gone();
			break;
		}
	}

	public void onEventMainThread(HomeDataHolders.ContentItemListCounterHolder event) {
		// The offset field of this event carries the total match count, and onLoadMore compares
		// resultItems against it.
		totalCount = event.offset;
		// The store code decides each row's application type and store; a code outside 2, 4, 5 and
		// 6 leaves both unset.
		int search_page = event.getCount();
		if (event.getItems().size() > 0) {
			aQuery.id(R.id.progress_search).gone();
			aQuery.id(R.id.btn_retry_search).gone();
			aQuery.id(R.id.empty_view).gone();
			aQuery.id(resultList).visible();
			// Load-more is re-enabled on every non-empty page, because earlier paths may have
			// switched it off.
			resultList.setLoadMoreListener(this);
			for (ContentItemInfo entity : event.getItems()) {
				SearchItem item = new SearchItem(this);
				item.setApplicationId(entity.getApplicationId());
				item.setInstalled(entity.isInstalled());
				// Only app rows carry the attached-application fields, which the download-link
				// handler later checks.
				if (search_page == 2) {
					item.setApplicationType("android");
					item.setStore("apps");
					item.setInstallAttachApplication(entity
							.getInstallAttachApplication());
					item.setAttachApplicationAvatar(entity
							.getAttachApplicationAvatar());
					item.setAttachApplicationSlug(entity
							.getAttachApplicationSlug());
					item.setAttachApplicationTitle(entity
							.getAttachApplicationTitle());
				} else {
					if (search_page == 4) {
						item.setApplicationType("ebook");
						item.setStore("books");
					} else {
						if (search_page == 5) {
							item.setApplicationType("comic");
							item.setStore("comics");
						} else {
							if (search_page == 6) {
								item.setApplicationType("film");
								item.setStore("movies");
							}
						}
					}
				}

				item.setAppstorevnId(entity.getAppstorevnId());
				item.setAuthor(entity.getAuthor());
				item.setAvatar(entity.getAvatar());
				item.setBought(entity.getBought());
				item.setIdentifierBundle(entity.getPackageName());
				item.setPrice(entity.getPrice());
				item.setGiftbox(entity.getGiftbox());
				item.setDaysToGet(entity.getGiftboxDaysToGet());
				// Raw rating totals are stored on the row as well as the computed average.
				item.setTotalRate(entity.getTotalRate());
				item.setSumRate(entity.getSumRate());
				item.setPrice2(entity.getPrice2());
				if (entity.getTotalRate() > 0) {
					item.setRating(entity.getSumRate() / entity.getTotalRate());

				} else {
					item.setRating(0);
				}
				item.setTitle(entity.getTitle());
				item.setOnPopupMenuClick(this);
				resultItems.add(item);
			}
			resultAdapter.notifyDataSetChanged();
			// finishLoading releases the list's loading state so the next scroll to the bottom can
			// trigger onLoadMore again.
			resultList.finishLoading();
		} else {
			// An empty first page (offset 0) means no results at all; an empty later page only
			// ends paging.
			if (itemOffset == 0) {
				aQuery.id(R.id.progress_search).gone();
				aQuery.id(R.id.btn_retry_search).gone();
				aQuery.id(R.id.empty_view).visible();
				aQuery.id(resultList).gone();
			} else {
				resultList.finishLoading();
				resultList.setLoadMoreListener(null);
			}
		}
	}

	public void onEventMainThread(HomeDataHolders.IntPairHolder event) {
		// Position 2 with no rows means no results; position 2 with rows ends paging and keeps the
		// list. Any other position hides everything and offers retry.
		if (event.getFirst() == 2 && resultItems.size() == 0) {
			aQuery.id(R.id.progress_search).gone();
			aQuery.id(R.id.btn_retry_search).gone();
			aQuery.id(R.id.empty_view).visible();
			aQuery.id(resultList).gone();
		} else {

			if (event.getFirst() == 2 && resultItems.size() > 0) {
				resultList.setLoadMoreListener(null);
				resultList.finishLoading();
				aQuery.id(R.id.progress_search).gone();
				aQuery.id(R.id.btn_retry_search).gone();
			} else {
				resultList.setLoadMoreListener(null);
				aQuery.id(R.id.progress_search).gone();
				aQuery.id(R.id.btn_retry_search).visible().clicked(this);
				aQuery.id(R.id.empty_view).gone();
				aQuery.id(resultList).gone();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row is cast to SearchItem and opened in ItemBrokerActivity under the row's
		// own store, with "search" given as the previous screen.
		SearchItem entity = (SearchItem) parent
				.getItemAtPosition(position);
		EasyTracker.getTracker().sendEvent("UI-action", "ViewDetails", entity.getTitle(), 1L);
		Intent itemIntent = new Intent(this, ItemBrokerActivity.class);
		itemIntent.putExtra("_prev_scr", "search");
		itemIntent.putExtra("application_id", entity.getApplicationId());
		itemIntent.putExtra("_key_referer", "direct");
		itemIntent.putExtra("_store_", entity.getStore());
		startActivity(itemIntent);
	}

	private boolean isLoggedIn() {
		return AppUtils.isLoggedIn(this);
	}

	/**
	 * Runs the free branch of handlePurchase. Without a gift it logs the purchase straight away;
	 * with isGift 1 it goes to submitTimedEvent. A progress dialog is shown afterwards, and later result
	 * handlers dismiss it.
	 */
	private void startPurchase(SearchItem item, int isGift) {
		handlePurchase(0, "free", item, 0, isGift);
		progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
	}

	@Override
	public void onInstallClicked(final String store, SearchItem item) {
		EasyTracker.getTracker().sendEvent("Download", "DownloadAtList", item.getTitle()
				+ " in " + item.getApplicationType() + " store", 1L);
		// These fields are read by the handlers that complete the flow, so they are set before any
		// request is made.
		selectedStore = store;
		selectedItem = item;
		watchMode = false;
		// Without the account flag and outside the vn, id and my country codes, no purchase is
		// attempted: the item's root link is opened in an external viewer, or a message says it
		// has none.
		if (!accountEnabled && !countryCode.equalsIgnoreCase("vn")
				&& !countryCode.equalsIgnoreCase("id")
				&& !countryCode.equalsIgnoreCase("my")) {
			if (!TextUtils.isEmpty(selectedItem.getRootLink())) {
				final Intent storeIntent = new Intent(Intent.ACTION_VIEW);
				storeIntent.setData(Uri.parse(selectedItem.getRootLink()));
				startActivity(storeIntent);
			} else {
				AppMsg.makeText(this,"This item has no link currently",
						AppMsg.STYLE_ALERT).show();
			}
		} else {
			// Gift items (giftbox 1) first save a setting, which the giftbox-ready handler follows
			// up; all other items go straight to the free purchase path.
			if (selectedItem.getGiftbox() == 1) {
				backgroundTasks.saveSetting(sessionToken,selectedItem.getApplicationId());
			} else {
				startPurchase(selectedItem, 0);
			}
		}
	}

	@Override
	public void onLaunchClicked(final String appPackageName) {
		PackageManager manager = getPackageManager();
		// The package is expected to be installed and to have a launch activity; PackageManager
		// returns null for a package without one.
		Intent appIntent = manager.getLaunchIntentForPackage(appPackageName);
		if (appIntent == null) return;
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(appIntent);
	}

	@Override
	public void onAddToWishListClicked(final String store, SearchItem item) {
		selectedStore = store;
		// Maps the store to the item type saved with the entry: home, apps and games give
		// "android", books "ebook", comics "comic", and every other store "film".
		String storeKey = "";
		if (store.equalsIgnoreCase("home") || store.equalsIgnoreCase("apps")
				|| store.equalsIgnoreCase("games")) {
			storeKey = "android";
		} else {
			if (store.equalsIgnoreCase("books")) {
				storeKey = "ebook";
			} else {
				if (store.equalsIgnoreCase("comics")) {
					storeKey = "comic";
				} else {
					storeKey = "film";
				}
			}
		}
		DatabaseHelper2 database = new DatabaseHelper2(this);
		DownloadLaterItem dowload = new DownloadLaterItem(item.getAvatar(),
				item.getTitle(), item.getAuthor(), item.getApplicationId());
		dowload.setPrice1(item.getPrice());
		dowload.setPrice2(item.getPrice2());
		dowload.setPackageName(item.getIdentifierBundle());
		dowload.setType(storeKey);
		// A false result from addDownloadLaterItem is reported to the user with the item_exist
		// message instead of the saved message.
		boolean saved = database.addDownloadLaterItem(dowload);
		if (saved) {
			Toast.makeText(
					this,
					String.format(getResources().getString(R.string.saved),
							item.getTitle()), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					this,
					String.format(getResources().getString(R.string.item_exist),
							item.getTitle()), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDownloadClicked(final String store, SearchItem item) {
		EasyTracker.getTracker().sendEvent("UI-action", "DownloadAtList", item.getTitle()
				+ " in " + item.getApplicationType() + " store", 1L);
		watchMode = false;
		selectedItem = item;
		selectedStore = store;
		// Without a login, only a confirm dialog appears; its positive button opens LoginActivity,
		// and the download is not retried after login.
		if (!isLoggedIn()) {
			AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
			dialogs.showConfirm(R.string.must_login, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent loginIntent = new Intent(
								SearchResultActivity.this,
								LoginActivity.class);
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(loginIntent);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				}
			});
		} else {
			progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
			sessionToken = AppUtils.getAccessToken(this);
			// The item's versions are requested with its application id; selectedItem,
			// selectedStore and watchMode set above steer how the version-list and download-link
			// handlers continue.
			backgroundTasks.markAsRead(sessionToken,selectedItem.getApplicationId(), "");
		}
	}

	@Override
	public void onWatchClicked(final SearchItem item) {
		// The store is set before the login check, but watchMode and selectedItem change only once
		// the user is logged in.
		selectedStore = "movies";
		if (!isLoggedIn()) {
			AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
			dialogs.showConfirm(R.string.must_login, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent loginIntent = new Intent(
								SearchResultActivity.this,
								LoginActivity.class);
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(loginIntent);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				}
			});
		} else {
			// watchMode makes the download-link handler start playback instead of enqueuing a
			// file.
			watchMode = true;
			selectedItem = item;
			progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
			sessionToken = AppUtils.getAccessToken(this);
			backgroundTasks.markAsRead(sessionToken,selectedItem.getApplicationId(), "");
		}
	}

	public void onEventMainThread(final HomeDataHolders.VersionListHolder event) {
		// The dialog shown by the download or watch action is closed first, whatever branch
		// follows.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Any count other than one, zero included, shows the choice dialog. The loop runs
		// backwards, so with three versions they are listed as index 2, 1, then 0.
		if (event.getVersions().size() != 1) {
			ActionListDialog dialog = new ActionListDialog(SearchResultActivity.this);
			dialog.setTitle(getResources().getString(R.string.choose_episode));
			for (int i = event.getVersions().size() - 1; i >= 0; i--) {
				dialog.addChoice(((ContentItemInfo.Version) event.getVersions().get(i)).getId(),
						((ContentItemInfo.Version) event.getVersions().get(i)).getName(), "",
						((ContentItemInfo.Version) event.getVersions().get(i)).getPrice1(),
						((ContentItemInfo.Version) event.getVersions().get(i)).getPrice2())
						.setIcon(getResources().getDrawable(R.drawable.ic_arrow_down));
			}
			dialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
				@Override
				public void onItemSelected(ChoiceItem chosen) {
					episodeName = chosen.getName();
					versionId = chosen.getId();
					sessionToken = AppUtils.getAccessToken(SearchResultActivity.this);
					// A chosen book or comic version is fetched through fetchIntoView. Any other
					// store reports the purchase of that version with the device's rooted state
					// and the "direct" referer.
					if (selectedStore.equalsIgnoreCase("books")
							|| selectedStore.equalsIgnoreCase("comics")) {
						backgroundTasks.fetchIntoView("",sessionToken,null, chosen);
					} else {
						progressDialog = DialogHelper.showProgressDialog(SearchResultActivity.this,R.string.loading);
						backgroundTasks.scheduleTaskSync("",sessionToken,selectedItem.getApplicationId(),chosen.getId(),AppUtils.isDeviceRooted(SearchResultActivity.this),"direct");
					}
				}
			});
			dialog.show();
		} else {
			if (selectedStore.equalsIgnoreCase("books")
					|| selectedStore.equalsIgnoreCase("comics")) {
				progressDialog = DialogHelper.showProgressDialog(this,
						R.string.loading);
				// For a single book or comic, the green price is tried first, then the purple
				// price, then free. getBought() is passed as the gift flag, so a value of 1 takes
				// handlePurchase's submitTimedEvent branch.
				if (selectedItem.getPrice() != 0) {
					this.handlePurchase(selectedItem.getPrice(),
							"green", selectedItem, 0,
							selectedItem.getBought());
				} else if (selectedItem.getPrice2() != 0) {
					this.handlePurchase(selectedItem.getPrice2(),
							"purple", selectedItem, 0,
							selectedItem.getBought());
				} else {
					this.handlePurchase(0, "free", selectedItem, 0,
							selectedItem.getBought());
				}
			} else {
				progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
				sessionToken = AppUtils.getAccessToken(this);
				// For apps and movies with one version, that version's id is stored in versionId
				// and reported directly, with no choice dialog.
				versionId = ((ContentItemInfo.Version) event.getVersions().get(0)).getId();
				backgroundTasks.scheduleTaskSync("",sessionToken,selectedItem.getApplicationId(),versionId,AppUtils.isDeviceRooted(this),"direct");
			}
		}
	}

	public void onEventMainThread(final HomeDataHolders.BoughtVersionPriceHolder event) {
		// The green price wins when it is non-zero, then the purple price; only the free branch
		// shows a progress dialog here. Gift flag 1 sends every case to submitTimedEvent in
		// handlePurchase.
		if (event.getHolder().getStatus() != 0) {
			this.handlePurchase(event.getHolder().getStatus(), "green",
					selectedItem, event.getHolder().getId(), 1);
		} else {
			if (event.getHolder().getSubStatus() != 0) {
				this.handlePurchase(event.getHolder().getSubStatus(),
						"purple", selectedItem, event.getHolder()
								.getId(), 1);
			} else {
				progressDialog = DialogHelper.showProgressDialog(this,
						R.string.loading);
				this.handlePurchase(0, "free", selectedItem, event
						.getHolder().getId(), 1);
			}
		}
	}

	public void onEventMainThread(final HomeDataHolders.VersionPriceHolder event) {
		// Same price order as the gift handler above, but with gift flag 0, so paid prices reach
		// the balance checks and the confirm-buy screen.
		if (event.getHolder().getStatus() != 0) {
			this.handlePurchase(event.getHolder().getStatus(), "green",
					selectedItem, event.getHolder().getId(), 0);
		} else {
			if (event.getHolder().getSubStatus() != 0) {
				this.handlePurchase(event.getHolder().getSubStatus(),
						"purple", selectedItem, event.getHolder()
								.getId(), 0);
			} else {
				progressDialog = DialogHelper.showProgressDialog(this,
						R.string.loading);
				this.handlePurchase(0, "free", selectedItem, event
						.getHolder().getId(), 0);
			}
		}
	}

	public void onEventMainThread(final HomeDataHolders.NamedTimestampHolder event) {
		final String accessToken = AppUtils.getAccessToken(this);
		// Logs a purchase named by the event, with its timestamp passed where the other calls pass
		// a version.
		backgroundTasks.scheduleTaskAsync("",accessToken, event.getName(), event.getTimestamp(), AppUtils.isDeviceRooted(this), "direct");
	}

	public void onEventMainThread(final HomeDataHolders.StringPairHolder event) {
		// Closes any loading dialog and shows the event's first string as a message.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		AppMsg.makeText(this, event.getFirst(), AppMsg.STYLE_ALERT).show();
	}

	private void downloadOrGift() {
		// Same gift-or-purchase branch as onInstallClicked, using the current selectedItem and
		// sessionToken.
		if (selectedItem.getGiftbox() == 1) {
			backgroundTasks.saveSetting(sessionToken, selectedItem.getApplicationId());
		} else {
			startPurchase(selectedItem, 0);
		}
	}

	public void onEventMainThread(final HomeDataHolders.GiftboxReadyHolder event) {
		final AppDialogs dialogs = new AppDialogs(this);
		final DatabaseHelper2 db = new DatabaseHelper2(this);
		// A stored setting marked received (1) sends the item straight to the gift purchase,
		// without prompting again.
		final GiftSetting setting = db.getSettingBySlug(selectedItem.getApplicationId());
		if (setting != null && setting.getReceived() == 1) {
			startPurchase(selectedItem, 1);
		} else {
			// With zero days to wait, the prompt offers the gift at once. Otherwise the setting
			// also records a receive time computed from the number of days.
			if (selectedItem.getDaysToGet() == 0) {
				final GiftSetting g = new GiftSetting();
				g.setReceived(0);
				g.setDays(0);
				g.setName(selectedItem.getIdentifierBundle());
				g.setSlug(selectedItem.getApplicationId());
				g.setAppName(selectedItem.getTitle());
				g.setPicture(selectedItem.getAvatar());
				dialogClickListener = new DialogInterface.OnClickListener() {
					// The listener ignores which, so any button the prompt reports starts the gift
					// purchase and inserts the setting, with received still 0.
					public void onClick(final DialogInterface dialog, int which) {
						startPurchase(selectedItem, 1);
						db.insertPackageIfAbsent(g);
					}
				};
				dialogs.showGiftDialog(R.string.gift_message, 0,dialogClickListener);
			} else {
				final GiftSetting g = new GiftSetting();
				g.setReceived(0);
				g.setDays(selectedItem.getDaysToGet());
				g.setName(selectedItem.getIdentifierBundle());
				g.setSlug(selectedItem.getApplicationId());
				g.setAppName(selectedItem.getTitle());
				g.setPicture(selectedItem.getAvatar());
				g.setTimeToReceive(AppUtils.getFutureTimestamp(selectedItem
						.getDaysToGet()));
				dialogClickListener = new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						startPurchase(selectedItem, 1);
						db.insertPackageIfAbsent(g);
					}
				};
				dialogs.showGiftDialog(R.string.gift_message_days,
						selectedItem.getDaysToGet(), dialogClickListener);
			}
		}
	}

	public void onEventMainThread(final HomeDataHolders.GiftConfirmedHolder event) {
		// A confirmed gift always goes to the gift branch of handlePurchase for the selected item.
		startPurchase(selectedItem, 1);
	}

	public void onEventMainThread(final HomeDataHolders.DownloadNamedLinkHolder event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Items flagged with an attached application also request that application's payload, in
		// addition to their own download.
		if (selectedItem.getInstallAttachApplication() == 1) {
			sessionToken = AppUtils.getAccessToken(this);
			backgroundTasks.attachPayload(sessionToken, selectedItem.getAttachApplicationSlug());
		}
		if (!watchMode) {
			final DownloadLink download = event.getLink();
			// A link named after the selected item is stored under the selected store's folder
			// with the item's title. Any other name is treated as an app, titled by that name.
			if (event.getName().equalsIgnoreCase(
					selectedItem.getApplicationId())) {
				final String url = download.getDownload();
				// Spaces are encoded before parsing, for example "my game.apk" becomes
				// "my%20game.apk". The raw url is still passed to configureDownload to derive the
				// file name.
				final Uri uri = Uri.parse(url.replace(" ", "%20"));
				final DownloadManager.DownloadRequest req = new DownloadManager.DownloadRequest(uri);
				req.setTitle(selectedItem.getTitle());
				req.setDescription(selectedItem.getAvatar());
				configureDownload(req, url, selectedStore);
				downloader.enqueue(req);
			} else {
				final String url = download.getDownload();
				final Uri uri = Uri.parse(url.replace(" ", "%20"));
				final DownloadManager.DownloadRequest req = new DownloadManager.DownloadRequest(uri);
				req.setTitle(event.getName());
				req.setDescription("");
				configureDownload(req, url, "apps");
				downloader.enqueue(req);
			}
			final List<String> extraUrls = download.getExtraDownloads();
			// Extra files are queued only when the first entry is non-empty; one empty string in
			// the list means no extras.
			if (extraUrls.size() > 0 && extraUrls.get(0).length() > 0) {
				for (String url2 : extraUrls) {
					final Uri uri2 = Uri.parse(url2.replace(" ", "%20"));
					final DownloadManager.DownloadRequest req2 = new DownloadManager.DownloadRequest(uri2);
					// Files ending in "obb" go to the obb path under a folder named after the
					// package, created first if missing. All other extras land in the apps
					// download path.
					if (url2.endsWith("obb")) {
						final String obbFolder = StorageUtils.obbPath
								+ selectedItem.getIdentifierBundle() + "/";
						final File f = new File(obbFolder);
						if (!f.exists()) {
							f.mkdirs();
						}
						final File f2 = new File(obbFolder
								+ AppUtils.getFileName(url2));
						req2.setDestinationUri(Uri.fromFile(f2));
					} else {
						final File f3 = new File(
								StorageUtils.appsDownloadPath
										+ AppUtils.getFileName(url2));
						req2.setDestinationUri(Uri.fromFile(f3));
					}
					req2.setTitle(String.format(getResources().getString(
							R.string.additional_file), selectedItem.getTitle()));
					req2.setDescription(selectedItem.getAvatar());
					// Every extra file is grouped under the apps subfolder, whatever the selected
					// store is.
					req2.setDestinationDirectory(StorageUtils.appsDownloadPath
							.toLowerCase(Locale.US));
					downloader.enqueue(req2);
				}
			}
		} else {
			// In watch mode, nothing is downloaded; the link is passed to the player with the
			// price, version and bought state used by its buy controls.
			final Intent intent = new Intent(this, VideoActivity.class);
			final DownloadLink link = event.getLink();
			intent.putExtra("movie_url", link.getDownload());
			intent.putExtra("movie_title", selectedItem.getTitle());
			intent.putExtra("movie_episode", episodeName);
			intent.putExtra("buy_price1", selectedItem.getPrice());
			intent.putExtra("buy_price2", selectedItem.getPrice2());
			intent.putExtra("buy_version", versionId);
			intent.putExtra("buy_slug", selectedItem.getApplicationId());
			intent.putExtra("is_purchased", selectedItem.getBought() == 1);
			this.startActivity(intent);
		}
	}

	public void onEventMainThread(final HomeDataHolders.DownloadErrorHolder event) {
		// The dialog is dismissed only if it is still showing, then the error text from the event
		// is displayed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AppMsg.makeText(this, event.getFirst(), AppMsg.STYLE_ALERT).show();
	}

	private static void configureDownload(final DownloadManager.DownloadRequest req,
			final String url, final String store) {
		// Maps the store to its folder: apps, games and home go to the apps path, books to ebook,
		// comics to comic, movies to movies, and anything else to misc. The file name comes from
		// the url.
		if (store.equalsIgnoreCase("apps")
				|| store.equalsIgnoreCase("games")
				|| store.equalsIgnoreCase("home")) {
			// Lower-casing with Locale.US keeps the subfolder name the same on devices whose
			// default locale lower-cases letters differently.
			req.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
			req.setDestinationUri(Uri.fromFile(new File(
					StorageUtils.appsDownloadPath+ AppUtils.getFileName(url))));
		} else {
			if (store.equalsIgnoreCase("books")) {
				req.setDestinationDirectory(StorageUtils.ebookPath.toLowerCase(Locale.US));
				req.setDestinationUri(Uri.fromFile(new File(
						StorageUtils.ebookPath+ AppUtils.getFileName(url))));
			} else {
				if (store.equalsIgnoreCase("comics")) {
					req.setDestinationDirectory(StorageUtils.comicPath.toLowerCase(Locale.US));
					req.setDestinationUri(Uri.fromFile(new File(
							StorageUtils.comicPath+ AppUtils.getFileName(url))));
				} else {
					if (store.equalsIgnoreCase("movies")) {
						req.setDestinationDirectory(StorageUtils.moviesPath.toLowerCase(Locale.US));
						req.setDestinationUri(Uri.fromFile(new File(
								StorageUtils.moviesPath+AppUtils.getFileName(url))));
					} else {
						req.setDestinationDirectory(StorageUtils.miscPath.toLowerCase(Locale.US));
						req.setDestinationUri(Uri.fromFile(new File(
								StorageUtils.miscPath+ AppUtils.getFileName(url))));
					}
				}
			}
		}
	}

	@Override
	public void onViewAllClick(final String store) {
		// Opens the full list for one store, using the same extra keys that onCreate reads.
		Intent i = new Intent(this, ViewAllSearchResultActivity.class);
		i.putExtra("_store_", store);
		i.putExtra("searhc_query", searchQuery);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retry_search:
			aQuery.id(R.id.progress_search).visible();
			aQuery.id(R.id.btn_retry_search).gone();
			aQuery.id(R.id.empty_view).gone();
			aQuery.id(resultList).gone();
			// Retry restarts the combined search from stage 2 at offset 0, using searchQuery, the
			// latest query searched for.
			backgroundTasks.logInstall(sessionToken, 2, searchQuery, 0);
			break;
		case R.id.btn_search:
			if (TextUtils.isEmpty(aQuery.id(R.id.text_search).getText()
					.toString())) {
				Toast.makeText(this, R.string.input_search, Toast.LENGTH_SHORT)
						.show();
			} else {
				final EditText et_search = aQuery.id(R.id.text_search).getEditText();
				final InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				// Same check-and-reset path as the action-bar button, but without clearing
				// developerMode.
				resetSearch();
			}
			break;
		}
	}

	private void resetSearch() {
		// Starts a fresh combined search for the text in the search box; searchQuery takes the
		// new query.
		getSupportActionBar().setTitle(getString(R.string.search));
		searchPage = 2;
		itemOffset = 0;
		store = "all";
		resultAdapter.clear();
		// A new list and adapter replace the old ones. The event handlers and the package receiver
		// read the resultItems field, so they follow the new list.
		resultItems = new ArrayList<AdapterItem>();
		resultAdapter = new ItemListAdapter(this, resultItems);
		aQuery.id(resultList).adapter(resultAdapter)
				.itemClicked(this);
		// Clearing this flag lets later spinner selections of position 0 rerun the search.
		initialSearch = false;
		resultList.setLoadMoreListener(null);
		aQuery.id(R.id.progress_search).visible();
		aQuery.id(R.id.btn_retry_search).gone();
		aQuery.id(R.id.empty_view).gone();
		aQuery.id(resultList).gone();
		// The new query is read from the text box and sent as stage 2 at offset 0, and the result
		// events chain through the other stores.
		searchQuery = aQuery.id(R.id.text_search).getText().toString();
		backgroundTasks.logInstall(sessionToken, 2, searchQuery, 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		Log.e("onItemSelected","onItemSelected search Result activity");
		switch (pos) {
		case 0:
			// While initialSearch is true, position 0 does nothing and leaves the flag true. Only
			// after a reset or another position does choosing 0 rerun the combined search.
			if (!initialSearch) {
				searchPage = 2;
				itemOffset = 0;
				store = "all";
				resultAdapter.clear();
				initialSearch = false;
				resultList.setLoadMoreListener(null);
				aQuery.id(R.id.progress_search).visible();
				aQuery.id(R.id.btn_retry_search).gone();
				aQuery.id(R.id.empty_view).gone();
				aQuery.id(resultList).gone();
				backgroundTasks.logInstall(sessionToken, 2, searchQuery, 0);
			}
			break;
		case 1:
			aQuery.id(R.id.progress_search).visible();
			aQuery.id(R.id.btn_retry_search).gone();
			aQuery.id(R.id.empty_view).gone();
			aQuery.id(resultList).gone();
			// Positions 1 and above all enable paging, starting from offset 0: position 1 requests
			// store code 2 with store set to "apps", positions 2 to 4 request 4, 5 and 6.
			resultList.setLoadMoreListener(this);
			searchPage = 2;
			itemOffset = 0;
			store = "apps";
			resultAdapter.clear();
			initialSearch = false;
			sessionToken = AppUtils.getAccessToken(this);
			backgroundTasks.logUpdate(sessionToken, 2, searchQuery, 0);
			break;
		default:
			aQuery.id(R.id.progress_search).visible();
			aQuery.id(R.id.btn_retry_search).gone();
			aQuery.id(R.id.empty_view).gone();
			aQuery.id(resultList).gone();
			resultList.setLoadMoreListener(this);
			searchPage = pos + 2;
			itemOffset = 0;
			store = "apps";
			resultAdapter.clear();
			initialSearch = false;
			sessionToken = AppUtils.getAccessToken(this);
			backgroundTasks.logUpdate(sessionToken, searchPage, searchQuery, 0);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public final void onLoadMore() {
		// Developer listings advance by 20 per scroll; for example offsets 0, 20, 40 are sent to
		// checkStatus.
		if (developerMode) {
			developerOffset = developerOffset + 20;
			backgroundTasks.checkStatus(sessionToken, developerName,developerOffset);
		} else {
			// With totalCount 45, pages are requested while fewer than 45 rows are loaded: at 40
			// rows the next offset is 40. At 45, paging stops.
			if (resultItems.size() < totalCount) {
				itemOffset = itemOffset + 20;
				backgroundTasks.logUpdate(sessionToken, searchPage, searchQuery,itemOffset);
			} else {
				resultList.finishLoading();
				resultList.setLoadMoreListener(null);
			}
		}
	}

	private void handlePurchase(int price, String type, SearchItem item,
			int version, int gift) {
		// Gifts skip the balance checks: a progress dialog is shown only if none exists yet, and
		// submitTimedEvent is called with the version.
		if (gift == 1) {
			if (progressDialog == null) {
				progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
			}
			backgroundTasks.submitTimedEvent("",AppUtils.getAccessToken(this),item.getApplicationId(),version);
		} else {
			if (type.equals("green")) {
				// A known balance below the price offers a top-up: balance 30 against price 50
				// shows the lack-of-balance dialog, while 80 opens the confirm screen.
				if (greenTymBalance < price && greenTymBalance != -1) {
					AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
					dialogs.showConfirm(R.string.lack_of_tym,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								List<String> permissions = new ArrayList<String>();
								permissions.add("user.info");
								permissions.add("user.email");
								// The positive button starts the library's top-up flow with user
								// info and email permissions. The purchase is not resumed
								// automatically afterwards.
								TopupAPI.getInstance().setContext(SearchResultActivity.this).topupTYM(permissions,"");
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;

							}
						}
					});
				} else {
					// A balance still at -1 means it never arrived, so the user sees the
					// cannot-buy alert instead of a purchase.
					if (greenTymBalance == -1) {
						AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
						dialogs.showMessageWithButton(R.string.cannot_buy_thistime, android.R.string.ok,new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						});
					} else {
						Intent buyIntent = new Intent(
								SearchResultActivity.this,
								ConfirmBuyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("buy_image", item.getAvatar());
						bundle.putString("buy_name", item.getTitle());
						bundle.putString("buy_author", item.getAuthor());
						bundle.putInt("buy_price1", item.getPrice());
						bundle.putInt("buy_price2", item.getPrice2());
						bundle.putLong("buy_version", version);
						// The key "veriosn_name" is spelled as the confirm-buy screen is given it;
						// both keys must match for the name to arrive.
						bundle.putString("veriosn_name", episodeName);
						bundle.putString("buy_slug", item.getApplicationId());
						buyIntent.putExtras(bundle);
						// Request code 0 is the one onActivityResult checks before logging the
						// completed purchase.
						startActivityForResult(buyIntent, 0);
					}
				}
			} else if (type.equals("purple")) {
				if (purpleTymBalance < price && purpleTymBalance != -1) {
					AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
					dialogs.showConfirm(R.string.lack_of_tym,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								List<String> permissions = new ArrayList<String>();
								permissions.add("user.info");
								permissions.add("user.email");
								TopupAPI.getInstance().setContext(SearchResultActivity.this).topupTYM(permissions, "");
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					});
				} else {
					if (purpleTymBalance == -1) {
						AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
						dialogs.showMessageWithButton(R.string.cannot_buy_thistime,	android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						});
					} else {
						Intent buyIntent = new Intent(
								SearchResultActivity.this,
								ConfirmBuyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("buy_image", item.getAvatar());
						bundle.putString("buy_name", item.getTitle());
						bundle.putString("buy_author", item.getAuthor());
						bundle.putInt("buy_price1", item.getPrice());
						bundle.putInt("buy_price2", item.getPrice2());
						bundle.putLong("buy_version", version);
						bundle.putString("veriosn_name", episodeName);
						bundle.putString("buy_slug", item.getApplicationId());
						buyIntent.putExtras(bundle);
						startActivityForResult(buyIntent, 0);
					}
				}
			} else if (type.equals("free")) {
				// Free items are logged directly with the token saved by AccessTokenUtil, not the
				// AppUtils token used elsewhere.
				backgroundTasks.scheduleTaskAsync("",AccessTokenUtil.getInstance().init(this)
								.getSavedAccessToken(), item.getApplicationId(),version,AppUtils.isDeviceRooted(this),"direct");
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any loading dialog is closed whatever the result, so a cancelled confirm screen does not
		// leave it open.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Only a successful confirm-buy result logs the purchase, using the application id and
		// version returned in the result extras.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			AppMsg.makeText(this, R.string.buy_success, AppMsg.STYLE_INFO).show();
			final String accessToken = AppUtils.getAccessToken(this);
			backgroundTasks.scheduleTaskAsync("", accessToken, data.getExtras()
					.getString("application_id"), data
					.getExtras().getLong("buy_version"), AppUtils
					.isDeviceRooted(this), "direct");
		}
	}

	// Handles a download that already exists: open it, delete it or dismiss.
	public void onEventMainThread(final HomeDataHolders.AppMediaHolder event) {
		if (event.getTitle() != null) {
			// A title containing "exist" means the file is already on disk. The dialog then offers
			// open (positive), delete (negative) or dismiss (neutral); any other title is just
			// shown as a message.
			if (event.getTitle().contains("exist")) {
				AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
				dialogs.showMessage(selectedStore,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if (selectedStore.equalsIgnoreCase("apps")
									|| selectedStore.equalsIgnoreCase("games")
									|| selectedStore.equalsIgnoreCase("home")) {
								// Apps are opened by the package installer unless the
								// "_auto_install" preference is on, in which case AutoInstallTask
								// installs the file with the item's title.
								if (!getSharedPreferences("_Pelvetia",
										MODE_PRIVATE).getBoolean(
										"_auto_install", false)) {
									AppUtils.installApk(
											SearchResultActivity.this,
											StorageUtils.appsDownloadPath
													+ AppUtils.getFileName(event
															.getUrl()));
								} else {
									new AutoInstallTask(
											SearchResultActivity.this).execute(
											StorageUtils.appsDownloadPath
													+ AppUtils.getFileName(event
															.getUrl()),
											selectedItem.getTitle());
								}
							} else {
								if (selectedStore.equalsIgnoreCase("books")) {
									openEpubReader(StorageUtils.ebookPath
											+ AppUtils.getFileName(event.getUrl()));
								} else {
									if (selectedStore.equalsIgnoreCase("comics")) {
										openComicReader(StorageUtils.comicPath
												+ AppUtils.getFileName(event.getUrl()));
									} else {
										// Any store other than apps, books and comics is treated
										// as a movie and played from the movies folder as already
										// purchased, with zero prices.
										final Intent intent = new Intent(
												SearchResultActivity.this,VideoActivity.class);
										intent.putExtra(
												"movie_url",
												StorageUtils.moviesPath
														+ AppUtils.getFileName(event.getUrl()));
										intent.putExtra("movie_title",
												AppUtils.getFileName(event.getUrl()));
										intent.putExtra("movie_episode", "");
										intent.putExtra("buy_price1", 0);
										intent.putExtra("buy_price2", 0);
										intent.putExtra("buy_version", 0);
										intent.putExtra("buy_slug", "");
										intent.putExtra("is_purchased", true);
										startActivity(intent);
									}
								}
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							// Delete uses the same store-to-folder mapping as open, so the file
							// removed is the one that would have been opened.
							if (selectedStore.equalsIgnoreCase("apps")
									|| selectedStore.equalsIgnoreCase("games")
									|| selectedStore.equalsIgnoreCase("home")) {
								AppUtils.deleteFile(StorageUtils.appsDownloadPath
										+ AppUtils.getFileName(event.getUrl()));
							} else {
								if (selectedStore.equalsIgnoreCase("books")) {
									AppUtils.deleteFile(StorageUtils.ebookPath
											+ AppUtils.getFileName(event.getUrl()));
								} else {
									if (selectedStore.equalsIgnoreCase("comics")) {
										AppUtils.deleteFile(StorageUtils.comicPath
												+ AppUtils.getFileName(event.getUrl()));
									} else {
										AppUtils.deleteFile(StorageUtils.moviesPath
												+ AppUtils.getFileName(event.getUrl()));
									}
								}
							}
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							dialog.dismiss();
							break;
						}
					}
				});
			} else {
				AppMsg.makeText(this, event.getTitle(), AppMsg.STYLE_ALERT)
						.show();
			}
		}
		// The download entry named by the event's size value is removed in every case, whether or
		// not a dialog was shown.
		downloader.removeDownload(event.getSize());
	}

	public final void openEpubReader(final String filePath) {
		// If a reader can open the file, it is shown with the epub MIME type. Otherwise an error
		// dialog leads to a one-entry list, and choosing it requests that reader through submitTimedEvent.
		if (AppUtils.canOpenEpubFile(this, filePath)) {
			final Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(new File(filePath)),"application/epub+zip");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
			dialogs.showConfirm(R.string.no_ebook_reader,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						if (which != DialogInterface.BUTTON_POSITIVE) return;
						AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
						dialogs.showChoiceDialog(R.string.choose_book_reader_app,new String[] { "Cool Reader" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
										sessionToken = AppUtils.getAccessToken(SearchResultActivity.this);
										backgroundTasks.submitTimedEvent("",sessionToken,"cooldreader", 0L);
									}
								});
					}
			});
		}
	}

	private void openComicReader(String filename) {
		// Same flow as openEpubReader, with the comic MIME type and its own reader entry.
		if (AppUtils.canOpenComicFile(this, filename)) {
			final Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(new File(filename)),"application/x-acv");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
			dialogs.showConfirm(R.string.no_comic_reader,new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						if (which != DialogInterface.BUTTON_POSITIVE) return;
						AppDialogs dialogs = new AppDialogs(SearchResultActivity.this);
						dialogs.showChoiceDialog(R.string.choose_book_reader_app,new String[] { "Droid Comic Viewer" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
										sessionToken = AppUtils.getAccessToken(SearchResultActivity.this);
										backgroundTasks.submitTimedEvent("",sessionToken,"droiddcomicdviewer", 0L);
									}
								});
					}
				});
		}
	}

	// Keeps the installed state of listed items in sync with package installs and removals.
	private final class PackageChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (action.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED")) {
				String packageName = intent.getDataString().split(":")[1];
				for (int i = 0; i < resultItems.size(); i++) {
					// Only rows of the list-item view type are cast to SearchItem; headers are
					// skipped. The identifier must contain a dot before it is compared, ignoring
					// case.
					if (resultItems.get(i).getViewType() == ItemListAdapter.ItemViewType.LIST_ITEM.ordinal()) {
						final SearchItem item = (SearchItem) resultItems
								.get(i);
						String identifier = item.getIdentifierBundle();
						if (identifier != null
								&& identifier.contains(".")
								&& identifier.equalsIgnoreCase(packageName)) {
							item.setInstalled(true);
						}
					}
				}
				resultAdapter.notifyDataSetChanged();
			} else {
				// Removals mirror the install case and clear the installed flag on matching rows;
				// any other action changes nothing.
				if (action
						.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
					String packageName2 = intent.getDataString().split(":")[1];
					for (int j = 0; j < resultItems.size(); j++) {
						if (resultItems.get(j).getViewType() == ItemListAdapter.ItemViewType.LIST_ITEM.ordinal()) {
							final SearchItem item2 = (SearchItem) resultItems.get(j);
							String identifier2 = item2.getIdentifierBundle();
							if (identifier2 != null
									&& identifier2.contains(".")
									&& identifier2.equalsIgnoreCase(packageName2)) {
								item2.setInstalled(false);
							}
						}
					}
					resultAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
