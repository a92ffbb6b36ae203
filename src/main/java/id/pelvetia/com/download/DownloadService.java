/*
 * Runs queued downloads one at a time on a single worker thread, each time taking the lowest-id
 * row that is pending or running, and stops the service when none is left. Each download claims
 * its row by setting it running, then streams the URL into the file, writing progress into the
 * row. When bytes were already saved, it resumes with an HTTP Range request. The row's status is
 * the shared signal: progress writes only land while the row is running, so a pause or removal
 * ends the copy.
 */
package id.pelvetia.com.download;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.R;
import id.pelvetia.com.adapter.NotificationHelper;
import id.pelvetia.com.event.HomeDataHolders;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the queued downloads of DownloadProvider one after another on a worker thread, writing
 * progress and status into their rows. Running rows left by a killed process are resumed, and
 * rows that lost the network are tried again on every start (DownloadReceiver starts the service
 * on boot and when the network comes back).
 */
public class DownloadService extends Service {
	/**
	 * Non-null while a worker runs. It is set and cleared only under the service's lock, so
	 * onStartCommand starts at most one worker.
	 */
	private Thread worker;
	/**
	 * stopSelf with this id stops the service only if no later start has arrived since.
	 */
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		if (worker == null) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					runQueue();
				}
			}, "DownloadService");
			worker.start();
		}
		// START_STICKY has the system restart the service after its process is killed, so rows
		// left running are picked up again.
		return START_STICKY;
	}

	private void runQueue() {
		ContentResolver resolver = getContentResolver();
		ContentValues retry = new ContentValues();
		retry.put("status", DownloadContract.STATUS_PENDING);
		retry.put("reason", 0);
		// Once per worker run, rows paused for lack of network go back to pending, so they get
		// another try.
		resolver.update(DownloadContract.CONTENT_URI, retry, "status=? AND reason=?", new String[] {
				String.valueOf(DownloadContract.STATUS_PAUSED), String.valueOf(DownloadContract.PAUSED_WAITING_FOR_NETWORK)});
		while (true) {
			Cursor c;
			// The empty check and the clearing of worker share the lock with onStartCommand. A
			// start that comes while this thread still loops finds its row in the next query; a
			// later one starts a new worker.
			synchronized (this) {
				c = resolver.query(DownloadContract.CONTENT_URI, null, "status=? OR status=?", new String[] {
						String.valueOf(DownloadContract.STATUS_PENDING), String.valueOf(DownloadContract.STATUS_RUNNING)}, "_id");
				if (!c.moveToFirst()) {
					c.close();
					worker = null;
					stopSelf(lastStartId);
					return;
				}
			}
			long id = c.getLong(c.getColumnIndexOrThrow("_id"));
			String url = c.getString(c.getColumnIndexOrThrow("uri"));
			String hint = c.getString(c.getColumnIndexOrThrow("hint"));
			String data = c.getString(c.getColumnIndexOrThrow("_data"));
			long current = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
			String title = c.getString(c.getColumnIndexOrThrow("title"));
			String category = c.getString(c.getColumnIndexOrThrow("category"));
			c.close();
			download(id, url, hint, data, current, title, category);
		}
	}

	private void download(long id, String url, String hint, String data, long current, String title, String category) {
		Uri row = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
		// A resumed row keeps the path already recorded in _data; a fresh row uses the path of its
		// hint URI.
		File file = new File(data != null ? data : Uri.parse(hint).getPath());
		ContentValues values = new ContentValues();
		// A file that is already there and is not this download's own part is left alone; the
		// screen that asked offers to open, install or delete it.
		if (data == null && file.exists()) {
			values.put("status", DownloadContract.STATUS_FAILED);
			values.put("reason", DownloadContract.ERROR_FILE_ALREADY_EXISTS);
			getContentResolver().update(row, values, null, null);
			EventBus.getDefault().post(new HomeDataHolders.AppMediaHolder(category, id, url, "File already exists"));
			return;
		}
		values.put("status", DownloadContract.STATUS_RUNNING);
		values.put("_data", file.getPath());
		values.put("local_uri", Uri.fromFile(file).toString());
		// The claim only matches a pending or running row, so a row paused or removed since the
		// query is skipped.
		if (getContentResolver().update(row, values, "status=? OR status=?", new String[] {
				String.valueOf(DownloadContract.STATUS_PENDING), String.valueOf(DownloadContract.STATUS_RUNNING)}) == 0) {
			return;
		}
		NotificationHelper notifier = new NotificationHelper(this);
		Intent list = new Intent("android.intent.action.DOWNLOAD_LIST", row, this, DownloadReceiver.class);
		notifier.showOngoingNotification((int) id, title, file.getName(), getString(R.string.downloading),
				PendingIntent.getBroadcast(this, 0, list, PendingIntent.FLAG_UPDATE_CURRENT));
		// Resumes only if the row recorded bytes and the file is there. The offset comes from the
		// file length, because bytes written after the last progress write are already on disk.
		long offset = current > 0 && file.exists() ? file.length() : 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (offset > 0) {
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				connection.disconnect();
				finish(row, DownloadContract.STATUS_FAILED, code);
				return;
			}
			// A 200 means the server ignored the Range header and is sending the whole file, so it
			// is written from the start.
			if (code == HttpURLConnection.HTTP_OK) {
				offset = 0;
			}
			OutputStream out;
			try {
				file.getParentFile().mkdirs();
				out = new FileOutputStream(file, offset > 0);
			} catch (FileNotFoundException e) {
				connection.disconnect();
				finish(row, DownloadContract.STATUS_FAILED, DownloadContract.ERROR_FILE_ERROR);
				return;
			}
			values.clear();
			values.put("mimetype", connection.getContentType());
			// Total is offset plus the remaining length: resuming at 1000 with 4000 bytes left
			// gives 5000. An unknown length stays -1.
			values.put("total_bytes", connection.getContentLength() < 0 ? -1 : offset + connection.getContentLength());
			values.put("current_bytes", offset);
			boolean running = saveProgress(row, values);
			InputStream in = connection.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				long unsaved = 0;
				int read;
				while (running && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					offset += read;
					unsaved += read;
					// Paused or removed rows take no more writes, which stops the download here
					if (unsaved >= 65536) {
						// Progress is written once at least 65536 bytes have gone unsaved, rather
						// than after every 8192-byte read, which keeps database writes down.
						unsaved = 0;
						values.clear();
						values.put("current_bytes", offset);
						running = saveProgress(row, values);
					}
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
			if (running) {
				values.clear();
				values.put("current_bytes", offset);
				values.put("total_bytes", offset);
				values.put("status", DownloadContract.STATUS_SUCCESSFUL);
				// The completion broadcast goes out only if the row was still running at this last
				// write.
				if (saveProgress(row, values)) {
					Intent complete = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
					complete.setClass(this, DownloadReceiver.class);
					complete.putExtra("extra_download_id", Uri.fromFile(file).toString());
					complete.putExtra("extra_download_title", title);
					sendBroadcast(complete);
				}
			} else if (!exists(row)) {
				// removed while running: the part written since is not kept either
				file.delete();
			}
		} catch (IOException e) {
			// An I/O failure, such as a network loss mid-copy, marks a still-running row as
			// waiting for network. The next service start sets it back to pending and resumes from
			// the file length.
			finish(row, DownloadContract.STATUS_PAUSED, DownloadContract.PAUSED_WAITING_FOR_NETWORK);
		} finally {
			// Runs on every exit after the notification was posted under the row id.
			notifier.cancelNotification((int) id);
		}
	}

	/**
	 * Writes into the row while it is still running; false once it was paused or removed.
	 */
	private boolean saveProgress(Uri row, ContentValues values) {
		return getContentResolver().update(row, values, "status=?", new String[] {
				String.valueOf(DownloadContract.STATUS_RUNNING)}) > 0;
	}

	private boolean exists(Uri row) {
		Cursor c = getContentResolver().query(row, new String[] {"_id"}, null, null, null);
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}

	private void finish(Uri row, int status, int reason) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("reason", reason);
		// Goes through saveProgress, so a row the user paused or removed is not overwritten with
		// this status.
		saveProgress(row, values);
	}
}
