/*
 * Shows a scrolling page of app collections: horizontal rows of items, with a banner image in
 * place of every collection whose order is a nonzero multiple of three. Setup happens in onCreate,
 * which registers package and top-up receivers, starts the download service and subscribes to
 * EventBus. It then calls BackgroundTasks. Results arrive on the main thread as EventBus events:
 * CollectionListHolder builds the page, UserInfoHolderEU caches balances, and the events labelled
 * "home" carry a purchase through to DownloadManager. selectedItem is the item shared by the
 * install, gift and download steps, so it must be set before checkGiftThenBuy or a
 * DownloadNamedLinkHolder event uses it.
 */
package id.pelvetia.com;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.ralbetec.asdk.topup.TopupAPI;
import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ActionListDialog.OnChoiceSelectedListener;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import id.pelvetia.com.adapter.ContentActionListener;
import id.pelvetia.com.adapter.ContentAdapter;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders.AppMediaHolder;
import id.pelvetia.com.event.HomeDataHolders.CollectionListHolder;
import id.pelvetia.com.event.HomeDataHolders.DownloadNamedLinkHolder;
import id.pelvetia.com.event.HomeDataHolders.NamedTimestampHolder;
import id.pelvetia.com.event.HomeDataHolders.StringPairHolder;
import id.pelvetia.com.event.HomeDataHolders.UserInfoHolderEU;
import id.pelvetia.com.http.AutoInstallTask;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.CollectionList;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.DownloadLaterItem;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.model.GiftSetting;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;
import id.pelvetia.com.view.ScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The activity is both the list's item-click listener and the ContentAdapter's action listener, so
 * one instance receives taps, install and update requests.
 */
@SuppressLint("NewApi")
public class SeeAllCollectionsActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener, ContentActionListener {

	private AQuery query;
	private BackgroundTasks dataStore;
	private List<ContentItemInfo> items;
	private ListView listView;
	private ProgressDialog progressDialog;
	private ContentAdapter adapter;
	private DownloadManager downloadQueue;
	private String countryCode;
	private String collectionsKey;
	/**
	 * A balance of -1 means no UserInfoHolderEU event has arrived yet; purchaseWithTym treats it
	 * as unknown and refuses to buy rather than comparing it with a price.
	 */
	private int greenTymBalance = -1;
	private int purpleTymBalance = -1;
	private PackageChangeReceiver packageReceiver;
	/**
	 * Created with this activity at construction time, so it can be registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private final TopupResultReceiver topupResults = new TopupResultReceiver(this);
	/**
	 * Set by onItemInstall and showNotInstalledAppMenu, then read by checkGiftThenBuy and the
	 * download and media event handlers, which dereference it without a null check.
	 */
	ContentItemInfo selectedItem;
	/**
	 * Holds the listener given to the gift dialog so that buyItem runs only when the user
	 * confirms.
	 */
	DialogInterface.OnClickListener pendingClickListener;
	DatabaseHelper2 dataStore2;

	private HorizontalScrollView horizontalScroll;
	private LinearLayout itemRow, collectionContainer;
	private View itemView, listItemView;
	private AQuery itemQuery, listItemQuery;
	private LayoutInflater inflater;
	private Resources resources;
	private Typeface condensedTypeface, italicTypeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate so the views created from here on use it.
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coll_unit);

		// Before Ice Cream Sandwich the action bar background bitmap is tiled horizontally so it
		// fills the full bar width.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			BitmapDrawable actionBarBackground = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.action_bar_home);
			actionBarBackground
					.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		}

		EasyTracker.getInstance().setContext(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.collection));
		dataStore2 = new DatabaseHelper2(this);

		// setup broadcast receiver
		packageReceiver = new PackageChangeReceiver();
		// The "package" data scheme is required, because package broadcasts carry a package: URI
		// and a filter without it would match nothing.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		registerReceiver(topupResults, TopupResultReceiver.filter());

		// start download service
		downloadQueue = new DownloadManager(getContentResolver(),
				getPackageName());
		// The queue is initialized before the service starts, and before any
		// DownloadNamedLinkHolder event can call enqueue on it.
		downloadQueue.initialize();

		startDownloadService();

		countryCode = AppUtils.getCountryCode(this);
		listView = (ListView) findViewById(R.id.list_coll_item);
		inflater = getLayoutInflater();
		// Registration comes before BackgroundTasks is created and called, so result events posted
		// by those calls are not missed.
		EventBus.getDefault().register(this);
		dataStore = new BackgroundTasks(this);

		// A language request is started through BackgroundTasks with the stored token, guarded by
		// the comparison with the constant below.
		final String accessToken = AppUtils.getAccessToken(this);
		if (accessToken != "3db0b3e3e0db2dddf09349912247f9d7")
			dataStore.requestLanguage(accessToken);

		query = new AQuery(this);
		// getExtras() is used unchecked, so the activity must be started with a "collections"
		// extra or onCreate fails.
		collectionsKey = getIntent().getExtras().getString("collections");

		collectionContainer = (LinearLayout) findViewById(R.id.collection_unit_container);
		resources = getResources();
		// Two typefaces are loaded once from assets and reused for every row and item, instead of
		// being created per view.
		condensedTypeface = Typeface.createFromAsset(getAssets(),
				resources.getString(R.string.roboto_condensed));
		italicTypeface = Typeface.createFromAsset(getAssets(),
				resources.getString(R.string.roboto_italic_condensed));

		// The adapter is built over this list, and PackageChangeReceiver updates entries in this
		// same list.
		items = new ArrayList<ContentItemInfo>();

		adapter = new ContentAdapter(this, items);
		adapter.setStore("apps");
		adapter.setActionListener(this);

		// The cover image passed as "coll_cover" becomes a header of the ListView, with both
		// AQuery cache flags set to true.
		View footerView = inflater.inflate(
				R.layout.collection_list_banner, null);
		ScaleImageView bannerImage = (ScaleImageView) footerView
				.findViewById(R.id.collection_banner);
		AQuery financeQuery = new AQuery(footerView);
		financeQuery.id(bannerImage)
				.image(getIntent().getStringExtra("coll_cover"), true, true);
		listView.addHeaderView(footerView);

		// Both calls go through the same AQuery on the ListView: the first attaches the adapter,
		// the second routes row taps to onItemClick.
		query.id(listView).adapter(adapter);
		query.id(listView).itemClicked(this);

		// fetch collections
		dataStore.deleteAsync(collectionsKey);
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

	private void startDownloadService() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		startService(intent);
	}

	private void syncAppData() {
		final String accessToken = AppUtils.getAccessToken(this);
		if (accessToken != "3db0b3e3e0db2dddf09349912247f9d7")
			dataStore.requestLanguage(accessToken);
	}

	public void onEventMainThread(UserInfoHolderEU holder) {
		greenTymBalance = holder.getUser().getGreenTym();
		purpleTymBalance = holder.getUser().getPurpleTym();
	}

	private void reloadCollections() {
		// Calls the same BackgroundTasks request with the same key that onCreate uses.
		dataStore.deleteAsync(collectionsKey);
	}

	/**
	 * Sorts the collections by order, then appends one view per collection to collectionContainer.
	 * Example: orders 0, 1, 2, 3, 4, 6 give rows for 0, 1, 2 and 4 and banners for 3 and 6. The
	 * collection whose order triggers a banner gets only its cover image, not a row of items. The
	 * list is sorted in place, and views are appended to what is already in the container.
	 */
	public void onEventMainThread(CollectionListHolder event) {

		List<CollectionList> lists = event.getCollections();
		// Ascending order decides where the banners fall between the rows.
		Collections.sort(lists, new CollectionOrderComparator());

		for (final CollectionList coll : lists) {

			// insert a banner for every 3 ad
			if (coll.getOrder() % 3 == 0 && coll.getOrder() != 0) {
				View footerView = inflater.inflate(
						R.layout.collection_banner, null);
				ScaleImageView bannerImage = (ScaleImageView) footerView
						.findViewById(R.id.collection_banner);
				AQuery financeQuery = new AQuery(footerView);
				financeQuery.id(bannerImage).image(coll.getCover(), true, true);
				// Tapping a banner opens the same CollectionUnitActivity with the same three
				// extras as the row's "see more" button.
				bannerImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent collIntent = new Intent(
								SeeAllCollectionsActivity.this,
								CollectionUnitActivity.class);
						collIntent.putExtra("coll_list_id", coll.getId());
						collIntent.putExtra("coll_title", coll.getName());
						collIntent.putExtra("coll_cover", coll.getCover());
						startActivity(collIntent);
					}
				});
				collectionContainer.addView(footerView);
			} else {

				listItemView = inflater.inflate(R.layout.collection_list_item,
						null);
				listItemView.findViewById(R.id.collection_name)
						.setSelected(true);
				listItemQuery = new AQuery(listItemView);
				listItemQuery.id(R.id.collection_name)
						.text(coll.getName()).typeface(italicTypeface);
				listItemQuery.id(R.id.btn_coll_seemore)
						.typeface(condensedTypeface)
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent collIntent = new Intent(
										SeeAllCollectionsActivity.this,
										CollectionUnitActivity.class);
								collIntent.putExtra("coll_list_id",
										coll.getId());
								collIntent.putExtra("coll_title",
										coll.getName());
								collIntent.putExtra("coll_cover",
										coll.getCover());
								startActivity(collIntent);
							}
						});

				horizontalScroll = (HorizontalScrollView) listItemView
						.findViewById(R.id.horiz_list_item);
				// Each row gets a fresh horizontal LinearLayout so the HorizontalScrollView has a
				// single child holding all of the collection's items.
				itemRow = new LinearLayout(SeeAllCollectionsActivity.this);
				itemRow.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				for (int i = 0; i < coll.getContentList().size(); i++) {

					final ContentItemInfo info = coll.getContentList().get(i);
					itemView = inflater.inflate(R.layout.collection_item, null);
					itemQuery = new AQuery(itemView);

					// When loading all images is off, the icon is hidden entirely. Otherwise a
					// cached file is preferred, and the network is used only when no cached file
					// exists.
					if (UILApplication.getInstance().isLoadAllImages()) {
						itemQuery.id(R.id.coll_icon).visibility(View.VISIBLE);
						File cachedFile = itemQuery.getCachedFile(info
								.getAvatar());
						if (cachedFile != null) {
							itemQuery.id(R.id.coll_icon).image(cachedFile,
									75);
							Log.e("ABC", "load images from CachedFile");
						} else {
							Log.e("ABC", "load images from server");
							itemQuery.id(R.id.coll_icon).image(
									info.getAvatar(), false, true, 0, 0, null,
									AQuery.FADE_IN_NETWORK,
									1.0F);
						}
					} else {
						itemQuery.id(R.id.coll_icon).visibility(View.GONE);
					}

					itemQuery.id(R.id.coll_name).text(info.getTitle())
							.typeface(condensedTypeface);

					final int price = info.getPrice();
					// A price of 0 shows the localized "free" text upper-cased with Locale.US,
					// which avoids locale-specific case rules. Any other value shows the raw
					// number.
					if (price == 0) {
						itemQuery.id(R.id.coll_price)
								.text(resources
										.getString(R.string.free)
										.toUpperCase(Locale.US))
								.typeface(condensedTypeface);
					} else {
						itemQuery.id(R.id.coll_price)
								.text(String.valueOf(price))
								.typeface(condensedTypeface);
					}

					// The gift ribbon is shown only when giftbox equals exactly 1.
					if (info.getGiftbox() == 1) {
						itemQuery.id(R.id.ribbon_gift).visible();
					} else {
						itemQuery.id(R.id.ribbon_gift).gone();
					}

					itemQuery.id(R.id.coll_rating).rating(info.getRating());
					// Captured in a final local so the click listener opens the details of this
					// item and not whatever the loop variables hold later.
					final String applicationId = info.getApplicationId();
					itemQuery.id(R.id.item_container).clicked(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											SeeAllCollectionsActivity.this,
											ItemBrokerActivity.class);
									intent.putExtra("_prev_scr", "collection");
									intent.putExtra("application_id",
											applicationId);
									intent.putExtra("from", 3);
									intent.putExtra("_key_referer", "ads");
									intent.putExtra("_store_", "apps");
									startActivity(intent);
								}
							});

					itemQuery.id(R.id.btn_quick_menu).clicked(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The installed state comes from DatabaseHelper2 at tap time,
									// not from a flag stored on the item, so the menu matches the
									// database when it opens.
									if (dataStore2.isInstalledApp(info
											.getPackageName())) {
										showInstalledAppMenu(v,
												info.getPackageName());
									} else {
										showNotInstalledAppMenu(v, info);
									}
								}
							});
					itemRow.addView(itemView);
				}

				horizontalScroll.addView(itemRow);
				collectionContainer.addView(listItemView);
			}
		}

		// Once built, the loading spinner and retry button are hidden and the scroll container is
		// shown, while the ListView with its header banner is hidden.
		query.id(R.id.unit_coll_progress).gone();
		query.id(R.id.btn_retry_unit_coll).gone();
		query.id(R.id.scroll).visible();
		query.id(R.id.list_coll_item).gone();

	}

	private final class CollectionOrderComparator implements
			Comparator<CollectionList> {

		/**
		 * Uses comparisons rather than subtraction, so large orders of opposite sign cannot
		 * overflow. Example: 2 against 7 gives -1, and equal orders give 0.
		 */
		private int compareByOrder(CollectionList lhs,
				CollectionList rhs) {
			return lhs.getOrder() < rhs.getOrder() ? -1 : (lhs.getOrder() > rhs
					.getOrder() ? 1 : 0);
		}

		@Override
		public int compare(CollectionList lhs, CollectionList rhs) {
			return compareByOrder(lhs, rhs);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each registration from onCreate is undone here. Without it the receivers and the
		// EventBus subscription would keep referring to a destroyed activity.
		unregisterReceiver(packageReceiver);
		unregisterReceiver(topupResults);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Keeps the installed flag of entries in items in sync with package installs and removals.
	 * Only entries whose package name contains a dot and matches case-insensitively are changed.
	 */
	private final class PackageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form "package:com.example.app", so the part after the
				// colon is the package name.
				final String packageName = intent.getDataString().split(":")[1];

				for (ContentItemInfo info : items) {
					final String curPackageName = info.getPackageName();
					if (curPackageName != null
							&& curPackageName.contains(".")
							&& curPackageName.equalsIgnoreCase(packageName)) {
						info.setInstalled(true);
					}
				}
				// Called even when nothing matched, so the list redraws after every add or remove
				// broadcast.
				adapter.notifyDataSetChanged();
			} else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
				final String packageName = intent.getDataString().split(":")[1];

				for (ContentItemInfo info : items) {
					final String curPackageName = info.getPackageName();
					if (curPackageName != null
							&& curPackageName.contains(".")
							&& curPackageName.equalsIgnoreCase(packageName)) {
						info.setInstalled(false);
					}
				}
				adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up button closes this screen instead of going to a parent activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows that carry a tag open details. getItemAtPosition on the parent takes the
		// header view into account when mapping the position to an item.
		if (view.getTag() != null) {
			ContentItemInfo info = (ContentItemInfo) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(SeeAllCollectionsActivity.this,
					ItemBrokerActivity.class);
			intent.putExtra("_prev_scr", "collection");
			intent.putExtra("application_id", info.getApplicationId());
			intent.putExtra("from", 3);
			intent.putExtra("_key_referer", "ads");
			intent.putExtra("_store_", "apps");
			startActivity(intent);
		}
	}

	/**
	 * Outside the "vn" country code the item's root link is opened with ACTION_VIEW. Otherwise a
	 * logged-in user starts the download request: "apps", "games" and "home" first confirm
	 * permissions, and other types request it right away. Logged-out users are offered the login
	 * screen.
	 */
	@Override
	public void onItemInstall(String type, final ContentItemInfo info) {
		selectedItem = info;
		if (!countryCode.equalsIgnoreCase("vn")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(info.getRootLink()));
			startActivity(intent);
		} else {
			if (isLoggedIn()) {
				if (type.equalsIgnoreCase("apps")
						|| type.equalsIgnoreCase("games")
						|| type.equalsIgnoreCase("home")) {
					AppDialogs dialogs = new AppDialogs(this);
					// ask for the permissions before downloading
					dialogs.showPermissionDialog(
							info.getInstallAttachApplication(), this,
							info.getPermission(),
							info.getAttachApplicationAvatar(),
							info.getAttachApplicationTitle(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									final String accessToken = AppUtils
											.getAccessToken(SeeAllCollectionsActivity.this);
									progressDialog = DialogHelper
											.showProgressDialog(SeeAllCollectionsActivity.this,
													R.string.loading);
									// A progress dialog is shown before the request. The
									// StringPairHolder and DownloadNamedLinkHolder handlers
									// dismiss it only for events labelled "home".
									dataStore.submitTimedEvent("", accessToken,
											info.getApplicationId(), 0L);
									dialog.dismiss();
								}
							});
				} else {
					final String accessToken = AppUtils
							.getAccessToken(this);
					progressDialog = DialogHelper.showProgressDialog(this,
							R.string.loading);
					dataStore.submitTimedEvent("", accessToken,
							info.getApplicationId(), 0L);
				}
			} else {
				new AppDialogs(this).showMessage(R.string.must_login,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									Intent intent = new Intent(
											SeeAllCollectionsActivity.this,
											LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								default:
									break;
								}
							}
						});
			}
		}
	}

	@Override
	public void onItemClick2(final ContentItemInfo info) {
	}

	@Override
	public void onItemUpdate(String type, ContentItemInfo info) {
		DownloadLaterItem item = new DownloadLaterItem(info.getAvatar(),
				info.getTitle(), info.getAuthor(), info.getApplicationId());
		item.setPrice1(info.getPrice());
		item.setPrice2(info.getPrice2());
		item.setPackageName(info.getPackageName());
		item.setType(type);
		if (dataStore2.addDownloadLaterItem(item)) {
			Toast.makeText(
					this,
					String.format(getResources().getString(R.string.saved),
							info.getTitle()), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					this,
					String.format(
							getResources().getString(R.string.item_exist),
							info.getTitle()), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemUninstall(String type, ContentItemInfo info) {
	}

	@Override
	public void onCategoryClick(String link) {
	}

	private void showInstalledAppMenu(View v, final String packageName) {
		// PopupMenu needs Honeycomb or later. Older devices get an ActionListDialog where id 1 is
		// launch and id 2 is uninstall.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final PopupMenu menu = new PopupMenu(this, v);
			menu.getMenuInflater().inflate(R.menu.installed_app_menu,
					menu.getMenu());
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(android.view.MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_launch:
						Intent intent = getPackageManager()
								.getLaunchIntentForPackage(packageName);
						// getLaunchIntentForPackage returns null for packages with no launchable
						// activity, and then launch does nothing.
						if (intent != null) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						break;
					case R.id.menu_uninstall:
						AppUtils.uninstallPackage(
								SeeAllCollectionsActivity.this, packageName);
						break;
					default:
						break;
					}
					return true;
				}
			});
			menu.show();
		} else {
			ActionListDialog dialog = new ActionListDialog(this);
			dialog.addItem(1, R.string.menu_launch);
			dialog.addItem(2, R.string.menu_uninstall);
			dialog.setOnChoiceSelectedListener(new OnChoiceSelectedListener() {

				@Override
				public void onItemSelected(ChoiceItem item) {
					switch (item.getId()) {
					case 1:
						Intent intent = getPackageManager()
								.getLaunchIntentForPackage(packageName);
						if (intent != null) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						break;
					case 2:
						AppUtils.uninstallPackage(
								SeeAllCollectionsActivity.this, packageName);
						break;
					default:
						break;
					}
				}
			});
			dialog.show(v);
		}
	}

	private void showNotInstalledAppMenu(View v, final ContentItemInfo info) {
		// Stored first because checkGiftThenBuy reads selectedItem rather than taking the item as
		// a parameter.
		selectedItem = info;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu menu = new PopupMenu(this, v);
			menu.getMenuInflater().inflate(R.menu.not_installed_app_menu,
					menu.getMenu());
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(android.view.MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_install:
						if (isLoggedIn()) {
							checkGiftThenBuy();
						} else {
							new AppDialogs(SeeAllCollectionsActivity.this)
									.showMessage(R.string.must_login,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case DialogInterface.BUTTON_POSITIVE:
														Intent intent = new Intent(
																SeeAllCollectionsActivity.this,
																LoginActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(intent);
														break;
													case DialogInterface.BUTTON_NEGATIVE:
														dialog.dismiss();
														break;
													default:
														break;
													}
												}
											});
						}
						break;
					case R.id.menu_add_wishlist:
						DownloadLaterItem downloadItem = new DownloadLaterItem(
								info.getAvatar(), info.getTitle(),
								info.getAuthor(), info.getApplicationId());
						downloadItem.setPrice1(info.getPrice());
						downloadItem.setPrice2(info.getPrice2());
						downloadItem.setPackageName(info.getPackageName());
						// This path saves the wishlist item with type "apps".
						downloadItem.setType("apps");
						if (dataStore2.addDownloadLaterItem(downloadItem)) {
							Toast.makeText(
									SeeAllCollectionsActivity.this,
									String.format(getResources().getString(
											R.string.saved), info.getTitle()),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									SeeAllCollectionsActivity.this,
									String.format(
											getResources().getString(
													R.string.item_exist),
											info.getTitle()), Toast.LENGTH_SHORT)
									.show();
						}

						break;
					default:
						break;
					}
					return true;
				}
			});
			menu.show();
		} else {
			ActionListDialog dialog = new ActionListDialog(this);
			dialog.addItem(1, R.string.install);
			dialog.addItem(2, R.string.add_to_wishlist);
			dialog.setOnChoiceSelectedListener(new OnChoiceSelectedListener() {

				@Override
				public void onItemSelected(ChoiceItem item) {
					switch (item.getId()) {
					case 1:
						if (isLoggedIn()) {
							checkGiftThenBuy();
						} else {
							new AppDialogs(SeeAllCollectionsActivity.this)
									.showMessage(R.string.must_login,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case DialogInterface.BUTTON_POSITIVE:
														Intent intent = new Intent(
																SeeAllCollectionsActivity.this,
																LoginActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(intent);
														break;
													case DialogInterface.BUTTON_NEGATIVE:
														dialog.dismiss();
														break;
													default:
														break;
													}
												}
											});
						}
						break;
					case 2: {
						DownloadLaterItem downloadItem = new DownloadLaterItem(
								info.getAvatar(), info.getTitle(),
								info.getAuthor(), info.getApplicationId());
						downloadItem.setPrice1(info.getPrice());
						downloadItem.setPrice2(info.getPrice2());
						downloadItem.setPackageName(info.getPackageName());
						// This path saves the wishlist item with type "android".
						downloadItem.setType("android");
						if (dataStore2.addDownloadLaterItem(downloadItem)) {
							Toast.makeText(
									SeeAllCollectionsActivity.this,
									String.format(getResources().getString(
											R.string.saved), info.getTitle()),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									SeeAllCollectionsActivity.this,
									String.format(
											getResources().getString(
													R.string.item_exist),
											info.getTitle()), Toast.LENGTH_SHORT)
									.show();
						}
						break;
					}
					default:
						break;
					}
				}
			});
			dialog.show(v);
		}
	}

	private boolean isLoggedIn() {
		return AppUtils.isLoggedIn(this);
	}

	/**
	 * Picks the currency from the prices. A nonzero price uses green, otherwise a nonzero price2
	 * uses purple, otherwise the item is free. Example: price 0 and price2 5 calls
	 * purchaseWithTym(5, "purple", item). The progress dialog is shown first and may be dismissed
	 * inside purchaseWithTym.
	 */
	void buyItem(ContentItemInfo item) {
		progressDialog = DialogHelper.showProgressDialog(this,
				R.string.loading);
		if (item.getPrice() != 0) {
			purchaseWithTym(item.getPrice(), "green",
					item);
			return;
		}
		if (item.getPrice2() != 0) {
			purchaseWithTym(item.getPrice2(),
					"purple", item);
			return;
		}
		purchaseWithTym(0, "free", item);
	}

	private void purchaseWithTym(int price, String tymColor,
			ContentItemInfo item) {
		// Items already bought skip the balance checks and go straight to the download request
		// with an empty label. A progress dialog is created here only if none is showing.
		if (item.getBought() == 1) {
			if (progressDialog == null) {
				progressDialog = DialogHelper.showProgressDialog(this,
					R.string.loading);
			}
			final String accessToken = AppUtils.getAccessToken(this);
			dataStore.submitTimedEvent("",
					accessToken, item.getApplicationId(), 0L);
			return;
		}
		
		// Paid paths close the progress dialog because they continue with a dialog or the confirm
		// screen. The free path keeps it open until a "home" result dismisses it.
		if (!tymColor.equals("free") && progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (tymColor.equals("green")) {
			// A known balance below the price offers a top-up. Example: green balance 3, price 5
			// shows lack_of_tym, while balance 5 or more goes to buy. A balance still at -1 shows
			// cannot_buy_thistime instead.
			if ((greenTymBalance < price) && (greenTymBalance != -1)) {
				new AppDialogs(this).showMessage(R.string.lack_of_tym,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ArrayList<String> input = new ArrayList<String>(
											2);
									input.add("user.info");
									input.add("user.email");
									TopupAPI.getInstance()
											.setContext(
													SeeAllCollectionsActivity.this)
											.topupTYM(input, "");
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								default:
									break;
								}
							}
						});
			} else {
				if (greenTymBalance == -1) {
					new AppDialogs(this)
							.showMessageWithButton(
									R.string.cannot_buy_thistime,
									android.R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
				} else {
					buy(item);
				}
			}
		} else {
			if (tymColor.equals("purple")) {
				if ((purpleTymBalance < price) && (purpleTymBalance != -1)) {
					new AppDialogs(this).showMessage(R.string.lack_of_tym,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ArrayList<String> input = new ArrayList<String>(
												2);
										input.add("user.info");
										input.add("user.email");
										TopupAPI.getInstance()
												.setContext(
														SeeAllCollectionsActivity.this)
												.topupTYM(input, "");
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										dialog.dismiss();
										break;
									default:
										break;
									}
								}
							});
				} else {
					if (purpleTymBalance == -1) {
						new AppDialogs(this)
								.showMessageWithButton(
										R.string.cannot_buy_thistime,
										android.R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
					} else {
						buy(item);
					}
				}
			}

			// Only the free path sends the "home" label, which is the label the
			// NamedTimestampHolder handler responds to.
			if (tymColor.equals("free")) {
				final String accessToken = AppUtils.getAccessToken(this);
				dataStore.submitTimedEvent("home", accessToken,
						item.getApplicationId(), 0L);
			}
		}
	}

	/**
	 * Passes the item's display data and both prices to ConfirmBuyActivity, started for a result
	 * with request code 0. The version is fixed at 0 and the version name is empty.
	 */
	void buy(ContentItemInfo item) {
		Intent confirmIntent = new Intent(this, ConfirmBuyActivity.class);
		Bundle confirmBundle = new Bundle();
		confirmBundle.putString("buy_image", item.getAvatar());
		confirmBundle.putString("buy_name", item.getTitle());
		confirmBundle.putString("buy_author", item.getAuthor());
		confirmBundle.putInt("buy_price1", item.getPrice());
		confirmBundle.putInt("buy_price2", item.getPrice2());
		confirmBundle.putLong("buy_version", 0L);
		confirmBundle.putString("veriosn_name", "");
		confirmBundle.putString("buy_slug",
				item.getApplicationId());
		confirmIntent.putExtras(confirmBundle);
		startActivityForResult(confirmIntent, 0);
	}

	/**
	 * Only "home" events move on to the next step: the event's name and timestamp are passed to
	 * scheduleTaskAsync together with the token, the rooted-device check and "direct".
	 */
	public void onEventMainThread(NamedTimestampHolder event) {
		if (event.getLabel().equalsIgnoreCase("home")) {
			final String token = AppUtils.getAccessToken(this);
			dataStore.scheduleTaskAsync("home", token,
					event.getName(), event.getTimestamp(),
					AppUtils.isDeviceRooted(this),
					"direct");
		}
	}

	/**
	 * A "home" event here ends the request with a message. The progress dialog is dismissed, and
	 * the first string is shown as an alert.
	 */
	public void onEventMainThread(final StringPairHolder event) {
		if (event.getSecond().equalsIgnoreCase("home")) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			AppMsg.makeText(this, event.getFirst(), AppMsg.STYLE_ALERT).show();
		}
	}

	private void checkGiftThenBuy() {

		// Gift items with no stored record, or a record not marked received, go through the gift
		// dialog first. Confirming runs buyItem, then stores the gift record if none exists. All
		// other cases buy directly.
		if (selectedItem.getGiftbox() == 1) {
			// check database
			AppDialogs dialogs = new AppDialogs(this);
			final DatabaseHelper2 dbHelper = new DatabaseHelper2(this);
			final GiftSetting pickedGift = dbHelper
					.getSettingBySlug(selectedItem.getApplicationId());
			if (pickedGift == null || pickedGift.getReceived() != 1) {
				// Zero days to wait stores the gift with 0 days and no receive time. Otherwise the
				// receive time is set that many days ahead with getFutureTimestamp, and the day
				// count is shown in the dialog.
				if (selectedItem.getGiftboxDaysToGet() == 0) {
					final GiftSetting newGift = new GiftSetting();
					newGift.setReceived(0);
					newGift.setDays(0);
					newGift.setSlug(selectedItem.getApplicationId());
					newGift.setAppName(selectedItem.getTitle());
					newGift.setName(selectedItem.getPackageName());
					newGift.setPicture(selectedItem.getAvatar());

					pendingClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							buyItem(selectedItem);
							dbHelper.insertPackageIfAbsent(newGift);
						}
					};
					dialogs.showGiftDialog(R.string.gift_message, 0,
							pendingClickListener);

				} else {
					final GiftSetting newGift = new GiftSetting();
					newGift.setReceived(0);
					newGift.setDays(selectedItem.getGiftboxDaysToGet());
					newGift.setName(selectedItem.getPackageName());
					newGift.setSlug(selectedItem.getApplicationId());
					newGift.setAppName(selectedItem.getTitle());
					newGift.setPicture(selectedItem.getAvatar());
					newGift.setTimeToReceive(AppUtils
							.getFutureTimestamp(selectedItem
									.getGiftboxDaysToGet()));
					pendingClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							buyItem(selectedItem);
							dbHelper.insertPackageIfAbsent(newGift);
						}
					};
					dialogs.showGiftDialog(
							R.string.gift_message_days,
							selectedItem.getGiftboxDaysToGet(),
							pendingClickListener);
				}
			} else {
				buyItem(selectedItem);
			}
		} else {
			buyItem(selectedItem);
		}
	}

	/**
	 * Handles the download links for selectedItem. The attached application's payload is requested
	 * if the item has one, extra files are queued first, and the main file is queued last.
	 */
	public void onEventMainThread(final DownloadNamedLinkHolder event) {
		if (event.getUrl().equalsIgnoreCase("home")) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (selectedItem.getInstallAttachApplication() == 1) {
				final String accessToken = AppUtils.getAccessToken(this);
				dataStore.attachPayload(accessToken,
						selectedItem.getAttachApplicationSlug());
			}
			DownloadLink downloadLink = event.getLink();
			final List<String> listExtraLink = downloadLink.getExtraDownloads();
			// Extra links are used only when the list is non-empty and its first entry is
			// non-empty, so a list holding just "" queues nothing.
			if (listExtraLink.size() > 0 && listExtraLink.get(0).length() > 0) {
				for (String link : listExtraLink) {
					// Spaces are replaced with %20 before parsing because Uri.parse does not
					// encode them.
					final Uri uri = Uri.parse(link.replace(" ", "%20"));
					final DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(
							uri);
					// Links ending in "obb" go under the OBB path in a folder named after the
					// package, which is created if missing. Other extras go to the apps download
					// path.
					if (link.endsWith("obb")) {
						final String obbPath = StorageUtils.obbPath
								+ selectedItem.getPackageName() + "/";
						final File obbDir = new File(obbPath);
						if (!obbDir.exists()) {
							obbDir.mkdirs();
						}
						final String obbDestination = obbPath
								+ AppUtils.getFileName(link);
						final File obbFile = new File(obbDestination);
						request.setDestinationUri(Uri.fromFile(obbFile));
					} else {
						request.setDestinationUri(Uri.fromFile(new File(
								StorageUtils.appsDownloadPath
										+ AppUtils.getFileName(link))));
					}
					request.setTitle(String.format(
							getResources()
									.getString(R.string.additional_file),
							selectedItem.getTitle()));
					request.setDescription(selectedItem.getAvatar());
					request.setDestinationDirectory(StorageUtils.appsDownloadPath
							.toLowerCase(Locale.US));
					downloadQueue.enqueue(request);
				}
			}

			String link = downloadLink.getDownload();
			final Uri uri = Uri.parse(link.replace(" ", "%20"));

			final DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(
					uri);
			request.setTitle(selectedItem.getTitle());
			request.setDescription(selectedItem.getAvatar());
			setDownloadDestination(request, link);
			downloadQueue.enqueue(request);
		}
	}

	/**
	 * The destination directory is lower-cased, but the file path keeps the original case of
	 * appsDownloadPath and of the file name taken from the link.
	 */
	private static void setDownloadDestination(
			DownloadManager.DownloadRequest request, String link) {
		request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
		request.setDestinationUri(Uri.fromFile(new File(
				StorageUtils.appsDownloadPath + AppUtils.getFileName(link))));
	}

	/**
	 * A title containing "exist" means the file is already there. The dialog's positive button
	 * installs it, either directly or through AutoInstallTask depending on the "_auto_install"
	 * preference. Negative deletes it, and neutral just closes. Any other non-null title is shown
	 * as an alert.
	 */
	public void onEventMainThread(final AppMediaHolder event) {
		if (event.getTitle() != null) {
			if (event.getTitle().contains("exist")) {
				AppDialogs existDialogs = new AppDialogs(this);
				existDialogs.showFileExistsDialog(
						"apps",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEUTRAL:
									dialog.dismiss();
									break;
								case DialogInterface.BUTTON_POSITIVE:
									// The preference defaults to false, so installation goes
									// through AppUtils.installApk unless auto-install was turned
									// on.
									SharedPreferences prefs = getSharedPreferences(
											"_Pelvetia",
											MODE_PRIVATE);
									boolean autoInstall = prefs.getBoolean(
											"_auto_install",
											false);
									if (!autoInstall) {
										AppUtils.installApk(
												SeeAllCollectionsActivity.this,
												StorageUtils.appsDownloadPath
														+ AppUtils.getFileName(event
																.getUrl()));
									} else {
										AutoInstallTask task = new AutoInstallTask(
												SeeAllCollectionsActivity.this);
										task.execute(
												StorageUtils.appsDownloadPath
														+ AppUtils.getFileName(event
																.getUrl()),
												selectedItem.getTitle());
									}
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// The file path is rebuilt from the event URL the same way as
									// on the install branch, so the same file is deleted.
									AppUtils.deleteFile(StorageUtils.appsDownloadPath
											+ AppUtils.getFileName(event
													.getUrl()));
									break;
								default:
									break;
								}
							}
						});

			} else {
				AppMsg.makeText(this, event.getTitle(), AppMsg.STYLE_ALERT).show();
			}
		}
		// The download is removed from the queue for every media event, including ones with a null title.
		downloadQueue.removeDownload(event.getSize());
	}
}
