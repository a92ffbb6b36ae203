/*
 * Builds the home screen: category buttons, then rows or banners of collections that arrive
 * through the default EventBus, plus an install and purchase flow for the listed apps. setup()
 * registers the fragment on the bus and creates the local database helper, BackgroundTasks,
 * DownloadManager and DownloadService; background results then come back to the onEventMainThread
 * handlers, chosen by holder type and often by a "home" label. A quick-menu tap stores the chosen
 * item in selectedItem, which the gift check, purchase, download-link and file-exists handlers
 * read later. Green and purple balances from the user-info event gate paid purchases. Country code
 * "vn" turns on the extra stores, item taps and quick menus.
 */
package id.pelvetia.com.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralbetec.asdk.topup.TopupAPI;
import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ActionListDialog.OnChoiceSelectedListener;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import id.pelvetia.com.CollectionUnitActivity;
import id.pelvetia.com.ConfirmBuyActivity;
import id.pelvetia.com.HomeStoreActivity;
import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.LoginActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.UILApplication;
import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadManager.DownloadRequest;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.AutoInstallTask;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.CollectionGroup;
import id.pelvetia.com.model.CollectionList;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.DownloadLaterItem;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.model.GiftSetting;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;
import id.pelvetia.com.view.CustomHorizontalScrollView;
import id.pelvetia.com.view.ScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lint new-API warnings are suppressed for the whole class; the PopupMenu calls are guarded by
 * runtime SDK checks that fall back to ActionListDialog on older devices.
 */
@SuppressLint("NewApi")
public final class HomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Sends network requests whose results come back to this fragment as EventBus holder events,
	 * not as return values.
	 */
	private BackgroundTasks backgroundTasks;

	/**
	 * Kept from onCreateView so the collection event handler can inflate rows long after view
	 * creation.
	 */
	private LayoutInflater layoutInflater;

	// view query objects
	private AQuery viewQuery, listQuery, itemQuery;

	/**
	 * Used by the quick menu to decide whether an item's package is already installed.
	 */
	private DatabaseHelper2 localStore;

	/**
	 * These three view fields are overwritten for every non-banner collection, so after the
	 * handler runs they point at the last row built.
	 */
	private CustomHorizontalScrollView horizontalList;
	private LinearLayout listContainer;
	private View listItemView, currentItemView;

	private EventBus eventBus;

	private Resources resources;
	/**
	 * -1 means no UserInfoHolder has arrived yet; handlePurchase treats -1 as "balance unknown"
	 * and refuses to buy rather than comparing it with the price.
	 */
	private int greenTymBalance = -1;
	private int purpleTymBalance = -1;
	private String userToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		// Inflated with a null parent, so the layout's own root layout params are not applied; the
		// view is returned and also stored in the base class field rootView.
		rootView = layoutInflater.inflate(R.layout.activity_home, null);
		viewQuery = new AQuery(rootView);

		// The light Roboto face is loaded from assets by a file name held in a string resource and
		// used only for the category labels.
		Typeface robotoFont = Typeface.createFromAsset(getActivity()
				.getAssets(), getResources().getString(R.string.roboto_light));

		viewQuery.id(R.id.tv_apps).typeface(robotoFont);
		viewQuery.id(R.id.tv_games).typeface(robotoFont);
		viewQuery.id(R.id.tv_books).typeface(robotoFont);
		viewQuery.id(R.id.tv_comics).typeface(robotoFont);
		viewQuery.id(R.id.tv_film).typeface(robotoFont);
		viewQuery.id(R.id.tv_free_tym).typeface(robotoFont);

		// Apps and games buttons are wired in every country; the other four are shown and wired
		// only when the country code is "vn".
		viewQuery.id(R.id.btn_apps).clicked(this);
		viewQuery.id(R.id.btn_games).clicked(this);

		// countryCode is assigned in setup(), so setup must have run before this method or this
		// call fails on null.
		if (!countryCode.equalsIgnoreCase("vn")) {
			viewQuery.id(R.id.btn_book).gone();
			viewQuery.id(R.id.btn_comic).gone();
			viewQuery.id(R.id.btn_film).gone();
			viewQuery.id(R.id.btn_gift4u).gone();
		} else {
			viewQuery.id(R.id.btn_book).visible();
			viewQuery.id(R.id.btn_comic).visible();
			viewQuery.id(R.id.btn_film).visible();
			viewQuery.id(R.id.btn_gift4u).visible();
			viewQuery.id(R.id.btn_book).clicked(this);
			viewQuery.id(R.id.btn_comic).clicked(this);
			viewQuery.id(R.id.btn_film).clicked(this);
			viewQuery.id(R.id.btn_gift4u).clicked(this);
		}

		return rootView;
	}

	@Override
	protected void setup() {
		// Read once here and then consulted by every click handler and by the row builder, so a
		// later country change is not seen until setup runs again.
		countryCode = AppUtils.getCountryCode(context);

		// The tracker context must be set before any EasyTracker.getTracker().sendEvent call in
		// the click and menu handlers.
		EasyTracker.getInstance().setContext(context);

		localStore = new DatabaseHelper2(context);

		// get the event bus
		eventBus = EventBus.getDefault();
		// Registration makes every onEventMainThread method below receive events on the UI thread;
		// onDestroy unregisters, and the two must stay paired or the bus keeps a reference to a
		// dead fragment.
		eventBus.register(this);

		// get the background tasks
		backgroundTasks = new BackgroundTasks(context);

		// get user token
		userToken = AppUtils.getAccessToken(getActivity());

		// Resources and both condensed typefaces are cached here because the row builder applies
		// them to every item view.
		resources = getResources();
		condensedTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				resources.getString(R.string.roboto_condensed));
		italicTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				resources.getString(R.string.roboto_italic_condensed));

		String token = AppUtils.getAccessToken(getActivity());
		if (token != "YOUR_GUEST_TOKEN") {
			backgroundTasks.requestLanguage(token);
		}
		// The download manager works through the app's content resolver and package name;
		// initialize() runs before any enqueue in the download-link handler.
		downloadManager = new DownloadManager(context.getContentResolver(),
				context.getPackageName());
		downloadManager.initialize();

		// Starts DownloadService so queued requests from enqueue have a service to process them.
		startDownloadService();
	}

	private DownloadManager downloadManager;

	/**
	 * Starts the service with an explicit class intent and no extras; repeated calls reach the
	 * running service instead of creating a new one.
	 */
	private void startDownloadService() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), DownloadService.class);
		getActivity().startService(intent);
	}

	private void syncUser() {
		String token = AppUtils.getAccessToken(getActivity());
		if (token != "YOUR_GUEST_TOKEN") {
			backgroundTasks.requestLanguage(token);
		}

	}

	/**
	 * Caches both balances for handlePurchase and saves the user name under "_username" in the
	 * "_Pelvetia" preferences; commit() writes synchronously on the UI thread.
	 */
	public void onEventMainThread(HomeDataHolders.UserInfoHolder holder) {
		greenTymBalance = holder.getUser().getGreenTym();
		purpleTymBalance = holder.getUser().getPurpleTym();

		getActivity().getSharedPreferences("_Pelvetia", 0).edit()
				.putString("_username", holder.getUser().getUserName())
				.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters after the parent's teardown so no event is delivered to the fragment once it
		// is destroyed.
		eventBus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void startLoading() {
		// Refreshes the cached token each time loading starts, since the user may have logged in
		// or out elsewhere.
		userToken = AppUtils.getAccessToken(getActivity());
	}

	public void onEventMainThread(HomeDataHolders.CollectionGroupListHolder holder) {
		CollectionGroup cg = (CollectionGroup) holder.getGroups().get(0);
		cg.getCollectionId();
		userToken = AppUtils.getAccessToken(getActivity());
	}

	/**
	 * Builds the home rows from the collection list: sorted by order, at most six handled, each
	 * either a banner or a horizontal row of up to seven item tiles, all appended to
	 * collection_unit_container.
	 */
	public void onEventMainThread(HomeDataHolders.CollectionListKeyHolder holder) {
		final List<CollectionList> collections = holder.getCollections();

		// Sorts the holder's own list in place, ascending by order, so later code sees the same
		// order.
		Collections.sort(collections, new CollectionOrderComparator());
		int count = 0;

		for (final CollectionList list : collections) {
			// count rises before the limit test, so collections 1 to 6 are rendered and the
			// seventh breaks out; banners count toward the six as well.
			count++;

			if (count > 6) {
				break;
			}
			// every collection whose order is a non-zero multiple of 3 is shown as a banner
			if (list.getOrder() % 3 == 0 && list.getOrder() != 0) {
				// With orders 1 to 6, orders 3 and 6 become banners and 1, 2, 4, 5 become rows;
				// order 0 is always a row.
				View bannerView = layoutInflater.inflate(R.layout.collection_banner, null);
				ScaleImageView banner = (ScaleImageView) bannerView.findViewById(R.id.collection_banner);
				AQuery query = new AQuery(bannerView);
				// The cover URL is loaded with both memory and file caching enabled.
				query.id(banner).image(list.getCover(), true, true);
				banner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Outside "vn" the banner is shown but tapping it does nothing.
						if (countryCode.equalsIgnoreCase("vn")) {
							Intent intent = new Intent(getActivity(), CollectionUnitActivity.class);
							intent.putExtra("coll_list_id", list.getId());
							intent.putExtra("coll_title", list.getName());
							intent.putExtra("coll_cover", list.getCover());
							startActivity(intent);
						}
					}
				});
				((ViewGroup) rootView.findViewById(R.id.collection_unit_container)).addView(bannerView);
			} else {

				// Each non-banner collection gets a fresh row view holding a title, a "see more"
				// button and a horizontal scroll view.
				listItemView = layoutInflater.inflate(R.layout.collection_list_item, null);
				// The selected state is set so a marquee-ellipsized title can scroll.
				listItemView.findViewById(R.id.collection_name).setSelected(true);

				listQuery = new AQuery(listItemView);

				listQuery.id(R.id.collection_name).text(list.getName()).typeface(italicTypeface);

				// In "vn" "see more" opens the collection screen with its id, title and cover;
				// elsewhere it opens a fixed Play Store collection page.
				listQuery.id(R.id.btn_coll_seemore).typeface(condensedTypeface).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (countryCode.equalsIgnoreCase("vn")) {
							Intent intent = new Intent(getActivity(), CollectionUnitActivity.class);
							intent.putExtra("coll_list_id", list.getId());
							intent.putExtra("coll_title", list.getName());
							intent.putExtra("coll_cover", list.getCover());
							startActivity(intent);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://play.google.com/store/apps/collection/editors_choice"));
							startActivity(intent);
						}
					}
				});

				horizontalList = (CustomHorizontalScrollView) listItemView
						.findViewById(R.id.horiz_list_item);

				// A new LinearLayout uses horizontal orientation by default, so the tiles sit side
				// by side inside the horizontal scroll view.
				listContainer = new LinearLayout(getActivity());
				listContainer.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				// An extra exchanger tile is built for every row but added only to the first
				// collection (count 1) and only on a non-rooted device; if the first sorted
				// collection is a banner, no row has count 1 and the tile never appears.
				currentItemView = layoutInflater.inflate(
						R.layout.metaps_exchanger_item, null);
				AQuery queryForItem = new AQuery(currentItemView);

				currentItemView.findViewById(R.id.coll_icon);

				queryForItem.id(R.id.coll_name).text(getString(R.string.metaps_name));
				queryForItem.id(R.id.coll_price)
						.text(resources.getString(R.string.free).toUpperCase(Locale.US))
						.typeface(condensedTypeface);
				// The exchanger tile always shows a fixed five-star rating and a "FREE" price.
				queryForItem.id(R.id.coll_rating).rating(5.0f);

				if (count == 1 && !AppUtils.isDeviceRooted(getActivity()))
					listContainer.addView(currentItemView);

				// Caps the tiles at seven: a list of 10 items shows items 0 to 6, a list of 4
				// shows all 4.
				int indexCount;
				if (list.getContentList().size() > 7) {
					indexCount = 7;
				} else {
					indexCount = list.getContentList().size();
				}
				for (int i = 0; i < indexCount; i++) {
					final ContentItemInfo item = (ContentItemInfo) list.getContentList().get(i);
					currentItemView = layoutInflater.inflate(
							R.layout.collection_item, null);
					itemQuery = new AQuery(currentItemView);
					
					// A global setting decides whether icons load at all; when it is off the icon
					// view is hidden.
					if (UILApplication.getInstance().isLoadAllImages()) {
						itemQuery.id(R.id.coll_icon).visible();
						// A file already in AQuery's cache is decoded locally at target width 75;
						// otherwise the URL is fetched with memory and file caching on.
						if (itemQuery.getCachedFile(item.getAvatar()) != null) {
							itemQuery.id(R.id.coll_icon).image(
									itemQuery.getCachedFile(item.getAvatar()), 75);
							Log.e("NMN", "getHomeContent images from Cachedfile");
						} else {
							Log.e("NMN", "getHomeContent images from server");
							itemQuery.id(R.id.coll_icon).image(
									item.getAvatar(), true, true, 0, 0, null, -2,
									1);
						}
					} else {
						itemQuery.id(R.id.coll_icon).visibility(View.GONE);
					}	

					itemQuery.id(R.id.coll_name)
							.text(item.getTitle())
							.typeface(condensedTypeface);
					// A price of 0 shows the upper-cased "free" string, using Locale.US so casing
					// does not depend on the device language; any other price is shown as its raw
					// number.
					int price = item.getPrice();
					if (price == 0) {
						itemQuery.id(R.id.coll_price)
								.text(resources.getString(R.string.free)
										.toUpperCase(Locale.US))
								.typeface(condensedTypeface);
					} else {
						itemQuery.id(R.id.coll_price)
								.text(String.valueOf(price))
								.typeface(condensedTypeface);
					}
					itemQuery.id(R.id.coll_rating).rating(
							item.getRating());

					final String applicationId = item.getApplicationId();
					
					// Only a giftbox value of exactly 1 shows the gift ribbon;
					// checkGiftThenInstall uses the same test.
					if ((item.getGiftbox() == 1)) {
						itemQuery.id(R.id.ribbon_gift).visible();
					} else {
						itemQuery.id(R.id.ribbon_gift).gone();
					}

					// In "vn" a tile tap opens ItemBrokerActivity with the slug, a previous-screen
					// path like "home/collection/<name>", from=3, referer "direct" and store
					// "apps"; elsewhere the tap does nothing.
					itemQuery.id(R.id.item_container).clicked(
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (countryCode.equalsIgnoreCase("vn")) {
										Intent intent = new Intent(
												getActivity(),
												ItemBrokerActivity.class);
										intent.putExtra(
												"_prev_scr",
												"home/collection/"
														+ list.getName());
										intent.putExtra("application_id",
												applicationId);
										intent.putExtra("from", 3);
										intent.putExtra("_key_referer",
												"direct");
										intent.putExtra("_store_", "apps");
										startActivity(intent);
									}
								}
							});

					// Each tile gets its own listener bound to its item, but it is attached only
					// in "vn".
					ItemQuickMenuListener quickMenuListener = new ItemQuickMenuListener(item);
					if(countryCode.equalsIgnoreCase("vn")){
						itemQuery.id(R.id.btn_quick_menu).clicked(quickMenuListener);									
					}
					
					listContainer.addView(currentItemView);
				}
				// The tile container goes into the row's scroll view, then the row is appended;
				// nothing is removed from the container beforehand, so another delivery of this
				// event adds more rows after the existing ones.
				horizontalList.addView(listContainer);
				((ViewGroup) rootView.findViewById(R.id.collection_unit_container)).addView(listItemView);

			}
		}

	}

	/**
	 * Per-tile quick-menu handler: keeps the tile's item and, on tap, shows the launch/uninstall
	 * menu for installed packages or the install/wishlist menu otherwise.
	 */
	private final class ItemQuickMenuListener implements
			View.OnClickListener {

		private ContentItemInfo contentItem;

		public ItemQuickMenuListener(ContentItemInfo contentItem) {
			this.contentItem = contentItem;
		}

		@Override
		public void onClick(View v) {
			// Installed state is looked up by package name in the local database on every tap, so
			// it reflects installs made after the row was built.
			if (localStore.isInstalledApp(contentItem.getPackageName())) {
				// if it is installed, pop up a menu
				showInstalledAppMenu(v, contentItem.getPackageName());
			}else {
				showNotInstalledAppMenu(v, contentItem);
			}
				
		}

	}

	/**
	 * Shows an error for the delivered integer value through the shared ErrorMessenger, pointing
	 * it at the current activity first.
	 */
	public void onEventMainThread(HomeDataHolders.IntValueHolder holder) {
		ErrorMessenger.getInstance();
		ErrorMessenger.setActivity(getActivity());
		ErrorMessenger.showError(holder.getValue());
	}

	public void onEventMainThread(HomeDataHolders.EmptyHolder holder) {

	}

	/**
	 * Closes the purchase progress dialog if it is open; the null and isShowing checks make
	 * repeated events harmless.
	 */
	public void onEventMainThread(HomeDataHolders.CountHolder holder) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Each store button logs an analytics click and opens HomeStoreActivity with the store key
		// and its tab index: apps 0, games 1, books 2, comics 3, movies 4. Ids not listed do
		// nothing.
		switch (v.getId()) {
		case R.id.btn_apps:
			EasyTracker
					.getTracker()
					.sendEvent("UI-action", "button-click",
							"ClickStoreAppsFromHome", 1L);
			Intent appsIntent = new Intent(getActivity(), HomeStoreActivity.class);
			appsIntent.putExtra("_store_", "apps");
			appsIntent.putExtra("_nav_def_pos", 0);
			startActivity(appsIntent);
			break;
		case R.id.btn_games:
			EasyTracker
					.getTracker()
					.sendEvent("UI-action", "button-click",
							"ClickStoreGamesFromHome", 1L);
			Intent gamesIntent = new Intent(getActivity(), HomeStoreActivity.class);
			gamesIntent.putExtra("_store_", "games");
			gamesIntent.putExtra("_nav_def_pos", 1);
			startActivity(gamesIntent);
			break;
		case R.id.btn_book:
			EasyTracker
					.getTracker()
					.sendEvent("UI-action", "button-click",
							"ClickStoreBooksFromHome", 1L);
			Intent booksIntent = new Intent(getActivity(), HomeStoreActivity.class);
			booksIntent.putExtra("_store_", "books");
			booksIntent.putExtra("_nav_def_pos", 2);
			startActivity(booksIntent);
			break;
		case R.id.btn_comic:
			EasyTracker
					.getTracker()
					.sendEvent("UI-action", "button-click",
							"ClickStoreComicsFromHome", 1L);
			Intent comicsIntent = new Intent(getActivity(), HomeStoreActivity.class);
			comicsIntent.putExtra("_store_", "comics");
			comicsIntent.putExtra("_nav_def_pos", 3);
			startActivity(comicsIntent);
			break;
		case R.id.btn_film:
			EasyTracker
					.getTracker()
					.sendEvent("UI-action", "button-click",
							"ClickStoreMoviesFromHome", 1L);
			Intent moviesIntent = new Intent(getActivity(), HomeStoreActivity.class);
			moviesIntent.putExtra("_store_", "movies");
			moviesIntent.putExtra("_nav_def_pos", 4);
			startActivity(moviesIntent);
			break;
		default:
			break;
		}
	}

	private void showInstalledAppMenu(View anchor, final String packageName) {
		// API 11 and above use a PopupMenu from a menu resource; older devices use
		// ActionListDialog with ids 1 for launch and 2 for uninstall.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu menu = new PopupMenu(context, anchor);
			menu.getMenuInflater().inflate(R.menu.installed_app_menu,
					menu.getMenu());
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_launch:
						// getLaunchIntentForPackage returns null when the package has no launcher
						// activity, in which case the menu choice does nothing.
						Intent launch = context.getPackageManager()
								.getLaunchIntentForPackage(packageName);
						if (launch == null)
							break;
						// NEW_TASK is set because the activity is started from the context rather
						// than from an activity.
						launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(launch);
						break;
					case R.id.menu_uninstall:
						AppUtils.uninstallPackage(context, packageName);
						break;
					}
					return true;
				}

			});
			menu.show();
		} else {
			final ActionListDialog menuDialog = new ActionListDialog(context);
			menuDialog.addItem(1, R.string.menu_launch);
			menuDialog.addItem(2, R.string.menu_uninstall);
			menuDialog
					.setOnChoiceSelectedListener(new OnChoiceSelectedListener() {

						@Override
						public void onItemSelected(ChoiceItem item) {
							switch (item.getId()) {
							case 1:
								Intent launch = context.getPackageManager()
										.getLaunchIntentForPackage(packageName);
								if (launch == null)
									break;
								launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(launch);
								break;
							case 2:
								AppUtils.uninstallPackage(context, packageName);
								break;
							}

						}
					});
			menuDialog.show(anchor);
		}
	}

	private boolean isLoggedIn() {
		return AppUtils.isLoggedIn(getActivity());
	}

	// sorts collections by ascending order value
	private final class CollectionOrderComparator implements Comparator {

		/**
		 * Uses explicit comparisons rather than subtraction, so extreme order values cannot
		 * overflow; orders 2 and 5 give -1, equal orders give 0.
		 */
		@Override
		public int compare(Object arg0, Object arg1) {
			CollectionList l = (CollectionList) arg0;
			CollectionList r = (CollectionList) arg1;
			return l.getOrder() < r.getOrder() ? -1 : l.getOrder() > r
					.getOrder() ? 1 : 0;
		}
	}

	private Typeface condensedTypeface;
	private Typeface italicTypeface;

	/**
	 * Set when the not-installed menu opens and read by the gift, purchase and download handlers;
	 * a later menu on another tile replaces it.
	 */
	ContentItemInfo selectedItem;

	private void showNotInstalledAppMenu(View anchor,
			final ContentItemInfo item) {
		// Stored before the menu shows so checkGiftThenInstall and the event handlers know which
		// item is being installed.
		selectedItem = item;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu menu = new PopupMenu(context, anchor);
			menu.getMenuInflater().inflate(R.menu.not_installed_app_menu,
					menu.getMenu());
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					switch (menuItem.getItemId()) {
					case R.id.menu_install:
						EasyTracker
								.getTracker()
								.sendEvent("Download",
										"DownloadAtCollection",
										item.getTitle() + " in android store",
										1L);
						// In "vn" install needs a logged-in user and then goes through the gift
						// check; elsewhere it just opens the item's root link, if any.
						if (countryCode.equalsIgnoreCase("vn")) {
							if (isLoggedIn()) {
								checkGiftThenInstall();
							} else {
								AppDialogs dialog = new AppDialogs(context);
								// Positive opens LoginActivity as a new task; negative only
								// dismisses; the install is not resumed after login.
								dialog.showConfirm(R.string.must_login,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												switch (arg1) {
												case DialogInterface.BUTTON_POSITIVE:
													Intent intent = new Intent(
															getActivity(),
															LoginActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(intent);
													break;
												case DialogInterface.BUTTON_NEGATIVE:
													arg0.dismiss();
													break;
												}
											}
										});

							}
						} else {
							if (item.getRootLink() != null) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(item.getRootLink()));
								startActivity(intent);
							}
						}
						break;
					case R.id.menu_add_wishlist:
						// Saves the item to the wishlist; addDownloadLaterItem returning false
						// shows the "already exists" toast instead of "saved", both formatted with
						// the title.
						DatabaseHelper2 dbHelper = new DatabaseHelper2(context);
						DownloadLaterItem wishItem = new DownloadLaterItem(
								item.getAvatar(), item.getTitle(),
								item.getAuthor(), item.getApplicationId());
						wishItem.setPrice1(item.getPrice());
						wishItem.setPrice2(item.getPrice2());
						wishItem.setPackageName(item.getPackageName());
						wishItem.setType("android");
						if (dbHelper.addDownloadLaterItem(wishItem)) {
							Toast.makeText(
									context,
									String.format(
											getResources().getString(
													R.string.saved),
											item.getTitle()), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(
									context,
									String.format(
											getResources().getString(
													R.string.item_exist),
											item.getTitle()), Toast.LENGTH_SHORT)
									.show();
						}
						break;
					}
					return true;
				}

			});
			menu.show();
		} else {
			// The pre-Honeycomb install choice goes straight to the login check, with no
			// country-code branch.
			final ActionListDialog menuDialog = new ActionListDialog(context);
			menuDialog.addItem(1, R.string.install);
			menuDialog.addItem(2, R.string.add_to_wishlist);
			menuDialog
					.setOnChoiceSelectedListener(new OnChoiceSelectedListener() {

						@Override
						public void onItemSelected(ChoiceItem choice) {

							switch (choice.getId()) {
							case 1:
								EasyTracker
										.getTracker()
										.sendEvent("Download",
												"DownloadAtCollection",
												item.getTitle()
														+ " in android store",
												1L);
								if (isLoggedIn()) {
									checkGiftThenInstall();
								} else {
									AppDialogs dialog = new AppDialogs(
											context);
									dialog.showConfirm(R.string.must_login,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													switch (arg1) {
													case DialogInterface.BUTTON_POSITIVE:
														Intent intent = new Intent(
																getActivity(),
																LoginActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(intent);
														break;
													case DialogInterface.BUTTON_NEGATIVE:
														arg0.dismiss();
														break;
													}
												}
											});

								}
								break;
							case 2:
								DatabaseHelper2 dbHelper = new DatabaseHelper2(
										context);
								DownloadLaterItem wishItem = new DownloadLaterItem(
										item.getAvatar(), item.getTitle(),
										item.getAuthor(), item
												.getApplicationId());
								wishItem.setPrice1(item.getPrice());
								wishItem.setPrice2(item.getPrice2());
								wishItem.setPackageName(item.getPackageName());
								wishItem.setType("apps");
								if (dbHelper.addDownloadLaterItem(wishItem)) {
									Toast.makeText(
											context,
											String.format(
													getResources()
															.getString(
																	R.string.saved),
													item.getTitle()),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											context,
											String.format(
													getResources()
															.getString(
																	R.string.item_exist),
													item.getTitle()),
											Toast.LENGTH_SHORT).show();
								}
								break;
							}
						}
					});
			menuDialog.show(anchor);
		}

	}

	String countryCode;
	/**
	 * Requires selectedItem to be set. Non-gift items go straight to purchase. A gift already
	 * marked received also purchases at once. Otherwise a gift dialog is shown; with 0 waiting
	 * days the saved setting has days 0, and with N days it records N days and a receive time N
	 * days from now. Purchase starts only when the dialog's listener fires.
	 */
	private void checkGiftThenInstall() {
		if (selectedItem.getGiftbox() == 1) {
			final AppDialogs dialog = new AppDialogs(context);

			final DatabaseHelper2 dbHelper = new DatabaseHelper2(context);
			GiftSetting item = dbHelper.getSettingBySlug(selectedItem
					.getApplicationId());
			if (item != null && item.getReceived() == 1) {
				startPurchase(selectedItem);
			} else {
				if (selectedItem.getGiftboxDaysToGet() == 0) {
					final GiftSetting setting = new GiftSetting();
					setting.setReceived(0);
					setting.setDays(0);
					setting.setName(selectedItem.getPackageName());
					setting.setSlug(selectedItem.getApplicationId());
					setting.setAppName(selectedItem.getTitle());
					setting.setPicture(selectedItem.getAvatar());
					giftDialogListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// insertPackageIfAbsent leaves an existing gift row unchanged, so
							// repeating the flow does not reset its state.
							dbHelper.insertPackageIfAbsent(setting);
							startPurchase(selectedItem);
						}
					};
					dialog.showGiftDialog(R.string.gift_message, 0, giftDialogListener);
				} else {
					final GiftSetting fixedTime = new GiftSetting();
					fixedTime.setReceived(0);
					fixedTime.setDays(selectedItem.getGiftboxDaysToGet());
					fixedTime.setName(selectedItem.getPackageName());
					fixedTime.setSlug(selectedItem.getApplicationId());
					fixedTime.setAppName(selectedItem.getTitle());
					fixedTime.setPicture(selectedItem.getAvatar());
					fixedTime.setTimeToReceive(AppUtils.getFutureTimestamp(selectedItem.getGiftboxDaysToGet()));
					giftDialogListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dbHelper.insertPackageIfAbsent(fixedTime);
							startPurchase(selectedItem);
						}
					};
					dialog.showGiftDialog(R.string.gift_message_days,
							selectedItem.getGiftboxDaysToGet(),
							giftDialogListener);
				}
			}
		} else {
			startPurchase(selectedItem);
		}
	}

	/**
	 * Holds the listener of the last gift dialog shown.
	 */
	DialogInterface.OnClickListener giftDialogListener;
	private ProgressDialog progressDialog;

	/**
	 * Shows the loading dialog, then picks the currency: green price first, else purple, else
	 * free. Price 0 and price2 50 buys with purple for 50; both 0 gives the free path.
	 */
	void startPurchase(ContentItemInfo item) {
		progressDialog = DialogHelper.showProgressDialog(context,
				R.string.loading);
		if (item.getPrice() != 0) {
			handlePurchase(item.getPrice(), "green", item);
		} else if (item.getPrice2() != 0) {
			handlePurchase(item.getPrice2(), "purple", item);
		} else {
			handlePurchase(0, "free", item);
		}

	}

	/**
	 * Already-bought items skip all balance checks and go straight to submitTimedEvent with an
	 * empty label, recreating the progress dialog if the field is null.
	 */
	private void handlePurchase(int itemPrice, String currency,
			ContentItemInfo item) {
		if (item.getBought() == 1) {
			if (progressDialog == null) {
				progressDialog = DialogHelper.showProgressDialog(
						getActivity(), R.string.loading);
			}
			backgroundTasks.submitTimedEvent("",
					AppUtils.getAccessToken(getActivity()),
					item.getApplicationId(), 0);
		} else {
			if (currency.equals("green")) {
				// A balance of -1 is excluded from the shortage test, since -1 would be below any
				// price. With balance 30 and price 50 the top-up prompt appears; with 80 the
				// confirm screen opens; with -1 the "cannot buy" message shows.
				if (greenTymBalance < itemPrice && greenTymBalance != -1) {
					AppDialogs dialog = new AppDialogs(context);
					dialog.showConfirm(R.string.lack_of_tym,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									switch (arg1) {
									case DialogInterface.BUTTON_POSITIVE:
										// The top-up request asks for the user info and email
										// scopes and passes an empty amount.
										List<String> scopes = new ArrayList<String>();
										scopes.add("user.info");
										scopes.add("user.email");
										String amount = "";
										TopupAPI.getInstance()
												.setContext(getActivity())
												.topupTYM(scopes, amount);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										arg0.dismiss();
										break;
									}
								}
							});
				} else if (greenTymBalance == -1) {
					AppDialogs dialog = new AppDialogs(context);
					dialog.showMessageWithButton(R.string.cannot_buy_thistime,
							android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				} else {
					// The confirm screen receives image, title, author, both prices, version 0 and
					// the slug; this green path also adds versionName under the key
					// "veriosn_name".
					Intent intent = new Intent(getActivity(),
							ConfirmBuyActivity.class);
					Bundle extras = new Bundle();
					extras.putString("buy_image", item.getAvatar());
					extras.putString("buy_name", item.getTitle());
					extras.putString("buy_author", item.getAuthor());
					extras.putInt("buy_price1", item.getPrice());
					extras.putInt("buy_price2", item.getPrice2());
					extras.putLong("buy_version", 0);
					extras.putString("veriosn_name", versionName);
					extras.putString("buy_slug", item.getApplicationId());
					intent.putExtras(extras);
					startActivityForResult(intent, 0);
				}
			} else if (currency.equals("purple")) {
				if (purpleTymBalance < itemPrice && purpleTymBalance != -1) {
					AppDialogs dialog = new AppDialogs(context);
					dialog.showConfirm(R.string.lack_of_tym,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									switch (arg1) {
									case DialogInterface.BUTTON_POSITIVE:
										List<String> scopes = new ArrayList<String>();
										scopes.add("user.info");
										scopes.add("user.email");
										String amount = "";
										TopupAPI.getInstance()
												.setContext(getActivity())
												.topupTYM(scopes, amount);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										arg0.dismiss();
										break;
									}
								}
							});
				} else if (purpleTymBalance == -1) {
					AppDialogs dialog = new AppDialogs(context);
					dialog.showMessageWithButton(R.string.cannot_buy_thistime,
							android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				} else {
					Intent intent = new Intent(getActivity(),
							ConfirmBuyActivity.class);
					Bundle extras = new Bundle();
					extras.putString("buy_image", item.getAvatar());
					extras.putString("buy_name", item.getTitle());
					extras.putString("buy_author", item.getAuthor());
					extras.putInt("buy_price1", item.getPrice());
					extras.putInt("buy_price2", item.getPrice2());
					extras.putLong("buy_version", 0);
					extras.putString("buy_slug", item.getApplicationId());
					intent.putExtras(extras);
					startActivityForResult(intent, 0);
				}
			} else if (currency.equals("free")) {
				// Free items request the timed event with label "home", which the
				// NamedTimestampHolder handler below acts on.
				backgroundTasks
						.submitTimedEvent("home",
								AppUtils.getAccessToken(getActivity()),
								item.getApplicationId(), 0);
			}
		}

	}

	private String versionName = "";

	/**
	 * Only "home"-labelled results are handled here, so events started by other screens are
	 * ignored; it schedules the task with the item name, timestamp, rooted flag and referer
	 * "direct".
	 */
	public void onEventMainThread(final HomeDataHolders.NamedTimestampHolder holder) {
		if (holder.getLabel().equalsIgnoreCase("home")) {
			String token = AppUtils.getAccessToken(getActivity());
			backgroundTasks.scheduleTaskAsync("home", token,
					holder.getName(), holder.getTimestamp(),
					AppUtils.isDeviceRooted(getActivity()), "direct");
		}
	}

	/**
	 * A "home"-labelled failure closes the progress dialog and shows the first string as an alert.
	 */
	public void onEventMainThread(final HomeDataHolders.StringPairHolder holder) {
		if (holder.getSecond().equalsIgnoreCase("home")) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			AppMsg.makeText(getActivity(), holder.getFirst(),
					AppMsg.STYLE_ALERT).show();
		}

	}

	/**
	 * On a "home"-labelled link, closes the progress dialog, optionally requests the attached
	 * application, queues any extra files, then queues the APK; selectedItem must still be the
	 * item whose link this is.
	 */
	public void onEventMainThread(
			final HomeDataHolders.DownloadNamedLinkHolder holder) {
		if (holder.getUrl()
				.equalsIgnoreCase("home")) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (selectedItem.getInstallAttachApplication() == 1) {
				userToken = AppUtils.getAccessToken(getActivity());
				backgroundTasks.attachPayload(userToken,
						selectedItem.getAttachApplicationSlug());
			}
			final DownloadLink link = holder.getLink();

			List<String> extraFiles = link.getExtraDownloads();
			// Extra files are skipped when the list is empty or its first entry has zero length.
			if (extraFiles.size() > 0 && extraFiles.get(0).length() > 0) {
				for (String fileLink : extraFiles) {
					// Spaces are escaped as %20 before parsing, since Uri.parse does not encode
					// them.
					Uri uri = Uri.parse(fileLink.replace(" ",
							"%20"));
					DownloadRequest fileRequest = new DownloadRequest(uri);
					// Links ending in "obb" go into a per-package folder under the OBB path,
					// created if missing; all other extra files go into the apps download folder.
					if (fileLink.endsWith("obb")) {
						String obbDir = StorageUtils.obbPath
								+ selectedItem.getPackageName() + "/";
						File obbFile = new File(obbDir);
						if (!obbFile.exists()) {
							obbFile.mkdirs();
						}
						fileRequest.setDestinationUri(Uri.fromFile(new File(obbDir
								+ AppUtils.getFileName(fileLink))));
					} else {
						fileRequest.setDestinationUri(Uri.fromFile(new File(
								StorageUtils.appsDownloadPath
										+ AppUtils.getFileName(fileLink))));
					}
					fileRequest
							.setTitle((CharSequence) String.format(
									getResources().getString(
											R.string.additional_file),
									selectedItem.getTitle()));
					fileRequest.setDescription(selectedItem.getAvatar());
					fileRequest
							.setDestinationDirectory(StorageUtils.appsDownloadPath
									.toLowerCase(Locale.US));
					downloadManager.enqueue(fileRequest);
				}

			}

			// The APK request is tagged with category "home" and saved in the apps download folder
			// under the file name taken from its link.
			String apkLink = link.getDownload();

			Uri apkUri = Uri.parse(apkLink.replace(" ", "%20"));
			DownloadRequest apkRequest = new DownloadRequest(apkUri);
			apkRequest.setTitle((CharSequence) selectedItem.getTitle());
			apkRequest.setDescription(selectedItem.getAvatar());
			apkRequest.setCategory("home");
			apkRequest.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
			apkRequest.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
					+ AppUtils.getFileName(apkLink))));
			downloadManager.enqueue(apkRequest);

		}

	}

	/**
	 * Unlike the labelled handlers, this one reacts to every MessageHolder, closing the progress
	 * dialog and showing the message.
	 */
	public void onEventMainThread(
			final HomeDataHolders.MessageHolder holder) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AppMsg.makeText(getActivity(), holder.getFirst(),
				AppMsg.STYLE_ALERT).show();
	}

	private static void configureDownload(final DownloadRequest request,
			String downloadId) {
		request.setCategory("home");
		request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
		request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
				+ AppUtils.getFileName(downloadId))));
	}

	/**
	 * Handles a "home" result for a finished or duplicate download: a title containing "exist"
	 * opens a file-exists dialog, any other title shows as an alert, and the download entry whose
	 * id comes from getSize() is then removed.
	 */
	public void onEventMainThread(final HomeDataHolders.AppMediaHolder holder) {
		if (holder.getIcon() != null && holder.getIcon().equalsIgnoreCase("home")) {
			if (holder.getTitle() != null) {
				if (holder.getTitle().contains("exist")) {
					AppDialogs dialog = new AppDialogs(getActivity());
					dialog.showFileExistsDialog("apps", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							switch (arg1) {
							// Neutral closes the dialog, negative deletes the existing file, and
							// positive installs it.
							case DialogInterface.BUTTON_NEUTRAL:
								arg0.dismiss();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								AppUtils.deleteFile(StorageUtils.appsDownloadPath
										+ AppUtils.getFileName(holder.getUrl()));
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// With "_auto_install" off the system installer is used; with it
								// on AutoInstallTask gets the path and selectedItem's title.
								if (!getActivity().getSharedPreferences(
										"_Pelvetia", 0)
										.getBoolean("_auto_install", false)) {
									AppUtils.installApk(
											getActivity(),
											StorageUtils.appsDownloadPath
											+ AppUtils.getFileName(holder
													.getUrl()));
								} else {
									AutoInstallTask task = new AutoInstallTask(
											getActivity());
									task.execute(
											StorageUtils.appsDownloadPath
											+ AppUtils.getFileName(holder
													.getUrl()),
													selectedItem.getTitle());
								}
								break;
							default:
								break;
							}
						}
					});
				} else {
					AppMsg.makeText(getActivity(), holder.getTitle(),
							AppMsg.STYLE_ALERT).show();

				}
			}
			downloadManager.removeDownload(holder.getSize());
		}
	}

}
