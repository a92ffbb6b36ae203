/*
 * Shows one paged list of store items for a category and handles the actions on each row: opening
 * details, installing, saving for later, playing video, buying and downloading. setup reads the
 * fragment arguments and creates the BackgroundTasks, EventBus and DownloadManager. loadPage asks
 * BackgroundTasks for a page, and the results come back as EventBus events to the
 * onEventMainThread overloads, which only run while the fragment is registered between onResume
 * and onPause. Most handlers act only when a label in the event equals topList, ignoring case. A
 * row action stores selectedItem, clickedStore, isVideo and progressDialog, and the later events
 * of that action read them back, up to the point where downloadManager queues the files.
 */
package id.pelvetia.com.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.ralbetec.asdk.topup.TopupAPI;
import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.ConfirmBuyActivity;
import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.LoginActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.VideoActivity;
import id.pelvetia.com.adapter.ContentActionListener;
import id.pelvetia.com.adapter.ContentAdapter;
import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadManager.DownloadRequest;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.AutoInstallTask;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.BannerItem;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.DownloadLaterItem;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;
import id.pelvetia.com.view.LoadMoreListView;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CategoryListFragment extends BaseFragment 
implements AdapterView.OnItemClickListener, ContentActionListener, LoadMoreListView.OnLoadMoreListener {
	
	 /**
	  * Created and initialized in setup, then used to queue the main and extra files for a chosen
	  * item and to drop an entry when an AppMediaHolder event arrives.
	  */
	 private DownloadManager downloadManager;
	 
	 private EventBus eventBus;
	 
	 /**
	  * Starts at -1, meaning not yet known, until a UserInfoHolder event sets it; handlePurchase
	  * refuses green purchases while it is still -1.
	  */
	 private int greenBalance = -1;
	 
	 /**
	  * Same -1 convention as greenBalance, used for purple purchases.
	  */
	 private int purpleBalance = -1;
	 
	 private LoadMoreListView listView;
	 
	 private ContentAdapter adapter;
	 
	 /**
	  * The same list instance is handed to the adapter, so appending pages here and calling
	  * notifyDataSetChanged makes the rows appear; its size also decides whether onLoadMore asks
	  * for another page.
	  */
	 private List<ContentItemInfo> items;
	 
	 /**
	  * Label of the list this fragment shows, read from the "_top_" argument; it selects the
	  * request in loadPage and filters incoming events.
	  */
	 String topList;
	 
	 private String storeName;
	 
	 /**
	  * Version chosen for the current item; set from the version list or the episode picker and
	  * sent along with download requests.
	  */
	 private int versionId = 0;
	 
	 private int categoryId;
	 
	 private String categoryName;
	 
	 private ProgressDialog progressDialog;
	 
	 String userToken;
	 
	 private boolean isVideo = false;
	 
	 /**
	  * Episode name chosen in the version picker; passed to the video screen and the purchase
	  * screen.
	  */
	 private String episodeName = "";
	 
	 /**
	  * Item of the latest row action; it stays null until the first action, and event handlers
	  * that arrive later read it without a null check.
	  */
	 private ContentItemInfo selectedItem;
	 
	 /**
	  * Bundle key under which topList survives recreation.
	  */
	 private final String stateKey = "Fragment:List";
	 
	 /**
	  * Offset of the last page requested for the top_new list; it grows by 20 on each new page.
	  */
	 private int newOffset = 0;
	 
	 /**
	  * Same as newOffset, for the top_download list.
	  */
	 private int downloadOffset = 0;
	 
	 /**
	  * Set on the first loadFirstPage call so that later calls do not request page 0 again.
	  */
	 private boolean loaded = false;
	 
	 /**
	  * Store name of the row that was acted on; it chooses the download folder and the file-exists
	  * actions.
	  */
	 private String clickedStore;
	 
	 private AQuery query;
	 
	 /**
	  * Read from the "_enac" flag in "system_pre" preferences; when true, the in-app download is
	  * allowed from any country.
	  */
	 private boolean accessEnabled;
	 
	 /**
	  * Country code from AppUtils; the codes vn, id and my also enable the in-app download.
	  */
	 private String accountEmailLocale;
	 
	 BackgroundTasks tasks;
	 
	 @Override
	 public final void onSaveInstanceState(final Bundle outState) {
		 super.onSaveInstanceState(outState);
		 outState.putString(stateKey, topList);
	 }
	 
	 @Override
	 public final void onActivityCreated(final Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 if (savedInstanceState != null) {
			 topList = savedInstanceState.getString(stateKey);
		 }
	 }
	 
	 private void verifyAccount() {
		 String accessToken = AppUtils.getAccessToken(getActivity());
		 if (accessToken != "YOUR_DEFAULT_ACCESS_TOKEN") {
			 tasks.requestLanguage(accessToken);
		 }
	 }
	 
	 /**
	  * Keeps the two balances for the purchase checks and writes the user name to "_Pelvetia"
	  * preferences; commit writes synchronously on the main thread.
	  */
	 public final void onEventMainThread(final HomeDataHolders.UserInfoHolder userInfoHolder) {
		 greenBalance = userInfoHolder.getUser().getGreenTym();
		 purpleBalance = userInfoHolder.getUser().getPurpleTym();
		 getActivity().getSharedPreferences("_Pelvetia", 0).edit().putString("_username", userInfoHolder.getUser().getUserName()).commit();
	 }
	 
	 /**
	  * Registering here and unregistering in onPause means the event handlers only run while the
	  * fragment is resumed.
	  */
	 @Override
	 public final void onResume() {
		 super.onResume();
		 eventBus.register(this);
	 }
	 
	 @Override
	 public final void onPause() {
		 super.onPause();
		 eventBus.unregister(this);
	 }
	 
	 /**
	  * Page 0 is requested at most once per fragment instance, however often this is called.
	  */
	 public final void loadFirstPage() {
		 if (!loaded) {
			 loaded = true;
			 loadPage(0);
		 }
	 }
	 
	 /**
	  * Maps the store name to the app type string for recordSearch; any store not listed, such as
	  * "games", keeps "android".
	  */
	 private void loadBanners() {
		 String appType = "android";
		 if (storeName.equalsIgnoreCase("books")) {
			 appType = "ebook_android";
		 } else if (storeName.equalsIgnoreCase("comics")) {
			 appType = "comic_android";
		 } else if (storeName.equalsIgnoreCase("movies")) {
			 appType = "film_android";
		 }
		 tasks.recordSearch(userToken, appType, topList);
	 }
	 
	 @Override
	 public final View onCreateView(
            final LayoutInflater inflater, 
            final ViewGroup container, 
            final Bundle savedInstanceState) {
		 // Inflated with no parent; query wraps the root so the later id(...) calls find views
		 // inside this layout.
		 rootView = inflater.inflate(R.layout.layout_listing, null);
		 query = new AQuery(rootView);
		 
		 listView = (LoadMoreListView) rootView.findViewById(R.id.list_content);
		 adapter = new ContentAdapter(getActivity(), items);
		 adapter.setStore(storeName);
		 adapter.setActionListener(this);
		 // Binds the adapter and routes row clicks to onItemClick through AQuery.
		 query.id(listView).adapter(adapter).itemClicked(this);
		 listView.setLoadMoreListener(this);
		 
		 // Starting state: the spinner shows and the retry button is hidden until the first list,
		 // error or empty event arrives.
		 query.id(R.id.btn_retry).gone();
		 query.id(R.id.progress).visible();
		 
		 return rootView;
	 }
	 
	 /**
	  * Picks the request from topList, ignoring case, and passes from as the page offset. The
	  * top_download branch maps "movies" to 6, "books" to 4 and "comics" to 5, and other stores
	  * stay 2. The top_paid and hot_app branches instead test "film", "ebook", "comic", "android"
	  * and "game", so a "movies" store sends 2 there. hot_app goes through recordProgress, whose
	  * arguments come in a different order.
	  */
	 private void loadPage(int from) {
		 if (topList.equalsIgnoreCase(
				 getResources().getString(R.string.top_new))) {
			 loadTopNew(from);
		 } else if (topList.equalsIgnoreCase(
				 getResources().getString(R.string.top_download))) {
			 int appType = 2;
			 if (storeName.equals("games") || storeName.equals("apps") || storeName.equals("home")) {
				 appType = 2;
			 } else if (storeName.equals("movies")) {
				 appType = 6;
			 } else if (storeName.equals("books")) {
				 appType = 4;
			 } else if (storeName.equals("comics")) {
				 appType = 5;
			 }
			 tasks.reportEvent(getResources().getString(R.string.top_download), categoryId, userToken, appType, from);
		 } else if (topList.equalsIgnoreCase(
				 getResources().getString(R.string.top_paid))) {
			 int appType = 2;
			 if (storeName.equals("android") || storeName.equals("game") || storeName.equals("home")) {
				 appType = 2;
			 } else if (storeName.equals("film")) {
				 appType = 6;
			 } else if (storeName.equals("ebook")) {
				 appType = 4;
			 } else if (storeName.equals("comic")) {
				 appType = 5;
			 }
			 tasks.reportEvent(getResources().getString(R.string.top_paid), categoryId, userToken, appType, from);
		 } else if (topList.equalsIgnoreCase(
				 getResources().getString(R.string.hot_app))) {
			 int appType = 2;
			 if (storeName.equals("android") || storeName.equals("game") || storeName.equals("home")) {
				 appType = 2;
			 } else if (storeName.equals("film")) {
				 appType = 6;
			 } else if (storeName.equals("ebook")) {
				 appType = 4;
			 } else if (storeName.equals("comic")) {
				 appType = 5;
			 }
			 tasks.recordProgress(getResources().getString(R.string.hot_app), userToken, appType, categoryId, from);
		 }
	 }
	 
	 /**
	  * Builds the same app type as the hot_app branch of loadPage and sends the same
	  * recordProgress call.
	  */
	 private void loadHotApp(int from) {
		 int appType = 2;
		 if (storeName.equals("android") || storeName.equals("game") || storeName.equals("home")) {
			 appType = 2;
		 } else if (storeName.equals("film")) {
			 appType = 6;
		 } else if (storeName.equals("ebook")) {
			 appType = 4;
		 } else if (storeName.equals("comic")) {
			 appType = 5;
		 }
		 tasks.recordProgress(getResources().getString(R.string.hot_app), userToken, appType, categoryId, from);
	 }
	 
	 /**
	  * Same request as the top_paid branch of loadPage.
	  */
	 private void loadTopPaid(int from) {
		 int appType = 2;
		 if (storeName.equals("android") || storeName.equals("game") || storeName.equals("home")) {
			 appType = 2;
		 } else if (storeName.equals("film")) {
			 appType = 6;
		 } else if (storeName.equals("ebook")) {
			 appType = 4;
		 } else if (storeName.equals("comic")) {
			 appType = 5;
		 }
		 tasks.reportEvent(getResources().getString(R.string.top_paid), categoryId, userToken, appType, from);
	 }
	 
	 /**
	  * Same request as the top_download branch of loadPage.
	  */
	 private void loadTopDownload(int from) {
		 int appType = 2;
		 if (storeName.equals("games") || storeName.equals("apps") || storeName.equals("home")) {
			 appType = 2;
		 } else if (storeName.equals("movies")) {
			 appType = 6;
		 } else if (storeName.equals("books")) {
			 appType = 4;
		 } else if (storeName.equals("comics")) {
			 appType = 5;
		 }
		 tasks.reportEvent(getResources().getString(R.string.top_download), categoryId, userToken, appType, from);
	 }
	 
	 /**
	  * The top_new request; "apps", "games" and "home" map to 2, and any store name not listed
	  * also stays 2.
	  */
	 private void loadTopNew(int from) {
		 int appType = 2;
		 if (storeName.equals("apps") || storeName.equals("games") || storeName.equals("home")) {
			 appType = 2;
		 } else if (storeName.equals("movies")) {
			 appType = 6;
		 } else if (storeName.equals("books")) {
			 appType = 4;
		 } else if (storeName.equals("comics")) {
			 appType = 5;
		 }
		 tasks.reportEvent(getResources().getString(R.string.top_new), categoryId, userToken, appType, from);
	 }
	 
	 @Override
     protected final void setup() {
		 EasyTracker.getInstance().setContext(context);
		 accountEmailLocale = AppUtils.getCountryCode(context);
		 accessEnabled = getActivity().getSharedPreferences("system_pre", 0).getBoolean("_enac", false);
		 userToken = AppUtils.getAccessToken(getActivity());
		 topList = getArguments().getString("_top_");
		 storeName = getArguments().getString("_store_");
		 tasks = new BackgroundTasks(getActivity());
		 eventBus = EventBus.getDefault();
		 items = new ArrayList<ContentItemInfo>();
		 categoryId = getArguments().getInt("cate_id");
		 categoryName = getArguments().getString("cate_name");	
		 
		 downloadManager = new DownloadManager(
	               context.getContentResolver(),
	               context.getPackageName());
		 downloadManager.initialize();
		 
		 Intent intent = new Intent();
		 intent.setClass(getActivity(), DownloadService.class);
		 getActivity().startService(intent);
	 }
	 
	 /**
	  * Starts DownloadService with the same explicit intent that setup uses.
	  */
	 private void startDownloadService() {
		 Intent intent = new Intent();
		 intent.setClass(getActivity(), DownloadService.class);
		 getActivity().startService(intent);
	 }
	 
	 @Override
	 public final void onStop() {
		 super.onStop();
	 }

	 @Override
	 public final void onStart() {
		 super.onStart();
		 // Sends a screen view such as "books/Category/Novels"; a null store or name appears as
		 // the text "null".
		 EasyTracker.getTracker().sendView(new StringBuilder(String.valueOf(storeName))
		 			.append("/Category/").append(categoryName).toString());
	 }
	 
	 /*Opens the details when an item is clicked*/
		@Override
		public final void onItemClick(
				final AdapterView<?> parent, 
				final View view, 
				final int position,
				final long id) {
			// The row's application id decides the target. Ids starting with "market" or "http"
			// are opened as a URI by whatever app handles them, and when no app handles them the
			// exception is swallowed, so nothing happens. Any other id opens ItemBrokerActivity
			// with the previous screen path and the referer "direct".
			ContentItemInfo temp = (ContentItemInfo) parent
					.getItemAtPosition(position);
			EasyTracker.getTracker().sendEvent("UI-action", "ViewDetails",
	    			temp.getTitle(), 1L);
			if (temp.getApplicationId().startsWith("market") || temp.getApplicationId().startsWith("http")) {
				try {
					Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(temp.getApplicationId()));
					startActivity(intentMarket);
				} catch (ActivityNotFoundException e) {
				}
			} else {
				Intent intent = new Intent(getActivity(),
						ItemBrokerActivity.class);
				intent.putExtra("_prev_scr", storeName + "/Category/" + categoryName);
				intent.putExtra("application_id", temp.getApplicationId());
				intent.putExtra("_key_referer", "direct");
				intent.putExtra("_store_", getArguments().getString("_store_"));
				startActivity(intent);
			}
		}
		
		/**
		 * Appends the page to the shared items list, so earlier pages stay. finishLoading clears
		 * the footer so that onLoadMore can fire again.
		 */
		public final void onEventMainThread(final HomeDataHolders.ContentItemListHolder eventHolder) {
			if (eventHolder.getTitle().equalsIgnoreCase(topList)) {
				query.id(listView).visible();
				query.id(R.id.btn_retry).gone();
				query.id(R.id.progress).gone();
				query.id(R.id.text_no_content).gone();
			    for (ContentItemInfo item: eventHolder.getItems()) {
        		   items.add(item);
        	   }
			    adapter.notifyDataSetChanged();
			    listView.finishLoading();
			}
		}
		
		/**
		 * Error path. This handler does not check the event label, so every registered list
		 * fragment shows the retry state. Load-more is switched off until retry is pressed. The
		 * retry button shows the spinner, turns load-more back on and asks for page 0.
		 */
		public final void onEventMainThread(final HomeDataHolders.CountHolder eventHolder) {
			query.id(listView).gone();
			query.id(R.id.btn_retry)
				.visible()
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						query.id(listView).gone();
						listView.setLoadMoreListener(CategoryListFragment.this);
						query.id(R.id.btn_retry).gone();
						query.id(R.id.progress).visible();
						query.id(R.id.text_no_content).gone();
						loadPage(0);
					}
				});
			query.id(R.id.progress).gone();
			
			// ErrorMessenger is used through static calls: the activity is set before showError
			// turns the count into a message.
			ErrorMessenger.getInstance();
			ErrorMessenger.setActivity(getActivity());
			ErrorMessenger.showError(eventHolder.getCount());
			listView.setLoadMoreListener(null);
		}
		
		/**
		 * Empty list for this label: only the no-content text stays visible.
		 */
		public final void onEventMainThread(final HomeDataHolders.NoContentHolder eventHolder) {
			if (eventHolder.getValue().equalsIgnoreCase(topList)) {
				query.id(listView).gone();
				query.id(R.id.btn_retry).gone();
				query.id(R.id.progress).gone();
				query.id(R.id.text_no_content).visible();
			}
		}

		/**
		 * The server has no more rows for this list, so the footer stops and no further onLoadMore
		 * calls are made.
		 */
		public final void onEventMainThread(final HomeDataHolders.NoMoreContentHolder eventHolder) {
			if (eventHolder.getValue().equalsIgnoreCase(topList)) {
				listView.finishLoading();
				listView.setLoadMoreListener(null);
			}
		}
		
		@Override
		public final void onLoadMore() {
			if (topList.equalsIgnoreCase(getResources().getString(R.string.top_new).toUpperCase(Locale.US))) {
				if (items.size() == (20 + newOffset)) {
					newOffset += 20;
					loadPage(newOffset);
				} else {
					listView.finishLoading();
					listView.setLoadMoreListener(null);
				}
			} else if (topList.equalsIgnoreCase(getResources().getString(R.string.top_download).toUpperCase(Locale.US))) {
				if (items.size() == (20 + downloadOffset)) {
					downloadOffset += 20;
					loadPage(downloadOffset);
				} else {
					listView.finishLoading();
					listView.setLoadMoreListener(null);
				}
			}
		}
		
		@Override
        protected final void startLoading() {
			if (topList.equalsIgnoreCase(getResources().getString(R.string.top_new))) {
				loadTopNew(0);
			}
        }
		
		private boolean isLoggedIn() {
			return AppUtils.isLoggedIn(getActivity());
		}
		
		/**
		 * Sends the item down the "free" path of handlePurchase at price 0; with isPurchased 1 the
		 * purchased branch runs instead.
		 */
		private void startFreeDownload(ContentItemInfo item, int isPurchased) {
			handlePurchase(0, "free", item, isPurchased);
		}
		
		@Override
		public final void onItemInstall(String clickedStore, ContentItemInfo item) {
			EasyTracker.getTracker().sendEvent("Download", "DownloadAtList", 
					item.getTitle() + " in " + item.getApplicationType() + " store"
					, 1L);
			this.clickedStore = clickedStore;
			selectedItem = item;
			isVideo = false;
			if (accessEnabled || 
					accountEmailLocale.equalsIgnoreCase("vn")
					|| accountEmailLocale.equalsIgnoreCase("id")
					|| accountEmailLocale.equalsIgnoreCase("my")) {
				if (selectedItem.getGiftbox() == 1) {
					tasks.requestGiftbox(userToken, selectedItem.getApplicationId());
				} else {
					startFreeDownload(selectedItem, 0);
				}
			} else {
				if (item.getRootLink() != null && !item.getRootLink().isEmpty()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(item.getRootLink()));
		            startActivity(intent);
				} else {
					AppMsg.makeText(getActivity(), "This item has no link currently", AppMsg.STYLE_ALERT).show();
				}
			}
		}
		
		@Override
		public final void onItemUpdate(String clickedStore, ContentItemInfo item) {
			this.clickedStore = clickedStore;
			String appType = "android";
			if (clickedStore.equalsIgnoreCase("home")
					|| clickedStore.equalsIgnoreCase("apps")
					|| clickedStore.equalsIgnoreCase("games")) {
				appType = "android";
			} else if (clickedStore.equalsIgnoreCase("books")) {
				appType = "ebook";
			} else if (clickedStore.equalsIgnoreCase("comics")) {
				appType = "comic";
			} else {
				appType = "film";
			}
			DatabaseHelper2 databaseHelper = new DatabaseHelper2(context);
			DownloadLaterItem dlitem = new DownloadLaterItem(
					item.getAvatar(), 
					item.getTitle(), 
					item.getAuthor(), 
					item.getApplicationId());
			dlitem.setPrice1(item.getPrice());
			dlitem.setPrice2(item.getPrice2());
			dlitem.setPackageName(item.getPackageName());
			dlitem.setType(appType);
			if (databaseHelper.addDownloadLaterItem(dlitem)) {
				Toast.makeText(context, 
						String.format(getResources().getString(R.string.saved), item.getTitle()), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, 
						String.format(getResources().getString(R.string.item_exist), item.getTitle()), Toast.LENGTH_SHORT)
						.show();
			}
		}
		
		/**
		 * For this list, starts the async download task for the event's name with the version
		 * currently held in versionId.
		 */
		public final void onEventMainThread(final HomeDataHolders.NamedTimestampHolder eventHolder) {
			if (eventHolder.getLabel().equalsIgnoreCase(topList)) {
				String accessToken = AppUtils.getAccessToken(getActivity());
				tasks.scheduleTaskAsync(
						topList,
						accessToken,
						eventHolder.getName(),
						versionId, 
						AppUtils.isDeviceRooted(getActivity()),
						"direct");
			}
		}
		
		/**
		 * For this list, the first value is shown as an alert and any loading dialog is closed.
		 */
		public final void onEventMainThread(final HomeDataHolders.StringPairHolder eventHolder) {
			if (eventHolder.getSecond().equalsIgnoreCase(topList)) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				AppMsg.makeText(getActivity(), eventHolder.getFirst(), AppMsg.STYLE_ALERT).show();
			}
		}
		
		/**
		 * Same branching as the in-app case of onItemInstall: giftbox 1 asks for a giftbox, and
		 * anything else downloads free.
		 */
		private void startSelectedDownload() {
			if (selectedItem.getGiftbox() == 1) {
				tasks.requestGiftbox(userToken, selectedItem.getApplicationId());
			} else {
				startFreeDownload(selectedItem, 0);
			}
		}
		
		
		/**
		 * This handler does not check the event label; it treats selectedItem as bought, so
		 * handlePurchase takes its purchased branch.
		 */
		public final void onEventMainThread(final HomeDataHolders.PurchasedDownloadHolder eventHolder) {
			startFreeDownload(selectedItem, 1);
		}
		
		/**
		 * The event's getUrl value carries the list label, and only a match is handled. For a
		 * video action the download link is streamed in VideoActivity with the chosen episode and
		 * prices. For any other action the extra files are queued first, then the main file.
		 */
		public final void onEventMainThread(final HomeDataHolders.DownloadNamedLinkHolder eventHolder) {
			if (eventHolder.getUrl().equalsIgnoreCase(topList)) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Items flagged with installAttachApplication 1 also request their attached
				// application, using a freshly read token.
				if (selectedItem.getInstallAttachApplication() == 1) {
	            	userToken = AppUtils.getAccessToken(getActivity());
		       		tasks.attachPayload(userToken, selectedItem.getAttachApplicationSlug());
	            }
				if (isVideo) {
					Intent i = new Intent(getActivity(), VideoActivity.class);
					i.putExtra("movie_url", eventHolder.getLink().getDownload());
					i.putExtra("movie_title", selectedItem.getTitle());
					i.putExtra("movie_episode", episodeName);
					i.putExtra("buy_price1", selectedItem.getPrice());
					i.putExtra("buy_price2", selectedItem.getPrice2());
					i.putExtra("buy_version", versionId);
					i.putExtra("buy_slug", selectedItem.getApplicationId());
					i.putExtra("is_purchased", selectedItem.getBought() == 1);
					startActivity(i);
				} else {
					/*Handle extra download*/
					DownloadLink downloadLInk = eventHolder.getLink();
					List<String> extraDownload = downloadLInk.getExtraDownloads();
					// Extra links are only queued when the first entry is longer than 3
					// characters, so a list holding one short or blank entry is skipped as a
					// whole.
					if (extraDownload.size() > 0 && extraDownload.get(0).length() > 3) {
						for (String extraDownloadLink: extraDownload) {
							// Spaces are encoded before parsing, so "my file.apk" becomes
							// "my%20file.apk".
							Uri myUri = Uri.parse(extraDownloadLink.replace(" ", "%20"));
				    		DownloadRequest request = new DownloadRequest(myUri);
				    		// Links ending in "obb" go to obbPath plus the item's package name,
				    		// and that folder is created when missing; any other extra file goes
				    		// to the apps download folder.
				    		if (extraDownloadLink.endsWith("obb")) {
				    			String obbPath = StorageUtils.obbPath + 
					    				selectedItem.getPackageName() + "/";
					    		File obb = new File(
					    				obbPath);
						    	if (!obb.exists()) {
						    		obb.mkdirs();
						    	}
						    	File file = new File(
						    			obbPath + AppUtils.getFileName(extraDownloadLink));
						    	Uri fileUri = Uri.fromFile(file);
						    	request.setDestinationUri(fileUri);		
				    		} else {
				    			File file = new File(
						    			StorageUtils.appsDownloadPath + AppUtils.getFileName(extraDownloadLink));
						    	Uri fileUri = Uri.fromFile(file);
						    	request.setDestinationUri(fileUri);
				    		}
					    	request.setTitle(String.format(getResources().getString(R.string.additional_file), 
					    			selectedItem.getTitle()));
					    	request.setDescription(selectedItem.getAvatar());
					    	request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
					    	downloadManager.enqueue(request);
						}
					}
					
					// When the link belongs to the selected item, the folder follows clickedStore
					// and the title is the item's. Otherwise the file is filed as an app under the
					// event's name, with an empty description.
					if (eventHolder.getName().equalsIgnoreCase(selectedItem.getApplicationId())) {
						String rootLink = downloadLInk.getDownload();
						Uri myUri = Uri.parse(rootLink.replace(" ", "%20"));
			    		DownloadRequest request = new DownloadRequest(myUri);
				    	request.setTitle(selectedItem.getTitle());
				    	request.setDescription(selectedItem.getAvatar());
				    	setDownloadDestination(request, rootLink, clickedStore);
						downloadManager.enqueue(request);
					} else {
						String rootLink = downloadLInk.getDownload();
						Uri myUri = Uri.parse(rootLink.replace(" ", "%20"));
			    		DownloadRequest request = new DownloadRequest(myUri);
				    	request.setTitle(eventHolder.getName());
				    	request.setDescription("");
				    	setDownloadDestination(request, rootLink, "apps");
						downloadManager.enqueue(request);
					}
				}
			}
		}
		
		/**
		 * This handler does not check the event label: any link error closes this fragment's
		 * dialog when it is showing and shows the message.
		 */
		public final void onEventMainThread(final HomeDataHolders.DownloadLinkErrorHolder eventHolder) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			AppMsg.makeText(getActivity(), eventHolder.getFirst(), AppMsg.STYLE_ALERT).show();
		}
		
		/**
		 * Tags the request with the list label and picks a folder from the store type. home, apps
		 * and games go to the apps path; books, comics and movies go to their own paths; anything
		 * else goes to miscPath. The directory is set in lower case with Locale.US, while the file
		 * path keeps the original case of the storage path.
		 */
		private void setDownloadDestination(DownloadRequest request, String rootLink, String type) {
			request.setCategory(topList);
	    	if (type.equalsIgnoreCase("home") || type.equalsIgnoreCase("apps") || type.equalsIgnoreCase("games")) {
	    		request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
	    		File file = new File(
		    			StorageUtils.appsDownloadPath + AppUtils.getFileName(rootLink));
		    	Uri fileUri = Uri.fromFile(file);
		    	request.setDestinationUri(fileUri);
	    	} else if (type.equalsIgnoreCase("books")) {
	    		request.setDestinationDirectory(StorageUtils.ebookPath.toLowerCase(Locale.US));
	    		File file = new File(
		    			StorageUtils.ebookPath + AppUtils.getFileName(rootLink));
		    	Uri fileUri = Uri.fromFile(file);
		    	request.setDestinationUri(fileUri);
	    	} else if (type.equalsIgnoreCase("comics")) {
	    		request.setDestinationDirectory(StorageUtils.comicPath.toLowerCase(Locale.US));
	    		File file = new File(
		    			StorageUtils.comicPath + AppUtils.getFileName(rootLink));
		    	Uri fileUri = Uri.fromFile(file);
		    	request.setDestinationUri(fileUri);
	    	} else if (type.equalsIgnoreCase("movies")) {
	    		request.setDestinationDirectory(StorageUtils.moviesPath.toLowerCase(Locale.US));
	    		File file = new File(
		    			StorageUtils.moviesPath + AppUtils.getFileName(rootLink));
		    	Uri fileUri = Uri.fromFile(file);
		    	request.setDestinationUri(fileUri);
	    	} else {
	    		request.setDestinationDirectory(StorageUtils.miscPath.toLowerCase(Locale.US));
	    		File file = new File(
		    			StorageUtils.miscPath + AppUtils.getFileName(rootLink));
		    	Uri fileUri = Uri.fromFile(file);
		    	request.setDestinationUri(fileUri);
	    	}
		}
		
		@Override
		public final void onItemUninstall(String clickedStore, ContentItemInfo item) {
			EasyTracker.getTracker().sendEvent("UI-action", "DownloadAtList",
					item.getTitle() + " in " + item.getApplicationType() + " store"
					, 1L);
			this.clickedStore = clickedStore;
			isVideo = false;
			if (AppUtils.isLoggedIn(getActivity())) {
				selectedItem = item;
		   		progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
		   		userToken = AppUtils.getAccessToken(getActivity());
		   		tasks.markAsRead(userToken, item.getApplicationId(), topList);
			} else {
				new AppDialogs(context).showConfirm(
						R.string.must_login, 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								case DialogInterface.BUTTON_POSITIVE:
									Intent intent = new Intent(getActivity(), LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									break;
								default:
									break;
								}
							}
							
						});
			}
		}
		
		@Override
		public final void onCategoryClick(final String category) {
			
		}
		
		@Override
		public final void onItemClick2(ContentItemInfo item) {
			clickedStore = "movies";
			if (AppUtils.isLoggedIn(getActivity())) {
				isVideo = true;
				selectedItem = item;
		   		progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
		   		userToken = AppUtils.getAccessToken(getActivity());
		   		tasks.markAsRead(userToken, item.getApplicationId(), topList);
			} else {
				new AppDialogs(context).showConfirm(
						R.string.must_login, 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								case DialogInterface.BUTTON_POSITIVE:
									Intent intent = new Intent(getActivity(), LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									break;
								default:
									break;
								}
							}
							
						});
			}
		}
		
		/**
		 * Closes any loading dialog before the label check, so a version list for another list
		 * also closes this one. With any count other than one, including zero, a picker lists the
		 * versions from last to first: for 3 versions it adds indices 2, 1 and 0.
		 */
		public final void onEventMainThread(final HomeDataHolders.VersionListHolder event) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (event.getLabel().equalsIgnoreCase(topList)) {
				if (event.getVersions().size() != 1) {
					ActionListDialog actionListDialog = new ActionListDialog(context);
					actionListDialog.setTitle(getResources().getString(R.string.choose_episode));
					for (int i = event.getVersions().size() - 1; i >= 0; i--) {
						actionListDialog.addChoice(
								event.getVersions().get(i).getId(), 
								event.getVersions().get(i).getName(),
								"",
								event.getVersions().get(i).getPrice1(),
								event.getVersions().get(i).getPrice2())
						.setIcon(getResources().getDrawable(R.drawable.ic_arrow_down));
					}
					actionListDialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {

						@Override
						public void onItemSelected(ChoiceItem choiceItem) {
							// The picked version and name are kept for the later link and video
							// steps. For books and comics the choice goes to fetchIntoView; for
							// any other store a synchronous download request is sent with the
							// picked id.
							versionId = choiceItem.getId();
							episodeName = choiceItem.getName();
							if (clickedStore.equalsIgnoreCase("books") || clickedStore.equalsIgnoreCase("comics")) {
								tasks.fetchIntoView(topList, userToken, null, choiceItem);
							} else {
								progressDialog = DialogHelper.showProgressDialog(getActivity(), R.string.loading);
								userToken = AppUtils.getAccessToken(getActivity());
								tasks.scheduleTaskSync(
										topList,
										userToken, 
										selectedItem.getApplicationId(), 
										choiceItem.getId(), 
										AppUtils.isDeviceRooted(getActivity()),
										"direct");
							}
						}
					});
					actionListDialog.show();
				} else {
					// With one version, books and comics are charged by the first non-zero price.
					// For example, price 0 and price2 50 gives a purple purchase of 50, and both
					// prices at 0 gives a free purchase; the bought flag is passed along.
					if (clickedStore.equalsIgnoreCase("books") || clickedStore.equalsIgnoreCase("comics")) {
						progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
						if (selectedItem.getPrice() != 0) {
							handlePurchase(selectedItem.getPrice(), "green", selectedItem, selectedItem.getBought());
						} else if (selectedItem.getPrice2() != 0) {
							handlePurchase(selectedItem.getPrice2(), "purple", selectedItem, selectedItem.getBought());
						} else {
							handlePurchase(0, "free", selectedItem, selectedItem.getBought());
						}
					} else {
						// Stores other than books and comics use the only version's id and send
						// the download request at once.
						versionId = event.getVersions().get(0).getId();
						progressDialog = DialogHelper.showProgressDialog(getActivity(), R.string.loading);
						userToken = AppUtils.getAccessToken(getActivity());
						tasks.scheduleTaskSync(
								topList,
								userToken, 
								selectedItem.getApplicationId(), 
								versionId, 
								AppUtils.isDeviceRooted(getActivity()),
								"direct");
					}
					versionId = event.getVersions().get(0).getId();
					progressDialog = DialogHelper.showProgressDialog(getActivity(), R.string.loading);
					userToken = AppUtils.getAccessToken(getActivity());
					tasks.scheduleTaskSync(
							topList,
							userToken, 
							selectedItem.getApplicationId(), 
							versionId, 
							AppUtils.isDeviceRooted(getActivity()),
							"direct");
				}
			}
		}
		
		/**
		 * A bought item (isPurchased 1) just submits a timed event for its id, opening a loading
		 * dialog when none exists. For green and purple purchases the balance is checked in order.
		 * A value of -1 means the balance is unknown and shows the cannot-buy message. A balance
		 * below the price offers a top-up; for example, a balance of 30 against a price of 50 asks
		 * to top up. Otherwise ConfirmBuyActivity opens with request code 0. A free item goes
		 * straight to the async download at version 0.
		 */
		private void handlePurchase(int price, String type, ContentItemInfo item, int isPurchased) {
			if (isPurchased == 1) {
				if (progressDialog == null) {
					progressDialog = DialogHelper.showProgressDialog(getActivity(), R.string.loading);
				}
				tasks.submitTimedEvent(
						"",
						AppUtils.getAccessToken(getActivity()),
						item.getApplicationId(),
						0L);
			} else if (type.equals("green")) {
				// The != -1 test keeps an unknown balance out of the top-up branch, even though -1
				// is below any positive price.
				if (greenBalance < price && greenBalance != -1) {
					new AppDialogs(context).showConfirm(R.string.lack_of_tym, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								List<String> permissions = new ArrayList<String>();
								permissions.add("user.info");
								permissions.add("user.email");
								TopupAPI.getInstance().setContext(getActivity()).topupTYM(permissions, "");
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
					});
				} else if (greenBalance == -1) {
					new AppDialogs(context).showMessageWithButton(R.string.cannot_buy_thistime, android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					Intent intent = new Intent(getActivity(), ConfirmBuyActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("buy_image", item.getAvatar());
					bundle.putString("buy_name", item.getTitle());
					bundle.putString("buy_author", item.getAuthor());
					bundle.putInt("buy_price1", item.getPrice());
					bundle.putInt("buy_price2", item.getPrice2());
					bundle.putLong("buy_version", 0L);
					// The key is spelled "veriosn_name"; the receiving screen has to read this
					// exact key.
					bundle.putString("veriosn_name", episodeName);
					bundle.putString("buy_slug", item.getApplicationId());
					
					intent.putExtras(bundle);
					
					startActivityForResult(intent, 0);
				}
			} else if (type.equals("purple")) {
				if (purpleBalance < price && purpleBalance != -1) {
					new AppDialogs(context).showConfirm(R.string.lack_of_tym, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								List<String> permissions = new ArrayList<String>();
								permissions.add("user.info");
								permissions.add("user.email");
								TopupAPI.getInstance().setContext(getActivity()).topupTYM(permissions, "");
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
					});
				} else if (purpleBalance == -1) {
					new AppDialogs(context).showMessageWithButton(R.string.cannot_buy_thistime, android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					Intent intent = new Intent(getActivity(), ConfirmBuyActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("buy_image", item.getAvatar());
					bundle.putString("buy_name", item.getTitle());
					bundle.putString("buy_author", item.getAuthor());
					bundle.putInt("buy_price1", item.getPrice());
					bundle.putInt("buy_price2", item.getPrice2());
					bundle.putLong("buy_version", 0L);
					bundle.putString("veriosn_name", episodeName);
					bundle.putString("buy_slug", item.getApplicationId());
					
					intent.putExtras(bundle);
					
					startActivityForResult(intent, 0);
				}
			} else if (type.equals("free")) {
				tasks.scheduleTaskAsync(
						topList,
						AccessTokenUtil.getInstance()
							.init(getActivity())
							.getSavedAccessToken(),
						item.getApplicationId(),
						0L,
						AppUtils.isDeviceRooted(getActivity()),
						"direct");
			}
		}
		
		@Override
		public final void onActivityResult(
				final int requestCode, 
				final int resultCode,
				final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
				AppMsg.makeText(getActivity(), R.string.buy_success, AppMsg.STYLE_INFO).show();
				String accessToken = AppUtils.getAccessToken(getActivity());
				tasks.scheduleTaskAsync(
						topList,
						accessToken,
						data.getExtras().getString("application_id"),
						data.getExtras().getLong("buy_version"),
						AppUtils.isDeviceRooted(getActivity()),
						"direct");
			}
		}
		
		/**
		 * The event's getIcon value carries the list label. A title containing "exist" opens the
		 * file-exists dialog; any other non-null title is shown as an alert. A null title shows
		 * nothing. In all three cases the entry named by getSize is removed from the download
		 * manager.
		 */
		public final void onEventMainThread(final HomeDataHolders.AppMediaHolder eventHolder) {
			if (eventHolder.getIcon().equalsIgnoreCase(topList)) {
				if (eventHolder.getTitle() != null) {
					if (eventHolder.getTitle().contains("exist")) {
						new AppDialogs(getActivity()).showFileExistsDialog(clickedStore, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEUTRAL:
									dialog.dismiss();
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// Deletes the existing file from the folder that matches
									// clickedStore; any store that is not listed uses the movies
									// folder.
									if (clickedStore.equalsIgnoreCase("home")
											|| clickedStore.equalsIgnoreCase("apps")
											|| clickedStore.equalsIgnoreCase("games")) {
										AppUtils.deleteFile(StorageUtils.appsDownloadPath + AppUtils.getFileName(eventHolder.getUrl()));
									} else if (clickedStore.equalsIgnoreCase("books")) {
										AppUtils.deleteFile(StorageUtils.ebookPath + AppUtils.getFileName(eventHolder.getUrl()));
									} else if (clickedStore.equalsIgnoreCase("comics")) {
										AppUtils.deleteFile(StorageUtils.comicPath + AppUtils.getFileName(eventHolder.getUrl()));
									} else {
										AppUtils.deleteFile(StorageUtils.moviesPath + AppUtils.getFileName(eventHolder.getUrl()));
									}
									break;
								case DialogInterface.BUTTON_POSITIVE:
									if (clickedStore.equalsIgnoreCase("home")
											|| clickedStore.equalsIgnoreCase("apps")
											|| clickedStore.equalsIgnoreCase("games")) {
										// The "_auto_install" preference, false by default,
										// chooses between the system installer and
										// AutoInstallTask, which also gets the selected item's
										// title.
										SharedPreferences sharedPreferences = getActivity().getSharedPreferences("_Pelvetia", 0);
										boolean autoInstall = sharedPreferences.getBoolean("_auto_install", false);
										if (!autoInstall) {
											AppUtils.installApk(getActivity(), StorageUtils.appsDownloadPath + AppUtils.getFileName(eventHolder.getUrl()));
										} else {
											new AutoInstallTask(getActivity()).execute(StorageUtils.appsDownloadPath + AppUtils.getFileName(eventHolder.getUrl()), selectedItem.getTitle());
										}
									} else if (clickedStore.equalsIgnoreCase("books")) {
										openEpubReader(StorageUtils.ebookPath + AppUtils.getFileName(eventHolder.getUrl()));
									} else if (clickedStore.equalsIgnoreCase("comics")) {
										openComicReader(StorageUtils.comicPath + AppUtils.getFileName(eventHolder.getUrl()));
									} else {
										// Plays the existing file from the movies folder as an
										// already purchased item, with zero prices and version.
										Intent i = new Intent(getActivity(), VideoActivity.class);
										i.putExtra("movie_url", StorageUtils.moviesPath + AppUtils.getFileName(eventHolder.getUrl()));
										i.putExtra("movie_title", AppUtils.getFileName(eventHolder.getUrl()));
										i.putExtra("movie_episode", "");
										i.putExtra("buy_price1", 0);
										i.putExtra("buy_price2", 0);
										i.putExtra("buy_version", 0);
										i.putExtra("buy_slug", "");
										i.putExtra("is_purchased", true);
										startActivity(i);
									}
									break;
								default:
									break;
								}
							}
						});
					} else {
						AppMsg.makeText(getActivity(), eventHolder.getTitle(), AppMsg.STYLE_ALERT).show();
					}
				}
				downloadManager.removeDownload(eventHolder.getSize());
			}
		}
		
		/**
		 * When AppUtils reports that a reader can open the file, it is sent as
		 * application/epub+zip. Otherwise a confirm dialog offers a reader list, and picking the
		 * entry submits a timed event with that reader's identifier.
		 */
		public final void openEpubReader(String downloadPathString) {
			  if (AppUtils.canOpenEpubFile(context, downloadPathString)) {
			     Intent intent = new Intent(Intent.ACTION_VIEW);
			     intent.setDataAndType(Uri.fromFile(new File(downloadPathString)),"application/epub+zip");
			     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     startActivity(intent);
			 } else {
			     new AppDialogs(context).showConfirm(R.string.no_ebook_reader, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which != DialogInterface.BUTTON_POSITIVE) return;
						new AppDialogs(getActivity()).showChoiceDialog(R.string.choose_book_reader_app, 
								new String[] {
									"Cool Reader"},
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										userToken = AppUtils.getAccessToken(getActivity());
										tasks.submitTimedEvent(
												topList,
												userToken,
												"cooldreader",
												0L);
									}
									
								});
					}
				});
			 }
		}
		
		/**
		 * Same flow as openEpubReader, using the application/x-acv type and the comic reader
		 * identifier.
		 */
		private void openComicReader(String downloadPathString) {
			if (AppUtils.canOpenComicFile(getActivity(), downloadPathString)) {
			     Intent intent = new Intent(Intent.ACTION_VIEW);
			     intent.setDataAndType(Uri.fromFile(new File(downloadPathString)),"application/x-acv");
			     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     startActivity(intent);
			 } else {
			     new AppDialogs(getActivity()).showConfirm(R.string.no_comic_reader, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which != DialogInterface.BUTTON_POSITIVE) return;
						new AppDialogs(getActivity()).showChoiceDialog(R.string.choose_book_reader_app, 
								new String[] {
									"Droid Comic Viewer"},
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										userToken = AppUtils.getAccessToken(getActivity());
										tasks.submitTimedEvent(
												topList,
												userToken,
												"droiddcomicdviewer",
												0L);
									}
								});
					}
				});
			 }
		}

	 /**
	  * Click handler for one banner. It opens the banner slug the way onItemClick opens an
	  * application id, but with the referer "ads" and the previous screen taken as store/topList.
	  */
	 private final class BannerClickListener implements View.OnClickListener {
		 private BannerItem banner;
		 
		 private BannerClickListener(BannerItem banner_) {
			 this.banner = banner_;
		 }
		 
		 @Override
         public final void onClick(final View view) {
			 	EasyTracker.getTracker().sendEvent("UI-action", "ViewDetails",
		    			"ClickListBanner " + banner.getName(), 1L);
				if (banner.getSlug().startsWith("market") || banner.getSlug().startsWith("http")) {
					try {
						Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getSlug()));
						startActivity(intentMarket);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					Intent intent = new Intent(getActivity(),
							ItemBrokerActivity.class);
					intent.putExtra("_prev_scr", storeName + "/" + topList);
					intent.putExtra("application_id", banner.getSlug());
					intent.putExtra("_key_referer", "ads");
					intent.putExtra("_store_", getArguments().getString("_store_"));
					startActivity(intent);
				}
         }
         
	 }
}
