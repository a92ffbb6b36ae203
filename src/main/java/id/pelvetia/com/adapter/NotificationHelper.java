/*
 * Posts and cancels status-bar notifications through one NotificationManager and a single
 * NotificationCompat.Builder that every show method reconfigures before calling notify. Because
 * the builder is shared, any field a method does not set keeps the value left by the previous
 * call. Push, gift and count notifications are posted only when the country code read at
 * construction equals "vn", ignoring case. A push bundle becomes an intent that opens a link,
 * shows a store item in ItemBrokerActivity, or shows the raw message in
 * NotificationMessageActivity.
 */
package id.pelvetia.com.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.NotificationMessageActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.util.AppUtils;

public final class NotificationHelper {
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Decoded once from the launcher icon and used as the large icon whenever none is supplied.
     */
    private Bitmap defaultIcon;
    /**
     * Decoded again on each gift notification call.
     */
    private Bitmap giftIcon;
    private NotificationCompat.Builder builder;
    /**
     * Read once here, so later changes to the country code are not seen by this instance.
     */
    private String locale;

    public NotificationHelper(final Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);

        defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        locale = AppUtils.getCountryCode(context);
    }

    /**
     * Ongoing, not auto-cancelled and silent (defaults 0), so it stays until cancelNotification is
     * called with the same id. The ticker wraps the title in quotes, e.g. subject Downloading and
     * title Maps give Downloading "Maps".
     */
    public final void showOngoingNotification(final int id, final String title, final String message,
                                  final String subject, final PendingIntent contentIntent) {
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setDefaults(0);
        builder.setTicker(subject + " \"" + title + "\"");
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setLargeIcon(defaultIcon);
        builder.setContentIntent(contentIntent);
        builder.setContentText(message);
        builder.setContentTitle(title);

        notificationManager.notify(id, builder.getNotification());
    }

    public final void cancelNotification(final int id) {
        notificationManager.cancel(id);
    }

    /**
     * Changes only the text, large icon and title, so the small icon, ongoing flag and content
     * intent stay as the previous call left them.
     */
    private void showDownloading(final int id, final String appName) {
        builder.setContentText(context.getResources().getString(R.string.downloading));
        builder.setLargeIcon(defaultIcon);
        builder.setContentTitle(appName);

        notificationManager.notify(id, builder.getNotification());
    }

    private void showPaused(final int id, final String appName) {
        builder.setContentText(context.getResources().getString(R.string.paused));
        builder.setLargeIcon(defaultIcon);
        builder.setContentTitle(appName);

        notificationManager.notify(id, builder.getNotification());
    }

    /**
     * Posting with the id of an earlier ongoing notification replaces it. Clearing ongoing and
     * enabling auto-cancel lets a tap dismiss it.
     */
    public final void showDownloadComplete(final int id, final Bitmap largeIcon, final String title,
                                           final String text, final String prefix, final PendingIntent contentIntent) {
        // A null large icon falls back to the launcher bitmap.
        final Bitmap icon = largeIcon == null ? defaultIcon : largeIcon;

        builder.setOngoing(false);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setLargeIcon(icon);
        builder.setTicker(prefix + " \"" + title + "\"");
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setContentText(text);
        builder.setContentTitle(title);

        notificationManager.notify(id, builder.getNotification());
    }

    public final void showPushNotification(final Bundle bundle) {

        if (locale.equalsIgnoreCase("vn")) {
            final String title = bundle.getString("title");
            final String message = bundle.getString("message");
            final String linkUrl = bundle.getString("link_url");
            String store = bundle.getString("store");
            final String id = bundle.getString("content_id");

            Intent notificationIntent = new Intent();

            // Messages containing "GCM" or "Trying (attempt" are dropped without posting anything.
            if (message.contains("GCM") || message.contains("Trying (attempt")) {
                // don't show message
                return;
            } else {
                // The three intent choices are applied in order and later ones overwrite earlier
                // ones. With both a link and a store item, ItemBrokerActivity wins; the message
                // screen is used only when neither is present.
                if (!linkUrl.equals("")) {
                    notificationIntent = new Intent(Intent.ACTION_VIEW);
                    notificationIntent.setData(Uri.parse(linkUrl));
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                if (!store.equals("") && !id.equals("")) {
                    System.err.println("push store " + store);
                    // Store names are mapped android to apps, ebook to books and comic to comics;
                    // any other non-empty value becomes movies.
                    if (store.equalsIgnoreCase("android")) {
                        store = "apps";
                    } else if (store.equalsIgnoreCase("ebook")) {
                        store = "books";
                    } else if (store.equalsIgnoreCase("comic")) {
                        store = "comics";
                    } else {
                        store = "movies";
                    }

                    notificationIntent = new Intent(context, ItemBrokerActivity.class);
                    notificationIntent.putExtra("application_id", id);
                    notificationIntent.putExtra("_prev_scr", "/Notification");
                    notificationIntent.putExtra("_key_referer", "push");
                    notificationIntent.putExtra("_store_", store);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // With neither a link nor a store item, the whole message is shown in
                // NotificationMessageActivity.
                if (linkUrl.equals("") && (store.equals("") || id.equals(""))) {
                    notificationIntent = new Intent(context, NotificationMessageActivity.class);
                    notificationIntent.putExtra("msg", message);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setTicker(title);
                builder.setWhen(System.currentTimeMillis());
                builder.setLargeIcon(defaultIcon);
                builder.setSmallIcon(R.drawable.ic_notification);

                // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent
                // gets this intent's extras instead of keeping its old ones.
                PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(intent);
                builder.setContentText(message);
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
                builder.setDefaults(Notification.DEFAULT_ALL);
                // The fixed id 303 makes each new push replace the one before it.
                notificationManager.notify(303, builder.getNotification());
            }
        }
    }

    public final void showGiftNotification(final String title, final String message,
                                           final PendingIntent contentIntent, final String notifTitle) {
        if (locale.equalsIgnoreCase("vn")) {
            // The gift bitmap is decoded on every call, and id 1 means each gift notification
            // replaces the previous one.
            giftIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_gift);

            builder.setOngoing(true);
            builder.setAutoCancel(true);
            builder.setTicker(message + " \"" + title + "\"");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setLargeIcon(giftIcon);
            builder.setContentIntent(contentIntent);
            builder.setContentText(notifTitle);
            builder.setContentTitle(title);
            builder.setDefaults(Notification.DEFAULT_ALL);

            notificationManager.notify(1, builder.getNotification());
        }
    }

    public final void showCountNotification(final String title, final int number,
                                            final String message, final PendingIntent contentIntent) {
        if (locale.equalsIgnoreCase("vn")) {
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setLargeIcon(defaultIcon);
            builder.setContentIntent(contentIntent);
            builder.setContentText(message);
            // The title is a format string filled with the count, e.g. "%d new apps" and 3 give "3
            // new apps". The fixed id 150 replaces any earlier count notification.
            builder.setContentTitle(String.format(title, number));
            notificationManager.notify(150, builder.getNotification());
        }
    }
}
