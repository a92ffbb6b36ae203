package id.pelvetia.com.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import id.pelvetia.com.util.StorageUtils;

import java.io.File;

/**
 * The app's own download queue (not android.app.DownloadManager). Requests become rows of
 * DownloadProvider; DownloadService runs them.
 */
public class DownloadManager {
	private ContentResolver resolver;
	private String packageName;

	public DownloadManager(ContentResolver resolver, String packageName) {
		this.resolver = resolver;
		this.packageName = packageName;
	}

	/**
	 * Makes the store folders the requests are saved into. Extra folders (obb) are made by the
	 * callers.
	 */
	public void initialize() {
		String[] folders = {StorageUtils.appsDownloadPath, StorageUtils.ebookPath, StorageUtils.comicPath,
				StorageUtils.moviesPath, StorageUtils.miscPath};
		for (String folder : folders) {
			new File(folder).mkdirs();
		}
	}

	public long enqueue(DownloadRequest request) {
		ContentValues values = new ContentValues();
		values.put("uri", request.uri.toString());
		values.put("title", request.title);
		values.put("description", request.description);
		values.put("hint", request.destinationUri == null ? null : request.destinationUri.toString());
		values.put("destination_dir", request.destinationDirectory);
		values.put("category", request.category);
		values.put("status", DownloadContract.STATUS_PENDING);
		values.put("reason", 0);
		values.put("current_bytes", 0);
		values.put("total_bytes", -1);
		values.put("visibility", 1);
		values.put("notificationpackage", packageName);
		values.put("notificationclass", DownloadReceiver.class.getName());
		values.put("is_public_api", 0);
		return ContentUris.parseId(resolver.insert(DownloadContract.CONTENT_URI, values));
	}

	public Cursor query(DownloadQuery query) {
		return query.runQuery(resolver);
	}

	public void pauseDownload(long id) {
		setStatus(id, DownloadContract.STATUS_PAUSED, DownloadContract.PAUSED_BY_USER,
				"status=? OR status=?", DownloadContract.STATUS_PENDING, DownloadContract.STATUS_RUNNING);
	}

	public void resumeDownload(long id) {
		setStatus(id, DownloadContract.STATUS_PENDING, 0, "status=?", DownloadContract.STATUS_PAUSED);
	}

	/**
	 * Starts a failed download, or a finished one whose file is gone, again from its first byte.
	 */
	public void restartDownload(long id) {
		ContentValues values = new ContentValues();
		values.put("current_bytes", 0);
		values.put("total_bytes", -1);
		values.put("status", DownloadContract.STATUS_PENDING);
		values.put("reason", 0);
		resolver.update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), values, null, null);
	}

	/**
	 * Cancels the download: its row goes, and so does the file it wrote (a running download stops at
	 * its next progress write).
	 */
	public void removeDownload(long id) {
		Uri row = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
		String path = null;
		Cursor c = resolver.query(row, new String[] {"_data"}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		resolver.delete(row, null, null);
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * Drops only the rows; finished files stay where they are.
	 */
	public void removeRecords(long[] ids) {
		DownloadQuery query = new DownloadQuery().setFilterById(ids);
		resolver.delete(DownloadContract.CONTENT_URI, query.idSelection(), query.idArgs());
	}

	private void setStatus(long id, int status, int reason, String when, int... fromStatus) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("reason", reason);
		String[] args = new String[fromStatus.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(fromStatus[i]);
		}
		resolver.update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), values, when, args);
	}

	public static class DownloadRequest {
		private Uri uri;
		private String title;
		private String description;
		private Uri destinationUri;
		private String destinationDirectory;
		private String category;

		public DownloadRequest(Uri uri) {
			this.uri = uri;
		}

		public void setTitle(CharSequence title) {
			this.title = title == null ? null : title.toString();
		}

		public void setDescription(CharSequence description) {
			this.description = description == null ? null : description.toString();
		}

		/**
		 * The file the download is saved to.
		 */
		public void setDestinationUri(Uri destinationUri) {
			this.destinationUri = destinationUri;
		}

		/**
		 * The store folder (lower case) the download is listed under in the queue screens;
		 * DownloadQuery.filterByPath selects by it.
		 */
		public void setDestinationDirectory(String destinationDirectory) {
			this.destinationDirectory = destinationDirectory;
		}

		/**
		 * Tag of the screen that asked; it comes back in AppMediaHolder.getIcon().
		 */
		public void setCategory(String category) {
			this.category = category;
		}
	}

	public static class DownloadQuery {
		private long[] ids;
		private String path;
		private boolean visibleOnly;
		private String orderColumn = "_id";

		/**
		 * Only downloads that are not hidden.
		 */
		public DownloadQuery setDefaults() {
			visibleOnly = true;
			return this;
		}

		public DownloadQuery setFilterById(long[] ids) {
			this.ids = ids;
			return this;
		}

		public DownloadQuery filterByPath(String path) {
			this.path = path;
			return this;
		}

		/**
		 * Newest first by the given column.
		 */
		public DownloadQuery orderBy(String column) {
			orderColumn = column;
			return this;
		}

		String idSelection() {
			StringBuilder selection = new StringBuilder("_id IN (");
			for (int i = 0; i < ids.length; i++) {
				selection.append(i == 0 ? "?" : ",?");
			}
			return selection.append(")").toString();
		}

		String[] idArgs() {
			String[] args = new String[ids.length];
			for (int i = 0; i < ids.length; i++) {
				args[i] = String.valueOf(ids[i]);
			}
			return args;
		}

		Cursor runQuery(ContentResolver resolver) {
			StringBuilder selection = new StringBuilder("1=1");
			String[] args = ids == null ? new String[0] : idArgs();
			if (ids != null) {
				selection.append(" AND ").append(idSelection());
			}
			if (visibleOnly) {
				selection.append(" AND visibility!=2");
			}
			if (path != null) {
				selection.append(" AND destination_dir=?");
				String[] withPath = new String[args.length + 1];
				System.arraycopy(args, 0, withPath, 0, args.length);
				withPath[args.length] = path;
				args = withPath;
			}
			return resolver.query(DownloadContract.CONTENT_URI, null, selection.toString(), args, orderColumn + " DESC");
		}
	}
}
