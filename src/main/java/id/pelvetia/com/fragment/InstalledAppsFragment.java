/*
 * Shows the user-installed apps as a list with an updates section and an up-to-date section, and
 * queues their update downloads. Startup scans the installed packages on a background thread.
 * Offline, the scan posts the list straight back; online, it keeps the list and logs it through
 * BackgroundTasks. The onEventMainThread handlers, active only between onResume and onPause, build
 * the rows from the event holders they receive and turn download links into requests on a
 * DownloadManager. pendingItem carries the row chosen for update or removal from the click to the
 * later link event or package broadcast. A package receiver registered in setup and unregistered
 * in onDestroy keeps the rows in step with installs.
 */
package id.pelvetia.com.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import id.pelvetia.com.LoginActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.adapter.AdapterItem;
import id.pelvetia.com.adapter.ItemListAdapter;
import id.pelvetia.com.adapter.ManageAppItem;
import id.pelvetia.com.adapter.ManageAppItem.ItemMenuListener;
import id.pelvetia.com.adapter.ManageAppItem.UpdateListener;
import id.pelvetia.com.adapter.SectionHeaderItem;
import id.pelvetia.com.adapter.SectionHeaderItem.UpdateAllListener;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadManager.DownloadRequest;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders.AppInfoListFlagHolder;
import id.pelvetia.com.event.HomeDataHolders.AppInfoListHolder;
import id.pelvetia.com.event.HomeDataHolders.CountHolder;
import id.pelvetia.com.event.HomeDataHolders.DownloadLinkListHolder;
import id.pelvetia.com.event.HomeDataHolders.DownloadNamedLinkHolder;
import id.pelvetia.com.event.HomeDataHolders.NamedTimestampHolder;
import id.pelvetia.com.event.HomeDataHolders.NoDataHolder;
import id.pelvetia.com.event.HomeDataHolders.StringPairHolder;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.AppStoreVnApplicationInfo;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/* ---------------------------------------------------------------------------------
 * Tab listing the installed apps, split into available updates and up-to-date apps
 * -------------------------------------------------------------------------------- */
public final class InstalledAppsFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        UpdateAllListener, ItemMenuListener, UpdateListener {
    /**
     * Passed to the adapter in setup; the event handlers append rows here and then call
     * notifyDataSetChanged, while broadcast and click paths go through adapter insert, remove and
     * clear.
     */
    private List<AdapterItem> items;
    /**
     * Its count is kept as a string on the header and parsed back with Integer.parseInt whenever a
     * row is added or removed.
     */
    private SectionHeaderItem upToDateHeader;
    private ListView installedList;
    private ItemListAdapter adapter;
    private AQuery query;
    /**
     * updatableApps comes from the AppInfoListFlagHolder event; installedApps is assigned only by
     * an online scan and stays null until one finishes.
     */
    private List<AppStoreVnApplicationInfo> updatableApps, installedApps;
    private SectionHeaderItem updatesHeader;
    private BackgroundTasks tasks;
    /**
     * Only the update-list handler increases these, and nothing resets them, so a second such
     * event adds to the earlier totals.
     */
    private int upToDateCount = 0, updatesCount = 0;
    /**
     * Set by a menu click or onUpdate, then read by the download-link event and by the removal
     * broadcast, which clears it.
     */
    private ManageAppItem pendingItem;
    private DownloadManager downloadQueue;
    /**
     * Read once in setup; onUpdate acts only when it equals "vn" ignoring case.
     */
    private String countryCode;
    private ProgressDialog progressDialog;
    /**
     * Holds the access token read just before each batch request.
     */
    private String requestCountryCode;
    private String storeName;
    private PackageEventReceiver packageReceiver;
    /**
     * Once the offline button sets it, it stays true, so every later scan posts its list locally
     * instead of logging it.
     */
    private boolean offline;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent; the view is kept in the base class field rootView.
        rootView = inflater.inflate(R.layout.tab_installed, null);
        query = new AQuery(rootView);
        installedList = (ListView) rootView.findViewById(R.id.list_installed_app);
        // setup() runs from onCreate before onCreateView, so the adapter already exists when it is
        // bound here.
        query.id(installedList).adapter(adapter).itemClicked(this);
        return rootView;
    }

    /**
     * Implemented from BaseFragment
     */
    @Override
    protected void setup() {
        countryCode = AppUtils.getCountryCode(context);
        items = new ArrayList<AdapterItem>();
        // The fragment needs arguments holding "_store_"; setDownloadFolder compares this value to
        // pick the destination folder.
        storeName = getArguments().getString("_store_");

        adapter = new ItemListAdapter(context, items);
        tasks = new BackgroundTasks(context);
        packageReceiver = new PackageEventReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        localIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        localIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, and an intent with data matches a filter only
        // if the filter names its scheme.
        localIntentFilter.addDataScheme("package");
        // Registered here and unregistered in onDestroy, so a receiver lives for each created
        // instance.
        context.registerReceiver(packageReceiver, localIntentFilter);
    }

    /*---------------------------------------------------------------------------------------------
                     Download Manager
    ---------------------------------------------------------------------------------------------*/
    @Override
    protected void startLoading() {
        // The scan runs asynchronously, so it may still be running while the queue is built;
        // downloads are enqueued only later, by event handlers.
        loadInstalledApps();
        // create the download queue
        downloadQueue = new DownloadManager(context.getContentResolver(), context.getPackageName());
        // The queue is initialized before any handler can enqueue into it.
        downloadQueue.initialize();
        startDownloadService();
    }

    private void startDownloadService() {
        // Start service
        Intent i = new Intent();
        i.setClass(context, DownloadService.class);
        // Starting an already running service just delivers another start request to it.
        context.startService(i);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while the fragment is paused reach none of the handlers below.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(packageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    private void loadInstalledApps() {
        // The scan runs off the main thread; an exception thrown inside is handled by
        // AsyncExecutor and does not reach this caller.
        AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                Context ctx = context;
                PackageManager pm = ctx.getPackageManager();
                ArrayList<AppStoreVnApplicationInfo> installedApps = new ArrayList<AppStoreVnApplicationInfo>();
                List<PackageInfo> apkList = ctx.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < apkList.size(); i++) {
                    PackageInfo packageInfo = apkList.get(i);
                    ApplicationInfo ai = pm.getApplicationInfo(packageInfo.packageName, 0);
                    String appName = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
                    // Keeps only apps whose FLAG_SYSTEM bit is clear, and drops the one whose
                    // label matches the fixed name ignoring case; a preinstalled app with the bit
                    // set gives a non-zero result and is skipped.
                    if (((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && !appName.equalsIgnoreCase("Pelvetia")) {
                        AppStoreVnApplicationInfo appInfo = new AppStoreVnApplicationInfo();
                        appInfo.setCurrenVersion(packageInfo.versionName);
                        appInfo.setName(packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString());
                        appInfo.setAuthor(packageInfo.applicationInfo.packageName);
                        appInfo.setIcon(pm.getApplicationIcon(ai));
                        appInfo.setPackageName(packageInfo.applicationInfo.packageName);
                        // Every scanned app starts as "no"; the update section is built from a
                        // separate server list.
                        appInfo.setUpdatable("no");
                        installedApps.add(appInfo);
                    }
                }
                // Offline, the ArrayList itself is posted, and EventBus delivers it by its class
                // to the ArrayList handler at the end of this class.
                if (offline) {
                    EventBus.getDefault().post(installedApps);
                } else {
                    // The field is written from the background thread; the list handlers read it
                    // later, so they need this online scan to have finished first.
                    InstalledAppsFragment.this.installedApps = installedApps;
                    // Sends the token, the store name, the platform string and the filtered JSON
                    // of the installed apps.
                    tasks.logTransaction(AppUtils.getAccessToken(getActivity()), storeName, "android",
                            AppUtils.getInstalledAppsJsonFiltered(ctx));
                }
            }
        });
    }

    /*---------------------------------------------------------------------------------------------
                     Manage Installed/Update
     ---------------------------------------------------------------------------------------------*/
    public void onEventMainThread(final AppInfoListFlagHolder appInfos) {
        query.id(R.id.manage_progress).gone();
        query.id(R.id.ll_buttons).gone();
        query.id(installedList).visible();
        // Rebuilds the updates section first, then the up-to-date section, from the server's
        // update list and the scanned installed apps.
        updatableApps = appInfos.getApps();
        // The true flag marks the updates header, and this fragment listens for its update-all
        // click.
        updatesHeader = new SectionHeaderItem(getActivity(), getResources().getString(R.string.updates), true);
        updatesHeader.setListener(this);
        items.add(updatesHeader);
        PackageManager manager;
        PackageInfo info = null;
        for (AppStoreVnApplicationInfo appInfo : updatableApps) {
            manager = getActivity().getPackageManager();
            // An app that is no longer installed throws here and is skipped without a row or a
            // count; for three updatable apps with one removed, the header shows "2".
            try {
                info = manager.getPackageInfo(appInfo.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            // Update rows carry the slug, the installed version and the server version; up-to-date
            // rows below get empty strings in those places.
            ManageAppItem item = new ManageAppItem(getActivity(), appInfo.getName(),
                    appInfo.getSlug(), info.versionName, appInfo.getVersion(), null);
            item.setMenuListener(this);
            item.setUpdateListener(this);
            item.setIconUrl(appInfo.getAvatar());
            item.setPackageName(appInfo.getPackageName());
            items.add(item);
            updatesCount++;
        }
        // The updates header keeps its number through setCount and getCount, the up-to-date header
        // through setNumber and getNumber.
        updatesHeader.setCount("" + updatesCount);
        upToDateHeader = new SectionHeaderItem(getActivity(), getResources().getString(R.string.up_to_date), false);
        items.add(upToDateHeader);
        for (AppStoreVnApplicationInfo appInfo : installedApps) {
            ManageAppItem item = new ManageAppItem(getActivity(), appInfo.getName(),
                    "", appInfo.getCurrentVersion(),
                    "", appInfo.getIcon());
            item.setPackageName(appInfo.getPackageName());
            item.setMenuListener(this);
            // contains relies on ManageAppItem equality to skip entries already listed, and only
            // rows actually added are counted.
            if (!items.contains(item)) {
                items.add(item);
                upToDateCount++;
            }
        }
        upToDateHeader.setNumber("" + upToDateCount);
        adapter.notifyDataSetChanged();
    }

    // no updates available: list all installed apps as up to date
    public void onEventMainThread(final NoDataHolder append) {
        query.id(R.id.manage_progress).gone();
        query.id(R.id.ll_buttons).gone();
        // Builds a single up-to-date section from the scanned apps when the server reports no
        // updates.
        query.id(R.id.list_installed_app).visible();
        upToDateHeader = new SectionHeaderItem(getActivity(), getResources().getString(R.string.up_to_date), false);
        items.add(upToDateHeader);
        for (AppStoreVnApplicationInfo appInfo : installedApps) {
            ManageAppItem item = new ManageAppItem(getActivity(), appInfo.getName(),
                    appInfo.getSlug(), appInfo.getCurrentVersion(),
                    "", appInfo.getIcon());
            item.setMenuListener(this);
            item.setPackageName(appInfo.getPackageName());
            items.add(item);
        }
        // The whole scanned list is shown, so its size is the count.
        upToDateHeader.setNumber("" + installedApps.size());
        adapter.notifyDataSetChanged();
    }

    // loading failed: offer retry and offline buttons
    public void onEventMainThread(final CountHolder holder) {
        final int count = holder.getCount();
        // Only a count of -2 shows the error message; the retry and offline buttons appear for any
        // count.
        if (count == -2) {
            AppMsg.makeText(getActivity(), R.string.error, AppMsg.STYLE_ALERT).show();
        }
        query.id(R.id.manage_progress).gone();
        query.id(R.id.ll_buttons).visible();
        // Both buttons route to onClick below.
        query.id(R.id.btn_retry_installed).clicked(this);
        query.id(R.id.btn_offline_manage).clicked(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> item, final View view, final int position,
            final long id) {
    }

    private void removePendingItem() {
        if (pendingItem != null) {
            adapter.remove(pendingItem);
            // A non-empty application id marks a row from the updates section, so that header is
            // decremented; otherwise the up-to-date header is.
            if (pendingItem.getApplicationId() != null
                    && !TextUtils.isEmpty(pendingItem.getApplicationId())) {
                // With the updates count at "1", 1 - 1 is 0 and the header is removed instead of
                // showing zero; at "3" it becomes "2".
                if ((Integer.parseInt(updatesHeader.getCount()) - 1) == 0) {
                    adapter.remove(updatesHeader);
                } else {
                    updatesHeader.setCount(""
                            + (Integer.parseInt(updatesHeader.getCount()) - 1));
                }
            } else {
                upToDateHeader.setNumber(""
                        + (Integer.parseInt(upToDateHeader.getNumber()) - 1));
            }
            adapter.notifyDataSetChanged();
            // Cleared so that a later removal broadcast does not act on the same row twice.
            pendingItem = null;
        }
    }

    private void addPackage(final Intent intent, final boolean doNotify) {
        PackageManager pm = getActivity().getPackageManager();
        String data = intent.getDataString();
        String[] parts = data.split(":");
        // The data string has the form "package:com.example.app", so splitting on ':' leaves the
        // package name in the second part.
        String packageName = parts[1];
        try {
            // If the package is gone again by now, the lookup throws and nothing is added.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            ManageAppItem item = new ManageAppItem(getActivity(), info.applicationInfo.loadLabel(
                    pm).toString(), "", info.versionName, "", info.applicationInfo.loadIcon(pm));
            item.setPackageName(packageName);
            item.setMenuListener(this);
            if (!items.contains(item)) {
                // Inserted at the position equal to the adapter count, that is, after the last
                // row.
                adapter.insert(item, adapter.getCount());
            }
            // Only a fresh install passes true; a replacement re-adds the existing row without
            // changing the count.
            if (doNotify) {
                // The header is null until one of the list handlers has built the up-to-date
                // section.
                if (upToDateHeader != null) {
                    upToDateHeader.setNumber(""
                            + (Integer.parseInt(upToDateHeader.getNumber()) + 1));
                }
            }
            adapter.notifyDataSetChanged();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onPackageAdded(final Intent intent) {
        addPackage(intent, false);
    }

    @Override
    public void onMenuClick(final ManageAppItem item) {
        // A menu click only records the row; it leaves the list when a removal broadcast for its
        // package arrives.
        pendingItem = item;
    }

    /**
     * Requests the app named by the event in the background
     * @param link the event naming the app
     */
    public void onEventMainThread(NamedTimestampHolder link) {
        String code = AppUtils.getAccessToken(getActivity());
        // Sends the event's name with the token, whether the device is rooted, and the fixed mode
        // string "direct".
        tasks.scheduleTaskAsync("", code, link.getName(), 0L,
                AppUtils.isDeviceRooted(getActivity()), "direct");
    }

    /**
     * Hides the progress dialog and shows the message of the event
     *
     * @param status the event carrying the message
     */
    public void onEventMainThread(final StringPairHolder status) {
        // The dialog is null until an update request has shown it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        AppMsg.makeText(getActivity(), status.getFirst(), AppMsg.STYLE_ALERT).show();
    }

    /**
     * Queues the download of the pending item and its extra files
     * @param namedLinkHolder the link data to download
     */
    public void onEventMainThread(DownloadNamedLinkHolder namedLinkHolder) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The pending row leaves the list as soon as its link arrives; the request is queued only
        // if a pending item exists.
        adapter.remove(pendingItem);
        DownloadLink link = namedLinkHolder.getLink();
        String downloadUrl = link.getDownload();
        // Only spaces are escaped: "my app.apk" becomes "my%20app.apk", and other characters pass
        // through unchanged.
        Uri uri = Uri.parse(downloadUrl.replace(" ", "%20"));
        DownloadRequest request = new DownloadRequest(uri);
        if (pendingItem != null) {
            request.setTitle(pendingItem.getTitle());
            // The icon URL travels as the download's description.
            request.setDescription(pendingItem.getIconUrl());
            setDownloadFolder(request, downloadUrl);
            downloadQueue.enqueue(request);
            // add additional download item if any
            List<String> extraDownloads = link.getExtraDownloads();
            if (extraDownloads.size() > 0) {
                // Extras are handled only when the list has entries and the first one is
                // non-empty, so a list holding just "" queues nothing.
                if (extraDownloads.get(0).length() > 0) {
                    for (String extra : extraDownloads) {
                        // this will separate main from extra downloads
                        uri = Uri.parse(extra.replace(" ", "%20"));
                        DownloadRequest request2 = new DownloadRequest(uri);
                        // moving extra file to a different directory if applicable
                        if (extra.endsWith("obb")) {
                            String obbPathWithPackageName = StorageUtils.obbPath + pendingItem.getPackageName() + "/";
                            File obbDir = new File(obbPathWithPackageName);
                            if (!obbDir.exists()) {
                                obbDir.mkdirs();
                            }
                            File additionalFile = new File(obbPathWithPackageName + AppUtils.getFileName(extra));
                            request2.setDestinationUri(Uri.fromFile(additionalFile));
                        } else {
                            File additionalFile2 = new File(StorageUtils.appsDownloadPath
                                    + AppUtils.getFileName(extra));
                            request2.setDestinationUri(Uri.fromFile(additionalFile2));
                        }
                        // The title comes from the additional_file format string, filled with the
                        // main item's title.
                        request2.setTitle(String.format(getResources().getString(
                                R.string.additional_file), pendingItem.getTitle()));
                        request2.setDescription(pendingItem.getIconUrl());
                        downloadQueue.enqueue(request2);
                    }
                }
            }
        }
    }

    private void setDownloadFolder(final DownloadRequest request, final String downloadUrl) {
        // Store names match ignoring case: "apps", "games" and "home" share the apps folder;
        // books, comics and movies each have their own; any other name goes to the misc folder.
        if (storeName.equalsIgnoreCase("apps") || storeName
                .equalsIgnoreCase("games") || storeName
                .equalsIgnoreCase("home")) {
            // The directory is lowercased with Locale.US so the result does not depend on the
            // device locale, while the destination URI keeps the path as written.
            request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
                    + AppUtils.getFileName(downloadUrl))));
        } else if (storeName.equalsIgnoreCase("books")) {
            request.setDestinationDirectory(StorageUtils.ebookPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.ebookPath
                    + AppUtils.getFileName(downloadUrl))));
        } else if (storeName.equalsIgnoreCase("comics")) {
            request.setDestinationDirectory(StorageUtils.comicPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.comicPath
                    + AppUtils.getFileName(downloadUrl))));
        } else if (storeName.equalsIgnoreCase("movies")) {
            request.setDestinationDirectory(StorageUtils.moviesPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.moviesPath
                    + AppUtils.getFileName(downloadUrl))));
        } else {
            request.setDestinationDirectory(StorageUtils.miscPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.miscPath
                    + AppUtils.getFileName(downloadUrl))));
        }
    }

    /**
     * Requests the update of a single item; asks to log in first if needed
     */
    @Override
    public void onUpdate(ManageAppItem item) {
        // Outside "vn" the call does nothing at all.
        if (countryCode.equalsIgnoreCase("vn")) {
            if (AppUtils.isLoggedIn(getActivity())) {
                // Stored before the request so that the later link event knows which row to remove
                // and how to title the download.
                pendingItem = item;
                progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
                String code = AppUtils.getAccessToken(getActivity());
                // The request carries the item's application id, which only update rows have.
                tasks.submitTimedEvent("", code, item.getApplicationId(), 0L);
            } else {
                AppDialogs dialogs = new AppDialogs(getActivity());
                dialogs.showConfirm(R.string.must_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // The activity is started with FLAG_ACTIVITY_NEW_TASK, so it opens
                                // in a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                break;
                        }
                    }
                });
            }
        }
    }

    private boolean isLoggedIn() {
        return AppUtils.isLoggedIn(getActivity());
    }

    /**
     * Lists the apps as up to date and requests the update of all updatable apps
     */
    @Override
    public void onUpdateAllClick() {
        // Replaces both sections with one up-to-date section listing every scanned app, since all
        // updates are being requested.
        adapter.clear();
        SectionHeaderItem header = new SectionHeaderItem(getActivity(), getResources().getString(R.string.up_to_date), false);
        upToDateHeader = header;
        items.add(header);
        for (AppStoreVnApplicationInfo appInfo : installedApps) {
            ManageAppItem item = new ManageAppItem(getActivity(), appInfo.getName(), appInfo.getSlug(),
                    appInfo.getCurrentVersion(), "", appInfo.getIcon());
            item.setMenuListener(this);
            item.setPackageName(appInfo.getPackageName());
            items.add(item);
        }
        // With 20 scanned apps and 3 updatable ones the header reads "17", although all 20 rows
        // are listed.
        header.setNumber("" + (installedApps.size() - updatableApps.size()));
        adapter.notifyDataSetChanged();
        // The user's token is read again before each batch request.
        requestCountryCode = AppUtils.getAccessToken(getActivity());
        progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
        // The request gets its own copy of the updatable list.
        List<AppStoreVnApplicationInfo> apps = new ArrayList<AppStoreVnApplicationInfo>();
        for (AppStoreVnApplicationInfo obj : updatableApps) {
            apps.add(obj);
        }
        tasks.saveAppsAsync(requestCountryCode, apps);
    }

    public void onEventMainThread(final AppInfoListHolder appInfos) {
        requestCountryCode = AppUtils.getAccessToken(getActivity());
        List<AppStoreVnApplicationInfo> packages = appInfos.getApps();
        // An empty list sends no detailed request.
        if (packages.size() > 0) {
            tasks.saveAppsAsyncDetailed(requestCountryCode, packages, AppUtils.isDeviceRooted(getActivity()), "direct");
        }
    }

    /**
     * Queues the downloads of the given links and their extra files
     * @param links the apps to download
     */
    public void onEventMainThread(DownloadLinkListHolder links) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Each link queues its extras first and then its main file; unlike the single-item path,
        // it needs no pending item.
        List<DownloadLink> downloads = links.links;
        if (downloads.size() > 0) {
            for (DownloadLink link : downloads) {
                List<String> extraDownloads = link.getExtraDownloads();
                // The same rule applies: extras are handled only when the list has entries and its
                // first entry is non-empty.
                if (extraDownloads.size() > 0 && extraDownloads.get(0).length() > 0) {
                    for (String extra : extraDownloads) {
                        // separate main from extra downloads
                        Uri extraUri = Uri.parse(extra.replace(" ", "%20"));
                        DownloadRequest requestExtra = new DownloadRequest(extraUri);
                        // moving extra file to a different directory if applicable
                        if (extra.endsWith("obb")) {
                            // The package name comes from the link itself here, not from a pending
                            // row.
                            String obbPathWithPackageName = StorageUtils.obbPath + link.getPackageName() + "/";
                            File obbDir = new File(obbPathWithPackageName);
                            if (!obbDir.exists()) {
                                obbDir.mkdirs();
                            }
                            File additionalFile = new File(obbPathWithPackageName + AppUtils.getFileName(extra));
                            requestExtra.setDestinationUri(Uri.fromFile(additionalFile));
                        } else {
                            File additionalFile2 = new File(StorageUtils.appsDownloadPath
                                    + AppUtils.getFileName(extra));
                            requestExtra.setDestinationUri(Uri.fromFile(additionalFile2));
                        }
                        requestExtra.setTitle(String.format(getResources().getString(
                                R.string.additional_file), link.getTitle()));
                        requestExtra.setDescription(link.getAvatar());
                        downloadQueue.enqueue(requestExtra);
                    }
                }
                String fileUrl = link.getDownload();
                Uri uri = Uri.parse(fileUrl.replace(" ", "%20"));
                DownloadRequest request = new DownloadRequest(uri);
                request.setTitle(link.getTitle());
                request.setDescription(link.getAvatar());
                // The main file's folder follows the store name, as in the single download path.
                setDownloadFolder(request, fileUrl);
                downloadQueue.enqueue(request);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Both buttons bring the progress view back and hide the buttons and the list before a new
        // scan.
        switch (v.getId()) {
            case R.id.btn_retry_installed:
                query.id(R.id.manage_progress).visible();
                query.id(R.id.ll_buttons).gone();
                query.id(R.id.list_installed_app).gone();
                loadInstalledApps();
                break;
            case R.id.btn_offline_manage:
                query.id(R.id.manage_progress).visible();
                query.id(R.id.ll_buttons).gone();
                query.id(R.id.list_installed_app).gone();
                // Set before the scan so that its result is posted locally and shown by the
                // ArrayList handler.
                offline = true;
                loadInstalledApps();
                break;
        }
    }

    /**
     * Receives the offline scan list and shows it as a single up-to-date section without any
     * server data.
     */
    public void onEventMainThread(ArrayList<AppStoreVnApplicationInfo> apps) {
        query.id(R.id.manage_progress).gone();
        query.id(R.id.ll_buttons).gone();
        query.id(R.id.list_installed_app).visible();
        upToDateHeader = new SectionHeaderItem(getActivity(), getResources().getString(R.string.up_to_date), false);
        items.add(upToDateHeader);
        for (AppStoreVnApplicationInfo appInfo : apps) {
            ManageAppItem item = new ManageAppItem(getActivity(), appInfo.getName(),
                    appInfo.getSlug(), appInfo.getCurrentVersion(),
                    "", appInfo.getIcon());
            item.setMenuListener(this);
            item.setPackageName(appInfo.getPackageName());
            items.add(item);
        }
        // Every scanned app is listed, so the list size is the count.
        upToDateHeader.setNumber("" + apps.size());
        adapter.notifyDataSetChanged();
    }

    private final class PackageEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("PACKAGE EVENT", intent.getAction() + " " + intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
            // During an app update the platform sends REMOVED and ADDED with EXTRA_REPLACING set
            // to true, then REPLACED; the first two are ignored, so an update reaches only the
            // REPLACED branch.
            if ((intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) || (!intent
                    .getBooleanExtra(Intent.EXTRA_REPLACING, false)))) {
                // we have a package had added or removed
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                    // The scheme-specific part of the data is the package name; removal of any
                    // other package leaves the list as it is.
                    if (pendingItem != null && intent.getData().getSchemeSpecificPart()
                            .equals(pendingItem.getPackageName())) {
                        removePendingItem();
                    }
                } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                    // A fresh install adds a row and increases the up-to-date count.
                    addPackage(intent, true);
                } else {
                    // Here only REPLACED can arrive, which re-adds the row without counting it,
                    // and the contains check avoids a duplicate row.
                    addPackage(intent, false);
                }
            }
        }
    }

    private final class AppNameComparator implements Comparator<AppStoreVnApplicationInfo> {
        @Override
        public int compare(final AppStoreVnApplicationInfo obj1, final AppStoreVnApplicationInfo obj2) {
            // Both names are lowercased with Locale.US, so the order ignores case and does not
            // vary with the device locale.
            return (obj1).getName().toLowerCase(Locale.US)
                    .compareTo((obj2).getName().toLowerCase(Locale.US));
        }
    }
}
