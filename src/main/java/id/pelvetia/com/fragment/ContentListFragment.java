/*
 * Shows one paged ranking list (top new, top download, top paid or hot) for one store, chosen by
 * the "_top_" and "_store_" arguments read in setup. Requests go out through BackgroundTasks, and
 * results come back as EventBus events to the onEventMainThread handlers while the fragment is
 * resumed. Most handlers act only when a label in the event matches topCategory, so each instance
 * on the shared default bus picks out its own results. A tap or adapter action stores the chosen
 * item in selectedItem, and later version, price, gift and link events carry the flow on through
 * purchaseItem, ConfirmBuyActivity or queued downloads. A package broadcast receiver keeps the
 * installed flag of listed items in step with the device.
 */
package id.pelvetia.com.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

import id.pelvetia.com.AppStoreVnApplication;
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
import id.pelvetia.com.event.HomeDataHolders.AppMediaHolder;
import id.pelvetia.com.event.HomeDataHolders.BannerListKeyHolder;
import id.pelvetia.com.event.HomeDataHolders.BoughtVersionPriceHolder;
import id.pelvetia.com.event.HomeDataHolders.CodeMessageHolder;
import id.pelvetia.com.event.HomeDataHolders.ContentItemListTitleHolder;
import id.pelvetia.com.event.HomeDataHolders.DownloadNamedLinkHolder;
import id.pelvetia.com.event.HomeDataHolders.ErrorMessageHolder;
import id.pelvetia.com.event.HomeDataHolders.GiftboxConfirmedHolder;
import id.pelvetia.com.event.HomeDataHolders.GiftboxHolder;
import id.pelvetia.com.event.HomeDataHolders.ListEndHolder;
import id.pelvetia.com.event.HomeDataHolders.NamedTimestampHolder;
import id.pelvetia.com.event.HomeDataHolders.NoContentHolder;
import id.pelvetia.com.event.HomeDataHolders.StringPairHolder;
import id.pelvetia.com.event.HomeDataHolders.UserInfoHolder;
import id.pelvetia.com.event.HomeDataHolders.VersionListHolder;
import id.pelvetia.com.event.HomeDataHolders.VersionPriceHolder;
import id.pelvetia.com.http.AutoInstallTask;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.BannerItem;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.DownloadLaterItem;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.model.GiftSetting;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;
import id.pelvetia.com.view.LoadMoreListView;
import id.pelvetia.com.view.MediumAdImageView;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Listens for three things: row taps, per-row actions from ContentAdapter, and the load-more
 * trigger that LoadMoreListView fires when the user scrolls to the end of the list.
 */
public final class ContentListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, ContentActionListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Bundle key for topCategory. onSaveInstanceState writes only the category, so list contents
     * and paging offsets are not part of the saved state.
     */
    private final String savedStateKey = "Fragment:List";
    private AQuery aQuery;
    private View bannerView;
    private LoadMoreListView listView;
    private ContentAdapter adapter;
    /**
     * One list is shared by the adapter and PackageChangeReceiver. Items are appended to it here
     * and are not replaced, so a new adapter built on it keeps the rows already loaded.
     */
    private List<ContentItemInfo> contentItems;

    private MediumAdImageView bannerImage1;
    private MediumAdImageView bannerImage2;

    private EventBus eventBus;

    private ProgressDialog progressDialog;
    /**
     * Each category has its own paging offset. onLoadMore adds 20 to the offset that matches
     * topCategory before it fetches, so the first load uses 0 and the following pages use 20, 40,
     * 60 and so on.
     */
    private int topNewOffset = 0;
    private int topDownloadOffset = 0;
    private int topPaidOffset = 0;
    private int hotAppOffset = 0;

    /**
     * Set in fetchPage once a category is known. loadListing does nothing while it is true.
     */
    private boolean loading = false;

    private DownloadManager downloadManager;

    /**
     * Decides in the DownloadNamedLinkHolder handler whether the returned link is played in
     * VideoActivity or queued as file downloads. Only onItemClick2 sets it to true; the install
     * and uninstall actions set it back to false.
     */
    private boolean isVideo = false;
    private String storeName;
    /**
     * Store slug of the latest action. It chooses the download folder in prepareDownload and the
     * branches taken in the version and media handlers.
     */
    private String storeType;
    private String countryCode;
    /**
     * Name of the episode last picked in the version dialog. It is passed on to VideoActivity and
     * ConfirmBuyActivity, and stays "" until a pick is made.
     */
    private String episodeVersionName = "";

    /**
     * Balances taken from UserInfoHolder. The value -1 means none has arrived yet, and
     * purchaseItem then shows the cannot-buy message instead of comparing against the price.
     */
    private int greenTym = -1;
    private int purpleTym = -1;

    /**
     * Version id picked from a version list. It is sent to VideoActivity as "buy_version".
     */
    private int versionId = 0;

    /**
     * sessionToken is re-read from AppUtils before most requests. topCategory is the list title
     * that incoming events are matched against.
     */
    String sessionToken, topCategory;

    BackgroundTasks backgroundTasks;

    private PackageChangeReceiver packageReceiver;

    /**
     * Item of the action in progress. The gift, version, price, link and media handlers read it,
     * so those events rely on an earlier tap or action having set it.
     */
    private ContentItemInfo selectedItem;

    /**
     * Read from the "system_pre" preferences in setup. When true, onItemInstall takes the gift or
     * purchase path whatever the device country.
     */
    private boolean giftEnabled = false;
    /**
     * Holds the confirm handler of the gift dialog shown most recently.
     */
    private DialogInterface.OnClickListener pendingClickListener;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(savedStateKey, topCategory);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved category replaces the value from the arguments only when the fragment is being
        // recreated.
        if (savedInstanceState != null) {
            topCategory = savedInstanceState.getString(savedStateKey);
        }
        // setup creates these helpers in the same lazy way. Whichever runs first builds them and
        // the later checks keep the existing objects.
        if (backgroundTasks == null)
            backgroundTasks = new BackgroundTasks(getActivity());

        if (eventBus == null)
            eventBus = EventBus.getDefault();

        if (contentItems == null)
            contentItems = new ArrayList<ContentItemInfo>();

        // A new adapter is built each time, but it wraps the same contentItems list, so rows
        // loaded before a view rebuild are shown again.
        adapter = new ContentAdapter(getActivity(), contentItems);
        adapter.setStore(storeName);
        adapter.setActionListener(this);

        // Uses the AQuery bound to rootView in onCreateView. Fragments run onCreateView before
        // onActivityCreated, so the list view exists by this point.
        aQuery.id(listView).adapter(adapter).itemClicked(this);
    }

    private void loadToken() {
        String token = AppUtils.getAccessToken(getActivity());

        if (backgroundTasks == null)
            backgroundTasks = new BackgroundTasks(getActivity());

        if (eventBus == null)
            eventBus = EventBus.getDefault();

        if (contentItems == null)
            contentItems = new ArrayList<ContentItemInfo>();

        if (token != "YOUR_DEFAULT_ACCESS_TOKEN")
            backgroundTasks.requestLanguage(token);
    }

    /**
     * Balances are taken from any user info event without a category check, so every instance on
     * the bus updates its own copies.
     */
    public void onEventMainThread(UserInfoHolder event) {
        greenTym = event.getUser().getGreenTym();
        purpleTym = event.getUser().getPurpleTym();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The bus is registered in onResume and unregistered in onPause, so events posted while
        // the fragment is paused do not reach these handlers.
        eventBus.register(this);

    }

    @Override
    public final void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    /**
     * Fetches the first page and records the search under a category derived from the store name.
     * For example, "books" gives "ebook_android", "movies" gives "film_android", and "apps" or any
     * other name keeps "android".
     */
    public final void loadListing() {
        if (!loading) {
            fetchPage(0);
            if (storeName != null) {
                String category = "android";
                if (storeName.equalsIgnoreCase("books"))
                    category = "ebook_android";
                else if (storeName.equalsIgnoreCase("comics"))
                    category = "comic_android";
                else if (storeName.equalsIgnoreCase("movies"))
                    category = "film_android";

                backgroundTasks.recordSearch(sessionToken, category, topCategory);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. bannerView is later added to the list as its header.
        rootView = inflater.inflate(R.layout.layout_listing, null);
        bannerView = inflater.inflate(R.layout.layout_text_banner, null);

        bannerImage1 = (MediumAdImageView) bannerView.findViewById(R.id.text_banner1);
        bannerImage2 = (MediumAdImageView) bannerView.findViewById(R.id.text_banner2);

        aQuery = new AQuery(rootView);

        // Copies the SDK's saved token into the application object when it is non-empty, and
        // otherwise stores a fixed default string.
        if (AccessTokenUtil.getInstance().init(getActivity()).getSavedAccessToken() != null
                && !AccessTokenUtil.getInstance().init(getActivity()).getSavedAccessToken().equals("")) {
            ((AppStoreVnApplication) getActivity().getApplication()).setAccessToken(
                    AccessTokenUtil.getInstance().init(getActivity()).getSavedAccessToken());
        } else {
            ((AppStoreVnApplication) getActivity().getApplication()).setAccessToken("YOUR_DEFAULT_ACCESS_TOKEN");
        }

        listView = (LoadMoreListView) rootView.findViewById(R.id.list_content);
        listView.setLoadMoreListener(this);
        // The banner row is added as a header that cannot be selected. onItemClick reads rows
        // through getItemAtPosition, which takes the header into account when it resolves a
        // position.
        listView.addHeaderView(bannerView, null, false);

        // Starting state: the progress spinner shows and the retry button stays hidden until the
        // first list, error or empty event arrives.
        aQuery.id(R.id.btn_retry).gone();
        aQuery.id(R.id.progress).visible();

        return rootView;
    }

    /**
     * Picks the fetcher whose string resource matches topCategory, ignoring case, and passes the
     * offset on. A null category sends nothing and leaves the loading flag unchanged.
     */
    private void fetchPage(int offset) {
        sessionToken = AppUtils.getAccessToken(getActivity());
        if (topCategory != null) {
            loading = true;

            if (topCategory.equalsIgnoreCase(getActivity().getResources().getString(
                    R.string.top_new).toUpperCase(Locale.US))) {
                fetchTopNew(sessionToken, storeName, offset);

            } else if (topCategory.equalsIgnoreCase(getActivity().getResources()
                    .getString(R.string.top_download).toUpperCase(Locale.US))) {
                fetchTopDownload(sessionToken, storeName, offset);

            } else if (topCategory.equalsIgnoreCase(getActivity().getResources().getString(
                    R.string.top_paid).toUpperCase(Locale.US))) {
                fetchTopPaid(sessionToken, storeName, offset);

            } else if (topCategory.equalsIgnoreCase(getActivity().getResources().getString(
                    R.string.hot_app).toUpperCase(Locale.US))) {
                fetchHotApp(sessionToken, storeName, offset);

            }
        }
    }

    private void reloadList() {
        if (storeName != null) {
            String category = "android";
            if (storeName.equalsIgnoreCase("books"))
                category = "ebook_android";
            else if (storeName.equalsIgnoreCase("comics"))
                category = "comic_android";
            else if (storeName.equalsIgnoreCase("movies"))
                category = "film_android";

            backgroundTasks.recordSearch(sessionToken, category, topCategory);
        }
    }

    /**
     * Maps the store slug to a category and block pair: apps gives (2, 0), games (2, 2), movies
     * (6, 0), books (4, 0) and comics (5, 0). Any other slug keeps the defaults (2, 0), the same
     * as apps. The four fetch methods use this same table and differ only in the string resource
     * passed to reportEvent.
     */
    private void fetchHotApp(String token, String slug, int offset) {
        int category = 2;
        int block = 0;
        if (slug.equalsIgnoreCase("apps")) {
            block = 0;
            category = 2;
        } else if (slug.equalsIgnoreCase("games")) {
            block = 2;
            category = 2;
        } else if (slug.equalsIgnoreCase("movies")) {
            category = 6;
            block = 0;
        } else if (slug.equalsIgnoreCase("books")) {
            category = 4;
            block = 0;
        } else if (slug.equalsIgnoreCase("comics")) {
            category = 5;
            block = 0;
        }

        backgroundTasks.reportEvent(getResources().getString(R.string.hot_app), block, token, category, offset);
    }

    /**
     * Same slug mapping as fetchHotApp, reported under the top paid label.
     */
    private void fetchTopPaid(final String token, final String slug, int offset) {
        int category = 2;
        int block = 0;
        if (slug.equalsIgnoreCase("apps")) {
            block = 0;
            category = 2;
        } else if (slug.equalsIgnoreCase("games")) {
            block = 2;
            category = 2;
        } else if (slug.equalsIgnoreCase("movies")) {
            category = 6;
            block = 0;
        } else if (slug.equalsIgnoreCase("books")) {
            category = 4;
            block = 0;
        } else if (slug.equalsIgnoreCase("comics")) {
            category = 5;
            block = 0;
        }

        backgroundTasks.reportEvent(getResources().getString(R.string.top_paid), block, token, category, offset);
    }

    /**
     * Same slug mapping as fetchHotApp, reported under the top download label.
     */
    private void fetchTopDownload(String token, String slug, int offset) {
        int category = 2;
        int block = 0;
        if (slug.equalsIgnoreCase("apps")) {
            block = 0;
            category = 2;
        } else if (slug.equalsIgnoreCase("games")) {
            block = 2;
            category = 2;
        } else if (slug.equalsIgnoreCase("movies")) {
            category = 6;
            block = 0;
        } else if (slug.equalsIgnoreCase("books")) {
            category = 4;
            block = 0;
        } else if (slug.equalsIgnoreCase("comics")) {
            category = 5;
            block = 0;
        }

        backgroundTasks.reportEvent(getResources().getString(R.string.top_download), block, token, category, offset);
    }

    /**
     * Same slug mapping as fetchHotApp, reported under the top new label.
     */
    private void fetchTopNew(String token, String slug, int offset) {
        int category = 2;
        int block = 0;
        if (slug.equalsIgnoreCase("apps")) {
            block = 0;
            category = 2;
        } else if (slug.equalsIgnoreCase("games")) {
            block = 2;
            category = 2;
        } else if (slug.equalsIgnoreCase("movies")) {
            category = 6;
            block = 0;
        } else if (slug.equalsIgnoreCase("books")) {
            category = 4;
            block = 0;
        } else if (slug.equalsIgnoreCase("comics")) {
            category = 5;
            block = 0;
        }

        backgroundTasks.reportEvent(getResources().getString(R.string.top_new), block, token, category, offset);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that setup registered on the same context.
        context.unregisterReceiver(packageReceiver);
    }

    /**
     * A page of items for this category: the list is shown, the retry button, spinner and empty
     * text are hidden, the items are appended, and finishLoading tells the list that the page has
     * arrived.
     */
    public void onEventMainThread(ContentItemListTitleHolder event) {
        if (event.getTitle().equalsIgnoreCase(topCategory)) {
            aQuery.id(listView).visible();
            aQuery.id(R.id.btn_retry).gone();
            aQuery.id(R.id.progress).gone();
            aQuery.id(R.id.text_no_content).gone();

            for (ContentItemInfo item : event.getItems()) {
                contentItems.add(item);
            }

            adapter.notifyDataSetChanged();
            listView.finishLoading();
        }
    }

    /**
     * Error results for this category. Code 2 is handled like the end of the list, with no error
     * UI; any other code hides the list and shows the retry button and the error message.
     */
    public void onEventMainThread(CodeMessageHolder event) {
        if (event.getMessage().equalsIgnoreCase(topCategory)
                && event.getCode() != 2) {
            aQuery.id(listView).gone();

            aQuery.id(R.id.btn_retry)
                    .visible()
                    .clicked(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Retrying puts the load-more listener back, shows the spinner again
                            // and requests offset 0.
                            aQuery.id(listView).gone();
                            listView.setLoadMoreListener(ContentListFragment.this);

                            aQuery.id(R.id.btn_retry).gone();
                            aQuery.id(R.id.progress).visible();
                            aQuery.id(R.id.text_no_content).gone();
                            fetchPage(0);
                        }
                    });

            aQuery.id(R.id.progress).gone();
            // The activity is set on ErrorMessenger before showError, so the message is shown on
            // this screen.
            ErrorMessenger.getInstance();
            ErrorMessenger.setActivity(getActivity());
            ErrorMessenger.showError(event.getCode());

            // With no listener, scrolling to the bottom no longer calls onLoadMore until a retry
            // attaches it again.
            listView.setLoadMoreListener(null);
        } else if (event.getMessage().equalsIgnoreCase(topCategory)
                && event.getCode() == 2) {
            // Code 2 only stops paging; the rows already shown stay visible.
            listView.finishLoading();
            listView.setLoadMoreListener(null);
        }
    }

    /**
     * The category has no content: only the empty-content text stays visible.
     */
    public void onEventMainThread(NoContentHolder event) {
        if (event.getValue().equalsIgnoreCase(topCategory)) {
            aQuery.id(listView).gone();
            aQuery.id(R.id.btn_retry).gone();
            aQuery.id(R.id.progress).gone();
            aQuery.id(R.id.text_no_content).visible();
        }
    }

    /**
     * The server has no more pages. With the listener removed, scrolling no longer triggers
     * onLoadMore.
     */
    public void onEventMainThread(ListEndHolder event) {
        if (event.getValue().equalsIgnoreCase(topCategory)) {
            listView.finishLoading();
            listView.setLoadMoreListener(null);
        }
    }

    /**
     * Fills the two header banners. The page slug comes from the category: "Hot" gives "tophot",
     * "Newest" gives "topnew" and any other category gives "topdownload". Banners for that page or
     * for "alltop" are kept.
     */
    public void onEventMainThread(BannerListKeyHolder event) {
        if (event.getKey().equalsIgnoreCase(topCategory)) {

            String slug = "";

            if (topCategory.equalsIgnoreCase("Hot")) {
                slug = "tophot";
            } else if (topCategory.equalsIgnoreCase("Newest")) {
                slug = "topnew";
            } else {
                slug = "topdownload";
            }

            List<BannerItem> items = event.getBanners();
            List<BannerItem> validItems = new ArrayList<BannerItem>();

            for (int i = 0; i < items.size(); i++) {
                BannerItem item = items.get(i);

                if (item.page.equalsIgnoreCase(slug)
                        || item.page.equalsIgnoreCase("alltop")) {
                    validItems.add(item);
                }
            }

            // If no banner matches, both banner slots are left as they were inflated.
            if (validItems.size() > 0) {
                aQuery.id(bannerImage1).visible();
                aQuery.id(bannerImage2).visible();

                AQuery bannerView2 = new AQuery(bannerView);
                BannerItem item1, item2;

                // The second slot takes the banner after the random pick, or the one before it
                // when the pick is the last. For example, with three banners, index 2 pairs with
                // index 1 and index 0 pairs with index 1.
                int index = new Random().nextInt(validItems.size());
                item1 = validItems.get(index);

                if (validItems.size() == 1) {
                    // only one banner available, show it in both slots
                    item2 = item1;
                } else if (index == validItems.size() - 1) {
                    item2 = validItems.get(index - 1);
                } else {
                    item2 = validItems.get(index + 1);
                }

                // AQuery loads each image with the memory cache off and the file cache on. Each
                // click listener holds its own banner.
                bannerView2.id(bannerImage1).image(item1.getImages(), false, true, 0, 0, null, -2).clicked(new BannerClickListener(item1));
                bannerView2.id(bannerImage2).image(item2.getImages(), false, true, 0, 0, null, -2).clicked(new BannerClickListener(item2));
            }
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, View v,
                                  int position, long id) {
        // getItemAtPosition goes through the header-wrapped adapter. The header row has no item,
        // which is why the null check is there.
        ContentItemInfo item = (ContentItemInfo) parent.getItemAtPosition(position);

        if (item == null) {
            Log.e("null", "null");
        } else {
            EasyTracker.getTracker()
                    .sendEvent("UI-action", "ViewDetails", item.getTitle(), (long) 1);

            // Application ids that start with "market" or "http" are opened as links by whatever
            // app handles them. If no app can handle them, the tap is dropped without a message.
            if (item.getApplicationId().startsWith("market") || item.getApplicationId().startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getApplicationId()));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {

                }
            } else {
                // Other items open ItemBrokerActivity with the previous screen given as
                // "store/category", the referer "direct", and the store name from the arguments.
                Intent intent = new Intent(getActivity(), ItemBrokerActivity.class);
                intent.putExtra("_prev_scr", storeName + "/" + topCategory);
                intent.putExtra("application_id", item.getApplicationId());
                intent.putExtra("package_id", item.getPackageName());
                intent.putExtra("_key_referer", "direct");
                intent.putExtra("_store_", getArguments().getString("_store_"));
                startActivity(intent);
            }
        }
    }

    @Override
    public final void onLoadMore() {
        // Only the offset of the current category moves. For example, the first scroll on top paid
        // moves topPaidOffset from 0 to 20 and requests that page.
        if (topCategory.equalsIgnoreCase(getResources().getString(R.string.top_new).toUpperCase(Locale.US))) {
            topNewOffset += 20;
            fetchPage(topNewOffset);
        } else if (topCategory.equalsIgnoreCase(getResources().getString(R.string.top_download).toUpperCase(Locale.US))) {
            topDownloadOffset += 20;
            fetchPage(topDownloadOffset);
        } else if (topCategory.equalsIgnoreCase(getResources().getString(R.string.top_paid).toUpperCase(Locale.US))) {
            topPaidOffset += 20;
            fetchPage(topPaidOffset);
        } else if (topCategory.equalsIgnoreCase(getResources().getString(R.string.hot_app).toUpperCase(Locale.US))) {
            hotAppOffset += 20;
            fetchPage(hotAppOffset);
        }
    }

    /**
     * Reads the category and store from the arguments, prepares the shared helpers, registers the
     * package receiver, and starts the download machinery.
     */
    @Override
    protected final void setup() {
        EasyTracker.getInstance()
                .setContext(context);
        EasyTracker.getTracker().sendView("Pelvetia Home");

        topCategory = getArguments().getString("_top_");
        storeName = getArguments().getString("_store_");

        if (backgroundTasks == null)
            backgroundTasks = new BackgroundTasks(getActivity());

        if (eventBus == null)
            eventBus = EventBus.getDefault();

        if (contentItems == null)
            contentItems = new ArrayList<ContentItemInfo>();

        SharedPreferences preferences = getActivity().getSharedPreferences(
                "system_pre", Context.MODE_PRIVATE);
        // Gift flag read from the preferences, false when the key is absent.
        giftEnabled = preferences.getBoolean("_enac", false);

        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry "package:" data URIs. The filter only matches
        // them once this data scheme is declared.
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);

        // Built on the content resolver and the package name, and initialized here before any
        // enqueue or removeDownload call in this class.
        downloadManager = new DownloadManager(context.getContentResolver(),
                context.getPackageName());
        downloadManager.initialize();

        // Starts DownloadService when the fragment is set up.
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        getActivity().startService(intent);

    }

    private void startDownloadService() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        getActivity().startService(intent);
    }

    @Override
    protected final void startLoading() {

    }

    private boolean isLoggedIn() {
        return AppUtils.isLoggedIn(getActivity());
    }

    /**
     * Shows the progress dialog and sends a free purchase with version 0. With isConfirmed 1,
     * purchaseItem only makes sure a dialog exists; with 0, its free branch schedules the async
     * task.
     */
    private void startPurchase(ContentItemInfo item, int isConfirmed) {
        progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
        int currencyId = 0;
        String currency = "free";
        purchaseItem(currencyId, currency, item, 0, isConfirmed);
    }

    /**
     * Handles the gift box for selectedItem. A stored setting already marked as received goes
     * straight to startPurchase. Otherwise a new setting is prepared and a gift dialog is shown,
     * and confirming it starts the purchase and then stores the setting if none exists for that
     * slug.
     */
    public void onEventMainThread(GiftboxHolder event) {
        // gift box
        final DatabaseHelper2 db = new DatabaseHelper2(context);
        final AppDialogs appDialogs = new AppDialogs(context);
        GiftSetting setting = db.getSettingBySlug(selectedItem.getApplicationId());

        if (setting != null && setting.getReceived() == 1) {
            // has received
            startPurchase(selectedItem, 1);
        } else {
            // Zero days means the setting gets no time to receive and the dialog uses the message
            // without a day count. A positive count sets a future timestamp that many days ahead
            // and is shown in the message.
            if (selectedItem.getGiftboxDaysToGet() == 0) {
                final GiftSetting newSetting = new GiftSetting();
                newSetting.setReceived(0);
                newSetting.setDays(0);
                newSetting.setName(selectedItem.getPackageName());
                newSetting.setSlug(selectedItem.getApplicationId());
                newSetting.setAppName(selectedItem.getTitle());
                newSetting.setPicture(selectedItem.getAvatar());

                pendingClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPurchase(selectedItem, 1);
                        db.insertPackageIfAbsent(newSetting);
                    }
                };

                appDialogs.showGiftDialog(R.string.gift_message,
                        0, pendingClickListener);
            } else {
                final GiftSetting newSetting = new GiftSetting();
                newSetting.setReceived(0);
                newSetting.setDays(selectedItem.getGiftboxDaysToGet());
                newSetting.setName(selectedItem.getPackageName());
                newSetting.setSlug(selectedItem.getApplicationId());
                newSetting.setAppName(selectedItem.getTitle());
                newSetting.setPicture(selectedItem.getAvatar());
                newSetting.setTimeToReceive(AppUtils.getFutureTimestamp(selectedItem.getGiftboxDaysToGet()));

                pendingClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPurchase(selectedItem, 1);
                        db.insertPackageIfAbsent(newSetting);
                    }
                };

                appDialogs.showGiftDialog(R.string.gift_message_days,
                        selectedItem.getGiftboxDaysToGet(), pendingClickListener);
            }
        }
    }

    /**
     * Confirmed gift: the purchase goes on with isConfirmed 1.
     */
    public void onEventMainThread(GiftboxConfirmedHolder event) {
        startPurchase(selectedItem, 1);
    }

    /**
     * Install action from a row. The item and store slug are kept for the events that follow.
     */
    @Override
    public final void onItemInstall(String slug, ContentItemInfo item) {
        EasyTracker.getTracker().sendEvent("Download", "DownloadAtList",
                item.getTitle() + " in " + item.getApplicationType() + " store", (long) 1);

        storeType = slug;
        selectedItem = item;
        isVideo = false;

        countryCode = AppUtils.getCountryCode(context);

        // Items go through the gift or purchase path when the gift flag is on or the device
        // country code is one of the three listed. Otherwise the item's root link is opened
        // directly, and an alert is shown when the item has no root link.
        if (giftEnabled || countryCode.equalsIgnoreCase("vn") || countryCode.equalsIgnoreCase("id")
                || countryCode.equalsIgnoreCase("my")) {

            // Items flagged as gift boxes first save a setting through BackgroundTasks; other
            // items go straight to a free purchase.
            if (selectedItem.getGiftbox() == 1) {
                backgroundTasks.saveSetting(sessionToken, selectedItem.getApplicationId());
            } else {
                startPurchase(selectedItem, 0);
            }
        } else {
            if (item.getRootLink() != null && !item.getRootLink().equals("")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(item.getRootLink()));
                startActivity(intent);
            } else {
                AppMsg.makeText(getActivity(), "This item has no link currently", AppMsg.STYLE_ALERT).show();
            }
        }
    }

    /**
     * Despite the name, this saves the item to the download-later list. The store type maps to a
     * category: home, apps and games give "android", books "ebook", comics "comic", and anything
     * else "film".
     */
    @Override
    public final void onItemUpdate(String type, ContentItemInfo info) {
        storeType = type;
        String category = "film";
        if (type.equalsIgnoreCase("home") || type.equalsIgnoreCase("apps") || type.equalsIgnoreCase("games")) {
            category = "android";
        } else if (type.equalsIgnoreCase("books")) {
            category = "ebook";
        } else if (type.equalsIgnoreCase("comics")) {
            category = "comic";
        }

        final DatabaseHelper2 db2 = new DatabaseHelper2(context);
        DownloadLaterItem item = new DownloadLaterItem(info.getAvatar(), info.getTitle(),
                info.getAuthor(), info.getApplicationId());
        item.setPrice1(info.getPrice());
        item.setPrice2(info.getPrice2());
        item.setPackageName(info.getPackageName());
        item.setType(category);

        // A false result from addDownloadLaterItem is reported with the item-exists toast, and a
        // true result with the saved toast.
        if (db2.addDownloadLaterItem(item)) {
            Toast.makeText(context, String.format(getResources().getString(R.string.saved), info.getTitle()), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, String.format(getResources().getString(R.string.item_exist), info.getTitle()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules an async task for the named item at the event's timestamp, passing the device's
     * rooted state and the referer "direct".
     */
    public void onEventMainThread(NamedTimestampHolder event) {
        if (event.getLabel().equalsIgnoreCase(topCategory)) {
            String accessToken = AppUtils.getAccessToken(getActivity());
            backgroundTasks.scheduleTaskAsync(topCategory, accessToken, event.getName(),
                    event.getTimestamp(), AppUtils.isDeviceRooted(getActivity()), "direct");
        }
    }

    /**
     * The second string is the category label and the first is the text shown. Any open progress
     * dialog is closed first.
     */
    public void onEventMainThread(StringPairHolder event) {
        if (event.getSecond().equalsIgnoreCase(topCategory)) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            AppMsg.makeText(getActivity(), event.getFirst(), AppMsg.STYLE_ALERT).show();
        }
    }

    private void downloadSelected() {
        if (selectedItem.getGiftbox() == 1) {
            backgroundTasks.saveSetting(sessionToken, selectedItem.getApplicationId());
        } else {
            startPurchase(selectedItem, 0);
        }
    }

    /**
     * A download link has arrived; the event's url field holds the category label matched here. If
     * the item needs an attached app, that request is sent first.
     */
    public void onEventMainThread(DownloadNamedLinkHolder event) {
        if (event.getUrl().equalsIgnoreCase(topCategory)) {
            if (progressDialog != null)
                progressDialog.dismiss();

            if (selectedItem.getInstallAttachApplication() == 1) {
                sessionToken = AppUtils.getAccessToken(getActivity());
                backgroundTasks.requestAttachedApp(sessionToken, selectedItem.getAttachApplicationSlug());
            }

            // Video mode streams the link in VideoActivity with the price, version and bought
            // state, so no file is queued.
            if (isVideo) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("movie_url", event.getLink().getDownload());
                intent.putExtra("movie_title", selectedItem.getTitle());
                intent.putExtra("movie_episode", episodeVersionName);
                intent.putExtra("buy_price1", selectedItem.getPrice());
                intent.putExtra("buy_price2", selectedItem.getPrice2());
                intent.putExtra("buy_version", versionId);
                intent.putExtra("buy_slug", selectedItem.getApplicationId());
                intent.putExtra("is_purchased", selectedItem.getBought() == 1);
                startActivity(intent);
            } else {
                DownloadLink link = event.getLink();

                // When the link's name equals the selected item's id, it is the item itself: it is
                // titled from the item and filed by storeType. Any other name is treated as a
                // separate app, titled with that name and filed in the apps folder.
                if (event.getName().equalsIgnoreCase(selectedItem.getApplicationId())) {
                    String url = link.getDownload();
                    // Spaces are encoded as %20 only for the request URI. The raw URL is still
                    // what gives the local file name.
                    Uri rootUri = Uri.parse(url.replace(" ", "%20"));
                    DownloadRequest rootRequest = new DownloadRequest(rootUri);
                    rootRequest.setTitle(selectedItem.getTitle());
                    rootRequest.setDescription(selectedItem.getAvatar());

                    prepareDownload(rootRequest, url, storeType);

                    downloadManager.enqueue(rootRequest);
                } else {
                    String url = link.getDownload();
                    Uri rootUri = Uri.parse(url.replace(" ", "%20"));
                    DownloadRequest rootRequest = new DownloadRequest(rootUri);
                    rootRequest.setTitle(event.getName());
                    rootRequest.setDescription("");

                    prepareDownload(rootRequest, url, "apps");

                    downloadManager.enqueue(rootRequest);
                }

                List<String> extraLinks = link.getExtraDownloads();
                // Extra files are queued only when the first entry is non-empty. Names ending in
                // "obb" go to a folder named after the package under the obb path, which is
                // created if missing; all others go to the apps folder.
                if (extraLinks.size() > 0 && extraLinks.get(0).length() > 0) {
                    for (String extraUrl : extraLinks) {
                        Uri extraUri = Uri.parse(extraUrl.replace(" ", "%20"));
                        DownloadRequest extraRequest = new DownloadRequest(extraUri);

                        if (extraUrl.endsWith("obb")) {
                            String folderName = StorageUtils.obbPath + selectedItem.getPackageName() + "/";
                            File folder = new File(folderName);

                            if (!folder.exists())
                                folder.mkdirs();

                            extraRequest.setDestinationUri(Uri.fromFile(new File(folderName + AppUtils.getFileName(extraUrl))));
                        } else {
                            extraRequest.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath + AppUtils.getFileName(extraUrl))));
                        }
                        extraRequest.setTitle(String.format(getResources().getString(R.string.additional_file),
                                selectedItem.getTitle()));
                        extraRequest.setDescription(selectedItem.getAvatar());

                        extraRequest.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
                        downloadManager.enqueue(extraRequest);
                    }
                }
            }
        }
    }

    /**
     * Shows the error text whatever the category, so every resumed instance reacts, and closes any
     * open progress dialog.
     */
    public void onEventMainThread(ErrorMessageHolder event) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        AppMsg.makeText(getActivity(), event.getValue(), AppMsg.STYLE_ALERT).show();
    }

    /**
     * Tags the request with the category and chooses the folder by slug. For example, "home" goes
     * to the apps path and an unknown slug goes to the misc path. The directory is lower-cased,
     * while the file URI keeps the path as it is.
     */
    private void prepareDownload(DownloadRequest request, String url, String slug) {
        request.setCategory(topCategory);

        if (slug.equalsIgnoreCase("apps") || slug.equalsIgnoreCase("games")
                || slug.equalsIgnoreCase("home")) {
            request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath + AppUtils.getFileName(url))));
        } else if (slug.equalsIgnoreCase("books")) {
            request.setDestinationDirectory(StorageUtils.ebookPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.ebookPath + AppUtils.getFileName(url))));
        } else if (slug.equalsIgnoreCase("comics")) {
            request.setDestinationDirectory(StorageUtils.comicPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.comicPath + AppUtils.getFileName(url))));
        } else if (slug.equalsIgnoreCase("movies")) {
            request.setDestinationDirectory(StorageUtils.moviesPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.moviesPath + AppUtils.getFileName(url))));
        } else {
            request.setDestinationDirectory(StorageUtils.miscPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.miscPath + AppUtils.getFileName(url))));
        }
    }

    /**
     * Despite the name, this starts the version flow for a logged-in user: the item is kept, a
     * progress dialog is shown and markAsRead is sent for this category. A guest gets a login
     * prompt instead.
     */
    @Override
    public final void onItemUninstall(String slug, ContentItemInfo item) {
        storeType = slug;

        EasyTracker.getTracker()
                .sendEvent("UI-action", "DownloadAtList", item.getTitle() + " in " + item.getApplicationType() + " store", (long) 1);

        isVideo = false;

        if (AppUtils.isLoggedIn(getActivity())) {
            selectedItem = item;

            progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
            sessionToken = AppUtils.getAccessToken(getActivity());

            backgroundTasks.markAsRead(sessionToken, item.getApplicationId(), topCategory);
        } else {
            AppDialogs appDialogs = new AppDialogs(context);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The positive button opens the login screen in a new task and the
                            // negative button only closes the prompt.
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;

                    }
                }
            };

            appDialogs.showMessage(R.string.must_login, listener);
        }
    }

    @Override
    public final void onCategoryClick(String value) {

    }

    /**
     * Same as onItemUninstall, but the store type is fixed to "movies" and video mode is on, so
     * the link that comes back is played instead of downloaded.
     */
    @Override
    public final void onItemClick2(ContentItemInfo item) {
        storeType = "movies";

        if (AppUtils.isLoggedIn(getActivity())) {
            isVideo = true;
            selectedItem = item;

            progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
            sessionToken = AppUtils.getAccessToken(getActivity());

            backgroundTasks.markAsRead(sessionToken, item.getApplicationId(), topCategory);
        } else {
            AppDialogs appDialogs = new AppDialogs(context);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;

                    }
                }
            };

            appDialogs.showMessage(R.string.must_login, listener);
        }
    }

    /**
     * The progress dialog is closed before the category check, so a version list for another
     * category also closes this instance's dialog.
     */
    public void onEventMainThread(VersionListHolder event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (event.getLabel().equalsIgnoreCase(topCategory)) {

            // Any count other than one, zero included, shows the chooser. Entries are added from
            // last to first, so versions [a, b, c] are listed as c, b, a.
            if (event.getVersions().size() != 1) {
                final ActionListDialog listDialog = new ActionListDialog(context);
                listDialog.setTitle(getResources().getString(R.string.choose_episode));
                int size = event.getVersions().size();
                for (int i = size - 1; i >= 0; i--) {
                    listDialog.addChoice(event.getVersions().get(i).getId(),
                            event.getVersions().get(i).getName(), "",
                            event.getVersions().get(i).getPrice1(),
                            event.getVersions().get(i).getPrice2())
                            .setIcon(getResources().getDrawable(R.drawable.ic_arrow_down));
                }

                listDialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {

                    @Override
                    public void onItemSelected(ChoiceItem item) {
                        // The pick is kept for later events. Books and comics load the chosen
                        // version into view; other stores show progress and schedule a sync task
                        // for the picked id.
                        versionId = item.getId();
                        episodeVersionName = item.getName();

                        sessionToken = AppUtils.getAccessToken(getActivity());

                        if (!storeType.equalsIgnoreCase("books") && !storeType.equalsIgnoreCase("comics")) {
                            progressDialog = DialogHelper.showProgressDialog(getActivity(), R.string.loading);

                            backgroundTasks.scheduleTaskSync(topCategory, sessionToken, selectedItem.getApplicationId(),
                                    item.getId(), AppUtils.isDeviceRooted(getActivity()), "direct");
                        } else {
                            backgroundTasks.fetchIntoView(topCategory, sessionToken, null, item);
                        }
                    }
                });

                listDialog.show();
            } else {
                // With a single version, books and comics go to purchaseItem. They use the first
                // price that is not zero, checking the first price before the second, or free when
                // both are zero, and pass the item's bought flag as the confirmed value.
                if (storeType.equalsIgnoreCase("books") || storeType.equalsIgnoreCase("comics")) {
                    progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);

                    if (selectedItem.getPrice() != 0) {
                        purchaseItem(selectedItem.getPrice(), "green", selectedItem, 0, selectedItem.getBought());
                    } else if (selectedItem.getPrice2() != 0) {
                        purchaseItem(selectedItem.getPrice2(), "purple", selectedItem, 0, selectedItem.getBought());
                    } else {
                        purchaseItem(0, "free", selectedItem, 0, selectedItem.getBought());
                    }
                } else {
                    // Other stores schedule the sync task directly for the only version.
                    versionId = event.getVersions().get(0).getId();
                    progressDialog = DialogHelper.showProgressDialog(getActivity(), R.string.loading);
                    sessionToken = AppUtils.getAccessToken(getActivity());

                    backgroundTasks.scheduleTaskSync(topCategory, sessionToken, selectedItem.getApplicationId(),
                            versionId, AppUtils.isDeviceRooted(getActivity()), "direct");
                }
            }
        }
    }

    /**
     * Prices for a version already bought. A non-zero status is charged as green and a non-zero
     * sub-status as purple; otherwise the version is free. Because confirmed is 1, purchaseItem
     * only makes sure a progress dialog exists.
     */
    public void onEventMainThread(BoughtVersionPriceHolder event) {
        if (event.getLabel().equalsIgnoreCase(topCategory)) {
            if (event.getHolder().getStatus() != 0) {
                purchaseItem(event.getHolder().getStatus(), "green",
                        selectedItem, event.getHolder().getId(), 1);
            } else if (event.getHolder().getSubStatus() != 0) {
                purchaseItem(event.getHolder().getSubStatus(), "purple",
                        selectedItem, event.getHolder().getId(), 1);
            } else {
                progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
                purchaseItem(0, "free", selectedItem, event.getHolder().getId(), 1);
            }
        }
    }

    /**
     * Same price selection as for a bought version, but with confirmed 0, so the balance checks
     * and the confirm screen apply.
     */
    public void onEventMainThread(VersionPriceHolder event) {
        if (event.getLabel().equalsIgnoreCase(topCategory)) {
            if (event.getHolder().getStatus() != 0) {
                purchaseItem(event.getHolder().getStatus(), "green",
                        selectedItem, event.getHolder().getId(), 0);
            } else if (event.getHolder().getSubStatus() != 0) {
                purchaseItem(event.getHolder().getSubStatus(), "purple",
                        selectedItem, event.getHolder().getId(), 0);
            } else {
                progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
                purchaseItem(0, "free", selectedItem, event.getHolder().getId(), 0);
            }
        }
    }

    /**
     * Runs the purchase decision for one item and version. confirmed 1 only ensures a progress
     * dialog. Otherwise the currency text chooses the balance to check, "free" schedules the async
     * task, and any other text does nothing.
     */
    private void purchaseItem(int selectedPrice, String currencyText, ContentItemInfo item,
                              int versionId, int confirmed) {

        if (confirmed == 1) {
            if (progressDialog == null)
                progressDialog = DialogHelper.showProgressDialog(getActivity(), R.string.loading);

        } else {
            if (currencyText.equals("green")) {
                // Example: a green balance of 50 against a price of 80 shows the top-up prompt, a
                // balance of -1 shows the cannot-buy message, and a balance of 100 opens the
                // confirm screen.
                if (greenTym < selectedPrice && greenTym != -1) {
                    AppDialogs appDialogs = new AppDialogs(context);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Top-up asks the SDK for the user.info and user.email
                                    // permissions.
                                    List<String> permissions = new ArrayList<String>();
                                    permissions.add("user.info");
                                    permissions.add("user.email");

                                    TopupAPI.getInstance().setContext(getActivity())
                                            .topupTYM(permissions, "");
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    };

                    appDialogs.showMessage(R.string.lack_of_tym, onClickListener);
                } else if (greenTym == -1) {
                    AppDialogs appDialogs = new AppDialogs(context);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    appDialogs.showMessageWithButton(R.string.cannot_buy_thistime, android.R.string.ok, onClickListener);
                } else {
                    Intent intent = new Intent(getActivity(), ConfirmBuyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("buy_image", item.getAvatar());
                    bundle.putString("buy_name", item.getTitle());
                    bundle.putString("buy_author", item.getAuthor());
                    bundle.putInt("buy_price1", item.getPrice());
                    bundle.putInt("buy_price2", item.getPrice2());
                    bundle.putLong("buy_version", versionId);
                    bundle.putString("veriosn_name", episodeVersionName);
                    bundle.putString("buy_slug", item.getApplicationId());
                    intent.putExtras(bundle);
                    // Request code 0 is the one onActivityResult checks to start the download
                    // after a successful purchase.
                    startActivityForResult(intent, 0);
                }
            } else if (currencyText.equals("purple")) {
                // Same three cases as green, checked against the purple balance.
                if (purpleTym < selectedPrice && purpleTym != -1) {
                    AppDialogs appDialogs = new AppDialogs(context);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    List<String> permissions = new ArrayList<String>();
                                    permissions.add("user.info");
                                    permissions.add("user.email");

                                    TopupAPI.getInstance().setContext(getActivity())
                                            .topupTYM(permissions, "");
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    };

                    appDialogs.showMessage(R.string.lack_of_tym, onClickListener);
                } else if (purpleTym == -1) {
                    AppDialogs appDialogs = new AppDialogs(context);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    appDialogs.showMessageWithButton(R.string.cannot_buy_thistime, android.R.string.ok, onClickListener);
                } else {
                    Intent intent = new Intent(getActivity(), ConfirmBuyActivity.class);
                    Bundle b = new Bundle();
                    b.putString("buy_image", item.getAvatar());
                    b.putString("buy_name", item.getTitle());
                    b.putString("buy_author", item.getAuthor());
                    b.putInt("buy_price1", item.getPrice());
                    b.putInt("buy_price2", item.getPrice2());
                    b.putLong("buy_version", versionId);
                    b.putString("veriosn_name", episodeVersionName);
                    b.putString("buy_slug", item.getApplicationId());
                    intent.putExtras(b);
                    startActivityForResult(intent, 0);
                }
            } else if (currencyText.equals("free")) {
                // Free items skip confirmation and are scheduled with the token saved by the SDK.
                backgroundTasks.scheduleTaskAsync(topCategory,
                        AccessTokenUtil.getInstance().init(getActivity()).getSavedAccessToken(),
                        item.getApplicationId(), versionId, AppUtils.isDeviceRooted(getActivity()), "direct");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any progress dialog is closed whatever the result.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (requestCode == 0) {
            // A successful purchase shows the success message and schedules the download from the
            // application id and version returned in the result extras.
            if (resultCode == Activity.RESULT_OK) {
                AppMsg.makeText(getActivity(), R.string.buy_success,
                        AppMsg.STYLE_INFO).show();

                String token = AppUtils.getAccessToken(getActivity());
                backgroundTasks.scheduleTaskAsync(topCategory, token, data.getExtras().getString("application_id"),
                        data.getExtras().getLong("buy_version"), AppUtils.isDeviceRooted(getActivity()), "direct");

            }
        }
    }

    /**
     * Result of a download for this category; the event's icon field holds the category label. A
     * title containing "exist" means the file is already there, and the dialog offers to open or
     * delete it. Any other title is shown as an alert.
     */
    public void onEventMainThread(final AppMediaHolder event) {
        if (event.getIcon().equalsIgnoreCase(topCategory)) {
            if (event.getTitle() != null) {
                if (event.getTitle().contains("exist")) {
                    AppDialogs appDialogs = new AppDialogs(getActivity());
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Opening goes by storeType. Apps, games and home install the
                                    // APK, using AutoInstallTask with the path and title when the
                                    // "_auto_install" preference is on. Books and comics go to
                                    // their readers, and anything else plays the local file as an
                                    // already bought video.
                                    if (storeType.equalsIgnoreCase("apps")
                                            || storeType.equalsIgnoreCase("games")
                                            || storeType.equalsIgnoreCase("home")) {
                                        SharedPreferences preferences = getActivity().getSharedPreferences("_Pelvetia", Context.MODE_PRIVATE);
                                        boolean autoInstall = preferences.getBoolean("_auto_install", false);

                                        if (autoInstall) {
                                            AutoInstallTask task = new AutoInstallTask(getActivity());
                                            String[] params = new String[2];
                                            params[0] = StorageUtils.appsDownloadPath + AppUtils.getFileName(event.getUrl());
                                            params[1] = selectedItem.getTitle();
                                            task.execute(params);
                                        } else {
                                            AppUtils.installApk(getActivity(), StorageUtils.appsDownloadPath + AppUtils.getFileName(event.getUrl()));
                                        }
                                    } else if (storeType.equalsIgnoreCase("books")) {
                                        openEbook(StorageUtils.ebookPath + AppUtils.getFileName(event.getUrl()));
                                    } else if (storeType.equalsIgnoreCase("comics")) {
                                        openComicReader(StorageUtils.comicPath + AppUtils.getFileName(event.getUrl()));
                                    } else {
                                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                                        intent.putExtra("movie_url", StorageUtils.moviesPath + AppUtils.getFileName(event.getUrl()));
                                        intent.putExtra("movie_title", AppUtils.getFileName(event.getUrl()));
                                        intent.putExtra("movie_episode", "");
                                        intent.putExtra("buy_price1", 0);
                                        intent.putExtra("buy_price2", 0);
                                        intent.putExtra("buy_version", 0);
                                        intent.putExtra("buy_slug", "");
                                        intent.putExtra("is_purchased", true);
                                        startActivity(intent);
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Deleting removes the file from the folder that matches
                                    // storeType, with movies as the fallback.
                                    if (storeType.equalsIgnoreCase("apps")
                                            || storeType.equalsIgnoreCase("games")
                                            || storeType.equalsIgnoreCase("home")) {
                                        AppUtils.deleteFile(StorageUtils.appsDownloadPath + AppUtils.getFileName(event.getUrl()));
                                    } else if (storeType.equalsIgnoreCase("books")) {
                                        AppUtils.deleteFile(StorageUtils.ebookPath + AppUtils.getFileName(event.getUrl()));
                                    } else if (storeType.equalsIgnoreCase("comics")) {
                                        AppUtils.deleteFile(StorageUtils.comicPath + AppUtils.getFileName(event.getUrl()));
                                    } else {
                                        AppUtils.deleteFile(StorageUtils.moviesPath + AppUtils.getFileName(event.getUrl()));
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEUTRAL:
                                    dialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    };

                    appDialogs.showMessage(storeType, onClickListener);
                } else {
                    AppMsg.makeText(getActivity(), event.getTitle(), AppMsg.STYLE_ALERT).show();
                }
            }

            // After a category match, the download is removed by the event's size field, even when
            // the title is null.
            downloadManager.removeDownload(event.getSize());
        }
    }

    /**
     * Opens an EPUB file with an app that can handle it. If none can, a message is shown, and
     * confirming it offers a one-entry reader list; picking the entry submits a timed event with a
     * fixed key.
     */
    public void openEbook(String path) {
        if (AppUtils.canOpenEpubFile(context, path)) {
            Uri fileUri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/epub+zip");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            AppDialogs appDialogs = new AppDialogs(context);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppDialogs appDialogs = new AppDialogs(getActivity());

                    String[] services = new String[1];
                    services[0] = "Cool Reader";
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sessionToken = AppUtils.getAccessToken(getActivity());
                            backgroundTasks.submitTimedEvent(topCategory, sessionToken, "cooldreader", 0);
                        }
                    };

                    appDialogs.showChoiceDialog(R.string.choose_book_reader_app, services, listener);
                }
            };

            appDialogs.showMessage(R.string.no_ebook_reader, listener);
        }
    }

    /**
     * Same flow as openEbook, for comic files of type "application/x-acv" with their own fixed
     * event key.
     */
    private void openComicReader(String path) {
        if (AppUtils.canOpenComicFile(getActivity(), path)) {
            Uri fileUri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/x-acv");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            AppDialogs appDialogs = new AppDialogs(getActivity());
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppDialogs appDialogs = new AppDialogs(getActivity());

                    String[] services = new String[1];
                    services[0] = "Droid Comic Viewer";
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sessionToken = AppUtils.getAccessToken(getActivity());
                            backgroundTasks.submitTimedEvent(topCategory, sessionToken, "droiddcomicdviewer", 0);
                        }
                    };

                    appDialogs.showChoiceDialog(R.string.choose_book_reader_app, services, listener);
                }
            };

            appDialogs.showMessage(R.string.no_comic_reader, listener);
        }
    }

    /**
     * Keeps the installed flag of listed items in step with package broadcasts and refreshes the
     * list after each one.
     */
    private final class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                String name = intent.getDataString();
                // The data string has the form "package:com.example.app", so the part after the
                // colon is the package name.
                String[] parts = name.split(":");
                name = parts[1];

                for (ContentItemInfo item : contentItems) {
                    String packageName = item.getPackageName();
                    // Only package names that contain a dot are compared. Items without a package
                    // name are skipped.
                    if (packageName != null && packageName.contains(".")) {

                        if (packageName.equalsIgnoreCase(name)) {
                            item.setInstalled(true);
                        }
                    }
                }

                adapter.notifyDataSetChanged();

            } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                String name = intent.getDataString();
                String[] parts = name.split(":");
                name = parts[1];

                for (ContentItemInfo item : contentItems) {
                    String packageName = item.getPackageName();
                    if (packageName != null && packageName.contains(".")) {

                        if (packageName.equalsIgnoreCase(name)) {
                            item.setInstalled(false);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Click handler for one header banner.
     */
    private final class BannerClickListener implements View.OnClickListener {
        private BannerItem banner;

        public BannerClickListener(BannerItem banner) {
            this.banner = banner;
        }

        @Override
        public final void onClick(View v) {
            // The banner id is sent with the current token and the click is tracked. Slugs
            // starting with "market" or "http" open externally, and if no app can handle them the
            // click is dropped. Others open ItemBrokerActivity with the referer "ads".
            backgroundTasks.dismissItem(AppUtils.getAccessToken(getActivity()), banner.id);

            EasyTracker.getTracker()
                    .sendEvent("UI-action", "ViewDetails", "ClickListBanner " + banner.getName(), (long) 1);

            if (banner.getSlug().startsWith("market") || banner.getSlug().startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getSlug()));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {

                }
            } else {
                Intent intent = new Intent(getActivity(), ItemBrokerActivity.class);
                intent.putExtra("_prev_scr", storeName + "/" + topCategory);
                intent.putExtra("application_id", banner.getSlug());
                intent.putExtra("_key_referer", "ads");
                intent.putExtra("_store_", storeName);
                startActivity(intent);
            }
        }
    }
}
