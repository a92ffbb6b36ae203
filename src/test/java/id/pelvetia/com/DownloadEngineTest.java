/*
 * Runs one download through the app's own DownloadManager and DownloadService. A request is
 * enqueued into the provider, and the service is started once to carry it out. The test then polls
 * one reusable query until the row's status changes and its byte counts equal the file size. It
 * then checks the installer intent the receiver started, and finally removes the download, which
 * must delete both the row and the file.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.util.StorageUtils;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download engine. A download requested the way the store screens request one, of a
 * file the local server serves, runs to completion, the receiver offers its install, and a cancel
 * removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

	@Test
	public void downloadRunsToCompletionOffersTheInstallAndCancelRemovesIt() throws Exception {
		TestServer.start();
		final Application app = RuntimeEnvironment.getApplication();
		final DownloadManager downloads = new DownloadManager(app.getContentResolver(), app.getPackageName());
		downloads.initialize();
		File file = new File(StorageUtils.appsDownloadPath + "notes-plus-101.apk");
		// Removes any copy from an earlier run, so the length checks measure this download only.
		file.delete();
		DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(
				Uri.parse("http://127.0.0.1:" + TestServer.PORT + "/files/notes-plus-101.apk"));
		request.setTitle("Notes Plus");
		request.setDescription("http://127.0.0.1:" + TestServer.PORT + "/files/notes-plus.png");
		// Lowercased with Locale.US like the query's path filter, so the filter finds this row.
		request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
		request.setDestinationUri(Uri.fromFile(file));
		final long id = downloads.enqueue(request);
		final DownloadManager.DownloadQuery queue = new DownloadManager.DownloadQuery().setDefaults()
				.filterByPath(StorageUtils.appsDownloadPath.toLowerCase(Locale.US)).orderBy("last_modified_timestamp");
		// Before the service runs, the row is already visible through the path filter, with status
		// 1.
		assertEquals(1, value(downloads.query(queue), "status"));

		// The service is created and given a single start command; the test then only polls.
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		assertTrue("finished", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return value(downloads.query(queue), "status") == 8;
			}
		}, 10000));
		assertTrue(file.length() > 0);
		// Current and total bytes both equal the file's length, so the whole body was written.
		assertEquals(file.length(), value(downloads.query(queue), "current_bytes"));
		assertEquals(file.length(), value(downloads.query(queue), "total_bytes"));

		// DownloadReceiver hears of the finished download and opens the installer.
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		}, 5000));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(file).getPath(), install.getData().getPath());

		// Removing the download must delete the file on disk and leave the filtered query empty.
		downloads.removeDownload(id);
		assertFalse(file.exists());
		assertFalse(downloads.query(queue).moveToFirst());
	}

	/**
	 * Returns the first row's long value, or -1 when there is no row, and closes the cursor in
	 * every case. Callers can therefore pass a fresh query inline.
	 */
	private static long value(Cursor cursor, String column) {
		try {
			return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndexOrThrow(column)) : -1;
		} finally {
			cursor.close();
		}
	}
}
