/*
 * Stores download rows in one SQLite table and serves them through the ContentProvider calls,
 * addressing either the whole table or a single row by id. A request aimed at one row gets an
 * _id=? test put in front of the caller's selection, with the id from the URI as the first
 * argument. Every insert, and every update that sets status to pending and changes a row, notifies
 * observers of the table and starts DownloadService. Other updates and deletes only notify, and
 * only when a row changed. Inserts and updates stamp last_modified_timestamp.
 */
package id.pelvetia.com.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The downloads table, reached through DownloadContract.CONTENT_URI (all rows) or CONTENT_URI/id
 * (one row). A new row, or a row set back to pending, wakes DownloadService.
 */
public class DownloadProvider extends ContentProvider {
	/**
	 * Built in onCreate; the database itself is opened by the first query or write that asks for
	 * it.
	 */
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, title TEXT, "
						+ "description TEXT, hint TEXT, destination_dir TEXT, category TEXT, _data TEXT, local_uri TEXT, "
						+ "mimetype TEXT, status INTEGER, reason INTEGER, current_bytes INTEGER, total_bytes INTEGER, "
						+ "visibility INTEGER, notificationpackage TEXT, notificationclass TEXT, is_public_api INTEGER, "
						+ "last_modified_timestamp INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return isRow(uri) ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query("downloads", projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Single-row queries also watch the whole-table URI, because changed only ever notifies
		// that one.
		c.setNotificationUri(getContext().getContentResolver(), DownloadContract.CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put("last_modified_timestamp", System.currentTimeMillis());
		long id = helper.getWritableDatabase().insert("downloads", null, values);
		changed(true);
		return ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		values.put("last_modified_timestamp", System.currentTimeMillis());
		int count = helper.getWritableDatabase().update("downloads", values, where(uri, selection),
				whereArgs(uri, selectionArgs));
		if (count > 0) {
			// Only an update that sets status to pending wakes the service. Values without a
			// status give null here, which is not equal to pending.
			changed(Integer.valueOf(DownloadContract.STATUS_PENDING).equals(values.getAsInteger("status")));
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete("downloads", where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			changed(false);
		}
		return count;
	}

	private void changed(boolean wakeService) {
		getContext().getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
		if (wakeService) {
			getContext().startService(new Intent(getContext(), DownloadService.class));
		}
	}

	private static boolean isRow(Uri uri) {
		return uri.getPathSegments().size() > 1;
	}

	private static String where(Uri uri, String selection) {
		if (!isRow(uri)) {
			return selection;
		}
		// For downloads/7 with selection status=? this gives _id=? AND (status=?). The parentheses
		// keep an OR in the caller's selection from escaping the id test.
		return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (!isRow(uri)) {
			return selectionArgs;
		}
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		// The id goes first to match the _id=? that where puts first.
		args[0] = uri.getLastPathSegment();
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}
}
