/*
 * Lists the downloaded files of one category (apps, backups, books, comics, movies or data
 * archives) found in local storage, and lets the user open, install, select and delete them. When
 * no installed app can open a book or comic, it also arranges a download of a reader app. setup
 * reads the category and builds the adapter over the shared items list; loadFiles scans a folder
 * on a background thread and posts the result over EventBus. The onEventMainThread handlers
 * receive those results on the main thread, but only between onResume and onPause. Each handler
 * ignores holders whose key differs from downloadedType, so instances for different categories can
 * share the bus. Selection is kept twice, in checkedStates by position and in each item's check
 * flag, while selectedCount drives the action menu's visibility.
 */
package id.pelvetia.com.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import id.pelvetia.com.R;
import id.pelvetia.com.VideoActivity;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.AutoInstallTask;
import id.pelvetia.com.http.DeleteCallback;
import id.pelvetia.com.http.DeleteFilesTask;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.DownloadedItem;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public final class DownloadedFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DeleteCallback {

    /**
     * Cached once in setup; the background scan in loadFiles also reads category labels through
     * it.
     */
    Resources resources;
    DownloadedAdapter adapter;
    /**
     * Created and initialized in setup; the reader-download handler enqueues on it and the
     * AppMediaHolder handler removes entries from it.
     */
    private DownloadManager downloadManager;
    private ListView listView;
    private ImageButton deselectAllButton;
    private ImageButton closeActionMenuButton;
    private ImageButton selectionDeleteButton;
    /**
     * Footer holding the deselect, delete and close buttons; shown when a row becomes checked and
     * hidden whenever selectedCount returns to zero.
     */
    ViewGroup actionMenu;
    /**
     * Per-position selection flags, reallocated on every delivery of loaded items with twice the
     * loaded count, e.g. 5 files give 10 slots; removeSingleItem shifts it so flags stay aligned
     * with rows.
     */
    private boolean[] checkedStates;
    /**
     * The same list instance is handed to the adapter, so adding or removing here changes what the
     * ListView shows once notifyDataSetChanged is called.
     */
    private List<DownloadedItem> items;
    /**
     * Latches after the first requestLoad, so later calls never rescan the folder.
     */
    private boolean loadRequested = false;
    /**
     * Number of rows currently checked; kept in step with checkedStates by the click handlers and
     * reset to zero by select-none and bulk delete.
     */
    int selectedCount = 0;
    /**
     * Shown when the user picks a reader to download; dismissed by the StringPairHolder or
     * DownloadNamedLinkHolder handler, and left as is when neither arrives.
     */
    ProgressDialog progressDialog;
    private BackgroundTasks backgroundTasks;
    private AQuery aQuery;
    /**
     * Category label from the fragment arguments, compared case-insensitively with string
     * resources to pick folder and extension, and used as the key every event handler filters on.
     */
    String downloadedType;
    /**
     * Set by openFile just before the reader chooser appears; later becomes the title and
     * description of the reader download request.
     */
    private String readerPackage;

    @Override
    protected final void setup() {
        // The arguments must carry "downloaded_type"; with no arguments bundle, the next line
        // throws a NullPointerException.
        Bundle bundle = getArguments();

        downloadedType = bundle.getString("downloaded_type");

        resources = getResources();
        items = new ArrayList<DownloadedItem>();
        // The adapter wraps the items list created on the line above, not a copy of it.
        adapter = new DownloadedAdapter(context, items);
        backgroundTasks = new BackgroundTasks(context);

        downloadManager = new DownloadManager(context.getContentResolver(),
                context.getPackageName());
        // Runs before any request reaches enqueue in the reader-download handler.
        downloadManager.initialize();

        // Sends a start command to DownloadService every time setup runs; for a service that is
        // already running, Android only delivers another start command to it.
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        getActivity().startService(intent);
    }

    /**
     * Sends the same start request as the end of setup.
     */
    private void startDownloadService() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        getActivity().startService(intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root view's layout_ attributes are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.layout_downloaded_list, null);
        listView = (ListView) rootView.findViewById(R.id.downloaded_files_list);
        actionMenu = (ViewGroup) rootView.findViewById(R.id.action_menu);
        // The three action buttons are looked up inside actionMenu, so they can only be pressed
        // while that footer is visible.
        deselectAllButton = (ImageButton) actionMenu.findViewById(R.id.deselect_all);
        selectionDeleteButton = (ImageButton) actionMenu.findViewById(R.id.selection_delete);
        closeActionMenuButton = (ImageButton) actionMenu.findViewById(R.id.close_action_menu);

        deselectAllButton.setOnClickListener(this);
        selectionDeleteButton.setOnClickListener(this);
        closeActionMenuButton.setOnClickListener(this);

        // Bound to the root view so the event handlers can switch the progress indicator, empty
        // view and list by id.
        aQuery = new AQuery(rootView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Only the apps category scans here; every other category waits for requestLoad, e.g. a books
     * tab stays on its progress view until that is called.
     */
    @Override
    protected final void startLoading() {
        if (downloadedType.equalsIgnoreCase(resources.getString(R.string.apps_downloaded))) {
            loadFiles(downloadedType);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Once unregistered, results posted by a scan that finishes while the fragment is paused
        // reach none of the handlers below.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Scans at most once per instance; a second call does nothing even if files changed since.
     */
    public final void requestLoad() {
        if (!loadRequested) {
            loadRequested = true;
            loadFiles(downloadedType);
        }
    }

    /**
     * Runs on an AsyncExecutor background thread, so the directory listing, archive parsing and
     * icon loading stay off the main thread. The type picks a folder and a file-name suffix;
     * matching files become DownloadedItems. A folder with at least one entry always posts
     * DownloadedItemsHolder, even if nothing matched, for example a data folder holding only apks,
     * which yields an empty list. A missing or empty folder posts StringValueHolderAQ instead.
     */
    private void loadFiles(final String type) {
        AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
            @Override
            public final void run() throws Exception {
                String path = "", ext = "";

                // A local list shadowing the field; it is handed over only through the event, so
                // the shared list is touched on the main thread alone.
                List<DownloadedItem> items = new ArrayList<DownloadedItem>();

                if (type.equalsIgnoreCase(resources.getString(R.string.apps_downloaded))) {
                    // Both this category and the data category further down read the same folder;
                    // only the suffix separates them.
                    path = StorageUtils.appsDownloadPath;
                    ext = "apk";
                } else if (type.equalsIgnoreCase(resources.getString(R.string.books_downloaded))) {
                    path = StorageUtils.ebookPath;
                    ext = "epub";
                } else if (type.equalsIgnoreCase(resources.getString(R.string.comics_downloaded))) {
                    path = StorageUtils.comicPath;
                    ext = "zip";
                } else if (type.equalsIgnoreCase(resources.getString(R.string.movies_downloaded))) {
                    path = StorageUtils.moviesPath;
                    ext = "mp4";
                } else if (type.equalsIgnoreCase(resources.getString(R.string.backuped))) {
                    path = StorageUtils.backupPath;
                    ext = "apk";
                } else if (type.equalsIgnoreCase(resources.getString(R.string.data_downloaded))) {
                    // Extra data files that are not obb are downloaded beside the apps.
                    path = StorageUtils.appsDownloadPath;
                    ext = "zip";
                }

                // A missing folder is created here, but the fresh folder has no entries and so
                // falls through to the empty-result branch below.
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // listFiles gives null when the path is not a directory or cannot be read; that
                // case is handled as empty.
                File files[] = dir.listFiles();
                if (files != null && files.length > 0) {

                    for (int i = 0; i < files.length; i++) {
                        // Case-sensitive test with no dot: "Game.APK" is skipped, while
                        // "game.xapk" matches "apk".
                        if (files[i].getName().endsWith(ext)) {
                            // Apps and backups both land in this branch, and items built here are
                            // labelled with the apps category either way, so a backup row later
                            // opens as an install.
                            if (ext.equalsIgnoreCase("apk")) {
                                PackageManager pm = context.getPackageManager();
                                // Parses the archive without installing it; an archive that cannot
                                // be parsed returns null and is left out of the list.
                                PackageInfo packageInfo = pm.getPackageArchiveInfo(files[i].getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                                if (packageInfo != null) {
                                    final ApplicationInfo appInfo = packageInfo.applicationInfo;
                                    // Pointing both source paths at the archive lets loadIcon read
                                    // the icon from the uninstalled file rather than from an
                                    // installed package.
                                    if (Build.VERSION.SDK_INT >= 8) {
                                        appInfo.sourceDir = files[i].getAbsolutePath();
                                        appInfo.publicSourceDir = files[i].getAbsolutePath();
                                    }
                                    Bitmap bitmap = AppUtils.drawableToBitmap(appInfo.loadIcon(context.getPackageManager()));

                                    DownloadedItem item = new DownloadedItem(files[i].getName(), bitmap, resources.getString(R.string.apps_downloaded));
                                    item.setPath(files[i].getAbsolutePath());
                                    item.setSize(files[i].length());

                                    items.add(item);
                                }
                            } else if (ext.equalsIgnoreCase("epub")) {
                                DownloadedItem item = new DownloadedItem(files[i].getName(), null, resources.getString(R.string.books_downloaded));
                                item.setPath(files[i].getAbsolutePath());
                                item.setSize(files[i].length());
                                item.setImageResId(R.drawable.ic_book_store);

                                items.add(item);
                            } else if (ext.equalsIgnoreCase("zip") && type.equalsIgnoreCase(resources.getString(R.string.comics_downloaded))) {
                                DownloadedItem item = new DownloadedItem(files[i].getName(), null, resources.getString(R.string.comics_downloaded));
                                item.setPath(files[i].getAbsolutePath());
                                item.setSize(files[i].length());
                                item.setImageResId(R.drawable.ic_comic_store);

                                items.add(item);
                            } else if (ext.equalsIgnoreCase("zip") && type.equalsIgnoreCase(resources.getString(R.string.data_downloaded))) {
                                DownloadedItem item = new DownloadedItem(files[i].getName(), null, resources.getString(R.string.data_downloaded));
                                item.setPath(files[i].getAbsolutePath());
                                item.setSize(files[i].length());
                                item.setImageResId(R.drawable.ic_zip);

                                items.add(item);
                            } else if (type.equalsIgnoreCase(resources.getString(R.string.movies_downloaded))) {
                                DownloadedItem item = new DownloadedItem(files[i].getName(), null, resources.getString(R.string.movies_downloaded));
                                item.setPath(files[i].getAbsolutePath());
                                item.setSize(files[i].length());
                                item.setImageResId(R.drawable.ic_film_store);

                                items.add(item);
                            }
                        }
                    }

                    // Carries the type as its key, so only the instance for this category reacts
                    // to it.
                    EventBus.getDefault().post(new HomeDataHolders.DownloadedItemsHolder(items, type));
                } else {
                    // Holds the empty-folder result for 2000 ms on the background thread, so the
                    // progress indicator stays up at least that long before the empty view
                    // replaces it.
                    Thread.sleep(2000);
                    EventBus.getDefault().post(new HomeDataHolders.StringValueHolderAQ(type));
                }
            }

        });
    }

    /**
     * Swaps the progress indicator for the list and appends the delivered items to the shared
     * list. Because checkedStates is reallocated here, every earlier selection flag is cleared on
     * each delivery.
     */
    public final void onEventMainThread(HomeDataHolders.DownloadedItemsHolder holder) {
        if (holder.getKey().equalsIgnoreCase(downloadedType)) {
            aQuery.id(R.id.progress).gone();
            aQuery.id(R.id.empty_view).gone();
            aQuery.id(R.id.downloaded_files_list).visible();

            // Twice the delivered count, e.g. 3 items give 6 flags, all false.
            checkedStates = new boolean[holder.getItems().size() * 2];

            for (DownloadedItem item : holder.getItems()) {
                // Adds to whatever the shared list already holds rather than replacing it.
                items.add(item);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reached when the scanned folder was missing or empty; hides both the progress indicator and
     * the list in favour of the empty view.
     */
    public final void onEventMainThread(HomeDataHolders.StringValueHolderAQ holder) {
        if (holder.getValue().equalsIgnoreCase(downloadedType)) {
            aQuery.id(R.id.progress).gone();
            aQuery.id(R.id.empty_view).visible();
            aQuery.id(R.id.downloaded_files_list).gone();
        }
    }

    /**
     * Books map to the EPUB MIME type and comics to a comic-archive type; any other type is sent
     * with an empty MIME type. A probe intent asks PackageManager whether any activity can view
     * the file. If one can, the file is opened; if none can, a single reader app is offered for
     * download through showReaderChooser.
     */
    public final void openFile(final String path, final String type) {
        String mimetype = "";
        if (type.equalsIgnoreCase(resources.getString(R.string.books_downloaded))) {
            mimetype = "application/epub+zip";
        } else if (type.equalsIgnoreCase(resources.getString(R.string.comics_downloaded))) {
            mimetype = "application/x-acv";
        }

        Context context = this.context;

        Log.e("", "mimetype " + mimetype);

        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setDataAndType(Uri.fromFile(new File(path)), mimetype);
        PackageManager packageManager = context.getPackageManager();
        // The probe is only queried, never started; the intent actually launched is built again
        // below.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(testIntent, PackageManager.GET_INTENT_FILTERS);

        // Even one matching activity counts; the system then picks it or lets the user choose.
        boolean isIntentSafe = resolveInfoList.size() > 0;
        if (isIntentSafe) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // No installed app can open the file, so offer a reader app to download
            if (type.equalsIgnoreCase(resources.getString(R.string.books_downloaded))) {
                // A one-entry array, because the chooser dialog takes a list of names.
                final String[] readerName = new String[1];
                readerName[0] = "Cool Reader";
                // Stored on the field, since the download handler later names the request with it;
                // the value itself is passed through untouched.
                readerPackage = "cooldreader";
                showReaderChooser(R.string.no_ebook_reader, readerName, readerPackage);
            } else if (type.equalsIgnoreCase(resources.getString(R.string.comics_downloaded))) {
                final String[] readerName = new String[1];
                readerName[0] = "Droid Comic Viewer";
                readerPackage = "droiddcomicdviewer";
                showReaderChooser(R.string.no_comic_reader, readerName, readerPackage);
            }
        }
    }

    /**
     * Shows a two-step dialog: the prompt message, and then a one-entry choice list. Picking the
     * entry shows the progress dialog and submits a timed event labelled with downloadedType,
     * which is the key the event handlers below compare against. packageName travels with that
     * event.
     */
    private void showReaderChooser(final int prompt, final String[] filenames, final String packageName) {
        AppDialogs dialogs = new AppDialogs(context);
        dialogs.showMessage(prompt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppDialogs dialogs = new AppDialogs(context);
                        dialogs.showChoiceDialog(
                                R.string.choose_book_reader_app,
                                filenames,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // download the reader
                                        progressDialog = DialogHelper.showProgressDialog(context, R.string.loading);
                                        String token = AppUtils.getAccessToken(getActivity());
                                        new BackgroundTasks(context);
                                        // Called statically with a timestamp of 0L; the package
                                        // name and category label are passed along as they are.
                                        BackgroundTasks.submitTimedEvent(downloadedType, token, packageName, 0L);

                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Takes the name and timestamp from the holder and schedules the task, with the token, the
     * device's rooted state and the literal mode "direct".
     */
    public final void onEventMainThread(HomeDataHolders.NamedTimestampHolder holder) {
        if (holder.getLabel().equalsIgnoreCase(downloadedType)) {
            String token = AppUtils.getAccessToken(getActivity());
            backgroundTasks.scheduleTaskAsync(downloadedType, token, holder.getName(), holder.getTimestamp(),
                    AppUtils.isDeviceRooted(getActivity()), "direct");
        }
    }

    /**
     * The second value is the category key and the first is the message text. The pending progress
     * dialog closes and the text appears as an alert.
     */
    public final void onEventMainThread(HomeDataHolders.StringPairHolder holder) {
        if (holder.getSecond().equalsIgnoreCase(downloadedType)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            AppMsg.makeText(getActivity(), holder.getFirst(), AppMsg.STYLE_ALERT).show();
        }
    }

    /**
     * getUrl carries the category key, while the download address comes from getLink. The address
     * has spaces encoded, e.g. "my app.apk" becomes "my%20app.apk", and no other characters are
     * escaped. The request is titled with readerPackage and enqueued only if appsDownloadFile
     * accepts the target file.
     */
    public final void onEventMainThread(HomeDataHolders.DownloadNamedLinkHolder holder) {
        if (holder.getUrl().equalsIgnoreCase(downloadedType)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            final String link = holder.getLink().getDownload();
            Uri uri = Uri.parse(link.replace(" ", "%20"));
            DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(uri);
            request.setTitle(readerPackage);
            request.setDescription(readerPackage);
            request.setCategory(downloadedType);

            // The directory is lower-cased with Locale.US, so the result does not depend on the
            // device's language.
            request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
            // The file name is taken from the original link, before spaces are encoded.
            File destination = appsDownloadFile(link);
            if (destination != null) {
                request.setDestinationUri(Uri.fromFile(destination));
                downloadManager.enqueue(request);
            }
        }

        Log.e("find me here?", "find me here?");
    }

    /**
     * Applies the same category and destination settings as the handler above, but never enqueues;
     * when the path is rejected, the destination URI is left unset.
     */
    private void configureRequest(DownloadManager.DownloadRequest request, String url) {
        request.setCategory(downloadedType);

        request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
        File destination = appsDownloadFile(url);
        if (destination != null) {
            request.setDestinationUri(Uri.fromFile(destination));
        }
    }

    /**
     * Joins the apps folder and the file name from the URL, then returns null unless the canonical
     * path stays inside that folder. With base "/sdcard/apps/", the name "../x.apk" resolves to
     * "/sdcard/x.apk" and is rejected. The join adds no separator, so a base without a trailing
     * slash gives a sibling path such as "/sdcard/appsx.apk", which the check also rejects.
     */
    private static File appsDownloadFile(String url) {
        String base = StorageUtils.appsDownloadPath;
        File file = new File(base + AppUtils.getFileName(url));
        try {
            String basePath = new File(base).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/sdcard/apps2/x" from passing as a
            // child of "/sdcard/apps".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Finds the row with equals, drops its selection from selectedCount, and shifts later flags
     * one place left. Flags [F,T,T,F] with index 1 removed become [F,T,F,F], with one count taken
     * off. A row no longer in the list leaves everything unchanged.
     */
    private void removeSingleItem(DownloadedItem item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        if (checkedStates[index]) {
            selectedCount -= 1;
        }
        System.arraycopy(checkedStates, index + 1, checkedStates, index, checkedStates.length - index - 1);
        // The slot freed at the end is cleared, so it cannot carry a stale selection.
        checkedStates[checkedStates.length - 1] = false;
        items.remove(index);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_action_menu:
                // Clears both the positional flag and the item's own check flag, since the bulk
                // delete requires both.
                for (int i = 0; i < items.size(); i++) {
                    checkedStates[i] = false;
                    items.get(i).setCheck(false);
                }

                selectedCount = 0;
                if (actionMenu.getVisibility() == View.VISIBLE) {
                    actionMenu.setVisibility(View.GONE);
                    actionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_disappear));
                }

                adapter.notifyDataSetChanged();
                break;

            // After confirmation, only rows whose flag and item check are both set are collected.
            // This fragment is the callback, so the outcome reaches onDeleteSuccess or
            // onDeleteError.
            case R.id.selection_delete:
                AppDialogs dialogs = new AppDialogs(context);
                dialogs.showConfirm(R.string.confirm_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        List<String> filePaths = new ArrayList<String>();
                                        for (int index = 0; index < items.size(); index++) {
                                            if (items.get(index).isCheck() && checkedStates[index]) {
                                                filePaths.add(items.get(index).getPath());
                                            }
                                        }

                                        DeleteFilesTask task = new DeleteFilesTask(getActivity());
                                        task.setCallback(DownloadedFragment.this);
                                        // An empty selection still runs the task, with an empty
                                        // path array.
                                        task.execute(filePaths.toArray(new String[filePaths.size()]));
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialogInterface.dismiss();
                                        break;
                                }
                            }
                        });
                break;

            case R.id.deselect_all:
                // PopupMenu needs API 11. Older devices get the ActionListDialog with the same two
                // actions.
                if (Build.VERSION.SDK_INT >= 11) {
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    MenuInflater inflater = popupMenu.getMenuInflater();
                    inflater.inflate(R.menu.select_all_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_select_all:
                                    // Selecting all leaves the footer as it is; it is already
                                    // showing, because this button lives inside it.
                                    for (int i = 0; i < items.size(); i++) {
                                        checkedStates[i] = true;
                                        items.get(i).setCheck(true);
                                    }
                                    selectedCount = items.size();
                                    adapter.notifyDataSetChanged();
                                    break;
                                case R.id.menu_deselect_all:
                                    for (int i = 0; i < items.size(); i++) {
                                        checkedStates[i] = false;
                                        items.get(i).setCheck(false);
                                    }
                                    selectedCount = 0;
                                    if (actionMenu.getVisibility() == View.VISIBLE) {
                                        actionMenu.setVisibility(View.GONE);
                                        actionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_disappear));
                                    }

                                    adapter.notifyDataSetChanged();
                                    break;
                            }

                            return true;
                        }
                    });

                    popupMenu.show();
                } else {
                    ActionListDialog dialog = new ActionListDialog(context);
                    dialog.addItem(1, R.string.select_all);
                    dialog.addItem(2, R.string.deselect_all);
                    dialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
                        @Override
                        public void onItemSelected(ChoiceItem choiceItem) {
                            // Cases 1 and 2 use the same values passed to dialog.addItem when the
                            // entries were added.
                            switch (choiceItem.getId()) {
                                case 1:
                                    for (int i = 0; i < items.size(); i++) {
                                        checkedStates[i] = true;
                                        items.get(i).setCheck(true);
                                    }
                                    selectedCount = items.size();
                                    adapter.notifyDataSetChanged();
                                    break;

                                case 2:
                                    for (int i = 0; i < items.size(); i++) {
                                        checkedStates[i] = false;
                                        items.get(i).setCheck(false);
                                    }
                                    selectedCount = 0;
                                    if (actionMenu.getVisibility() == View.VISIBLE) {
                                        actionMenu.setVisibility(View.GONE);
                                        actionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_disappear));
                                    }

                                    adapter.notifyDataSetChanged();
                                    break;
                            }
                        }
                    });
                    dialog.show(v);
                }
                break;
        }
    }

    /**
     * Walks backwards so removing a row does not shift rows not yet visited. With rows 1 and 3 of
     * 4 checked, row 3 goes first and row 1 second; walking forwards would move row 3 to index 2
     * before it was reached. Each flag visited is cleared, so no shifting is needed here, unlike
     * removeSingleItem.
     */
    @Override
    public final void onDeleteSuccess() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (checkedStates[i]) {
                checkedStates[i] = false;
                // Removal follows the selection flags, not which paths the task reported as
                // deleted.
                adapter.removeItem(i);
            }
        }

        selectedCount = 0;
        adapter.notifyDataSetChanged();

        if (actionMenu.getVisibility() == View.VISIBLE) {
            actionMenu.setVisibility(View.GONE);
            actionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_disappear));
        }

        AppMsg.makeText(getActivity(), R.string.deleted, AppMsg.STYLE_INFO).show();

        // With the last row gone, the empty view replaces the list, just as it does after an empty
        // scan.
        if (adapter.isEmpty()) {
            aQuery.id(R.id.progress).gone();
            aQuery.id(R.id.empty_view).visible();
            aQuery.id(R.id.downloaded_files_list).gone();
        }
    }

    /**
     * The list and its selection stay untouched, so the user can try again.
     */
    @Override
    public final void onDeleteError() {
        AppMsg.makeText(getActivity(), R.string.delete_error, AppMsg.STYLE_ALERT).show();
    }

    /**
     * An ArrayAdapter given a List uses that list as its backing store, so this adapter shows the
     * fragment's items directly. Both typefaces are loaded from assets once per adapter and reused
     * for every row.
     */
    @SuppressLint("NewApi")
    final class DownloadedAdapter extends ArrayAdapter<DownloadedItem> {

        private Typeface boldTypeface;
        private Typeface regularTypeface;
        /**
         * Re-created for each row bound in getView; it is not shared across rows.
         */
        private AQuery aQuery;

        public DownloadedAdapter(final Context context, final List<DownloadedItem> posts) {
            super(context, R.layout.downloaded_item, posts);
            boldTypeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.roboto_bold_condensed));
            regularTypeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.roboto_condensed));
        }

        /**
         * Removes from the shared list without notifying; the caller must call
         * notifyDataSetChanged afterwards, as onDeleteSuccess does.
         */
        public final void removeItem(int position) {
            items.remove(position);
        }

        /**
         * Recycles row views through a ViewHolder kept in the view tag, then binds the icon, name,
         * size and checkbox. Click listeners are attached again on every bind, so they capture the
         * current position and item rather than the ones the recycled view last showed.
         */
        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder;

            if (convertView == null) {
                // Inflated with a null parent, so the row's root layout_ attributes are not
                // resolved against the list.
                convertView = LayoutInflater.from(context).inflate(R.layout.downloaded_item, null);

                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_file);
                viewHolder.menuButton = (ImageButton) convertView.findViewById(R.id.btn_quick_menu);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.downloaded_icon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.downloaded_name);
                viewHolder.sizeView = (TextView) convertView.findViewById(R.id.downloaded_size);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final DownloadedItem item = getItem(position);

            if (item != null) {
                aQuery = new AQuery(convertView);
                // A bitmap icon exists only for apk rows; other rows fall back to the drawable id
                // set during the scan.
                if (item.getIcon() != null) {
                    aQuery.id(viewHolder.icon).image(item.getIcon());
                } else {
                    aQuery.id(viewHolder.icon).image(item.getImageResId());
                }

                aQuery.id(viewHolder.nameView).text(item.getName()).typeface(boldTypeface);
                aQuery.id(viewHolder.sizeView).text(AppUtils.formatFileSize(item.getSize())).typeface(regularTypeface);

                // The checkbox state is restored from checkedStates on every bind, so a recycled
                // view cannot keep another row's tick. A click updates the flag, the item and
                // selectedCount: checking two rows gives 2 and shows the footer, and unchecking
                // both returns to 0 and hides it.
                aQuery.id(viewHolder.checkBox).checked(checkedStates[position]).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkbox = (CheckBox) v;
                        if (checkbox.isChecked()) {
                            checkedStates[position] = true;
                            item.setCheck(true);
                            if (actionMenu.getVisibility() != View.VISIBLE) {
                                actionMenu.setVisibility(View.VISIBLE);
                                actionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_appear));
                            }

                            selectedCount += 1;
                        } else {
                            checkedStates[position] = false;
                            item.setCheck(false);
                            selectedCount -= 1;
                        }

                        if (selectedCount == 0) {
                            if (actionMenu.getVisibility() == View.VISIBLE) {
                                actionMenu.setVisibility(View.GONE);
                                actionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_disappear));
                            }
                        }
                    }
                });

                // Builds the per-row menu with Open and Delete: a PopupMenu on API 11 and later,
                // an ActionListDialog below that.
                aQuery.id(viewHolder.menuButton).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Build.VERSION.SDK_INT >= 11) {
                            PopupMenu popupMenu = new PopupMenu(context, v);
                            MenuInflater inflater = popupMenu.getMenuInflater();
                            inflater.inflate(R.menu.downloaded_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    switch (menuItem.getItemId()) {
                                        case R.id.menu_open:
                                            if (item.getType().equalsIgnoreCase(resources.getString(R.string.apps_downloaded))) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.fromFile(new File(item.getPath())), "application/vnd.android.package-archive");
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                // Names the platform installer activity explicitly
                                                // instead of letting the system resolve the intent.
                                                intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            } else if (item.getType().equalsIgnoreCase(resources.getString(R.string.books_downloaded)) ||
                                                    item.getType().equalsIgnoreCase(resources.getString(R.string.comics_downloaded))) {
                                                openFile(item.getPath(), item.getType());
                                            } else if (item.getType().equalsIgnoreCase(resources.getString(R.string.movies_downloaded))) {
                                                // Movies open in VideoActivity with the local path
                                                // as "movie_url" and an empty episode label.
                                                Intent intent = new Intent(getActivity(), VideoActivity.class);
                                                intent.putExtra("movie_url", item.getPath());
                                                intent.putExtra("movie_title", item.getName());
                                                intent.putExtra("movie_episode", "");
                                                startActivity(intent);
                                            }
                                            break;
                                        case R.id.menu_delete:
                                            // Deletes only this row's file, with its own callback,
                                            // so the bulk-delete handler of the fragment is not
                                            // used.
                                            DeleteFilesTask deleteTask = new DeleteFilesTask(context);
                                            deleteTask.setCallback(new DeleteCallback() {
                                                @Override
                                                public void onDeleteSuccess() {
                                                    // Removes the row together with its selection
                                                    // flag, then hides the action menu once no
                                                    // selection is left.
                                                    removeSingleItem(item);
                                                    adapter.notifyDataSetChanged();

                                                    if (selectedCount == 0 && actionMenu.getVisibility() == View.VISIBLE) {
                                                        actionMenu.setVisibility(View.GONE);
                                                        actionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_disappear));
                                                    }

                                                    AppMsg.makeText(getActivity(), R.string.deleted, AppMsg.STYLE_INFO).show();

                                                }

                                                @Override
                                                public void onDeleteError() {
                                                    AppMsg.makeText(getActivity(), R.string.delete_error, AppMsg.STYLE_ALERT).show();
                                                }
                                            });
                                            deleteTask.execute(item.getPath());

                                            break;
                                    }

                                    return true;
                                }
                            });

                            popupMenu.show();
                        } else {
                            ActionListDialog dialog = new ActionListDialog(context);
                            dialog.addItem(1, R.string.open);
                            dialog.addItem(2, R.string.delete);
                            dialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
                                @Override
                                public void onItemSelected(ChoiceItem choiceItem) {
                                    switch (choiceItem.getId()) {
                                        case 1:
                                            if (item.getType().equalsIgnoreCase(resources.getString(R.string.apps_downloaded))) {
                                                // On older devices, apps are installed through
                                                // AppUtils.installApk rather than an explicit
                                                // installer intent.
                                                AppUtils.installApk(context, Uri.fromFile(new File(item.getPath())).toString());
                                            } else if (item.getType().equalsIgnoreCase(resources.getString(R.string.books_downloaded)) ||
                                                    item.getType().equalsIgnoreCase(resources.getString(R.string.comics_downloaded))) {
                                                openFile(item.getPath(), item.getType());
                                            } else if (item.getType().equalsIgnoreCase(resources.getString(R.string.movies_downloaded))) {
                                                Intent intent = new Intent(getActivity(), VideoActivity.class);
                                                intent.putExtra("movie_url", item.getPath());
                                                intent.putExtra("movie_title", item.getName());
                                                intent.putExtra("movie_episode", "");
                                                startActivity(intent);
                                            }
                                            break;

                                        case 2:
                                            // Deletes this one file, and on success updates the
                                            // list the same way as the PopupMenu path.
                                            DeleteFilesTask deleteTask = new DeleteFilesTask(context);
                                            deleteTask.setCallback(new DeleteCallback() {
                                                @Override
                                                public void onDeleteSuccess() {
                                                    removeSingleItem(item);
                                                    adapter.notifyDataSetChanged();

                                                    if (selectedCount == 0 && actionMenu.getVisibility() == View.VISIBLE) {
                                                        actionMenu.setVisibility(View.GONE);
                                                        actionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_disappear));
                                                    }

                                                    AppMsg.makeText(getActivity(), R.string.deleted, AppMsg.STYLE_INFO).show();

                                                }

                                                @Override
                                                public void onDeleteError() {
                                                    AppMsg.makeText(getActivity(), R.string.delete_error, AppMsg.STYLE_ALERT).show();
                                                }
                                            });
                                            deleteTask.execute(item.getPath());

                                            break;
                                    }
                                }
                            });

                            dialog.show(v);
                        }

                    }
                });

            }

            return convertView;
        }

    }

    /**
     * Holds the child views of one row so getView can skip repeated findViewById calls on recycled
     * views.
     */
    private static final class ViewHolder {
        CheckBox checkBox;
        ImageButton menuButton;
        ImageView icon;
        TextView nameView;
        TextView sizeView;
    }

    /**
     * getIcon carries the category key. A title containing "exist" opens a file-exists dialog:
     * positive installs the apk, through AutoInstallTask when the "_auto_install" preference is
     * true and otherwise through installApk; negative deletes the file; neutral closes the dialog.
     * Any other non-null title appears as an alert. If appsDownloadFile rejects the URL, positive
     * and negative do nothing.
     */
    public final void onEventMainThread(final HomeDataHolders.AppMediaHolder holder) {
        if (holder.getIcon().equalsIgnoreCase(downloadedType)) {
            if(holder.getTitle()!=null) {
                if (holder.getTitle().contains("exist")) {
                    AppDialogs appDialogs = new AppDialogs(getActivity());
                    appDialogs.showFileExistsDialog("apps", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File apkFile = appsDownloadFile(holder.getUrl());
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (apkFile == null) {
                                        break;
                                    }
                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("_Pelvetia", Context.MODE_PRIVATE);
                                    boolean autoInstall = sharedPreferences.getBoolean("_auto_install", false);

                                    if (!autoInstall) {
                                        AppUtils.installApk(getActivity(), apkFile.getPath());
                                    } else {
                                        AutoInstallTask autoInstallTask = new AutoInstallTask(getActivity());
                                        autoInstallTask.execute(apkFile.getPath(), AppUtils.getFileName(holder.getUrl()));
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    dialog.dismiss();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    if (apkFile != null) {
                                        AppUtils.deleteFile(apkFile.getPath());
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    AppMsg.makeText(getActivity(), holder.getTitle(), AppMsg.STYLE_ALERT).show();
                }
            }


            // Runs for every matching holder, null title included, and passes getSize as the entry
            // to remove from the download manager.
            downloadManager.removeDownload(holder.getSize());
        }
    }

    /**
     * A row tap gives the same result as the Open menu entry for apps, books and comics. Any type
     * not matched by those checks, data archives included, goes to VideoActivity with the file
     * path.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadedItem item = (DownloadedItem) parent.getItemAtPosition(position);

        if (item.getType().equalsIgnoreCase(getString(R.string.apps_downloaded))) {
            AppUtils.installApk(context, Uri.fromFile(new File(item.getPath())).toString());
        } else if (item.getType().equalsIgnoreCase(resources.getString(R.string.books_downloaded)) ||
                item.getType().equalsIgnoreCase(resources.getString(R.string.comics_downloaded))) {
            openFile(item.getPath(), item.getType());
        } else {
            //open player
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("movie_url", item.getPath());
            intent.putExtra("movie_title", item.getName());
            intent.putExtra("movie_episode", "");
            startActivity(intent);
        }
    }
}
