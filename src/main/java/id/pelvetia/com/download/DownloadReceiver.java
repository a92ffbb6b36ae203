/*
 * Reacts to system and download broadcasts. Boot, a connectivity change that reports a connected
 * network, and a wakeup action each start DownloadService. Open, list and hide actions look up the
 * download row named by the intent's data URI, then launch a viewer, forward a click broadcast to
 * the owning package, or cancel the notification and clear visibility. A download-complete action
 * chooses a follow-up by the ending of the file path: an apk is installed directly or through
 * AutoInstallTask, while other files get an EventBus post and a completion notification. The
 * lazily created SystemHelper is shared by every path that cancels notifications or sends
 * broadcasts.
 */
package id.pelvetia.com.download;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.AllDownloadingActivity;
import id.pelvetia.com.AppStoreVnApplication;
import id.pelvetia.com.R;
import id.pelvetia.com.ShowCompleteDownloadData;
import id.pelvetia.com.VideoActivity;
import id.pelvetia.com.adapter.NotificationHelper;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.AutoInstallTask;
import id.pelvetia.com.util.AppUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Created from the context of the first onReceive call and reused for later broadcasts; a
     * value already set before then is kept, not replaced.
     */
    SystemHelper handler = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (this.handler == null) {
            this.handler = new DefaultSystemHelper(context);
        }
        final String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            startDownloadService(context);
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // Only a connected network restarts the service; a missing extra or a disconnected
            // state is ignored.
            final NetworkInfo currentNetInfo = intent.getParcelableExtra("networkInfo");
            if (currentNetInfo != null && currentNetInfo.isConnected()) {
                startDownloadService(context);
            }
        } else if (action.equals("android.intent.action.DOWNLOAD_WAKEUP")) {
            startDownloadService(context);
        } else if (action.equals("android.intent.action.DOWNLOAD_OPEN") || action.equals("android.intent.action.DOWNLOAD_LIST") || action.equals("android.intent.action.DOWNLOAD_HIDE")) {

            final Uri data = intent.getData();
            final String action2 = intent.getAction();
            if (DownloadConstants.LOG_VERBOSE) {
                if (action2.equals("android.intent.action.DOWNLOAD_OPEN")) {
                    Log.v("DownloadManager", "Receiver open for " + data);
                } else if (action2.equals("android.intent.action.DOWNLOAD_LIST")) {
                    Log.v("DownloadManager", "Receiver list for " + data);
                } else {
                    Log.v("DownloadManager", "Receiver hide for " + data);
                }
            }
            // Queries the full row for the download URI. A null cursor or an empty result does
            // nothing, and the finally block closes the cursor on every path through the try,
            // including the early return for a missing class name.
            final Cursor c = context.getContentResolver().query(data, (String[])null, (String)null, (String[])null, (String)null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        if (action2.equals("android.intent.action.DOWNLOAD_OPEN")) {
                            final String filename = c.getString(c.getColumnIndexOrThrow("_data"));
                            final String mimetype = c.getString(c.getColumnIndexOrThrow("mimetype"));
                            Uri path = Uri.parse(filename);
                            if (path.getScheme() == null) {
                                path = Uri.fromFile(new File(filename));
                            }
                            final Intent activityIntent = new Intent("android.intent.action.VIEW");
                            activityIntent.setDataAndType(path, mimetype);
                            activityIntent.setFlags(268435456);
                            try {
                                context.startActivity(activityIntent);
                            } catch (ActivityNotFoundException ex) {
                                // When no app handles the MIME type, the failure is only logged
                                // and the visibility update below still runs.
                                Log.d("DownloadManager", "no activity for " + mimetype, (Throwable)ex);
                            }
                            this.updateVisibility(context, data, c);
                        } else if (action2.equals("android.intent.action.DOWNLOAD_LIST")) {
                            // With no notification package recorded there is no receiver to tell,
                            // so nothing is sent.
                            final String pckg = c.getString(c.getColumnIndexOrThrow("notificationpackage"));
                            if (pckg != null) {
                                final String clazz = c.getString(c.getColumnIndexOrThrow("notificationclass"));
                                final boolean isPublicApi = c.getInt(c.getColumnIndex("is_public_api")) != 0;
                                Intent appIntent;
                                // Public-API downloads get a broadcast limited only by package;
                                // otherwise an explicit component is required, and a null class
                                // ends handling.
                                if (isPublicApi) {
                                    final Intent notifintent = new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
                                    notifintent.setPackage(pckg);
                                    appIntent = notifintent;
                                } else {
                                    if (clazz == null) {
                                        return;
                                    }
                                    appIntent = new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
                                    appIntent.setClassName(pckg, clazz);
                                    // The multiple extra defaults to true, so an intent without it
                                    // points the receiver at the whole downloads URI; only an
                                    // explicit false appends the row's _id, e.g. CONTENT_URI/42.
                                    if (intent.getBooleanExtra("multiple", true)) {
                                        appIntent.setData(DownloadContract.CONTENT_URI);
                                    } else {
                                        final long ID = c.getLong(c.getColumnIndexOrThrow("_id"));
                                        appIntent.setData(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, ID));
                                    }
                                }
                                this.handler.sendBroadcast(appIntent);
                            }
                        } else {
                            this.updateVisibility(context, data, c);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        } else if (action.equalsIgnoreCase("android.intent.action.DOWNLOAD_COMPLETE")) {
        	
        	// Here the download id extra carries a file path, and the title extra serves as the
        	// EventBus name and the notification text.
        	String path = intent.getStringExtra("extra_download_id");
        	String name = intent.getStringExtra("extra_download_title");
            Intent i;
        	// The test is on the string's ending only, so game.apk matches, as would any path
        	// whose last three characters are apk.
        	if(path!=null && path.endsWith("apk"))
   			{
	   				EventBus.getDefault().post(new HomeDataHolders.NamePathCounterHolder(name, "android"));
	   				boolean isAutoApkInstallAllowed;
	   				try
	   		    	{
	   		    		// Reading the flag can throw if the stored value is not a boolean; that
	   		    		// case rewrites it as false and falls back to manual install.
	   		    		isAutoApkInstallAllowed = (context.getSharedPreferences("_Pelvetia", 0).getBoolean("_auto_install", false));
	   		    	} catch (Exception ex)
	   		    	{
	   		    		context.getSharedPreferences("_Pelvetia", 0).edit().putBoolean("_auto_install", false).commit();
	   		    		isAutoApkInstallAllowed = false;
	   		    	}
	   		    	if(!isAutoApkInstallAllowed)
	   		    	{
	   		    		// Without auto-install the APK goes to AppUtils.installApk and handling
	   		    		// stops here, so no notification is built.
	   		    		AppUtils.installApk(context, path);
	   		    		return;
	   		    	}
	   		    	new AutoInstallTask(context).execute(new String[]{path, name});
   			}else
   			{
   				// Non-APK files: epub gets a VIEW intent with the epub MIME type, mp4 opens
   				// VideoActivity, and anything else is posted as a comic with the application/x-acv
   				// type.
   				if(path.endsWith("epub"))
   				{
   					EventBus.getDefault().post(new HomeDataHolders.NamePathCounterHolder(name, "ebook"));
   					i = new Intent("android.intent.action.VIEW");
					i.setDataAndType(Uri.parse(path), "application/epub+zip");
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   				}else if(path.endsWith("mp4"))
   				{
   					EventBus.getDefault().post(new HomeDataHolders.NamePathCounterHolder(name, "movie"));
   					
   					i = new Intent(context, VideoActivity.class);
   					i.putExtra("movie_url", Uri.parse(path).toString());
   					i.putExtra("movie_title", name);
   					i.putExtra("movie_episode","");
					// The purchase extras are fixed to zero or empty values, with is_purchased set
					// to true.
					i.putExtra("buy_price1",  0);
					i.putExtra("buy_price2",  0);
					i.putExtra("buy_version", 0);
					i.putExtra("buy_slug", "");
					
					i.putExtra("is_purchased", true);
	
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   				}else
   				{
   					EventBus.getDefault().post(new HomeDataHolders.NamePathCounterHolder(name, "comic"));
   					i = new Intent("android.intent.action.VIEW");
					i.setDataAndType(Uri.parse(path), "application/x-acv");
    				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   				}
   				NotificationHelper not = new NotificationHelper(context);
   				// Pending intents match when the request code and the intent's action, data, type
   				// and component match; VideoActivity intents carry no data, so a later mp4
   				// completion overwrites the extras of an earlier still-pending one.
   				PendingIntent pi = PendingIntent.getActivity(context, 0, i,PendingIntent.FLAG_UPDATE_CURRENT);
	   	          
   				not.showDownloadComplete(name.length(), null, context.getResources().getString(R.string.download_complete), name, name, pi);
   				
   				// The variable is reused for the completion screen, but that screen starts only
   				// for paths ending in obb.
   				i = new Intent(context, ShowCompleteDownloadData.class);
    				
   				// An obb file reaches here through the comic branch above, so it also gets that
   				// notification before this screen opens. The package is looked up from the file
   				// name, and an unknown name gives isInstalled false and an empty package.
   				if(path.endsWith("obb")){
   					String packageName = AppStoreVnApplication.getPackageNameByFile(AppUtils.getFileName(path));
   					
   					if(packageName!=null)
   					{
   						i.putExtra("isInstalled", AppUtils.isAppInstalled(context,packageName));
   						i.putExtra("package",packageName);
   					}else
   					{
   						i.putExtra("isInstalled", false);
   						i.putExtra("package","");
   					}
   					
   					i.putExtra("appinfo", name + " " +context.getResources().getString(R.string.notification_download_complete));
    				
    				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(i);
   				}
   			}
        } 
        else if (action.equalsIgnoreCase("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED")) {
        	// A notification click opens AllDownloadingActivity in a new task, whatever data the
        	// intent carries.
        	final Intent intentDel = new Intent(context, AllDownloadingActivity.class);
        	intentDel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intentDel);
        }
    }

    
    
    /**
     * Performs the open, list and hide handling through helper methods: open launches the viewer
     * and then updates visibility, list forwards the click to the owning app, and hide only
     * updates visibility.
     */
    private void handleAction(final Context context, final Intent intent) {
        final Uri data = intent.getData();
        final String action = intent.getAction();
        if (DownloadConstants.LOG_VERBOSE) {
            if (action.equals("android.intent.action.DOWNLOAD_OPEN")) {
                Log.v("DownloadManager", "Receiver open for " + data);
            } else if (action.equals("android.intent.action.DOWNLOAD_LIST")) {
                Log.v("DownloadManager", "Receiver list for " + data);
            } else {
                Log.v("DownloadManager", "Receiver hide for " + data);
            }
        }
        final Cursor c = context.getContentResolver().query(data, (String[])null, (String)null, (String[])null, (String)null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    if (action.equals("android.intent.action.DOWNLOAD_OPEN")) {
                        openDownloadedFile(context, c);
                        this.updateVisibility(context, data, c);
                    } else if (action.equals("android.intent.action.DOWNLOAD_LIST")) {
                        this.sendNotificationIntent(intent, c);
                    } else {
                        this.updateVisibility(context, data, c);
                    }
                }
            } finally {
                c.close();
            }
        }
    }
    
    /**
     * Always cancels the notification for the id taken from the URI's last segment;
     * ContentUris.parseId throws if that segment is not a number. The cursor must already be
     * positioned on the row.
     */
    private void updateVisibility(final Context context, final Uri data, final Cursor c) {
        final long downloadId = ContentUris.parseId(data);
        this.handler.cancelNotification(downloadId);
        final int status = c.getInt(c.getColumnIndexOrThrow("status"));
        final int visibility = c.getInt(c.getColumnIndexOrThrow("visibility"));
        // A finished download that was shown with a completion notification is hidden from now on
        if (DownloadContract.isStatusCompleted(status) && visibility == 1) {
            final ContentValues values = new ContentValues();
            values.put("visibility", Integer.valueOf(0));
            context.getContentResolver().update(data, values, (String)null, (String[])null);
        }
    }

    /**
     * Reads _data and mimetype from the cursor's current row and starts a VIEW activity for them,
     * logging instead of failing when no app handles the type.
     */
    private static void openDownloadedFile(final Context context, final Cursor c) {
        final String filename = c.getString(c.getColumnIndexOrThrow("_data"));
        final String mimetype = c.getString(c.getColumnIndexOrThrow("mimetype"));
        Uri path = Uri.parse(filename);
        if (path.getScheme() == null) {
            path = Uri.fromFile(new File(filename));
        }
        final Intent activityIntent = new Intent("android.intent.action.VIEW");
        activityIntent.setDataAndType(path, mimetype);
        activityIntent.setFlags(268435456);
        try {
            context.startActivity(activityIntent);
        } catch (ActivityNotFoundException ex) {
            Log.d("DownloadManager", "no activity for " + mimetype, (Throwable)ex);
        }
    }
    
    /**
     * Builds the click broadcast for the app that owns the download and sends it through the
     * shared handler; it returns without sending when the package is null, or when the class is
     * null for a non-public download.
     */
    private void sendNotificationIntent(final Intent intent, final Cursor c) {
        final String pckg = c.getString(c.getColumnIndexOrThrow("notificationpackage"));
        if (pckg == null) {
            return;
        }
        final String clazz = c.getString(c.getColumnIndexOrThrow("notificationclass"));
        final boolean isPublicApi = c.getInt(c.getColumnIndex("is_public_api")) != 0;
        Intent appIntent;
        if (isPublicApi) {
            final Intent notifintent = new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
            notifintent.setPackage(pckg);
            appIntent = notifintent;
        } else {
            if (clazz == null) {
                return;
            }
            appIntent = new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
            appIntent.setClassName(pckg, clazz);
            if (intent.getBooleanExtra("multiple", true)) {
                appIntent.setData(DownloadContract.CONTENT_URI);
            } else {
                final long ID = c.getLong(c.getColumnIndexOrThrow("_id"));
                appIntent.setData(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, ID));
            }
        }
        this.handler.sendBroadcast(appIntent);
    }
    
    /**
     * Each call issues a startService request; a service that is already running receives another
     * start request rather than a second instance.
     */
    private static void startDownloadService(final Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }
    
}
