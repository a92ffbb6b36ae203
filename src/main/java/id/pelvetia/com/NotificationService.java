/*
 * Background service that connects push messages, package install and removal broadcasts, and
 * EventBus events to server calls and file downloads. onCreate sets up the gift database, access
 * token, download manager and helpers, registers two broadcast receivers, and subscribes the
 * service to EventBus; onDestroy reverses these registrations. A push titled OTA_INSTALL asks
 * BackgroundTasks for a version download link; a reply event titled "service" then queues the main
 * file and any extra files into DownloadManager. Gift handling shares the currentGift field: the
 * install receiver and the "check" giftbox event set it, and later events read its slug and name.
 * Each handler that calls the server first refreshes accessToken from the application, falling
 * back to the saved token.
 */
package id.pelvetia.com;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.adapter.NotificationHelper;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.model.GiftSetting;
import id.pelvetia.com.model.Giftbox;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.util.WakeLockHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class NotificationService extends Service {

    public static final String ACTION_DOWNLOADED = "appstorevn.intent.downloaded";

    public static final String EXTRA_DOWNLOADED_PATH = "downloaded_path";

    public static final String EXTRA_DOWNLOADED_TYPE = "downloaded_type";

    /**
     * Push title that marks a message as an over-the-air install request instead of a notification
     * to display.
     */
    public static final String OTA_INSTALL = "OTAINSTALL";

    /**
     * Separate request codes keep the install PendingIntent and the gift PendingIntent distinct
     * from each other.
     */
    private static final int INSTALL_REQUEST_CODE = 403;

    private static final int GIFT_REQUEST_CODE = 405;

    private AsyncTask<Void, Void, Void> pendingTask;

    private BackgroundTasks backgroundTasks;

    private NotificationHelper notificationHelper;

    private DatabaseHelper2 giftDatabase;

    /**
     * Parsed out of the OTA content_id and kept in fields until the download-link request is made.
     */
    private String applicationId, versionCode;

    /**
     * Computed once in onCreate from AppUtils.isRooted. It is passed as the wifi flag to each
     * download-link request.
     */
    private boolean isWifiOnly;

    private DownloadManager downloadManager;

    /**
     * Cached token, overwritten at the start of each handler that talks to the server.
     */
    private String accessToken;

    private PackageChangeReceiver packageReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        giftDatabase = new DatabaseHelper2(this);
        accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
        // When the application holds no token, falls back to the one saved by AccessTokenUtil.
        if (accessToken == null || accessToken.equals(null)) {
            accessToken = AccessTokenUtil.getInstance().init(this).getSavedAccessToken();
        }
        // Registration is what makes the onEventMainThread methods below receive posted events,
        // delivered on the main thread.
        EventBus.getDefault().register(this);
        downloadManager = new DownloadManager(getContentResolver(), getPackageName());
        // The manager must be initialized here, before any event handler enqueues a request.
        downloadManager.initialize();

        // Starts DownloadService alongside this service so that queued downloads have a running
        // consumer.
        Intent startIntent = new Intent();
        startIntent.setClass(this, DownloadService.class);
        this.startService(startIntent);

        isWifiOnly = AppUtils.isRooted(this, ((AppStoreVnApplication) getApplication())
                .isRooted());
        notificationHelper = new NotificationHelper(this);
        backgroundTasks = new BackgroundTasks(this);
        EasyTracker.getInstance().setContext(this);

        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // The "package" data scheme is required: package broadcasts carry a package: URI, so a
        // filter without this scheme would not match them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        // Receives push payloads broadcast on the DISPLAY_MESSAGE action; onDestroy unregisters
        // it.
        NotificationService.this.registerReceiver(displayMessageReceiver, new IntentFilter(
                "id.pelvetia.com.pushnotifications.DISPLAY_MESSAGE"));
    }

    /**
     * On install or replace it posts a completion notification, and for packages tracked in the
     * gift database it reports success to the server. On removal it drops the tracked record and
     * cancels the order.
     */
    private final class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
                    || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                String data = intent.getDataString();
                // The data string has the form "package:<name>", so index 1 after splitting on ':'
                // is the package name: "package:com.foo" gives "com.foo".
                String id = data.split(":")[1];
                PackageManager packageManager = getPackageManager();
                try {
                    ApplicationInfo applicationInfo = packageManager.getPackageInfo(id, 0).applicationInfo;

                    String application_name = applicationInfo.loadLabel(packageManager).toString();
                    Drawable dr = applicationInfo.loadIcon(packageManager);
                    Bitmap bitmap = AppUtils.drawableToBitmap(dr);
                    // The hash of the package name serves as the notification id, so a given
                    // package always gets the same id.
                    int id3 = id.hashCode();
                    EasyTracker.getTracker()
                            .sendEvent("Install", "InstallSuccess", application_name, Long.valueOf(10));

                    // Apps without a launch intent get an empty intent instead, so the
                    // notification still has a content intent.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(id);
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                INSTALL_REQUEST_CODE, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationHelper.showDownloadComplete(id3, bitmap, application_name, context
                                        .getResources().getString(R.string.install_success),
                                context.getResources().getString(R.string.install_success),
                                contentIntent);
                    } else {
                        Intent launchIntentN = new Intent();
                        launchIntentN.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                INSTALL_REQUEST_CODE, launchIntentN, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationHelper.showDownloadComplete(id3, bitmap, application_name, context
                                        .getResources().getString(R.string.install_success),
                                context.getResources().getString(R.string.install_success),
                                contentIntent);
                    }
                    // Only packages recorded in the gift database cause server updates. The record
                    // is kept in currentGift for later events.
                    currentGift = giftDatabase.getPackageSetting(id);
                    if (currentGift != null) {
                        accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
                        if (accessToken == null || accessToken.equals(null)) {
                            accessToken = AccessTokenUtil.getInstance().init(NotificationService.this)
                                    .getSavedAccessToken();
                        }
                        backgroundTasks.updateProfileField(accessToken, currentGift.getSlug(), "success");
                        // A days value of zero removes the order at once, with the label "check",
                        // which is the label the GiftboxHolder handler branches on.
                        if (currentGift.getDays() == 0){
                            backgroundTasks.removeOrder(accessToken, currentGift.getSlug(), "check", id);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
                String data = intent.getDataString();
                String id = data.split(":")[1];
                GiftSetting currentPackage = giftDatabase.getPackageSetting(id);
                if (currentPackage != null){
                    giftDatabase.deletePackageMetadata(id);

                    accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
                    if (accessToken == null || accessToken.equals(null)) {
                        accessToken = AccessTokenUtil.getInstance().init(context)
                                .getSavedAccessToken();
                    }
                    backgroundTasks.removeOrder(accessToken, currentPackage.getSlug(), "cancel", id);
                }
            }
        }
    }

    private void restartDownloadService() {
        Intent startIntent = new Intent();
        startIntent.setClass(this, DownloadService.class);
        this.startService(startIntent);
    }

    /**
     * Undoes the registrations made in onCreate. The display receiver and the GCM cleanup sit in a
     * try block, so a failure there is only logged and does not stop destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(packageReceiver);
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        try {
            NotificationService.this.unregisterReceiver(displayMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
    }

    private void registerDisplayReceiver() {
        NotificationService.this.registerReceiver(displayMessageReceiver, new IntentFilter(
                "id.pelvetia.com.pushnotifications.DISPLAY_MESSAGE"));
    }

    /**
     * Handles push payloads. A wake lock is held from the start of onReceive to its end, so the
     * device stays awake while the request is started or the notification is shown.
     */
    private final BroadcastReceiver displayMessageReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            WakeLockHelper.acquireWakeLock(getApplicationContext());
            // A title equal to OTA_INSTALL starts a download. Any other title is shown as a
            // notification, provided the user allows push.
            if (bundle.getString("title").equals(OTA_INSTALL)) {
                String contentId = bundle.getString("content_id");
                // content_id is "applicationId/<skipped>/versionCode"
                StringTokenizer appInfo = new StringTokenizer(contentId, "/");
                // Reads tokens in groups of three and keeps the first and the third. For
                // "com.foo/x/42", applicationId is "com.foo" and versionCode is "42"; if there are
                // more groups, the last one wins.
                while (appInfo.hasMoreElements()) {
                    applicationId = appInfo.nextElement().toString();
                    appInfo.nextElement().toString();
                    versionCode = appInfo.nextElement().toString();
                }
                accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
                if (accessToken == null || accessToken.equals(null)) {
                    accessToken = AccessTokenUtil.getInstance().init(NotificationService.this)
                            .getSavedAccessToken();
                }
                // versionCode is parsed with Long.valueOf. The title "service" is what the
                // ServiceDownloadLinkHolder handler checks for.
                backgroundTasks.requestVersionDownloadLink("service", accessToken,
                        applicationId, Long.valueOf(versionCode), isWifiOnly, "push");
            } else {
                // Push display defaults to allowed: a missing "_allow_push" preference reads as
                // "1".
                boolean isShowPush = getSharedPreferences("_Pelvetia", MODE_PRIVATE).getString("_allow_push", "1").equals("1");

                if(isShowPush){
                    notificationHelper.showPushNotification(bundle);
                }
            }
            WakeLockHelper.releaseWakeLock();
        }

    };

    /**
     * Shared gift context. The install receiver and the "check" giftbox event set it; the success,
     * order-removal and giftbox handlers read it. Those handlers rely on it having been set before
     * they run.
     */
    private GiftSetting currentGift;

    /**
     * Reports success for whichever gift currentGift held last.
     */
    public void onEventMainThread(HomeDataHolders.GiftSuccessHolder holder) {
        accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
        if (accessToken == null || accessToken.equals(null)) {
            accessToken = AccessTokenUtil.getInstance().init(NotificationService.this)
                    .getSavedAccessToken();
        }
        backgroundTasks.updateProfileField(accessToken, currentGift.getSlug(), "success");
    }

    /**
     * Requests a link titled "attach", which the DownloadLinkHolder handler matches. The request
     * is always made as a "direct" download.
     */
    public void onEventMainThread(HomeDataHolders.AttachRequestHolder holder) {
        accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
        if (accessToken == null || accessToken.equals(null)) {
            accessToken = AccessTokenUtil.getInstance().init(NotificationService.this)
                    .getSavedAccessToken();
        }
        backgroundTasks.requestDownloadLink("attach", accessToken, holder.getApplicationId(),
                isWifiOnly, "direct");
    }

    /**
     * Removes the order for currentGift. The event's value is the label and the gift's name is the
     * identifier.
     */
    public void onEventMainThread(HomeDataHolders.StringValueHolderDS holder) {
        accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
        if (accessToken == null || accessToken.equals(null)) {
            accessToken = AccessTokenUtil.getInstance().init(NotificationService.this)
                    .getSavedAccessToken();
        }
        backgroundTasks.removeOrder(accessToken, currentGift.getSlug(),
                holder.getValue(), currentGift.getName());
    }

    /**
     * With the label "check", it loads the gift record by code; if the giftbox is unused, it posts
     * a notification that opens PostFacebookActivity with the share data. Any other label deletes
     * the record for that code when the code is non-null.
     */
    public void onEventMainThread(HomeDataHolders.GiftboxHolder holder) {
        accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
        if (accessToken == null || accessToken.equals(null)) {
            accessToken = AccessTokenUtil.getInstance().init(NotificationService.this)
                    .getSavedAccessToken();
        }
        if (holder.getLabel().equalsIgnoreCase("check")) {
            currentGift = giftDatabase.getPackageSetting(holder.getCode());
            Giftbox giftbox = holder.getGiftbox();
            // Only a giftbox with a used count of zero produces the share prompt.
            if (giftbox.getUsed() == 0) {
                NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                Intent resultIntent = new Intent(this, PostFacebookActivity.class);
                String type = "";
                // Any type other than "yellow_tym" is labelled with the purple string.
                if (giftbox.getType().equalsIgnoreCase("yellow_tym")) {
                    type = getResources().getString(R.string.yellow_tym);
                } else {
                    type = getResources().getString(R.string.purple_tym);
                }
                resultIntent.putExtra("share_message", String.format(getResources()
                        .getString(R.string.gift_share_message), currentGift.getAppName(), (giftbox.getValue()), type));
                resultIntent.putExtra("application_id", currentGift.getSlug());
                resultIntent.putExtra("share_pic", currentGift.getPicture());
                resultIntent.putExtra("share_name", currentGift.getAppName());
                String url =  "http://shop.example" + "/a/details?id=" + currentGift.getName();
                resultIntent.putExtra("share_link", url);
                resultIntent.putExtra("package_id", currentGift.getName());

                // FLAG_ONE_SHOT lets the share PendingIntent fire only once.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                        GIFT_REQUEST_CODE, resultIntent, PendingIntent.FLAG_ONE_SHOT);
                notificationHelper.showGiftNotification(String.format(
                        getResources().getString(R.string.share_to_get_gift), (giftbox.getValue()) + " " + type),
                        getResources().getString(R.string.message_congratulations),
                        resultPendingIntent,
                        getResources().getString(R.string.click_to_share));
            }
        } else {
            if (holder.getCode() != null) {
                giftDatabase.deletePackageMetadata(holder.getCode());
            }
        }
    }

    public void onEventMainThread(HomeDataHolders.NamePathCounterHolder holder) {
        // Sends a download-complete analytics event whose label combines the name and the path.
        EasyTracker.getTracker().sendEvent("Download", "DownloadComplete", "CompleteDownload" + holder.getName() + " in " + holder.getPath() + " store", Long.valueOf(1L));
    }

    /**
     * Only replies titled "attach" are queued. Extra files are enqueued before the main file.
     */
    public void onEventMainThread(HomeDataHolders.DownloadLinkHolder holder) {
        if (holder.getTitle().equalsIgnoreCase("attach")) {
            DownloadLink downloadLink = holder.getLink();
            final List<String> extraDownloads = downloadLink.getExtraDownloads();

            // An empty list, or a list whose first entry is an empty string, skips all extra
            // files.
            if (extraDownloads.size() > 0 && extraDownloads.get(0).length() > 0){
                for (String extraDownload : extraDownloads){
                    // Spaces become %20 so that Uri.parse keeps the URL intact. No other
                    // characters are escaped.
                    Uri downloadUri = Uri.parse(extraDownload.replace(" ", "%20"));
                    DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(downloadUri);
                    // Files ending in "obb" go into a folder named after the file under the OBB
                    // path, which is created if missing, and are saved inside it under the same
                    // name. All other extra files go to the apps download folder.
                    if (extraDownload.endsWith("obb")){
                        String obbDownloadPath = StorageUtils.obbPath
                                + AppUtils.getFileName(extraDownload) + "/";
                        File folder = new File(obbDownloadPath);
                        if(!folder.exists()){
                            folder.mkdirs();
                        }
                        request.setDestinationUri(Uri.fromFile(new File(obbDownloadPath
                                + AppUtils.getFileName(extraDownload))));
                    } else {
                        request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
                                + AppUtils.getFileName(extraDownload))));
                    }

                    request.setTitle((CharSequence) String.format(getResources()
                            .getString(R.string.additional_file), AppUtils.getFileName(extraDownload)));
                    request.setDescription((CharSequence) AppUtils.getFileName(extraDownload));
                    downloadManager.enqueue(request);
                }
            }

            String downloadUrl = downloadLink.getDownload();
            Uri downloadUri = Uri.parse(downloadUrl.replace(" ", "%20"));
            DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(downloadUri);
            request.setTitle((CharSequence) AppUtils.getFileName(downloadUrl));
            request.setDescription((CharSequence) downloadUrl);
            // The destination folder for the main file is chosen by its extension in
            // applyDownloadDestination.
            applyDownloadDestination(request, downloadUrl);
            downloadManager.enqueue(request);
        }
    }

    /**
     * Queues files the same way as the attach handler, but for replies titled "service", which the
     * OTA push path requests.
     */
    public void onEventMainThread(HomeDataHolders.ServiceDownloadLinkHolder holder) {
        if (holder.getTitle().equalsIgnoreCase("service")) {
            DownloadLink downloadLink = holder.getLink();
            final List<String> extraDownloads = downloadLink.getExtraDownloads();

            if (extraDownloads.size() > 0 && extraDownloads.get(0).length() > 0){
                for (String extraDownload : extraDownloads){
                    Uri downloadUri = Uri.parse(extraDownload.replace(" ", "%20"));
                    DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(downloadUri);
                    if (extraDownload.endsWith("obb")){
                        String obbDownloadPath = StorageUtils.obbPath
                                + AppUtils.getFileName(extraDownload) + "/";
                        File folder = new File(obbDownloadPath);
                        if(!folder.exists()){
                            folder.mkdirs();
                        }
                        request.setDestinationUri(Uri.fromFile(new File(obbDownloadPath
                                + AppUtils.getFileName(extraDownload))));
                    } else {
                        request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
                                + AppUtils.getFileName(extraDownload))));
                    }

                    request.setTitle((CharSequence) String.format(getResources()
                            .getString(R.string.additional_file), AppUtils.getFileName(extraDownload)));
                    request.setDescription((CharSequence) AppUtils.getFileName(extraDownload));
                    downloadManager.enqueue(request);
                }
            }

            String downloadUrl = downloadLink.getDownload();
            Uri downloadUri = Uri.parse(downloadUrl.replace(" ", "%20"));
            DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(downloadUri);
            request.setTitle((CharSequence) AppUtils.getFileName(downloadUrl));
            request.setDescription((CharSequence) downloadUrl);
            applyDownloadDestination(request, downloadUrl);
            downloadManager.enqueue(request);
        }
    }

    /**
     * Picks a folder by URL suffix: apk, epub, zip, mp4, or misc for anything else. The directory
     * is set in lower case, while the file URI keeps the path's original case. The suffix check
     * has no dot, so a URL ending in "xapk" also counts as apk.
     */
    private static void applyDownloadDestination(DownloadManager.DownloadRequest request, String url) {

        if (url.endsWith("apk")) {
            request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath
                    + AppUtils.getFileName(url))));
        } else if (url.endsWith("epub")) {
            request.setDestinationDirectory(StorageUtils.ebookPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.ebookPath
                    + AppUtils.getFileName(url))));
        } else if (url.endsWith("zip")){
            request.setDestinationDirectory(StorageUtils.comicPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.comicPath
                    + AppUtils.getFileName(url))));
        } else if (url.endsWith("mp4")){
            request.setDestinationDirectory(StorageUtils.moviesPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.moviesPath
                    + AppUtils.getFileName(url))));
        } else {
            request.setDestinationDirectory(StorageUtils.miscPath.toLowerCase(Locale.US));
            request.setDestinationUri(Uri.fromFile(new File(StorageUtils.miscPath
                    + AppUtils.getFileName(url))));
        }
    }

    /**
     * Builds the slug "<slug>:1" and a member group "gift" plus the slug with hyphens removed:
     * "my-app" gives "giftmyapp" and "my-app:1". It then stores the gift locally as received.
     */
    public void onEventMainThread(HomeDataHolders.StringPairHolderAD holder) {
        String giftSlug = holder.getSecond();
        String slug = giftSlug + ":1";
        accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
        if (accessToken == null || accessToken.equals(null)) {
            accessToken = AccessTokenUtil.getInstance().init(NotificationService.this)
                    .getSavedAccessToken();
        }
        backgroundTasks.removeMember(accessToken, "gift" + giftSlug.replace("-", "").trim(), slug);
        GiftSetting giftSetting = new GiftSetting();
        giftSetting.setSlug(giftSlug);
        giftSetting.setReceived(1);
        giftDatabase.insertSetting(giftSetting);
    }

    public void onEventMainThread(HomeDataHolders.StringValueHolderCI holder) {
        // Only prints the event value to standard error.
        System.err.println(holder.getValue());
    }

    public void onEventMainThread(HomeDataHolders.FlagHolderAK holder) {
        // A true flag shows the deleted toast; a false flag shows the delete error toast.
        if (holder.getEnabled()) {
            Toast.makeText(getApplicationContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.delete_error, Toast.LENGTH_SHORT).show();
        }
    }

}
