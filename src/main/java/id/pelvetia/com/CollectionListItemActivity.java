/*
 * Shows the items of one collection in a list under a banner header, lets the user check items
 * that are not installed and queue their downloads, and gives each row a quick menu to launch,
 * uninstall, install or save the item to a wish list. Results reach the activity as EventBus
 * main-thread events. A CollectionItemsHolder fills contentItems and checkedItems, and a
 * CountHolder switches to an error view with a retry button. The download flows pass items to
 * BackgroundTasks, and the DownloadLinkListHolder and DownloadNamedLinkHolder events turn the
 * returned links into requests on the DownloadManager. A PackageChangeReceiver flips each item's
 * installed flag, which switches its row between the checkbox layout and the "installed" layout;
 * event handlers only fire between onResume and onPause, while the activity is registered on the
 * bus.
 */
package id.pelvetia.com;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;
import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadManager.DownloadRequest;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders.CollectionItemsHolder;
import id.pelvetia.com.event.HomeDataHolders.ContentItemListHolder;
import id.pelvetia.com.event.HomeDataHolders.CountHolder;
import id.pelvetia.com.event.HomeDataHolders.DownloadLinkListHolder;
import id.pelvetia.com.event.HomeDataHolders.DownloadNamedLinkHolder;
import id.pelvetia.com.event.HomeDataHolders.NamedTimestampHolder;
import id.pelvetia.com.event.HomeDataHolders.StringPairHolder;
import id.pelvetia.com.http.DialogHelper;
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
import java.util.List;
import java.util.Locale;

public class CollectionListItemActivity extends SherlockFragmentActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Collection id read from the "coll_list_id" extra, -1 when the extra is missing; it is sent
	 * with every logAction call, including retries.
	 */
	private int collectionListId;

	private EventBus eventBus;

	private BackgroundTasks backgroundTasks;

	private AQuery query;

	/**
	 * Access token read in onCreate and read again just before each later server call, so a login
	 * made in LoginActivity is picked up without recreating the activity.
	 */
	private String userToken;

	private CollectionItemAdapter adapter;

	/**
	 * Backing list shared with the adapter; batches from CollectionItemsHolder events are appended
	 * to it, and installed and checked flags are changed on its elements in place.
	 */
	private List<ContentItemInfo> contentItems;

	private ListView listView;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so package changes update the rows for
	 * the activity's whole lifetime, not just while it is in the foreground.
	 */
	private PackageChangeReceiver packageReceiver;

	/**
	 * Shown before a request whose answer comes back as an event; the DownloadNamedLinkHolder,
	 * DownloadLinkListHolder and StringPairHolder handlers dismiss it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Non-null only while the selection action mode is showing; the first checkbox check starts
	 * it, and onDestroyActionMode sets it back to null.
	 */
	private ActionMode actionMode;

	/**
	 * Per-position selection flags that run alongside contentItems and are indexed by adapter
	 * position; each items event allocates a fresh array twice the size of that batch, and rows
	 * and downloadChecked read it together with the item's own checked flag.
	 */
	private boolean[] checkedItems;

	/**
	 * Number of checked rows that are not installed; a checkbox click that brings it to zero
	 * finishes the action mode.
	 */
	private int selectedCount = 0;

	/**
	 * Item whose quick menu was opened last; checkGiftThenInstall, showAttachInstallDialog and the
	 * DownloadNamedLinkHolder handler all act on it.
	 */
	ContentItemInfo currentItem;

	private DownloadManager downloadManager;

	/**
	 * Confirmation listener for the gift dialog, rebuilt each time checkGiftThenInstall shows that
	 * dialog.
	 */
	DialogInterface.OnClickListener pendingClickListener;

	/**
	 * Country code read once in onCreate; "us" and "vn" select different download and install
	 * paths below.
	 */
	String countryCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coll_list_item);

		EasyTracker.getInstance().setContext(this);

		// Before API 14 the action bar gets a tiled background that repeats horizontally, so a
		// narrow image fills the whole bar width.
		if (Build.VERSION.SDK_INT < 14) {
			BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
					R.drawable.action_bar_home);
			bg.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(bg);
		}

		countryCode = AppUtils.getCountryCode(this);

		// Package add and remove broadcasts carry a "package:" data URI, so the filter has to
		// declare that scheme or it will match neither action.
		packageReceiver = new PackageChangeReceiver();
		final IntentFilter pdILF = new IntentFilter();
		pdILF.addAction(Intent.ACTION_PACKAGE_ADDED);
		pdILF.addAction(Intent.ACTION_PACKAGE_REMOVED);
		pdILF.addDataScheme("package");
		registerReceiver(packageReceiver, pdILF);

		// The download manager is initialized before the download service starts, so later enqueue
		// calls from the event handlers have a ready manager.
		downloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
		downloadManager.initialize();

		startDownloadService();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title comes from the "coll_title" extra, which also labels the analytics download
		// events.
		getSupportActionBar().setTitle(getIntent().getStringExtra("coll_title"));

		listView = (ListView) findViewById(R.id.list_collection_item);

		collectionListId = getIntent().getIntExtra("coll_list_id", -1);

		userToken = AppUtils.getAccessToken(this);

		eventBus = EventBus.getDefault();

		backgroundTasks = new BackgroundTasks(this);

		query = new AQuery(this);

		contentItems = new ArrayList<ContentItemInfo>();

		// The adapter wraps contentItems itself, so appending to the list and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter = new CollectionItemAdapter(this, contentItems);

		// The banner header is inflated with no parent and loads the "coll_cover" image with
		// memory and file caching turned on.
		View headerView = getLayoutInflater().inflate(
				R.layout.collection_list_banner, null);

		ScaleImageView banner = (ScaleImageView) headerView
				.findViewById(R.id.collection_banner);

		new AQuery(headerView).id(banner).image(
				getIntent().getStringExtra("coll_cover"), true, true);

		// The header takes list position 0 and never gets a tag, which is how onItemClick tells it
		// apart from item rows whose tag is a ViewHolder.
		listView.addHeaderView(headerView);

		// The list stays hidden behind the progress indicator until a CollectionItemsHolder or
		// CountHolder event decides which view to show.
		query.id(listView).adapter(adapter).itemClicked(this).gone();

		query.id(R.id.coll_item_progress).visible();
		query.id(R.id.btn_retry_coll_item).gone();

		// Same call the retry button repeats; its outcome arrives later as an event rather than as
		// a return value.
		BackgroundTasks.logAction(userToken, collectionListId, "has_tablet");

	}

	@Override
	protected void onStop() {
		// Stop the analytics tracking
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics records each visible session of this
		// screen.
		EasyTracker.getInstance().activityStart(this);
	}

	private void startDownloadService() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		startService(intent);
	}

	/**
	 * Appends a loaded batch and swaps the progress indicator for the list. The selection array is
	 * sized from this batch, e.g. 12 items give 24 flags, so indexes of checkedItems up to twice
	 * the batch size stay valid.
	 */
	public void onEventMainThread(final CollectionItemsHolder event) {
		checkedItems = new boolean[event.getItems().size() * 2];
		for (ContentItemInfo item : event.getItems()) {
			contentItems.add(item);
		}
		adapter.notifyDataSetChanged();
		query.id(listView).visible();
		query.id(R.id.coll_item_progress).gone();
		query.id(R.id.btn_retry_coll_item).gone();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering in onPause means events posted while the screen is in the background reach
		// none of this activity's handlers.
		eventBus.unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventBus.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(packageReceiver);
	}

	/**
	 * Failure path for loading the items: ErrorMessenger is bound to this activity and shows the
	 * message for the given count, then the list and progress are hidden and the retry button is
	 * shown. A retry shows the progress again and repeats the onCreate request, whose result comes
	 * back as one of these same events.
	 */
	public void onEventMainThread(final CountHolder event) {
		ErrorMessenger.getInstance();
		ErrorMessenger.setActivity(this);
		ErrorMessenger.showError(event.getCount());
		
		query.id(R.id.list_collection_item).gone();
		query.id(R.id.coll_item_progress).gone();
		query.id(R.id.btn_retry_coll_item).visible()
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						query.id(R.id.coll_item_progress).visible();
						query.id(R.id.btn_retry_coll_item).gone();

						BackgroundTasks.logAction(userToken,
								collectionListId, "has_tablet");

					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_collection_list_item,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The up button only finishes this activity and does not rebuild any parent screen.
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_download_all:
			// Downloading from the options menu asks for confirmation first; on OK it logs an
			// analytics event and, for a country code other than "us", queues every item that is
			// not installed.
			showDownloadAllConfirm(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					EasyTracker.getTracker().sendEvent(
							"Download",
							"DownloadAllAtCollection",
							"Download all collection "
									+ getIntent().getStringExtra("coll_title"),
							1l);
					if (countryCode.equalsIgnoreCase("us")) {

					} else {
						downloadAllNotInstalled();
					}

				}
			});
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		// Clicks on the banner header have no tag and are ignored, so the cast below only sees
		// item rows.
		if (view.getTag() == null) {
			return;
		}

		ContentItemInfo item = (ContentItemInfo) parent
				.getItemAtPosition(position);

		// Application ids that begin with "market" are treated as full URIs and opened with
		// ACTION_VIEW; when no activity can handle them, the exception is swallowed and the click
		// does nothing.
		if (item.getApplicationId().startsWith("market")) {
			/* new intent to open market */
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(item.getApplicationId()));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
			}
		} else {
			// Every other item opens ItemBrokerActivity, which receives the application id
			// together with extras that mark this screen as the source.
			Intent intent = new Intent(this, ItemBrokerActivity.class);
			intent.putExtra("_prev_scr", "collection");
			intent.putExtra("application_id", item.getApplicationId());
			intent.putExtra("from", 3);
			intent.putExtra("_key_referer", "ads");
			intent.putExtra("_store_", "apps");
			startActivity(intent);
		}
	}

	/**
	 * Contextual menu shown while rows are checked. Its callbacks keep checkedItems, each item's
	 * checked flag and selectedCount in step, and they must all be reset together or rows and
	 * downloadChecked will disagree.
	 */
	private final class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Both submenus sit in group 0 at order 2, and their entries sit in group 1; the
			// download-all entry reuses the options-menu id but is handled here, not in
			// onOptionsItemSelected.
			SubMenu selectAll = menu.addSubMenu(0, R.id.action_mode_select_all, 2,
					"SelectAll").setIcon(R.drawable.ic_select_all);

			selectAll.add(1, R.id.menu_select_all, 0, R.string.select_all);
			selectAll.add(1, R.id.menu_de_select_all, 1,
					R.string.de_select_all);

			SubMenu download = menu.addSubMenu(0, R.id.action_mode_download, 2,
					"Install").setIcon(R.drawable.ic_arrow_down_white);

			download.add(1, R.id.menu_download_selected, 0,
					R.string.download_selected);
			download.add(1, R.id.menu_download_all, 1,
					R.string.download_all);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode that the menu built in onCreateActionMode
			// needs no update.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_select_all:
				selectedCount = 0;
				for (int i = 0; i < contentItems.size(); i++) {
					checkedItems[i] = true;
					contentItems.get(i).setChecked(true);
					if (!contentItems.get(i).isInstalled()) {
						selectedCount++;
					}
				}
				// selectedCount becomes the number of items whose checkbox can be unchecked.
				adapter.notifyDataSetChanged();
				break;
			// finish() makes the framework call onDestroyActionMode, which clears the same flags
			// again and sets actionMode to null.
			case R.id.menu_de_select_all:
				for (int i = 0; i < contentItems.size(); i++) {
					checkedItems[i] = false;
					contentItems.get(i).setChecked(false);
				}
				selectedCount = 0;
				actionMode.finish();
				adapter.notifyDataSetChanged();
				break;
			case R.id.menu_download_selected:

				// The analytics event is sent before the confirmation, so it counts taps even when
				// the user never confirms.
				EasyTracker.getTracker().sendEvent(
						"Download",
						"DownloadAllAtCollection",
						"Download selected in collection "
								+ getIntent().getStringExtra("coll_title"), 1l);
				if (countryCode.equalsIgnoreCase("us")) {

				} else {
					showDownloadAllConfirm(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							downloadChecked();
						}
					});
				}
				break;
			// Unlike download-selected, this clears the whole selection and closes the action mode
			// before queuing every item that is not installed, checked or not.
			case R.id.menu_download_all:
				EasyTracker.getTracker().sendEvent(
						"Download",
						"DownloadAllAtCollection",
						"Download all collection "
								+ getIntent().getStringExtra("coll_title"), 1l);
				if (countryCode.equalsIgnoreCase("us")) {

				} else {
					showDownloadAllConfirm(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < contentItems.size(); i++) {
								checkedItems[i] = false;
								contentItems.get(i).setChecked(false);
							}
							selectedCount = 0;
							actionMode.finish();
							adapter.notifyDataSetChanged();
							downloadAllNotInstalled();

						}
					});
				}
				break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			for (int i = 0; i < contentItems.size(); i++) {
				checkedItems[i] = false;
				contentItems.get(i).setChecked(false);
			}
			selectedCount = 0;
			adapter.notifyDataSetChanged();
			actionMode = null;
		}
	}

	/**
	 * Shows the confirm-download message with an OK button; the given listener runs only when the
	 * user taps that button.
	 */
	private void showDownloadAllConfirm(
			final DialogInterface.OnClickListener listener) {
		new AppDialogs(this).showMessageWithButton(R.string.confirm_download_all, R.string.ok,
				listener);
	}

	/**
	 * Row adapter over contentItems. Installed items show an "installed" label and a
	 * launch/uninstall menu, while the rest show a checkbox, a price and an install/wish-list
	 * menu, and all of it is written on every bind because rows are recycled.
	 */
	@SuppressLint("NewApi")
	final class CollectionItemAdapter extends ArrayAdapter<ContentItemInfo> {

		private AQuery query;

		private Resources resources = getResources();

		private Typeface boldCondensedTypeface, condensedTypeface,
				mediumTypeface;

		public CollectionItemAdapter(final Context context,
				final List<ContentItemInfo> objects) {

			super(context, R.layout.collection_content_item, objects);

			// The three typefaces are loaded from asset paths held in string resources once per
			// adapter, not once per row.
			boldCondensedTypeface = Typeface.createFromAsset(context
					.getAssets(), context.getResources().getString(
					R.string.roboto_bold_condensed));

			condensedTypeface = Typeface
					.createFromAsset(context.getAssets(), context.getResources()
							.getString(R.string.roboto_condensed));

			mediumTypeface = Typeface
					.createFromAsset(context.getAssets(), context.getResources()
							.getString(R.string.roboto_medium));
		}

		private int getAccentColor() {
			return resources.getColor(R.color.app_indicator);
		}

		@Override
		public final View getView(final int position, final View convertView,
				final ViewGroup parent) {

			View view;
			ViewHolder holder;

			// Standard holder pattern: a new row caches its child views in a ViewHolder stored as
			// its tag, and a recycled row reads them back from that tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.collection_content_item, null);

				holder = new ViewHolder();
				holder.iconView = (ImageView) view
						.findViewById(R.id.icon);
				holder.nameView = (TextView) view.findViewById(R.id.name);
				holder.authorView = (TextView) view
						.findViewById(R.id.author);
				holder.ratingBar = (RatingBar) view
						.findViewById(R.id.rating);
				holder.priceView = (TextView) view
						.findViewById(R.id.price);
				holder.priceUnitView = (ImageView) view
						.findViewById(R.id.price_unit);
				holder.checkBox = (CheckBox) view
						.findViewById(R.id.check_box);
				holder.quickMenuButton = (ImageButton) view
						.findViewById(R.id.btn_quick_menu);
				holder.giftRibbonView = (ImageView) view
						.findViewById(R.id.ribbon_gift);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			final ContentItemInfo item = getItem(position);

			if (item == null) {
				return view;
			}

			// The shared query field is pointed at the current row before each bind, so handlers
			// must not rely on it keeping an earlier row.
			query = new AQuery(view);

			// The gift ribbon appears only when giftbox equals 1; every other value hides it,
			// which also clears a ribbon left over from a recycled row.
			if (item.getGiftbox() == 1) {
				query.id(holder.giftRibbonView).visible();
			} else {
				query.id(holder.giftRibbonView).gone();
			}

			// Icons load only when the app-wide setting allows all images. A cached file is shown
			// directly at width 75; otherwise, while the list is scrolling fast, shouldDelay holds
			// the loading placeholder, and the network load starts once it no longer asks for a
			// delay.
			if (UILApplication.getInstance().isLoadAllImages()) {
				query.id(R.id.icon).visible();
				Bitmap loader = query.getCachedImage(R.drawable.ic_loading);
				if (query.getCachedFile(item.getAvatar()) != null) {
					query.id(R.id.icon).image(
							query.getCachedFile(item.getAvatar()), 75);
					Log.e("NMN", "get CollectionListItem from CachedFile");
				} else {
					Log.e("NMN", "get CollectionListItem from server");
					if (query.shouldDelay(position, view, parent,
							item.getAvatar())) {
						query.id(R.id.icon).image(loader, Float.MAX_VALUE);
					} else {
						query.id(R.id.icon).image(item.getAvatar(), true, true, 0,
								0, loader, -2, Float.MAX_VALUE);
					}

				}

			} else {
				query.id(R.id.icon).visibility(View.GONE);
			}

			// Rows are numbered from one, e.g. position 0 with title "Maps" shows "1. Maps".
			query.id(holder.nameView)
					.text((position + 1) + ". " + item.getTitle())
					.typeface(boldCondensedTypeface);
			query.id(holder.authorView).text(item.getAuthor())
					.typeface(condensedTypeface);

			// The rating is sumRate divided by totalRate, and the guard avoids dividing by a zero
			// count, so an item nobody has rated shows 0 stars.
			float rating = (item.getTotalRate() > 0 ? item.getSumRate()
					/ item.getTotalRate() : 0);

			query.id(holder.ratingBar).rating(rating);

			// The position is captured for the click listeners below, which index checkedItems
			// with it after getView has returned.
			final int itemPosition = position;

			if (item.isInstalled()) {

				// Installed rows cannot be selected, so the checkbox is hidden and disabled; this
				// is also why select-all counts only items that are not installed.
				query.id(holder.checkBox).invisible().enabled(false);
				query.id(holder.priceView)
						.text(resources.getString(R.string.installed)
								.toUpperCase(Locale.US)).typeface(mediumTypeface)
						.textColor(getAccentColor());

				query.id(holder.priceUnitView).invisible();
				query.id(holder.quickMenuButton).visible()
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								currentItem = item;
								// PopupMenu needs API 11, so older devices get an ActionListDialog
								// whose ids 1 and 2 stand for launch and uninstall.
								if (Build.VERSION.SDK_INT >= 11) {
									PopupMenu popup = new PopupMenu(
											CollectionListItemActivity.this, v);
									MenuInflater inflater = popup
											.getMenuInflater();
									inflater.inflate(
											R.menu.installed_app_menu,
											popup.getMenu());
									popup.setOnMenuItemClickListener(
											new PopupMenu.OnMenuItemClickListener() {

												@Override
												public boolean onMenuItemClick(
														android.view.MenuItem menuItem) {

													switch (menuItem.getItemId()) {
													case R.id.menu_launch:
														Intent launch = CollectionListItemActivity.this
																.getPackageManager()
																.getLaunchIntentForPackage(
																		item.getPackageName());
														// Apps without a launcher activity have no launch intent
														if (launch != null) {
															launch.setFlags(
																	Intent.FLAG_ACTIVITY_NEW_TASK);
															startActivity(launch);
														}
														break;
													case R.id.menu_uninstall:
														AppUtils.uninstallPackage(
																CollectionListItemActivity.this,
																item.getPackageName());
														break;
													}
													return true;
												}
											});
									popup.show();
								} else {
									ActionListDialog actionListDialog = new ActionListDialog(
											CollectionListItemActivity.this);
									actionListDialog.addItem(1, R.string.menu_launch);
									actionListDialog.addItem(2,
											R.string.menu_uninstall);
									actionListDialog
											.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {

												@Override
												public void onItemSelected(
														ChoiceItem choice) {
													switch (choice.getId()) {
													case 1:
														Intent launch = CollectionListItemActivity.this
																.getPackageManager()
																.getLaunchIntentForPackage(
																		item.getPackageName());
														// Apps without a launcher activity have no launch intent
														if (launch != null) {
															launch.setFlags(
																	Intent.FLAG_ACTIVITY_NEW_TASK);
															startActivity(launch);
														}
														break;
													case 2:
														AppUtils.uninstallPackage(
																CollectionListItemActivity.this,
																item.getPackageName());
														break;
													}
												}
											});
									actionListDialog.show(v);
								}
							}
						});

			} else {

				// The checkbox state is set from checkedItems on every bind, because a recycled
				// row would otherwise show the previous item's state. Checking the first row
				// starts the action mode, and each click moves selectedCount up or down by one.
				query.id(holder.checkBox).visible().enabled(true)
						.checked(checkedItems[itemPosition])
						.clicked(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								CheckBox checkBox = (CheckBox) view;
								if (checkBox.isChecked()) {
									checkedItems[itemPosition] = true;
									item.setChecked(true);
									if (actionMode == null) {
										actionMode = startActionMode(new ActionModeCallback());
									}
									selectedCount++;
								} else {
									checkedItems[itemPosition] = false;
									item.setChecked(false);
									selectedCount--;
								}
								if (selectedCount == 0) {
									actionMode.finish();
								}
								for (int i = 0; i < checkedItems.length; i++) {
									System.err.println(checkedItems[i]);
								}
							}
						});

				// The quick menu records the item in currentItem so that the install flow, which
				// goes through dialogs and server events, knows which item it is for.
				query.id(holder.quickMenuButton).visible()
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								currentItem = item;
								if (Build.VERSION.SDK_INT >= 11) {
									PopupMenu popup = new PopupMenu(
											CollectionListItemActivity.this, v);
									MenuInflater inflater = popup
											.getMenuInflater();
									inflater.inflate(
											R.menu.not_installed_app_menu,
											popup.getMenu());
									popup.setOnMenuItemClickListener(
											new PopupMenu.OnMenuItemClickListener() {

												@Override
												public boolean onMenuItemClick(
														android.view.MenuItem i) {

													switch (i.getItemId()) {
													// Saves the item to the local wish-list table with
													// both prices and its package name; when
													// addDownloadLaterItem returns false the toast
													// reports that the item already exists.
													case R.id.menu_add_wishlist: {
														DatabaseHelper2 helper = new DatabaseHelper2(
																CollectionListItemActivity.this);
														DownloadLaterItem appItem = new DownloadLaterItem(
																item.getAvatar(),
																item.getTitle(),
																item.getAuthor(),
																item.getApplicationId());
														appItem.setPrice1(item
																.getPrice());
														appItem.setPrice2(item
																.getPrice2());
														appItem.setPackageName(item
																.getPackageName());
														appItem.setType("android");
														boolean added = helper
																.addDownloadLaterItem(appItem);
														if (added) {
															Toast.makeText(
																	CollectionListItemActivity.this,
																	String.format(
																			getResources()
																					.getString(
																							R.string.saved),
																			item.getTitle()),
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															Toast.makeText(
																	CollectionListItemActivity.this,
																	String.format(
																			getResources()
																					.getString(
																							R.string.item_exist),
																			item.getTitle()),
																	Toast.LENGTH_SHORT)
																	.show();
														}
														break;
													}
													// For "vn" an install needs a login and then goes
													// through the gift check and the attach dialog;
													// every other country opens the item's root link
													// with ACTION_VIEW.
													case R.id.menu_install:
														if (countryCode
																.equalsIgnoreCase("vn")) {
															if (!isLoggedIn()) {
																AppDialogs appDialogs = new AppDialogs(
																		CollectionListItemActivity.this);
																appDialogs
																		.showMessage(R.string.must_login,
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						switch (which) {
																						case DialogInterface.BUTTON_POSITIVE:
																							Intent intent = new Intent(
																									CollectionListItemActivity.this,
																									LoginActivity.class);
																							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																							startActivity(intent);
																							break;
																						case DialogInterface.BUTTON_NEGATIVE:
																							dialog.dismiss();
																							break;
																						}
																					}
																				});
															} else {
																checkGiftThenInstall();
															}
														} else {
															Intent serviceIntent = new Intent(
																	Intent.ACTION_VIEW);
															serviceIntent
																	.setData(Uri
																			.parse(item
																					.getRootLink()));
															startActivity(serviceIntent);
														}
														break;
													}
													return true;
												}
											});
									popup.show();
								} else {
									// The legacy dialog maps id 1 to install and id 2 to
									// add-to-wish-list, mirroring the popup menu's two actions.
									ActionListDialog actionListDialog = new ActionListDialog(
											CollectionListItemActivity.this);
									actionListDialog.addItem(1, R.string.menu_install);
									actionListDialog.addItem(2,
											R.string.add_to_wishlist);
									actionListDialog
											.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {

												@Override
												public void onItemSelected(
														ChoiceItem i) {
													switch (i.getId()) {
													case 1:
														if (countryCode
																.equalsIgnoreCase("vn")) {
															if (!isLoggedIn()) {
																AppDialogs appDialogs = new AppDialogs(
																		CollectionListItemActivity.this);
																appDialogs
																		.showMessage(R.string.must_login,
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						switch (which) {
																						case DialogInterface.BUTTON_POSITIVE:
																							Intent intent = new Intent(
																									CollectionListItemActivity.this,
																									LoginActivity.class);
																							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																							startActivity(intent);
																							break;
																						case DialogInterface.BUTTON_NEGATIVE:
																							dialog.dismiss();
																							break;
																						}
																					}
																				});
															} else {
																checkGiftThenInstall();
															}
														} else {
															Intent intent = new Intent(
																	Intent.ACTION_VIEW);
															intent.setData(Uri
																	.parse(item
																			.getRootLink()));
															startActivity(intent);
														}
														break;
													case 2: {
														DatabaseHelper2 helper = new DatabaseHelper2(
																CollectionListItemActivity.this);
														DownloadLaterItem appItem = new DownloadLaterItem(
																item.getAvatar(),
																item.getTitle(),
																item.getAuthor(),
																item.getApplicationId());
														appItem.setPrice1(item
																.getPrice());
														appItem.setPrice2(item
																.getPrice2());
														appItem.setPackageName(item
																.getPackageName());
														appItem.setType("android");
														boolean added = helper
																.addDownloadLaterItem(appItem);
														if (added) {
															Toast.makeText(
																	CollectionListItemActivity.this,
																	String.format(
																			getResources()
																					.getString(
																							R.string.saved),
																			item.getTitle()),
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															Toast.makeText(
																	CollectionListItemActivity.this,
																	String.format(
																			getResources()
																					.getString(
																							R.string.item_exist),
																			item.getTitle()),
																	Toast.LENGTH_SHORT)
																	.show();
														}
														break;
													}
													}
												}
											});
									actionListDialog.show(v);
								}
							}
						});

				// Price 0 and price2 0 means free. Only price2 set shows it with the purple unit,
				// and otherwise price is shown with the green unit.
				if (item.getPrice() == 0 && item.getPrice2() == 0) {
					query.id(holder.priceView)
							.text(resources.getString(R.string.free)
									.toUpperCase(Locale.US))
							.typeface(mediumTypeface)
							.textColor(getAccentColor());
					query.id(holder.priceUnitView).invisible();
				} else if (item.getPrice() == 0 && item.getPrice2() != 0) {
					query.id(holder.priceView)
							.text(String.valueOf(item.getPrice2()))
							.typeface(mediumTypeface)
							.textColor(getResources().getColor(R.color.app_indicator));
					query.id(holder.priceUnitView)
							.image(R.drawable.tym_purple).visible();
				} else {
					query.id(holder.priceView)
							.text(String.valueOf(item.getPrice()))
							.typeface(mediumTypeface)
							.textColor(getResources().getColor(R.color.app_indicator));
					query.id(holder.priceUnitView)
							.image(R.drawable.tym_green).visible();
				}
			}
			return view;
		}
	}

	/**
	 * Cached child views of one row. Being set as a row's tag also marks that row as an item row
	 * for onItemClick.
	 */
	public static final class ViewHolder {

		ImageView iconView;

		TextView nameView;

		TextView authorView;

		RatingBar ratingBar;

		TextView priceView;

		ImageView priceUnitView;

		ImageButton quickMenuButton;

		CheckBox checkBox;

		ImageView giftRibbonView;
	}

	/**
	 * Matches the changed package against each item and refreshes the list, so a row switches
	 * between its installed and not-installed layouts while the screen is open.
	 */
	private final class PackageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			String action = intent.getAction();

			if (action
					.equalsIgnoreCase(android.content.Intent.ACTION_PACKAGE_ADDED)) {

				// The data string has the form "package:com.example.app", so the part after the
				// colon is the bare package name.
				String packageName = intent
						.getDataString()
						.split(":")[1];

				for (ContentItemInfo contentItem : contentItems) {

					String itemPackageName = contentItem.getPackageName();

					// Only items whose package name contains a dot are compared, and the
					// comparison ignores case; all matching items are updated, not only the first
					// one.
					if (itemPackageName != null && itemPackageName.contains(".")) {

						if (itemPackageName.equalsIgnoreCase(packageName)) {

							contentItem.setInstalled(true);
						}
					}
				}

				adapter.notifyDataSetChanged();
			} else if (action
					.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent
						.getDataString()
						.split(":")[1];

				for (ContentItemInfo contentItem : contentItems) {

					String itemPackageName = contentItem.getPackageName();

					if (itemPackageName != null && itemPackageName.contains(".")) {

						if (itemPackageName.equalsIgnoreCase(packageName)) {

							contentItem.setInstalled(false);
						}
					}
				}

				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Shows the permission dialog with the item's attach-application details. On confirm it shows
	 * the progress dialog and submits the item's application id; the answer arrives as a
	 * DownloadNamedLinkHolder or StringPairHolder event, and both of those dismiss the progress.
	 */
	private void showAttachInstallDialog(final ContentItemInfo item) {
		AppDialogs appDialogs = new AppDialogs(
				CollectionListItemActivity.this);
		appDialogs.showPermissionDialog(item.getInstallAttachApplication(), CollectionListItemActivity.this,
				item.getPermission(), item.getAttachApplicationSlug(),
				item.getAttachApplicationTitle(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						String countryCode = AppUtils.getCountryCode(CollectionListItemActivity.this);

						progressDialog = DialogHelper
								.showProgressDialog(CollectionListItemActivity.this,
										R.string.loading);
						BackgroundTasks.submitTimedEvent("", countryCode,
								item.getApplicationId(), 0L);
						dialog.dismiss();
					}

				});
	}

	private boolean isLoggedIn() {

		return AppUtils.isLoggedIn(this);
	}

	/**
	 * Queues the files for currentItem after its link arrives. When the item's attach flag is 1,
	 * attachPayload is first sent with the slug. Extra files come first and the main file last.
	 */
	public void onEventMainThread(final DownloadNamedLinkHolder event) {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (currentItem.getInstallAttachApplication() == 1) {
			userToken = AppUtils.getAccessToken(this);
			BackgroundTasks.attachPayload(userToken,
					currentItem.getAttachApplicationSlug());
		}

		DownloadLink downloadLink = event.getLink();

		List<String> extraDownloads = downloadLink.getExtraDownloads();
		DownloadRequest request;

		// Extras are queued only when the list is non-empty and its first entry is non-empty, e.g.
		// a list holding just "" queues nothing extra.
		if (extraDownloads.size() > 0 && extraDownloads.get(0).length() > 0) {
			for (String extraDownload : extraDownloads) {

				// Spaces are escaped as %20 before parsing, so a name such as "data file.obb"
				// still produces a valid download URI.
				Uri uri = Uri
						.parse(extraDownload
								.replace(" ", "%20"));

				request = new DownloadRequest(uri);

				// Files ending in "obb" go to the obb directory under a folder named after the
				// package, which is created first if it is missing; all other files go to the app
				// download directory.
				if (extraDownload.endsWith("obb")) {

					String finalPath = StorageUtils.obbPath + currentItem.getPackageName() + "/";

					File f = new File(finalPath);

					if (!f.exists()) {
						f.mkdirs();
					}
					request.setDestinationUri(Uri.fromFile(new File(finalPath
							+ AppUtils.getFileName(extraDownload))));
				} else {
					request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
							+ AppUtils.getFileName(extraDownload))));
				}

				request.setTitle(String.format(
						getResources().getString(R.string.additional_file),
						currentItem.getTitle()));
				// The description field carries the item's avatar URL rather than display text.
				request.setDescription(currentItem.getAvatar());

				setLowercaseDestination(request);

				downloadManager.enqueue(request);
			}
		}

		String download = downloadLink.getDownload();

		Uri uri = Uri.parse(download.replace(" ", "%20"));

		request = new DownloadRequest(uri);

		request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
				+ AppUtils.getFileName(download))));
		request.setTitle(currentItem.getTitle());
		request.setDescription(currentItem.getAvatar());

		setLowercaseDestination(request);

		downloadManager.enqueue(request);

	}

	/**
	 * Sets the destination directory to the app download path lowercased; Locale.US keeps that
	 * lowercasing the same whatever the device locale is.
	 */
	private static void setLowercaseDestination(final DownloadRequest request) {

		request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
	}

	/**
	 * Submits the selected rows for download once the user is logged in; otherwise it shows a
	 * prompt whose positive button opens LoginActivity.
	 */
	private void downloadChecked() {
		if (AppUtils.isLoggedIn(this)) {

			userToken = AppUtils.getAccessToken(this);
			progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
			// A local list that shadows the field; a row is sent only when both its item flag and
			// its checkedItems entry are set, and positions follow the adapter, which does not
			// count the banner header.
			List<ContentItemInfo> contentItems = new ArrayList<ContentItemInfo>();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).isChecked() && checkedItems[i]) {
					contentItems.add(adapter.getItem(i));
				}
			}
			// The progress dialog stays up until the DownloadLinkListHolder or StringPairHolder
			// handler dismisses it.
			backgroundTasks.saveContentAsync(userToken, contentItems);
		} else {
			AppDialogs appDialogs = new AppDialogs(this);
			appDialogs.showMessage(R.string.must_login,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {

							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(
										CollectionListItemActivity.this,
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

	/**
	 * Same login gate as downloadChecked, but it sends every item that is not installed and
	 * ignores the selection.
	 */
	public final void downloadAllNotInstalled() {

		if (AppUtils.isLoggedIn(this)) {

			userToken = AppUtils.getAccessToken(this);
			progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
			List<ContentItemInfo> contentItems = new ArrayList<ContentItemInfo>();
			for (int i = 0; i < this.contentItems.size(); i++) {
				if (!this.contentItems.get(i).isInstalled()) {
					contentItems.add(this.contentItems.get(i));
				}
			}
			backgroundTasks.saveContentAsync(userToken, contentItems);
		} else {
			AppDialogs appDialogs = new AppDialogs(this);
			appDialogs.showMessage(R.string.must_login,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {

							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(
										CollectionListItemActivity.this,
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

	/**
	 * Decides whether a gift dialog comes before the install. Non-gift items, and gift items whose
	 * stored setting is marked received, go straight to the attach dialog. Otherwise a new
	 * GiftSetting is built, the gift dialog is shown, and on confirm the attach dialog opens and
	 * the setting is stored with insertPackageIfAbsent.
	 */
	private void checkGiftThenInstall() {

		if (currentItem.getGiftbox() == 1) {
			final DatabaseHelper2 helper2 = new DatabaseHelper2(this);
			final AppDialogs appDialogs = new AppDialogs(
					CollectionListItemActivity.this);

			GiftSetting gift = helper2.getSettingBySlug(currentItem
					.getApplicationId());

			if (gift != null) {
				if (gift.getReceived() == 1) {
					showAttachInstallDialog(currentItem);
				} else {
					// Zero days selects the plain gift message. A positive count, e.g. 3, selects
					// the days message with 3 filled in and sets the receive time to
					// getFutureTimestamp(3).
					if (currentItem.getGiftboxDaysToGet() == 0) {
						final GiftSetting setting = new GiftSetting();
						setting.setReceived(0);
						setting.setDays(0);
						setting.setName(currentItem.getPackageName());
						setting.setSlug(currentItem
								.getApplicationId());
						setting.setAppName(currentItem
								.getTitle());
						setting.setPicture(currentItem
								.getAvatar());
						pendingClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								showAttachInstallDialog(currentItem);
								helper2.insertPackageIfAbsent(setting);
							}
						};
						appDialogs.showGiftDialog(R.string.gift_message, 0,
								pendingClickListener);
					} else {
						final GiftSetting setting = new GiftSetting();
						setting.setReceived(0);
						setting.setDays(currentItem.getGiftboxDaysToGet());
						setting.setName(currentItem.getPackageName());
						setting.setSlug(currentItem
								.getApplicationId());
						setting.setAppName(currentItem
								.getTitle());
						setting.setPicture(currentItem
								.getAvatar());
						setting.setTimeToReceive(AppUtils.getFutureTimestamp(currentItem
								.getGiftboxDaysToGet()));
						pendingClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								showAttachInstallDialog(currentItem);
								helper2.insertPackageIfAbsent(setting);
							}
						};
						appDialogs.showGiftDialog(R.string.gift_message_days,
								currentItem.getGiftboxDaysToGet(),
								pendingClickListener);
					}
				}
			} else {
				// No stored setting takes the same two paths as a stored setting that has not been
				// received.
				if (currentItem.getGiftboxDaysToGet() == 0) {
					final GiftSetting setting = new GiftSetting();
					setting.setReceived(0);
					setting.setDays(0);
					setting.setName(currentItem.getPackageName());
					setting.setSlug(currentItem
							.getApplicationId());
					setting.setAppName(currentItem
							.getTitle());
					setting.setPicture(currentItem
							.getAvatar());
					pendingClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							showAttachInstallDialog(currentItem);
							helper2.insertPackageIfAbsent(setting);
						}
					};
					appDialogs.showGiftDialog(R.string.gift_message, 0,
							pendingClickListener);
				} else {
					final GiftSetting setting = new GiftSetting();
					setting.setReceived(0);
					setting.setDays(currentItem.getGiftboxDaysToGet());
					setting.setName(currentItem.getPackageName());
					setting.setSlug(currentItem
							.getApplicationId());
					setting.setAppName(currentItem
							.getTitle());
					setting.setPicture(currentItem
							.getAvatar());
					setting.setTimeToReceive(AppUtils.getFutureTimestamp(currentItem
							.getGiftboxDaysToGet()));
					pendingClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							showAttachInstallDialog(currentItem);
							helper2.insertPackageIfAbsent(setting);
						}
					};
					appDialogs.showGiftDialog(R.string.gift_message_days,
							currentItem.getGiftboxDaysToGet(),
							pendingClickListener);
				}
			}
		} else {
			showAttachInstallDialog(currentItem);
		}
	}

	/**
	 * Result of a batch request: the selection and action mode are cleared first so the screen is
	 * reset even when the list of links is empty.
	 */
	public void onEventMainThread(final DownloadLinkListHolder event) {

		for (int i = 0; i < contentItems.size(); i++) {

			checkedItems[i] = false;
			contentItems.get(i).setChecked(false);
		}
		selectedCount = 0;
		if (actionMode != null) {
			actionMode.finish();
		}
		adapter.notifyDataSetChanged();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Each link and its extras are queued with the link's own package, title and avatar.
		List<DownloadLink> downloadLinks = event.links;

		if (downloadLinks.size() > 0) {

			DownloadRequest request;

			for (DownloadLink downloadLink : downloadLinks) {

				List<String> extraDownloads = downloadLink.getExtraDownloads();

				if (extraDownloads.size() > 0 && extraDownloads.get(0).length() > 0) {
					for (String extraDownload : extraDownloads) {

						Uri uri = Uri
								.parse(extraDownload
										.replace(" ", "%20"));

						request = new DownloadRequest(uri);

						if (extraDownload.endsWith("obb")) {

							String finalPath = StorageUtils.obbPath + downloadLink.getPackageName() + "/";

							File f = new File(finalPath);

							if (!f.exists()) {
								f.mkdirs();
							}
							request.setDestinationUri(Uri.fromFile(new File(finalPath
									+ AppUtils.getFileName(extraDownload))));
						} else {
							request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
									+ AppUtils.getFileName(extraDownload))));
						}

						request.setTitle(String.format(getResources().getString(
								R.string.additional_file), downloadLink.getTitle()));
						request.setDescription(downloadLink.getAvatar());

						setLowercaseDestination(request);

						downloadManager.enqueue(request);
					}
				}

				String download = downloadLink.getDownload();

				Uri uri = Uri.parse(download.replace(" ", "%20"));

				request = new DownloadRequest(uri);

				request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
						+ AppUtils.getFileName(download))));
				request.setTitle(downloadLink.getTitle());
				request.setDescription(downloadLink.getAvatar());

				setLowercaseDestination(request);

				downloadManager.enqueue(request);
			}
		}
	}

	/**
	 * Schedules a task for the named event with the current country code, the device's root status
	 * and the "direct" mode.
	 */
	public void onEventMainThread(NamedTimestampHolder event) {

		String countryCode = AppUtils.getCountryCode(this);
		BackgroundTasks.scheduleTaskAsync("", countryCode, event.getName(), 0L,
				AppUtils.isDeviceRooted(this), "direct");
	}

	/**
	 * Error result from a download request: it closes the progress dialog and shows the first
	 * string as an alert.
	 */
	public void onEventMainThread(StringPairHolder event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		AppMsg.makeText(this, event.getFirst(), AppMsg.STYLE_ALERT).show();
	}

	/**
	 * Passes the received items, with root status and "direct", to the detailed save call; an
	 * empty list is ignored.
	 */
	public void onEventMainThread(ContentItemListHolder event) {
		userToken = AppUtils.getAccessToken(this);
		List<ContentItemInfo> contentItems = event.getItems();
		if (contentItems.size() > 0) {
			backgroundTasks.saveContentAsyncDetailed(userToken, contentItems,
					AppUtils.isDeviceRooted(this), "direct");
		}
	}
}
