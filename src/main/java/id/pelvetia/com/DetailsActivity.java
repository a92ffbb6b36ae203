/*
 * Takes one store item from its details screen to a download, a stream or a purchase. The get and
 * watch buttons open a version chooser after a login check. VersionChoiceListener handles a
 * version with two zero prices itself, through the gift-box dialogs when the item has a gift box,
 * and passes any other version to BackgroundTasks.fetchIntoView. Link and purchase requests are
 * static BackgroundTasks calls whose results arrive as EventBus events while the screen is
 * resumed; a link is then played in VideoActivity or queued in the DownloadManager. The token,
 * versionId, versionName and the one-shot flags are shared across these steps and the nested
 * listeners.
 */
package id.pelvetia.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbetec.asdk.topup.TopupAPI;
import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.fragment.AppDetailFragment;
import id.pelvetia.com.fragment.RelatedAppsFragment;
import id.pelvetia.com.http.AutoInstallTask;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.model.GiftSetting;
import id.pelvetia.com.model.RelatedItems;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Details of one store item with its related items; get/buy, watch and review. The version
 * chooser, gift and reader-prompt listeners are the nested classes at the end.
 */
public class DetailsActivity extends SherlockFragmentActivity implements View.OnClickListener {
	/**
	 * Re-read from AppUtils on resume, in handlePurchase and by the nested listeners before they
	 * submit.
	 */
	String token;
	/**
	 * Read from the "item" extra and dereferenced without checks, as are the other extras, so a
	 * starting intent without them fails here.
	 */
	ContentItemInfo item;
	/**
	 * Id of the last chosen version. It is set in handlePurchase and reused for the buy extras,
	 * the video extras and DownloadAgainListener.
	 */
	long versionId;
	/**
	 * Starts empty; the chooser and handlePurchase set it, and it becomes the episode title passed
	 * to VideoActivity.
	 */
	String versionName = "";
	boolean hasExtraFile;
	boolean hasTypeT;
	/** Set when the item is owned: a free choice then gets its link straight away. */
	boolean directDownload;
	/** Set by the watch button; the chosen episode's link is played instead of downloaded. */
	boolean streamVideo;
	/**
	 * The listener handed to the most recent gift dialog.
	 */
	DialogInterface.OnClickListener giftDialogListener;

	/**
	 * The store type picks the get button text, the watch button's visibility, the download folder
	 * and how an existing file is opened.
	 */
	private String store;
	private String prevScreen;
	/**
	 * Passed along with every link request.
	 */
	private String referer;
	/** Kept from the watch button until the link arrives ($2 clears streamVideo after each choice). */
	private boolean watchLink;
	/**
	 * -1 means no balance has arrived yet; buy then shows a cannot-buy message instead of
	 * comparing.
	 */
	private int greenTymBalance = -1;
	private int purpleTymBalance = -1;
	/**
	 * The choice whose two prices go to ConfirmBuyActivity.
	 */
	private ChoiceItem chosen;
	private BackgroundTasks backgroundTasks;
	private DownloadManager downloader;
	private ProgressDialog progressDialog;
	private final TopupResultReceiver topupResults = new TopupResultReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		// This is registered here and unregistered in onDestroy, so top-up results reach the
		// screen even while it is paused. EventBus events only reach it between onResume and
		// onPause.
		registerReceiver(topupResults, TopupResultReceiver.filter());
		setContentView(R.layout.activity_details);
		Bundle extras = getIntent().getExtras();
		item = (ContentItemInfo) extras.getSerializable("item");
		prevScreen = extras.getString("_prev_scr");
		referer = extras.getString("_key_referer");
		store = extras.getString("_store_");
		getSupportActionBar().setTitle(item.getTitle());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		EasyTracker.getInstance().setContext(this);
		backgroundTasks = new BackgroundTasks(this);
		// The manager is initialized once, before any enqueue or removeDownload below uses it.
		downloader = new DownloadManager(getContentResolver(), getPackageName());
		downloader.initialize();
		startService(new Intent(this, DownloadService.class));

		AQuery query = new AQuery(this);
		// The comparison ignores case, so "Games" and "APPS" both show the install label; every
		// other store shows the download label.
		query.id(R.id.btn_get).text(store.equalsIgnoreCase("apps") || store.equalsIgnoreCase("games")
				? R.string.install : R.string.download).clicked(this);
		query.id(R.id.btn_watch).visibility(store.equalsIgnoreCase("movies") ? View.VISIBLE : View.GONE)
				.clicked(this);
		query.id(R.id.btn_review).clicked(this);
		query.id(R.id.details_author).text(item.getAuthor()).clicked(this);
		// Fragments are added only on first creation; after a recreation the FragmentManager
		// restores them, and adding again would stack duplicates.
		if (savedInstanceState == null) {
			Bundle detailArgs = new Bundle();
			detailArgs.putSerializable("item", item);
			AppDetailFragment detailFragment = new AppDetailFragment();
			detailFragment.setArguments(detailArgs);
			RelatedItems related = new RelatedItems();
			related.setRelatedApplications(item.getRelatedApplications());
			Bundle relatedArgs = new Bundle();
			relatedArgs.putSerializable("item", related);
			relatedArgs.putString("_store_", store);
			// getInt returns 0 when "from" is absent.
			relatedArgs.putInt("from", extras.getInt("from"));
			RelatedAppsFragment relatedFragment = new RelatedAppsFragment();
			relatedFragment.setArguments(relatedArgs);
			getSupportFragmentManager().beginTransaction().add(R.id.detail_container, detailFragment)
					.add(R.id.related_container, relatedFragment).commit();
		}
		// An "_auto_ins" value of 1 opens the chooser at once, as a get tap would, but
		// directDownload and watchLink keep their defaults.
		if (extras.getInt("_auto_ins") == 1) {
			showVersions(findViewById(R.id.btn_get));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(topupResults);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With prevScreen "Home" and id "abc" the screen name is "Home/Details/abc"; a missing
		// prevScreen yields "null/Details/abc".
		EasyTracker.getTracker().sendView(prevScreen + "/Details/" + item.getApplicationId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// The balances are read again on every return (e.g. from the login screen).
		token = AppUtils.getAccessToken(this);
		// Only a logged-in user triggers a balance request; otherwise both balances stay at -1.
		if (AppUtils.isLoggedIn(this)) {
			backgroundTasks.requestLanguage(token);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get:
			// An owned item sets directDownload. Clearing watchLink makes the resulting link a
			// download even after an earlier watch tap.
			directDownload = item.getBought() == 1;
			watchLink = false;
			showVersions(v);
			break;
		case R.id.btn_watch:
			// Both flags are set, but only watchLink lasts past the choice; it later sends the
			// link to VideoActivity.
			streamVideo = true;
			watchLink = true;
			showVersions(v);
			break;
		case R.id.btn_review:
			Intent intent = new Intent(this, ReviewActivity.class);
			intent.putExtra("application_id", item.getApplicationId());
			// Request code 1 marks the review result; code 0 is used for the purchase screen.
			startActivityForResult(intent, 1);
			break;
		case R.id.details_author:
			startActivity(new Intent(this, SearchResultActivity.class).putExtra("developer", item.getAuthor())
					.putExtra("_store_", store));
			break;
		}
	}

	/**
	 * Downloads and streams need a logged-in user; the versions (or episodes) are then offered in
	 * the chooser, whose listener is VersionChoiceListener.
	 */
	private void showVersions(View view) {
		// Without a login, a confirm dialog is shown whose positive button opens LoginActivity
		// through DialogListener.
		if (!AppUtils.isLoggedIn(this)) {
			new AppDialogs(this).showConfirm(R.string.must_login, new DialogListener(DialogListener.LOGIN));
			return;
		}
		ActionListDialog dialog = new ActionListDialog(this);
		dialog.setTitle(getResources().getString(R.string.choose_episode));
		for (ContentItemInfo.Version version : item.getVersionList()) {
			// Each version becomes a priced row: price1 is the green status and price2 the purple
			// sub status. The empty sub text leaves the row title as the name alone.
			dialog.addChoice(version.getId(), version.getName(), "", version.getPrice1(), version.getPrice2())
					.setIcon(getResources().getDrawable(R.drawable.ic_arrow_down));
		}
		dialog.setOnChoiceSelectedListener(new VersionChoiceListener(this, view));
		dialog.show();
	}

	/**
	 * direct: the version is owned, its link is asked for at once. gift 1: a free (or gift) version
	 * is obtained first. Otherwise its green price, else its purple price, is checked against the
	 * balance before ConfirmBuyActivity.
	 */
	void handlePurchase(View view, ChoiceItem choice, boolean direct, boolean stream, int gift) {
		// The choice, id and name are stored before any branch, so later events, the buy extras
		// and the download-again path all use this choice.
		chosen = choice;
		versionId = choice.getId();
		versionName = choice.getName();
		token = AppUtils.getAccessToken(this);
		if (direct) {
			// An owned version skips every price check.
			requestLink(item.getApplicationId(), versionId);
		} else if (gift == 1) {
			// The progress dialog stays up until a result event dismisses it; requestLink then
			// reuses it instead of opening a second one.
			progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
			BackgroundTasks.submitTimedEvent("", token, item.getApplicationId(), versionId);
		} else if (choice.getStatus() != 0) {
			// A version priced 10 green is compared with the green balance. A version priced 0
			// green and 5 purple falls to the next branch and uses the purple balance. Any
			// non-zero green price, negative included, takes this branch.
			buy(choice.getStatus(), greenTymBalance);
		} else {
			buy(choice.getSubStatus(), purpleTymBalance);
		}
	}

	/**
	 * The -1 check comes first in effect: balance -1 shows the cannot-buy message. Balance 3
	 * against price 10 offers a top-up. Balance 10 against price 10 opens ConfirmBuyActivity.
	 */
	private void buy(int price, int balance) {
		AppDialogs dialogs = new AppDialogs(this);
		if (balance < price && balance != -1) {
			dialogs.showConfirm(R.string.lack_of_tym, new DialogListener(DialogListener.TOPUP));
		} else if (balance == -1) {
			dialogs.showMessage(R.string.cannot_buy_thistime, new DialogListener(DialogListener.CLOSE));
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("buy_image", item.getAvatar());
			bundle.putString("buy_name", item.getTitle());
			bundle.putString("buy_author", item.getAuthor());
			bundle.putInt("buy_price1", chosen.getStatus());
			bundle.putInt("buy_price2", chosen.getSubStatus());
			bundle.putLong("buy_version", versionId);
			bundle.putString("veriosn_name", versionName);
			bundle.putString("buy_slug", item.getApplicationId());
			Intent buyIntent = new Intent(this, ConfirmBuyActivity.class);
			buyIntent.putExtras(bundle);
			// Request code 0 makes onActivityResult mark the item bought and ask for its link.
			startActivityForResult(buyIntent, 0);
		}
	}

	private void requestLink(String applicationId, long version) {
		// A dialog already showing, such as the one from the gift path, is kept, so only one
		// progress dialog is ever open here.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
		}
		// Every link request carries the rooted state and the referer from the starting intent.
		BackgroundTasks.scheduleTaskAsync("", AppUtils.getAccessToken(this), applicationId, version,
				AppUtils.isDeviceRooted(this), referer);
	}

	private void dismissProgress() {
		// The check tolerates both a dialog that was never created and one that is already closed,
		// so every result handler can call this.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			AppMsg.makeText(this, R.string.buy_success, AppMsg.STYLE_INFO).show();
			item.setBought(1);
			// The id and version come from the buy screen's result; versionId is used when the
			// result has no version.
			requestLink(data.getStringExtra("application_id"), data.getLongExtra("buy_version", versionId));
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			AppMsg.makeText(this, R.string.comment_sent, AppMsg.STYLE_INFO).show();
		}
	}

	public void onEventMainThread(HomeDataHolders.UserInfoHolder event) {
		// Both balances are replaced on each event, so a return from the top-up or login screens
		// brings fresh values.
		greenTymBalance = event.getUser().getGreenTym();
		purpleTymBalance = event.getUser().getPurpleTym();
	}

	public void onEventMainThread(HomeDataHolders.VersionPriceHolder event) {
		// A priced version goes through the non-direct purchase path, which compares its price
		// with the balances.
		handlePurchase(event.getView(), event.getHolder(), false, false, 0);
	}

	public void onEventMainThread(HomeDataHolders.BoughtVersionPriceHolder event) {
		item.setBought(1);
		// The version is reported as owned, so the item is marked bought and its link is requested
		// directly; the gift value is not reached when direct is true.
		handlePurchase(event.getView(), event.getHolder(), true, false, 1);
	}

	/** The item (or a reader app) was obtained: its link follows. */
	public void onEventMainThread(HomeDataHolders.NamedTimestampHolder event) {
		requestLink(event.getName(), event.getTimestamp());
	}

	public void onEventMainThread(HomeDataHolders.StringPairHolder event) {
		// The progress dialog is closed before the alert is shown.
		dismissProgress();
		AppMsg.makeText(this, event.getFirst(), AppMsg.STYLE_ALERT).show();
	}

	public void onEventMainThread(HomeDataHolders.CountHolder event) {
		dismissProgress();
		ErrorMessenger.getInstance();
		// The messenger is given this activity before the error code is shown.
		ErrorMessenger.setActivity(this);
		ErrorMessenger.showError(event.getCount());
	}

	public void onEventMainThread(HomeDataHolders.DownloadNamedLinkHolder event) {
		dismissProgress();
		DownloadLink link = event.getLink();
		// When the item requires an attached application, that request is sent along with each
		// link.
		if (item.getInstallAttachApplication() == 1) {
			BackgroundTasks.attachPayload(AppUtils.getAccessToken(this), item.getAttachApplicationSlug());
		}
		// The watch check comes first, so a stream link is never queued. Clearing the flag makes
		// the next link a download.
		if (watchLink) {
			watchLink = false;
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("movie_url", link.getDownload());
			intent.putExtra("movie_title", item.getTitle());
			intent.putExtra("movie_episode", versionName);
			// The prices passed to the player are the item's own, not those of the chosen version.
			intent.putExtra("buy_price1", item.getPrice());
			intent.putExtra("buy_price2", item.getPrice2());
			intent.putExtra("buy_version", versionId);
			intent.putExtra("buy_slug", item.getApplicationId());
			intent.putExtra("is_purchased", item.getBought() == 1);
			startActivity(intent);
			return;
		}
		// A link for another id is a reader app asked for from the reader prompts.
		if (event.getName().equalsIgnoreCase(item.getApplicationId())) {
			// The id comparison ignores case. A matching link is saved in the store's folder; any
			// other id is saved in the apps folder under that id.
			enqueue(link.getDownload(), item.getTitle(), item.getAvatar(), folder(store));
		} else {
			enqueue(link.getDownload(), event.getName(), "", StorageUtils.appsDownloadPath);
		}
		List<String> extraUrls = link.getExtraDownloads();
		// Extra files are skipped when the list is null, empty or starts with an empty string. For
		// example, [""] queues nothing, while ["x.obb", "y.zip"] queues two files.
		if (extraUrls != null && extraUrls.size() > 0 && extraUrls.get(0).length() > 0) {
			for (String url : extraUrls) {
				String title = String.format(getResources().getString(R.string.additional_file), item.getTitle());
				// Names ending in "obb" go to a folder named after the item's package under the
				// obb path; that folder is created first.
				if (url.endsWith("obb")) {
					String obbFolder = StorageUtils.obbPath + item.getPackageName() + "/";
					new File(obbFolder).mkdirs();
					enqueue(url, title, item.getAvatar(), obbFolder);
				} else {
					enqueue(url, title, item.getAvatar(), StorageUtils.appsDownloadPath);
				}
			}
		}
		// One message is shown after all files are queued.
		AppMsg.makeText(this, R.string.download_queued, AppMsg.STYLE_INFO).show();
	}

	private void enqueue(String url, String title, String description, String path) {
		// Only spaces are encoded as %20; every other character of the URL is left as it is.
		DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(
				Uri.parse(url.replace(" ", "%20")));
		request.setTitle(title);
		request.setDescription(description);
		// Only the directory value is lowercased; the destination file on the next line keeps the
		// path's original case.
		request.setDestinationDirectory(path.toLowerCase(Locale.US));
		request.setDestinationUri(Uri.fromFile(new File(path + AppUtils.getFileName(url))));
		downloader.enqueue(request);
	}

	private static String folder(String store) {
		// The store comparison ignores case. Apps, games and any unknown store fall through to the
		// apps folder.
		if (store.equalsIgnoreCase("books")) {
			return StorageUtils.ebookPath;
		} else if (store.equalsIgnoreCase("comics")) {
			return StorageUtils.comicPath;
		} else if (store.equalsIgnoreCase("movies")) {
			return StorageUtils.moviesPath;
		}
		return StorageUtils.appsDownloadPath;
	}

	/**
	 * The file is already on disk: open (install) it, delete it (and offer a new download) or
	 * leave it.
	 */
	public void onEventMainThread(HomeDataHolders.AppMediaHolder event) {
		// When the title is null, no dialog is shown and only the download entry is removed.
		dismissProgress();
		if (event.getTitle() != null) {
			// Any title containing "exist" opens the existing-file dialog. The path is built from
			// the current store's folder and the URL's file name, matching where enqueue saved it.
			if (event.getTitle().contains("exist")) {
				DialogListener listener = new DialogListener(DialogListener.FILE_EXISTS);
				listener.path = folder(store) + AppUtils.getFileName(event.getUrl());
				new AppDialogs(this).showFileExistsDialog(store, listener);
			} else {
				AppMsg.makeText(this, event.getTitle(), AppMsg.STYLE_ALERT).show();
			}
		}
		// The entry identified by getSize is removed whatever branch ran above.
		downloader.removeDownload(event.getSize());
	}

	private void openFile(String path) {
		Intent intent;
		// Books and comics open in an outside reader when one can handle the file. Otherwise a
		// prompt offers a reader to fetch.
		if (store.equalsIgnoreCase("books") || store.equalsIgnoreCase("comics")) {
			boolean book = store.equalsIgnoreCase("books");
			if (book ? AppUtils.canOpenEpubFile(this, path) : AppUtils.canOpenComicFile(this, path)) {
				intent = new Intent(Intent.ACTION_VIEW);
				// The MIME type follows the store: epub for books, the comic type otherwise.
				intent.setDataAndType(Uri.fromFile(new File(path)), book ? "application/epub+zip" : "application/x-acv");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			} else if (book) {
				// The prompt's button leads to the one-entry reader chooser in
				// BookReaderPromptListener.
				new AppDialogs(this).showMessage(R.string.no_ebook_reader, new BookReaderPromptListener(this));
			} else {
				new AppDialogs(this).showMessage(R.string.no_comic_reader, new ComicReaderPromptListener(this));
			}
		} else if (store.equalsIgnoreCase("movies")) {
			intent = new Intent(this, VideoActivity.class);
			intent.putExtra("movie_url", path);
			intent.putExtra("movie_title", item.getTitle());
			intent.putExtra("movie_episode", versionName);
			intent.putExtra("is_purchased", true);
			startActivity(intent);
		} else if (getSharedPreferences("_Pelvetia", MODE_PRIVATE).getBoolean("_auto_install", false)) {
			// The "_auto_install" preference defaults to false, so without it the plain installer
			// path below is used.
			new AutoInstallTask(this).execute(path, item.getTitle());
		} else {
			AppUtils.installApk(this, path);
		}
	}

	/**
	 * One listener class for this screen's own dialogs.
	 */
	private final class DialogListener implements DialogInterface.OnClickListener {
		/**
		 * Each kind decides what the positive button does; the fields are static, so all listeners
		 * share the same set.
		 */
		static final int LOGIN = 0;
		static final int TOPUP = 1;
		static final int CLOSE = 2;
		static final int FILE_EXISTS = 3;
		private final int kind;
		/**
		 * Set only for the existing-file kind, where both the delete and the open branches read
		 * it.
		 */
		String path;

		DialogListener(int kind) {
			this.kind = kind;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The negative button of the existing-file dialog deletes the file and asks whether to
			// download again. This check must come before the dismiss branch, which would
			// otherwise catch it.
			if (which == DialogInterface.BUTTON_NEGATIVE && kind == FILE_EXISTS) {
				AppUtils.deleteFile(path);
				new AlertDialog.Builder(DetailsActivity.this).setMessage(R.string.download_again)
						.setPositiveButton(android.R.string.ok, new DownloadAgainListener(DetailsActivity.this))
						.setNegativeButton(android.R.string.cancel, new DismissListener(DetailsActivity.this))
						.show();
			} else if (which != DialogInterface.BUTTON_POSITIVE || kind == CLOSE) {
				// Any button other than positive, or any button of the close kind, only dismisses;
				// for example, cancelling the login prompt opens nothing.
				dialog.dismiss();
			} else if (kind == LOGIN) {
				startActivity(new Intent(DetailsActivity.this, LoginActivity.class));
			} else if (kind == TOPUP) {
				List<String> permissions = new ArrayList<String>();
				permissions.add("user.info");
				permissions.add("user.email");
				// The top-up request asks for these two permissions.
				TopupAPI.getInstance().setContext(DetailsActivity.this).topupTYM(permissions, "");
			} else {
				// The only case left is the positive button of the existing-file dialog, which
				// opens or installs the file.
				openFile(path);
			}
		}
	}

	static final class VersionChoiceListener implements ActionListDialog.OnChoiceSelectedListener {
		/**
		 * Package-visible so the gift listeners can reach the activity through this chooser.
		 */
		final DetailsActivity activity;
		private final View view;
	
		VersionChoiceListener(final DetailsActivity activity, final View view) {
			this.activity = activity;
			this.view = view;
		}
	
		/**
		 * This runs on every choice. Only items whose status and substatus are both 0 are treated as
		 * downloads; any other pair goes to fetchIntoView.
		 */
		@Override
		public final void onItemSelected(final ChoiceItem item) {
			if (item.getStatus() == 0 && item.getSubStatus() == 0) {
				// The match is case-sensitive: "Data" or "data" sets hasExtraFile, but "DATA" does
				// not.
				if (item.getName().contains("Data") || item.getName().contains("data")) {
					this.activity.hasExtraFile = true;
				}
				else {
					this.activity.hasExtraFile = false;
				}
				// This is also case-sensitive; only a literal "T-" sets hasTypeT.
				if (item.getName().contains("T-")) {
					this.activity.hasTypeT = true;
				}
				else {
					this.activity.hasTypeT = false;
				}
				this.activity.versionName = item.getName();
				// With version "v1", title "X" and type "games", the label reads "v1 of Xgames
				// store".
				EasyTracker.getTracker().sendEvent("UI-action", "Download", item.getName() + " of " + this.activity.item.getTitle() + this.activity.item.getApplicationType() + " store", 1L);
				// Gift box apps not yet received ask for confirmation before the download is handled
				if (this.activity.item.getGiftbox() == 1) {
					final AppDialogs dialogs = new AppDialogs(this.activity);
					final DatabaseHelper2 databaseHelper = new DatabaseHelper2(this.activity);
					// The gift record is looked up by the item's application id.
					final GiftSetting currentValues = databaseHelper.getSettingBySlug(this.activity.item.getApplicationId());
					// A missing record (null) counts as not received, so the gift dialog is shown.
					if (currentValues != null && currentValues.getReceived() == 1) {
						// A gift already received skips the dialog and goes straight to the gift
						// path.
						this.activity.handlePurchase(this.view, item, false, false, 1);
					}
					else if (this.activity.item.getGiftboxDaysToGet() == 0) {
						// Zero waiting days: the record is prepared with days 0 and no time to
						// receive, and the dialog offers the gift now.
						final GiftSetting insertValues = new GiftSetting();
						insertValues.setReceived(0);
						insertValues.setDays(0);
						insertValues.setName(this.activity.item.getPackageName());
						insertValues.setSlug(this.activity.item.getApplicationId());
						insertValues.setAppName(this.activity.item.getTitle());
						insertValues.setPicture(this.activity.item.getAvatar());
						// The listener is kept on the activity as well as passed to the dialog.
						this.activity.giftDialogListener = new GiftNowListener(this, databaseHelper, insertValues, view, item);
						dialogs.showGiftDialog(R.string.gift_message, 0, this.activity.giftDialogListener);
					}
					else {
						final GiftSetting insertValues2 = new GiftSetting();
						insertValues2.setReceived(0);
						insertValues2.setDays(this.activity.item.getGiftboxDaysToGet());
						insertValues2.setName(this.activity.item.getPackageName());
						insertValues2.setSlug(this.activity.item.getApplicationId());
						insertValues2.setAppName(this.activity.item.getTitle());
						insertValues2.setPicture(this.activity.item.getAvatar());
						// Days and time to receive both come from getGiftboxDaysToGet, so they always
						// agree.
						insertValues2.setTimeToReceive(AppUtils.getFutureTimestamp(this.activity.item.getGiftboxDaysToGet()));
						this.activity.giftDialogListener = new GiftLaterListener(this, databaseHelper, insertValues2, view, item);
						dialogs.showGiftDialog(R.string.gift_message_days, this.activity.item.getGiftboxDaysToGet(), this.activity.giftDialogListener);
					}
				}
				else {
					// An item without a gift box passes directDownload through, so an owned
					// version gets its link at once and any other goes through the gift path.
					this.activity.handlePurchase(this.view, item, this.activity.directDownload, false, 1);
				}
			}
			else {
				// A priced version is passed on with the token and the view so the price reply can
				// be tied back to this screen.
				BackgroundTasks.fetchIntoView("", this.activity.token, this.view, item);
			}
			// Both flags are one-shot. They are cleared after every choice, even when only a gift
			// dialog was opened and nothing was handled yet.
			this.activity.directDownload = false;
			this.activity.streamVideo = false;
		}
	}

	static final class GiftNowListener implements DialogInterface.OnClickListener {
		final VersionChoiceListener chooser;
		private final DatabaseHelper2 databaseHelper;
		private final GiftSetting setting;
		private final View view;
		private final ChoiceItem item;
	
		GiftNowListener(final VersionChoiceListener chooser, final DatabaseHelper2 databaseHelper, final GiftSetting setting, final View view, final ChoiceItem item) {
			this.chooser = chooser;
			this.databaseHelper = databaseHelper;
			this.setting = setting;
			this.view = view;
			this.item = item;
		}
	
		/**
		 * This confirms a gift with no waiting days. The prepared setting, still received 0, is stored
		 * before the download is handled. The third argument is always false here, whatever
		 * directDownload holds.
		 */
		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			// The which argument is not checked, so any button of the gift dialog stores the
			// setting and continues.
			this.databaseHelper.insertPackageIfAbsent(this.setting);
			this.chooser.activity.handlePurchase(this.view, this.item, false, false, 1);
		}
	}

	static final class GiftLaterListener implements DialogInterface.OnClickListener {
		final VersionChoiceListener chooser;
		private final DatabaseHelper2 databaseHelper;
		private final GiftSetting setting;
		private final View view;
		private final ChoiceItem item;
	
		GiftLaterListener(final VersionChoiceListener chooser, final DatabaseHelper2 databaseHelper, final GiftSetting setting, final View view, final ChoiceItem item) {
			this.chooser = chooser;
			this.databaseHelper = databaseHelper;
			this.setting = setting;
			this.view = view;
			this.item = item;
		}
	
		/**
		 * This confirms a gift that needs waiting days. The setting, with its days and time to
		 * receive, is stored before the download is handled. The third argument is always false.
		 */
		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			this.databaseHelper.insertPackageIfAbsent(this.setting);
			this.chooser.activity.handlePurchase(this.view, this.item, false, false, 1);
		}
	}

	static final class BookReaderPromptListener implements DialogInterface.OnClickListener {
		final DetailsActivity activity;
	
		BookReaderPromptListener(DetailsActivity activity) {
			this.activity = activity;
		}
	
		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			// This opens a one-entry reader chooser. The listener gets this instance so it can reach
			// the activity.
			new AppDialogs(this.activity).showChoiceDialog(R.string.choose_book_reader_app, new String[] { "Cool Reader" }, new CoolReaderChoiceListener(this));
		}
	}

	static final class CoolReaderChoiceListener implements DialogInterface.OnClickListener {
		final BookReaderPromptListener prompt;
	
		CoolReaderChoiceListener(BookReaderPromptListener prompt) {
			this.prompt = prompt;
		}
	
		/**
		 * The list holds a single entry, so which is ignored and the fixed id with version 0 is always
		 * submitted.
		 */
		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			// The token is read fresh, since the prompt may outlive the last refresh.
			prompt.activity.token = AppUtils.getAccessToken(prompt.activity);
			BackgroundTasks.submitTimedEvent("", prompt.activity.token, "cooldreader", 0L);
		}
	}

	static final class ComicReaderPromptListener implements DialogInterface.OnClickListener {
		final DetailsActivity activity;
	
		ComicReaderPromptListener(DetailsActivity activity) {
			this.activity = activity;
		}
	
		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			// This opens a one-entry comic reader chooser. The listener gets this instance so it can
			// reach the activity and its token.
			new AppDialogs(this.activity).showChoiceDialog(R.string.choose_book_reader_app, new String[] { "Droid Comic Viewer" }, new ComicViewerChoiceListener(this));
		}
	}

	static final class ComicViewerChoiceListener implements DialogInterface.OnClickListener {
		final ComicReaderPromptListener prompt;
	
		ComicViewerChoiceListener(final ComicReaderPromptListener prompt) {
			this.prompt = prompt;
		}
	
		/**
		 * The list holds a single entry, so which is ignored and the fixed id with version 0 is always
		 * submitted.
		 */
		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			prompt.activity.token = AppUtils.getAccessToken(prompt.activity);
			BackgroundTasks.submitTimedEvent("", prompt.activity.token, "droiddcomicdviewer", 0L);
		}
	}

	static final class DownloadAgainListener implements DialogInterface.OnClickListener {
		final DetailsActivity activity;
	
		DownloadAgainListener(final DetailsActivity activity) {
			this.activity = activity;
		}
	
		/**
		 * The dialog closes first. Then token is refreshed and streamVideo is cleared before
		 * submitting, so the flag never outlives this click.
		 */
		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			dialog.dismiss();
			// The download-again request uses the id and version stored by the last choice.
			this.activity.token = AppUtils.getAccessToken(this.activity);
			this.activity.streamVideo = false;
			BackgroundTasks.submitTimedEvent("", this.activity.token, this.activity.item.getApplicationId(), this.activity.versionId);
		}
	}

	static final class DismissListener implements DialogInterface.OnClickListener {
		final DetailsActivity activity;
	
		DismissListener(final DetailsActivity activity) {
			this.activity = activity;
		}
	
		/**
		 * This only closes the dialog. Token, flags and submissions are left untouched.
		 */
		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			dialog.dismiss();
		}
	}
}
